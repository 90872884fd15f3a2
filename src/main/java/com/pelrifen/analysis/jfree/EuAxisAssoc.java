/*
 * Holds the state that ties one chart axis to its engineering unit: the NumberAxis and its number,
 * a min/max pair, and a TimeSeriesCollection that gathers the series drawn against that axis.
 * Instances compare by axis number through compareTo. Apart from getLabel, which reads the unit
 * and the number, the display settings (renderer, color, style, position, tick unit, legend,
 * titles, axis labels, the CTimeSeries) are only stored and returned here for callers to use.
 */
package com.pelrifen.analysis.jfree;

import decodes.db.EngineeringUnit;
import decodes.tsdb.CTimeSeries;

import java.util.TimeZone;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
* Capture the data needed to use an axis for charting
*/
class EuAxisAssoc
	implements Comparable<EuAxisAssoc>
{
    private EngineeringUnit eu;
    private NumberAxis axis;
    private int axisNum;
    private double min, max;
	private TimeZone timeZone;
	private TimeSeriesCollection tsCollection;
	private boolean autoAdjust;
	private XYItemRenderer renderer;
	private String decimalUnit;
	private String colorStr;
	private boolean extend;
	private String style;
	private String position;
	private int tickUnit;
	private String legend;
	private boolean multiple;
	private String title;
	private String xAxisLabel;
	private String yAxisLabel;
	private CTimeSeries cts;
    EuAxisAssoc(EngineeringUnit eu, NumberAxis axis, int axisNum, 
    	TimeZone timeZone)
    {
        this.eu = eu;
        this.axis = axis;
        this.axisNum = axisNum;
        // Min starts at the largest finite double and max at negative infinity, so min exceeds max
        // until setMin and setMax are called; any first value compared against both would replace
        // each.
        min = Double.MAX_VALUE;
        max = Double.NEGATIVE_INFINITY;
		this.timeZone = timeZone;
		// The collection is made once, with the time zone passed to the constructor; addSeries and
		// getDataSet both work on this same instance.
		tsCollection = new TimeSeriesCollection(timeZone);
		autoAdjust = true;
		renderer = null;
		decimalUnit = null;
		colorStr = null;
		// Fields not set here keep Java defaults: tickUnit 0, multiple false, and position,
		// legend, title and both axis labels null.
		extend = true;
		style = "line";
    }

    public EngineeringUnit getEu() 
    {
        return eu;
    }
    
    public NumberAxis getAxis() 
    {
        return axis;
    }
    
    public int getAxisNum() 
    {
        return axisNum;
    }
    
    public double getMin() 
    {
        return min;
    }
    public String getLabel() 
    {
        // With no unit the label is "Axis " plus the number, so axis 2 gives "Axis 2"; otherwise
        // it is the abbreviation followed by the full name in parentheses, as in "ft (feet)".
        return eu == null ? "Axis " + axisNum : eu.getAbbr() + " (" + 
            eu.getName() + ")";
    }
    public void setMin(double minx) 
    {
        min = minx;
        // This method and setMax each print the new value to standard output along with the axis
        // number and label.
        System.out.println("Set min for axis[" + this.axisNum + "] '" + 
            getLabel() + "' to " + this.min);
    }
    public double getMax() 
    {
        return max;
    }
    public void setMax(double maxx) 
    {
        max = maxx;
        System.out.println("Set max for axis[" + this.axisNum + "] '" + 
            getLabel() + "' to " + this.max);
    }
    
	public void addSeries(TimeSeries series)
	{
		tsCollection.addSeries(series);
	}
	
	public TimeSeriesCollection getDataSet()
	{
		return tsCollection;
	}
	
	@Override
	public int compareTo(EuAxisAssoc o)
	{
		// Orders ascending by axis number: axis 1 against axis 3 gives -2. Two instances with the
		// same number compare as equal, so a sorted set would keep only one of them.
		return this.axisNum - o.axisNum;
	}
	public void setAutoAdjust(boolean autoAdjust)
	{
		this.autoAdjust = autoAdjust;
	}
	public boolean getAutoAdjust()
	{
		return autoAdjust;
	}
	public XYItemRenderer getRenderer()
	{
		return renderer;
	}
	public void setRenderer(XYItemRenderer renderer)
	{
		this.renderer = renderer;
	}
	public String getDecimalUnit()
	{
		return decimalUnit;
	}
	public void setDecimalUnit(String decimalUnit)
	{
		this.decimalUnit = decimalUnit;
	}
	public String getColor()
	{
		// getColor and getColorStr read the same field, and setColor and setColorStr both write
		// it.
		return colorStr;
	}
	public void setColor(String colorStr)
	{
		this.colorStr = colorStr;
	}
	public boolean getExtend()
	{
		return extend;
	}
	public void setExtend(boolean extend)
	{
		this.extend = extend;
	}
	public int getTickUnit()
	{
		return tickUnit;
	}
	public void setTickUnit(int tickUnit)
	{
		this.tickUnit = tickUnit;
	}
	public void setEu(EngineeringUnit eu)
	{
		this.eu = eu;
	}
	public String getLegend()
	{
		return legend;
	}
	public void setLegend(String legend)
	{
		this.legend = legend;
	}
	public String getColorStr()
	{
		return colorStr;
	}
	public void setColorStr(String colorStr)
	{
		this.colorStr = colorStr;
	}
	public String getPosition()
	{
		return position;
	}
	public void setPosition(String position)
	{
		this.position = position;
	}
	public void setAxis(NumberAxis axis)
	{
		this.axis = axis;
	}
	public void setAxisNum(int axisNum)
	{
		this.axisNum = axisNum;
	}
	public CTimeSeries getCts()
	{
		return cts;
	}
	public void setCts(CTimeSeries cts)
	{
		this.cts = cts;
	}
	public String getStyle()
	{
		return style;
	}
	public void setStyle(String style)
	{
		this.style = style;
	}
	public boolean isMultiple()
	{
		return multiple;
	}
	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getXAxisLabel()
	{
		return xAxisLabel;
	}
	public void setXAxisLabel(String xAxisLabel)
	{
		this.xAxisLabel = xAxisLabel;
	}
	public String getYAxisLabel()
	{
		return yAxisLabel;
	}
	public void setYAxisLabel(String yAxisLabel)
	{
		this.yAxisLabel = yAxisLabel;
	}

	
}
