/*
 * Shows this About dialog when the Mac runtime invokes its About handler.
 */
package com.adobe.acrobat;

import com.adobe.acrobat.gui.AboutDialog;
import com.apple.mrj.MRJAboutHandler;

import java.awt.Frame;

class AppleAboutDialog extends AboutDialog implements MRJAboutHandler {
public AppleAboutDialog(Frame frame) {
        super (frame);
    }

    // MRJAboutHandler interface

    public void handleAbout() {
        setVisible(true);
    }

}
