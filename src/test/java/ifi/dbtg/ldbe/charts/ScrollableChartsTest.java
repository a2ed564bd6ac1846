package ifi.dbtg.ldbe.charts;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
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
		bar.setValue(40);
		p.gotoNextMVBlock();
		p.setMVBlocksList(List.of());
		p.gotoNextMVBlock();
		p.gotoPrevMVBlock();
		assertEquals(40, bar.getValue());
		plot(null).gotoNextMVBlock();
	}

	@Test
	void barScrollsSideChartsAndNextGapMovesIt() throws Exception {
		ScrollableXYPlot main = plot(null);
		main.setMVBlocksList(List.of(600));
		ScrollableXYPlot side = plot(null);
		ChartFrame frame = new ChartFrame("side", new JFreeChart(side));
		ScrollableChartPane pane = new ScrollableChartPane(new ChartPanel(new JFreeChart(main)), List.of(frame));
		JPanel controls = (JPanel) pane.getComponent(1);
		JScrollBar bar = (JScrollBar) controls.getComponent(1);
		bar.setValue(150);
		assertEquals(150, side.getDomainAxis().getLowerBound());
		assertEquals(150, main.getDomainAxis().getLowerBound());
		((JButton) controls.getComponent(2)).doClick();
		assertEquals(598, bar.getValue());
		assertEquals(598, side.getDomainAxis().getLowerBound());
		frame.dispose();
	}
}
