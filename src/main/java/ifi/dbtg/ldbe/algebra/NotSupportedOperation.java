/*
 * Exception carrying a text message that getMessage returns; the no-argument constructor stores
 * the superclass message instead.
 */
package ifi.dbtg.ldbe.algebra;

import org.omg.CORBA.UserException;

public class NotSupportedOperation extends UserException{
	private static final long serialVersionUID = 1L;
	String text;
	NotSupportedOperation(String text){
		this.text =text;
	}
	NotSupportedOperation(){
		text = super.getMessage();
	}
	public String getMessage(){
		return text;
	}
}
