package com.pelrifen.analysis.tscorrections;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;

/**
 * This class extends the JFree Chart Panel
 * to provide the drag mouse listener that selects
 * a region between two vertical lines.
 *
 */
public class ChartPanelExt extends ChartPanel
{
	/**
	 * firstX/firstY are the press point. lastX/lastY are the last release point for which
	 * getScreenDataArea returned non-null. Both pairs are screen coordinates.
	 */
	private int firstX, firstY,
				lastX, lastY;	// temporary values
	/**
	 * The lines are drawn in XOR mode, where drawing the same line twice erases it. Each field
	 * must match what is on screen, or a later draw leaves a stray line.
	 */
	private transient Line2D verticalTraceLine1 = null;
	private transient Line2D verticalTraceLine2 = null;
	private JFreeChart theChart;
	private TimeSeriesChartPanel parent;
	
	/**
	 * Set only by a drag after the press. A click without a drag selects no rows on release.
	 */
	private boolean mouseDrag;
	/**
	 * Records whether cleanSelectedArea erased a first line, so redrawTheVerticalLines knows
	 * whether to put the lines back.
	 */
	private boolean linesDrawn;

	/**
	 * Constructor
     * @param theChart  the chart
     */
    public ChartPanelExt(JFreeChart theChart)
    {
        super(theChart);
        this.theChart = theChart;
        this.parent = null;
        mouseDrag = false;
        linesDrawn = false;
    }
    
    
    /**
	 * Constructor
	 * @param theChart  the chart.
	 * @param properties  show properties item.
	 * @param save  show save item.
	 * @param print  show print item.
	 * @param zoom  show zoom item.
	 * @param tooltips  enable chart tooltips.
	 */
	public ChartPanelExt(JFreeChart theChart, boolean properties, boolean save,
			boolean print, boolean zoom, boolean tooltips)
	{
		super(theChart, properties, save, print, zoom, tooltips);
		this.theChart = theChart;
    	this.parent = null;
    	mouseDrag = false;
    	linesDrawn = false;
	}

    
	public void setTheJfreeChart(JFreeChart theChart)
	{
		this.theChart = theChart;
	}
    
	/**
	 * Set the parent.
	 * @param parent the Parent.
	 */
	public void setParent(TimeSeriesChartPanel parent)
	{
		this.parent = parent;
	}
	
	/**
	 * MouseListener that listens when the user has pressed the 
	 * mouse down and is dragging the mouse to extend region.
	 */
	public void mouseDragged(MouseEvent event)
	{
		// Dragging does nothing when there is no corrected series to select from.
		if(parent.getCorrectedTs() == null || parent.getCorrectedTs().size() == 0)
			return;

		mouseDrag = true; //flag set.

		Graphics2D g = (Graphics2D)this.getGraphics();
		Rectangle2D scaledDataArea = getScreenDataArea();

		g.setXORMode(Color.gray);

		// The line is drawn only when the press x lies strictly inside the data area. Otherwise
		// verticalTraceLine1 stays null and mouseReleased returns at once.
		if ((int)scaledDataArea.getMinX() < firstX && firstX < (int)scaledDataArea.getMaxX())
		{
			if (verticalTraceLine1 != null)
			{
				// Under XOR, drawing the old line once erases it before it is moved.
				g.draw(verticalTraceLine1);
				verticalTraceLine1.setLine(firstX, (int)scaledDataArea.getMinY(), 
						firstX, 
						(int)scaledDataArea.getMaxY());
			}
			else
			{
				verticalTraceLine1 = new Line2D.Float(firstX,
						(int) scaledDataArea.getMinY(), firstX,
						(int) scaledDataArea.getMaxY());
			}
			
			//draw line
			g.draw(verticalTraceLine1);
		}
		// Graphics from getGraphics is disposed after each use.
		g.dispose();

	}
	
