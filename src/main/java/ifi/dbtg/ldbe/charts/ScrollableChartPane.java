package ifi.dbtg.ldbe.charts;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;

/**
 * Content pane of the charts window: the main chart over a horizontal scroll bar whose value is
 * the left edge of the visible window. Moving the bar scrolls the main plot and the plot of every
 * side chart together; the buttons beside it jump to the previous or next gap.
 */
public class ScrollableChartPane extends JPanel implements AdjustmentListener, MouseWheelListener {
	private static final long serialVersionUID = 1L;
	private final ScrollableXYPlot plot;
	private final List<ChartFrame> charts;
	private final JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);

	public ScrollableChartPane(ChartPanel chartPanel, List<ChartFrame> charts) throws SQLException {
		super(new BorderLayout());
		// The list is kept, not copied, so charts added to it later also scroll.
		this.charts = charts;
		// The main chart's plot must be a ScrollableXYPlot, or the cast throws.
		plot = (ScrollableXYPlot) chartPanel.getChart().getPlot();
		plot.setScrollBar(scrollBar);
		// The knob spans the visible window, so the bar stops where the last window starts.
		int span = (int) plot.getDomainAxis().getRange().getLength();
		// The cast truncates the axis length: 99.7 units gives a span of 99.
		scrollBar.setVisibleAmount(span);
		// One block step moves a full window.
		scrollBar.setBlockIncrement(span);
		// Added after the sizes are set, so the setup above reaches no listener.
		scrollBar.addAdjustmentListener(this);
		chartPanel.addMouseWheelListener(this);

		JButton prev = new JButton("< Previous gap");
		JButton next = new JButton("Next gap >");
		prev.addActionListener(e -> plot.gotoPrevMVBlock());
		next.addActionListener(e -> plot.gotoNextMVBlock());
		JPanel controls = new JPanel(new BorderLayout());
		controls.add(prev, BorderLayout.WEST);
		controls.add(scrollBar, BorderLayout.CENTER);
		controls.add(next, BorderLayout.EAST);
		add(chartPanel, BorderLayout.CENTER);
		add(controls, BorderLayout.SOUTH);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		plot.scrollBarValueChanged(e);
		// The main plot moves first, then each side chart in list order. Each side plot must be a
		// ScrollablePlot, or the cast throws ClassCastException.
		for (ChartFrame f : charts)
			((ScrollablePlot) f.getChartPanel().getChart().getPlot()).scrollBarValueChanged(e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		plot.mouseWheelScrolled(e);
	}
}
