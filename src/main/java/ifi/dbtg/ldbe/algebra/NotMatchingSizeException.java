/*
 * Signals that matrix or vector dimensions do not fit an operation; getMessage returns the stored
 * text.
 */
package ifi.dbtg.ldbe.algebra;

import org.omg.CORBA.UserException;

public class NotMatchingSizeException extends UserException{
	private static final long serialVersionUID = 1L;

	String text;
	NotMatchingSizeException(String text){
		this.text =text;
	}
	NotMatchingSizeException(){
		text = super.getMessage();
	}
	public String getMessage(){
		return text;
	}
}
