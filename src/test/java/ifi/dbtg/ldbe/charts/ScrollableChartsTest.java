/*
 * Exercises gap navigation on the scrollable plot and linked scrolling in the charts window. Two
 * tests call gotoNextMVBlock and gotoPrevMVBlock on a plot of 1001 points and read the scroll bar.
 * The third opens the window through ChartsManager.main and finds its frames with Frame.getFrames.
 * It then checks that a wheel event, a bar change and a button click move the domain axis of each
 * plot together with the bar.
 */
package ifi.dbtg.ldbe.charts;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.db.SampleDatabase;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

class ScrollableChartsTest {
	/** A plot over points 0..1000, with its scroll bar. */
	private static ScrollableXYPlot plot(JScrollBar bar) {
		XYSeries s = new XYSeries("s");
		for (int i = 0; i <= 1000; i++)
			s.add(i, i % 7);
		ScrollableXYPlot p = new ScrollableXYPlot(new XYSeriesCollection(s), new NumberAxis(),
				new NumberAxis(), new XYLineAndShapeRenderer(), 0);
		if (bar != null)
			p.setScrollBar(bar);
		return p;
	}

	@Test
	void gapIndexWrapsBothWays() {
		JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
		ScrollableXYPlot p = plot(bar);
		// With gaps at 100, 300 and 500, each jump puts the bar two below a gap. From the start,
		// previous wraps to the last gap (498). Next after the last wraps to the first (98). Two
		// nexts from 298 pass 498 and come back to 98.
		p.setMVBlocksList(List.of(100, 300, 500));
		p.gotoPrevMVBlock();
		assertEquals(498, bar.getValue());
		p.gotoNextMVBlock();
		assertEquals(98, bar.getValue());
		p.gotoPrevMVBlock();
		assertEquals(498, bar.getValue());
		p.gotoPrevMVBlock();
		assertEquals(298, bar.getValue());
		p.gotoNextMVBlock();
		p.gotoNextMVBlock();
		assertEquals(98, bar.getValue());
	}

	@Test
	void withoutGapsNothingMoves() {
		JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
		ScrollableXYPlot p = plot(bar);
		// The calls run with no gap list, with an empty list, and then on a plot without a scroll
		// bar. They must leave the bar at 40 and throw nothing.
		bar.setValue(40);
		p.gotoNextMVBlock();
		p.setMVBlocksList(List.of());
		p.gotoNextMVBlock();
		p.gotoPrevMVBlock();
		assertEquals(40, bar.getValue());
		plot(null).gotoNextMVBlock();
	}

	@Test
	void chartsWindowScrollsItsSideCharts() throws Exception {
		SampleDatabase.reset();
		ChartsManager.main(new String[] {"100", "1", "SVD", "CENTROID"});
		ChartsManager window = null;
		List<XYPlot> sides = new ArrayList<XYPlot>();
		// Frame.getFrames also lists frames already disposed, for example by earlier tests, so
		// only displayable frames are counted.
		for (Frame f : Frame.getFrames())
			if (f instanceof ChartsManager && f.isDisplayable())
				window = (ChartsManager) f;
			else if (f instanceof ChartFrame && f.isDisplayable())
				sides.add(((ChartFrame) f).getChartPanel().getChart().getXYPlot());
		assertEquals(2, sides.size());
		// the SVD chart shows the series and its three references
		assertEquals(4, sides.get(0).getDataset().getSeriesCount() + sides.get(1).getDataset().getSeriesCount() - 1);
		// The content pane holds the main chart panel first and a controls panel second. In the
		// controls panel the scroll bar is the second component and the button the third.
		JPanel controls = (JPanel) window.getContentPane().getComponent(1);
		JScrollBar bar = (JScrollBar) controls.getComponent(1);
		ChartPanel main = (ChartPanel) window.getContentPane().getComponent(0);
		// A wheel event of three units on the main panel must move the bar off zero. The main axis
		// and both side axes must then start at the bar's value.
		main.dispatchEvent(new MouseWheelEvent(main, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		assertTrue(bar.getValue() > 0);
		assertEquals(bar.getValue(), main.getChart().getXYPlot().getDomainAxis().getLowerBound());
		for (XYPlot side : sides)
			assertEquals(bar.getValue(), side.getDomainAxis().getLowerBound());
		// Setting the bar directly, without the wheel, must also move the side charts.
		bar.setValue(150);
		for (XYPlot side : sides)
			assertEquals(150, side.getDomainAxis().getLowerBound());
		((JButton) controls.getComponent(2)).doClick();
		assertEquals(48, bar.getValue());
		// Disposing makes the window undisplayable, so later scans of Frame.getFrames skip it.
		window.dispose();
	}
}