	/**
	 * MouseListener that listens when the user has pressed the 
	 * mouse down to start a new region.
	 */
	public void mousePressed(MouseEvent event)
	{
		//clear any previous table selection.
		this.parent.clearTableSelection();

		if(this.parent.getCorrectedTs() == null || this.parent.getCorrectedTs().size() == 0)
			return;
		
		//erase area
		cleanSelectedArea();			
		
		Graphics2D g = (Graphics2D)this.getGraphics();
		g.setXORMode(Color.gray);
		
		if (verticalTraceLine1 != null) {
			g.draw(verticalTraceLine1); // erase vertical line
		}
		verticalTraceLine1 = null;
		
		if (verticalTraceLine2 != null) {
			g.draw(verticalTraceLine2); // erase vertical line
		}
		verticalTraceLine2 = null;

		g.dispose();

		// Reset so the coming release is not taken as a drag until mouseDragged runs.
		mouseDrag = false;
		
		// keep the start point for the region
		firstX = event.getX();
		firstY = event.getY();
	}
	
	/**
	 * MouseListener that listens when the user has released the
	 * mouse and is keeping the region determined by the click and drag.
	 */
	public void mouseReleased(MouseEvent event)
	{
		// Null when there was no drag, or when the press fell outside the data area.
		if (verticalTraceLine1 == null) return;
		if(this.getScreenDataArea(event.getX(), event.getY()) != null)
		{
			//set the last event coords.
			lastX = event.getX();
			lastY = event.getY();
		}

		long x1, x2;
		// Both times are computed before the direction check. They are used only for a
		// left-to-right drag.
		x1 = getDateTimeAt(firstX, firstY);
		x2 = getDateTimeAt(lastX, lastY);
		
		if(mouseDrag)
		{
			//If the lastX event is less than firstX then that is a problem.
			//if that is the case then clean the area (which sets the
			//verticalLine1 (firstX) to null and simply return from here.
			if(lastX < firstX)
			{
				// A right-to-left drag selects nothing. It erases the first line, and linesDrawn
				// is cleared so nothing is redrawn.
				cleanSelectedArea();			
				
				linesDrawn = false;
				return;
			}
			
			//draw the second vertical line or readjust it.
			Graphics2D g = (Graphics2D)this.getGraphics();
			Rectangle2D scaledDataArea = getScreenDataArea();

			g.setXORMode(Color.gray);

			if ((int)scaledDataArea.getMinX() < lastX && lastX < (int)scaledDataArea.getMaxX())
			{
				if (verticalTraceLine2 != null)
				{
					g.draw(verticalTraceLine2);	// erase old vertical line
					verticalTraceLine2.setLine(lastX, (int)scaledDataArea.getMinY(), 
							lastX, 
							(int)scaledDataArea.getMaxY());
				}
				else
				{
					verticalTraceLine2 = new Line2D.Float(lastX,
							(int) scaledDataArea.getMinY(), lastX,
							(int) scaledDataArea.getMaxY());
				}
				
				//draw the line onto the graphics object.
				g.draw(verticalTraceLine2);
			}
			g.dispose();
			
			// Table rows between the two times are selected.
			parent.selectTRowsBasedOnDate(x1, x2);
			this.parent.setSelectingRowsFromGraph(false);
			
			
		}
		mouseDrag = false;
	}
	
	/**
	 * Determine the Date/Time stamp at the given x and y value.
	 * @param x x value.
	 * @param y y value.
	 * @return date/time stamp.
	 */
	private long getDateTimeAt(int x, int y)
	{
		//Convert the x,y into a java2D Point

		Point2D p = translateScreenToJava2D(new Point(x, y));
		
		//Converts a java2D point into an x,y value.
        XYPlot plot = (XYPlot) this.theChart.getPlot(); 
        // The data area from the last rendering is used, the same Java2D space that
        // translateScreenToJava2D returns.
        Rectangle2D dataArea = getChartRenderingInfo()
            .getPlotInfo().getDataArea();
        
        ValueAxis domainAxis = plot.getDomainAxis();
        RectangleEdge domainAxisEdge = plot.getDomainAxisEdge();
        ValueAxis rangeAxis = plot.getRangeAxis();
        RectangleEdge rangeAxisEdge = plot.getRangeAxisEdge();
        double chartX = domainAxis.java2DToValue(p.getX(), dataArea, 
			domainAxisEdge);
        rangeAxis.java2DToValue(p.getY(), dataArea, 
			rangeAxisEdge);
        
        // Only the domain value is returned, truncated to a long.
        return (long)chartX;
	}

	
	
