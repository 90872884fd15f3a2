/*
 * Draws a single time-series value as a narrow arc dial with a pin pointer. The constructor builds
 * the plot, arc frame, background and pointer once; plot() then stores the series, applies the
 * chart properties and after them the series' own properties, so series values win, and calls
 * doPlot. doPlot sets the value dataset, adds a scale from the current bounds, increment and minor
 * tick count, and writes a title holding the value, unit abbreviation and sample time in the
 * constructor's time zone.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TimeZone;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.ArcDialFrame;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

public class TimeSeriesArcDial
{	
	protected DialPlot plot;
	protected DefaultValueDataset dataset;
    
    private JFreeChart chart;
    private String title;
    /**
     * Scale defaults, 0 to 10 with a major tick every 2 and 4 minor ticks between, used unless a
     * "low", "high", "increment" or "minorTickCount" property replaces them.
     */
    private double lowerBound = 0;
    private double upperBound = 10;
    private double increment = 2;
    private int minorTickCount = 4;
    
    DataDescriptor dd;
    /**
     * Formats the title value with at least one integer digit and exactly two decimals, so 3.14159
     * shows as 3.14.
     */
    DecimalFormat df = new DecimalFormat("###0.00");
    CTimeSeries cts = null;
    
    //Font props
	private String fontFamily = "SansSerif";
	private int fontSize 	 = 10;
	
	Properties chartProps = new Properties();
	SimpleDateFormat sdf;
    
    /**
    * Constructor.
    */
    public TimeSeriesArcDial(String title, String timeZoneID)
    {
        this.title = title;
        
        createStandardDialChart();
        
        // Title timestamps read as two-digit day, short month name, four-digit year, then 24-hour
        // hours and minutes.
        sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneID));
    }
    
    public JFreeChart plot(CTimeSeries ts,TimedVariable tv)
	{
		this.cts = ts;
		// The series identifier must be a DataDescriptor or this cast throws ClassCastException;
		// doPlot and readTsProperties later read its unit and sensor name.
		dd = (DataDescriptor)cts.getTimeSeriesIdentifier();
		
		// Not wrapped in a try, so a malformed number in the chart properties propagates out of
		// plot, while the same error in the series properties is caught and logged in
		// readTsProperties.
		readProperties(getProperties());
		
		readTsProperties();
		
		doPlot(tv);
		
		return chart;
	}
    
    public JFreeChart createStandardDialChart() 
    {

        plot = new DialPlot();
        // Restricts the visible area to the fractional window x 0.78, y 0.37, width 0.22, height
        // 0.26, so the chart frames the short arc rather than a whole circle.
        plot.setView(0.78, 0.37, 0.22, 0.26);
		
		// The frame starts at -10 degrees and extends 20, so the arc runs from -10 to 10 degrees.
		ArcDialFrame dialframe = new ArcDialFrame(-10.0, 20.0);
        dialframe.setInnerRadius(0.7);
        dialframe.setOuterRadius(0.9);
        dialframe.setForegroundPaint(Color.darkGray);
        dialframe.setStroke(new BasicStroke(3f));
        plot.setDialFrame(dialframe);
        
        GradientPaint gp = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), 
        	new Color(240, 240, 240));
        DialBackground db = new DialBackground(gp);
        db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        plot.addLayer(db);
		
		DialPointer pointer1 = new DialPointer.Pin();
        pointer1.setRadius(0.84);
        plot.addLayer(pointer1);
		
		chart = new JFreeChart(title, plot);
		
        return chart;
    }
    
    public void doPlot(TimedVariable tv)
    {
        if(tv != null)
		{
			try 
			{
				// If the value cannot be converted, the plot is given an empty dataset.
				dataset = new DefaultValueDataset(tv.getDoubleValue());
				plot.setDataset(dataset);
			} 
			catch (NoConversionException e)
			{
				e.printStackTrace();
				dataset = new DefaultValueDataset();
				plot.setDataset(dataset);
			}
		}
               		
		// The scale spans 16 degrees starting at -8. The 10.0 passed as major increment is
		// replaced by the setter below.
		StandardDialScale scale1 = new StandardDialScale(lowerBound, upperBound, -8.0, 16.0, 10.0, minorTickCount);
        scale1.setTickRadius(0.82);
        scale1.setTickLabelOffset(-0.04);
        scale1.setMajorTickIncrement(increment);
        scale1.setTickLabelFont(new Font(fontFamily, Font.PLAIN, fontSize));
        
        plot.addScale(0, scale1);
		
		try
		{
			// If the value fails to convert here, the catch below still sets the plain title and
			// its font.
			if(tv != null)
				chart.setTitle(title + "\n" + df.format(tv.getDoubleValue()) + " " 
					+ dd.getEU().getAbbr() + " ( " + sdf.format(tv.getTime()) + " )");
			else
				chart.setTitle(title);
			
			chart.getTitle().setFont(new Font(fontFamily, Font.BOLD, fontSize));
		} 
		catch (NoConversionException e)
		{
			e.printStackTrace();
			chart.setTitle(title);
			chart.getTitle().setFont(new Font(fontFamily, Font.BOLD, fontSize));
		} 
    }
    
    // Getters and setters
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	public double getLowerBound() 
	{
		return lowerBound;
	}
	public void setLowerBound(double lowerBound) 
	{
		this.lowerBound = lowerBound;
	}
	
	public double getUpperBound() 
	{
		return upperBound;
	}
	public void setUpperBound(double upperBound) 
	{
		this.upperBound = upperBound;
	}
	
	public double getIncrement() 
	{
		return increment;
	}
	public void setIncrement(double increment) 
	{
		this.increment = increment;
	}
	
	public int getMinorTickCounts() 
	{
		return minorTickCount;
	}
	public void setMinorTickCounts(int minorTickCount) 
	{
		this.minorTickCount = minorTickCount;
	}
	
	public JFreeChart getChart() 
	{
		return chart;
	}
	public void setChart(JFreeChart chart) 
	{
		this.chart = chart;
	}
		
    /**
	* Read the properties of the TS 
	*/
	protected void readTsProperties()
	{
		try
		{
			//First try to get the values from the TS;
			Properties p = cts.getProperties();
			readProperties(p);
			
			// Runs after both property sets, so the sensor name is used only when neither the
			// constructor nor a "title" property gave a title.
			if(title == null)
				title = dd.getDecodesSensorName();
		}
		catch(Exception ex)
		{
			// Any exception, such as a malformed number, stops reading part way, keeping the
			// values already set before the failing key.
			Logger.instance().warning("Error retreiving properties from timeseries" + 
				ex.getMessage());
		}
	}
	
    public Properties getProperties()
	{
		return chartProps;
	}

	public void setProperties(Properties props)
	{
		this.chartProps = props;
	}
	
	private void readProperties(Properties props)
	{
		// A missing key leaves the current value, and values set here persist into later plot
		// calls on the same instance.
		if(props != null)
		{
			if(props.getProperty("low")!= null)
				setLowerBound(Double.valueOf(props.getProperty("low")));
			
			if(props.getProperty("high") != null)
				setUpperBound(Double.valueOf(props.getProperty("high")));
				
			if(props.getProperty("increment") != null)
				setIncrement(Double.valueOf(props.getProperty("increment")));
				
			if(props.getProperty("minorTickCount") != null)
				setMinorTickCounts(Integer.parseInt(props.getProperty("minorTickCount")));
				
			if(props.getProperty("title") != null)
				setTitle(props.getProperty("title"));
								
			if(props.getProperty("fontFamily") != null)
				fontFamily = props.getProperty("fontFamily");
					
			if(props.getProperty("fontSize")!= null)
				fontSize =	Integer.parseInt(props.getProperty("fontSize"));
		}
	}
	
}
