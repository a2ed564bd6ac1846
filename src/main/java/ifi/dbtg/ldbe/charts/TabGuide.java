/*
 * Panel that shows the document at the given URL in an embedded Viewer, which fills the panel, is
 * zoomed in, and is activated after setup.
 */
package ifi.dbtg.ldbe.charts;

import com.adobe.acrobat.Viewer;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TabGuide extends JPanel{
	private static final long serialVersionUID = 7389201814253332697L;

	public TabGuide(String url) throws Exception{
		super();
		setLayout(new BorderLayout());
		Viewer viewer = new Viewer();
		this.add(viewer, BorderLayout.CENTER);
		viewer.setDocumentURL(url);
		viewer.zoomTo(1.67);
		this.setSize(400, 500);
		viewer.activate();
	}
}