	/**
	 * Disposes of an old surrounding area. Redraws the two vertical
	 * lines to erase them.
	 */
	public void cleanSelectedArea()
	{
		//dispose of the old drawn area.
		Graphics2D g = (Graphics2D)this.getGraphics();
		g.setXORMode(Color.gray);
		// linesDrawn is true only if a first line was on screen when the area was cleaned.
		if (verticalTraceLine1 != null)
		{
			g.draw(verticalTraceLine1); // erase vertical line
			linesDrawn = true;
		}
		else linesDrawn = false;
		verticalTraceLine1 = null;
		
		if (verticalTraceLine2 != null) g.draw(verticalTraceLine2); // erase vertical line
		verticalTraceLine2 = null;
		g.dispose();
	}
	
	/**
	 * Redraws the Vertical lines if they were drawn before the
	 * last clean of the selected area.
	 */
	public void redrawTheVerticalLines()
	{
		// Both lines are built again from firstX and lastX, because cleanSelectedArea nulled the
		// fields. Each is drawn only if its x still lies inside the data area.
		if(linesDrawn)
		{
			drawVerticalLine1();
			
			drawVerticalLine2();
		}
		
	}

	/**
	 * Draws the first vertical line onto the graph panel.
	 */
	private void drawVerticalLine1()
	{
		Graphics2D g = (Graphics2D)this.getGraphics();
		Rectangle2D scaledDataArea = getScreenDataArea();

		g.setXORMode(Color.gray);

		if ((int)scaledDataArea.getMinX() < firstX && firstX < (int)scaledDataArea.getMaxX())
		{
			if (verticalTraceLine1 != null)
			{
				g.draw(verticalTraceLine1);
				verticalTraceLine1.setLine(firstX, (int)scaledDataArea.getMinY(), 
						firstX, 
						(int)scaledDataArea.getMaxY());
			}
			else
			{
				verticalTraceLine1 = new Line2D.Float(firstX,
						(int) scaledDataArea.getMinY(), firstX,
						(int) scaledDataArea.getMaxY());
			}
			
			//draw line
			g.draw(verticalTraceLine1);
		}
		g.dispose();
	}//END METHOD drawVerticalLine1()

	/**
	 * Draws the second vertical line onto the graph panel.
	 */
	private void drawVerticalLine2()
	{
		//draw the second vertical line or readjust it.
		Graphics2D g = (Graphics2D)this.getGraphics();
		Rectangle2D scaledDataArea = getScreenDataArea();

		g.setXORMode(Color.gray);

		if ((int)scaledDataArea.getMinX() < lastX && lastX < (int)scaledDataArea.getMaxX())
		{
			if (verticalTraceLine2 != null)
			{
				g.draw(verticalTraceLine2);	// erase old vertical line
				verticalTraceLine2.setLine(lastX, (int)scaledDataArea.getMinY(), 
						lastX, 
						(int)scaledDataArea.getMaxY());
			}
			else
			{
				verticalTraceLine2 = new Line2D.Float(lastX,
						(int) scaledDataArea.getMinY(), lastX,
						(int) scaledDataArea.getMaxY());
			}
			
			//draw the line onto the graphics object.
			g.draw(verticalTraceLine2);
		}
		g.dispose();
	}//END METHOD drawVerticalLine2()
}
