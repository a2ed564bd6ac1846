/*
 * An XY plot that shows a fixed-width window of the domain and moves that window when its scroll
 * bar changes. The constructor records the domain's upper bound, which setScrollBar turns into the
 * bar's maximum. A bar must be attached before wheel scrolling or block jumps, because both write
 * to it. An optional list of missing-value block positions lets callers jump forward or backward
 * through the blocks in a cycle.
 */
package ifi.dbtg.ldbe.charts;

import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import javax.swing.JScrollBar;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.jdbc.JDBCXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class ScrollableXYPlot extends XYPlot implements ScrollablePlot {
	private static final long serialVersionUID = 1L;
	/**
	 * Index value meaning no block list; -1 means a list is set but no block has been visited yet.
	 */
	private static int EMPTY = -2;
	/**
	 * A jump sets the bar this far before the block's position, leaving some context to its left.
	 */
	private static int DISTANCE_BEFORE_BLOCK = 2;
	/**
	 * Width of the visible domain window.
	 */
	private static final int valueSpan = 288;
	private JScrollBar scrollBar;
	private double domainUpperBound;
	private List<Integer> mvBlocksList = null;
	private int mvBlocksListIndex = EMPTY;

	public void setMVBlocksList(List<Integer> list){
		mvBlocksList = list;
		if(list.size()>0)
			mvBlocksListIndex = -1;
		else
			mvBlocksListIndex = EMPTY;		
	}
	
	/**
	 * Cycles forward: from -1 the first jump lands on index 0, and after the last block it wraps
	 * back to 0. With blocks at 10 and 50, the bar goes to 8, then 48, then 8 again.
	 */
	public void gotoNextMVBlock(){
		if(mvBlocksListIndex > EMPTY){
			mvBlocksListIndex++;
			if(mvBlocksListIndex==mvBlocksList.size())
				mvBlocksListIndex = 0;
			this.scrollBar.setValue(mvBlocksList.get(mvBlocksListIndex) - DISTANCE_BEFORE_BLOCK);
		}
	}
	
	/**
	 * Cycles backward: from -1 or 0 it wraps to the last block, so the first backward jump on a
	 * fresh list lands on the final block.
	 */
	public void gotoPrevMVBlock(){
		if(mvBlocksListIndex > EMPTY){
			if(mvBlocksListIndex <= 0)
				mvBlocksListIndex = mvBlocksList.size() - 1;
			else
				mvBlocksListIndex--;
			this.scrollBar.setValue(mvBlocksList.get(mvBlocksListIndex) - DISTANCE_BEFORE_BLOCK);
		}
	}
	
    public ScrollableXYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, 
    		XYLineAndShapeRenderer renderer, long lastTimestamp) {
    	super(dataset, domainAxis, rangeAxis, renderer);
    	// A JDBC dataset takes its bound from the caller's last timestamp; any other dataset is
    	// cast to XYSeriesCollection, so it must be one.
    	if( dataset instanceof JDBCXYDataset )
    		this.domainUpperBound = lastTimestamp;
    	else
    		this.domainUpperBound = ((XYSeriesCollection)dataset).getDomainUpperBound(false);
    	getDomainAxis().setRange(0, valueSpan);
    }

	@Override
	public void setScrollBar(JScrollBar scrollBar) {
		this.scrollBar = scrollBar;
		// The bound is truncated before 2 is added, so 499.7 gives a maximum of 501.
		this.scrollBar.setMaximum((int) domainUpperBound+2);
	}

	/**
	 * The window is always valueSpan wide; a value of 100 shows 100 to 388.
	 */
	public void setRange(int value) {
		getDomainAxis().setRange(value, value+valueSpan);
	}
	
	@Override
	public void scrollBarValueChanged(AdjustmentEvent e) {
		setRange(e.getValue());
	}
	
	@Override
	public void mouseWheelScrolled(MouseWheelEvent e) {
		// One notch moves the bar by one block; the bar keeps the value within its bounds.
		scrollBar.setValue(scrollBar.getValue() + e.getWheelRotation() * scrollBar.getBlockIncrement());
	}
	
	public void dispose(){
		setDataset(null);
	}
}
