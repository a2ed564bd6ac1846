// Stand-in for the embedded PDF viewer component, not a renderer (see the class comment below).
package com.adobe.acrobat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the embedded PDF viewer component, not a renderer: it opens the document URL it is
 * given, so an unreadable one fails here, and once activated it shows which document it holds and
 * at what zoom, as plain text.
 */
public class Viewer extends Component {
	private static final long serialVersionUID = 1L;
	private String url;
	private double zoom = 1;
	private boolean active;

	public void setDocumentURL(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			in.read();
		}
		this.url = url;
		repaint();
	}

	public void zoomTo(double zoom) {
		this.zoom = zoom;
		repaint();
	}

	public void activate() {
		active = true;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		if (!active)
			return;
		g.setColor(Color.BLACK);
		g.drawString("Document: " + url, 10, 20);
		g.drawString("Zoom: " + Math.round(zoom * 100) + "%", 10, 40);
	}
}
