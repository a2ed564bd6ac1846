/*
 * Contract for a plot that is given a scroll bar, then follows the bar's value changes and
 * mouse-wheel moves.
 */
package ifi.dbtg.ldbe.charts;

import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollBar;

public interface ScrollablePlot {
	public void setScrollBar(JScrollBar scrollBar);
	public void scrollBarValueChanged(AdjustmentEvent e);
	public void mouseWheelScrolled(MouseWheelEvent e);
}
