/*
 * Opens a main window that plots a time series' original values, plus one side window for each
 * requested recovery method that plots the recovered series. The constructor builds the
 * original-values plot and attaches the series' missing-value block positions to it. It then calls
 * newChart for each method. newChart first runs the SVD or centroid recovery when the series is
 * not yet aligned for that method, then fills a dataset through getXYSeriesCollection. The side
 * frames are kept in the charts list, which ScrollableChartPane receives and which dispose closes
 * together with the main window.
 */
package ifi.dbtg.ldbe.charts;

import ifi.dbtg.ldbe.algebra.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.algebra.NotMatchingSizeException;
import ifi.dbtg.ldbe.cd.IterativeCD;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IterativeSVD;
import ifi.dbtg.ldbe.ts.RecoveryMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartsManager extends JFrame {
	static final Logger logger = Logger.getLogger(ChartsManager.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Side frames in creation order; their count decides where the next one is placed, and dispose
	 * closes each of them.
	 */
	private List<ChartFrame> charts = new ArrayList<ChartFrame>();
	/**
	 * Size of each side frame; the main window is set to twice this width and height.
	 */
	static int 	sideWindowsSizeWidth = 400,
	sideWindowsSizeHeight = 300;
	
	/**
	 * Builds and shows one side frame for a method. Recovery runs before the dataset is built, and
	 * only when ts.isAligned reports the method as not yet done. Only SVD and CENTROID start a
	 * recovery here; any other method is plotted from what the series already holds.
	 */
	private void newChart(RecoveryMethod mthd, TimeSeries ts) throws Exception {
        final NumberAxis yAxis = new NumberAxis3D("Value");
        final NumberAxis xAxis = new NumberAxis3D("Relative timestamp");
        final TickUnitSource units = NumberAxis.createIntegerTickUnits();
        xAxis.setStandardTickUnits(units);
        // Lines without point shapes, unlike the main plot's renderer, which also draws shapes.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        if(mthd == RecoveryMethod.SVD && !ts.isAligned(mthd))
        	new IterativeSVD(ts);
        if(mthd == RecoveryMethod.CENTROID && !ts.isAligned(mthd))
        	new IterativeCD(ts);
        // Colours go by series index: index 0 is the recovered series and 1 to 4 are the first
        // correlated series added for SVD; any later series get the renderer's automatic colours.
        renderer.setSeriesPaint( 0 , ChartColor.BLACK);
        renderer.setSeriesPaint( 1 , ChartColor.RED );
        renderer.setSeriesPaint( 2 , ChartColor.BLUE );
        renderer.setSeriesPaint( 3 , ChartColor.DARK_GREEN );
        renderer.setSeriesPaint( 4 , ChartColor.DARK_MAGENTA );
        XYSeriesCollection dataset = 
        	getXYSeriesCollection(ts, mthd);
        // The last timestamp is length times granularity, e.g. 100 points at granularity 5 give
        // 500; ScrollableXYPlot uses it only for JDBC datasets.
        ScrollableXYPlot xyPlot = new ScrollableXYPlot(dataset, 
        		xAxis, 
        		yAxis, 
        		renderer,
        		ts.getLength()*ts.getGranularity());
        JFreeChart chart = new JFreeChart("Recovered Time Series",JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        // Mouse panning is off on both axes, so the visible domain window moves only through the
        // plot's setRange.
        xyPlot.setRangePannable(false);
        xyPlot.setDomainPannable(false);
        
        ChartFrame fr = new ChartFrame(mthd.name(), chart);
        fr.pack();
        fr.setVisible(true);
        // The size is set after pack, so the fixed side-window size replaces the packed size.
        fr.setSize(sideWindowsSizeWidth, sideWindowsSizeHeight);
        // Frames form a grid three columns wide: frame n (from 0) goes to column n % 3 and row n /
        // 3, so frame 4 lands at x = 400, y = 300.
        fr.setLocation(charts.size() % 3 * sideWindowsSizeWidth, charts.size() / 3 * sideWindowsSizeHeight);
        charts.add(fr);				
	}
    
    /**
     * Dataset holding only the original values, used by the main plot.
     */
    public XYSeriesCollection getXYSeriesCollection(TimeSeries ts) throws SQLException, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
    	XYSeriesCollection collection = new XYSeriesCollection();
    	collection.addSeries(ts.getXYSeriesOriginal(0L));
        return collection;
    }

    /**
     * The recovered series is added first, so it gets the black paint at index 0. For SVD the most
     * correlated series follow, each with its linearly interpolated values, which are the same
     * inputs IterativeSVD puts into its matrix.
     */
    public XYSeriesCollection getXYSeriesCollection(TimeSeries ts, RecoveryMethod mthd) throws SQLException, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
    	XYSeriesCollection collection = new XYSeriesCollection();
    	collection.addSeries(ts.getXYSeries(0L,mthd));
    	if(mthd == RecoveryMethod.SVD)
    		for(TimeSeries ts_cor:ts.getMostCorrel(RecoveryMethod.SVD, RecoveryMethod.LIN_INTERP_EVENTS))
    			collection.addSeries(ts_cor.getXYSeries(0L,RecoveryMethod.LIN_INTERP_EVENTS));
        return collection;
    }
    
    /**
     * Builds the main window in this order: the original series with shapes on its points, then
     * the side frames, then the scrollable pane that takes the main chart panel and all side
     * frames.
     */
    public ChartsManager(TimeSeries ts, List<RecoveryMethod> align_mthds) throws Exception {
    	ScrollableXYPlot xyPlot;
    	ChartPanel chartPanel;

    	final NumberAxis yAxis = new NumberAxis3D("Value");
        final NumberAxis xAxis = new NumberAxis3D("Relative timestamp");
        final TickUnitSource units = NumberAxis.createIntegerTickUnits();
        xAxis.setStandardTickUnits(units);
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
         
        renderer.setSeriesPaint( 0 , ChartColor.BLACK);
        
        xyPlot = new ScrollableXYPlot(
        		getXYSeriesCollection(ts),
        		xAxis, 
        		yAxis, 
        		renderer,
        		ts.getLength()*ts.getGranularity());
        // Block positions drive the plot's jumps to the next and previous missing-value block.
        xyPlot.setMVBlocksList(Arrays.asList(ts.getMVBlocks()));
        
        JFreeChart chart = new JFreeChart("Original Time Series",JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        // Side frames are created first, so the charts list is complete when it is handed to the
        // pane.
        for(RecoveryMethod mthd:align_mthds)
        	newChart(mthd, ts);
		chartPanel = new ChartPanel(chart);
        try {
			ScrollableChartPane scb = new ScrollableChartPane(chartPanel, charts);
	        setContentPane(scb);
	        // Twice the side-frame size, which is 800 by 600.
	        setSize(sideWindowsSizeWidth * 2, sideWindowsSizeHeight * 2);
	        setLocation(600, 0);
	        setVisible(true);
	        setResizable(false);
	        // Closing the main window calls dispose, which also closes every side frame.
	        addWindowListener(new CloseListener());
		} catch (SQLException e) {
			// The side frames already shown go with it, and the caller learns of the failure.
			dispose();
			throw e;
		}            
    }
    
	/** Args: series id, set id, then the names of the recovery methods to show. */
	public static void main(String[] args) throws Exception {
		// The first two arguments must parse as integers; each later argument must be a
		// RecoveryMethod constant name, or valueOf throws.
		new ChartsManager(new TimeSeries(Integer.parseInt(args[0]), new TSSet(Integer.parseInt(args[1]))),
				Arrays.stream(args).skip(2).map(RecoveryMethod::valueOf).toList());
	}

	private class CloseListener extends WindowAdapter {
	    @Override
	    public void windowClosing(WindowEvent event) {
	    	ChartsManager.this.dispose();
	    }
	}
	
	@Override
	public void dispose() {
		// Side frames are closed first, then the main window itself.
		for(ChartFrame f:charts){
			f.dispose();
		}
		super.dispose();
	}

}
