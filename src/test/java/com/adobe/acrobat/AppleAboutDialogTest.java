/*
 * Checks that handleAbout shows the dialog and that firing the OK button's action hides it; the
 * test takes component 1 as the button panel and that panel's first child as OK.
 */
package com.adobe.acrobat;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

class AppleAboutDialogTest {
	@Test
	void shownByHandleAboutAndClosedByItsButton() {
		Frame frame = new Frame();
		AppleAboutDialog about = new AppleAboutDialog(frame);
		about.handleAbout();
		assertTrue(about.isVisible());
		Button ok = (Button) ((Container) about.getComponent(1)).getComponent(0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		assertFalse(about.isVisible());
		frame.dispose();
	}
}
