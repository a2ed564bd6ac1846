/*
 * Builds a non-modal, fixed-size About dialog centred on its owner frame, with a centred label
 * over a panel that holds one OK button.
 */
package com.adobe.acrobat.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Plain About box: a title, one line of text and a button that closes it.
 */
public class AboutDialog extends Dialog {
	private static final long serialVersionUID = 1L;

	public AboutDialog(Frame frame) {
		super(frame, "About");
		add(new Label("Shows PDF documents inside this program.", Label.CENTER), BorderLayout.CENTER);
		Button ok = new Button("OK");
		ok.addActionListener(e -> dispose());
		Panel buttons = new Panel();
		buttons.add(ok);
		add(buttons, BorderLayout.SOUTH);
		// AWT dialogs ignore the close box by default, so this listener and the OK button both
		// dispose the dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// pack sizes the window to its contents first, so the centring below uses the final size.
		pack();
		setResizable(false);
		setLocationRelativeTo(frame);
	}
}
