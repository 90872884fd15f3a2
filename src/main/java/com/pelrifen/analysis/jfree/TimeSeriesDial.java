/*
 * Draws one time-series value on a full round dial with coloured bands. The constructor builds the
 * frame, cap, numeric value indicator, background and pointer; plot() then stores the series,
 * applies the chart properties, and calls readTsProperties, which may reset the bounds and
 * increment from the descriptor's reject limits before applying the series' own properties. doPlot
 * then sets the dataset and adds the scale, the unit label, the bands and the title. Bands come
 * from the descriptor's alarm limits when markLimits is true, the default, and otherwise from six
 * red, yellow and green bounds read from properties.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TimeZone;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

public class TimeSeriesDial
{	
	protected DialPlot plot;
	protected DefaultValueDataset dataset;
    
    private JFreeChart chart;
    private String title;
    private double lowerBound = 0;
    private double upperBound = 50;
    private double increment = 5;
    private int minorTickCount = 4;
    /**
     * Picks the band radii in setStandardDialRange: 0.55 to 0.58 of the dial radius when true,
     * otherwise 0.92 to 0.93.
     */
    private boolean isRangeMarkerInside = true;
    private String dialLabel = "";
    DecimalFormat df = new DecimalFormat("###0.00");
	/**
	 * Selects limit-based bands over the explicit ones; the "markLimits" property sets it, and any
	 * value other than "true", in any case, gives false.
	 */
	private boolean markLimits = true;
	/**
	 * Explicit band bounds used only when markLimits is false; any not given by a property stay
	 * 0.0.
	 */
	private double redLow;
	private double redHigh;
	private double yellowLow;
	private double yellowHigh;
	private double greenLow;
	private double greenHigh; 
    
    CTimeSeries cts = null;
    DataDescriptor dd = null;
    
    //Font props
	private String fontFamily = "SansSerif";
	private int fontSize 	 = 10;
	
	Properties chartProps = new Properties();
	SimpleDateFormat sdf;
    
    /**
    * Constructor.
    */
    public TimeSeriesDial(String title,String dialLabel, String timeZoneID)
    {
        this.title = title;
        this.dialLabel = dialLabel;
        
        createStandardDialChart();
        
        sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneID));
    }
    
    public JFreeChart plot(CTimeSeries ts,TimedVariable tv)
	{
		this.cts = ts;
		// The identifier must be a DataDescriptor; readTsProperties and markLimits read its unit
		// and limits.
		dd = (DataDescriptor)cts.getTimeSeriesIdentifier();
		
		// Chart properties are applied first, so the reject limits and then the series properties
		// in readTsProperties can override their bounds and increment.
		readProperties(getProperties());
		
		readTsProperties();
		
		doPlot(tv);
		
		return chart;
	}
    
    /**
	* Read the properties of the TS 
	*/
	protected void readTsProperties()
	{
		// Read before the try, so a null unit throws out of plot instead of being logged.
		String abbr = dd.getEU().getAbbr();
		
		Limits limits = dd.getLimits();
		if (limits != null)
		{
			// Bounds change only when both reject limits differ from the negative-infinity and
			// MAX_VALUE values this code treats as unset.
			if(limits.rejectLowValue != Double.NEGATIVE_INFINITY && 
				limits.rejectHighValue != Double.MAX_VALUE)
			{
				lowerBound = limits.rejectLowValue;
				upperBound = limits.rejectHighValue;
			
				// Aims for about ten major ticks, rounded to a whole number: 0 to 250 gives 25,
				// and 0 to 12 gives round(1.2) = 1. A span under 5 would round to 0, which the
				// scale refuses, so it keeps the unrounded tenth: 0 to 4 gives 0.4.
				increment = Math.round( (upperBound - lowerBound) / 10);
				if (increment == 0)
					increment = (upperBound - lowerBound) / 10;
			}
		}
		try
		{
			//First try to get the values from the TS;
			Properties p = cts.getProperties();
			readProperties(p);
			// Set after the properties, so a "dialLabel" property from either set is replaced by
			// the unit abbreviation whenever the series properties load without error.
			dialLabel = abbr;
			
			if(title == null)
			{
				title = dd.getDecodesSensorName();
				// The chart title is updated at once here, and doPlot sets it again afterwards.
				chart.setTitle(title);
			}
		}
		catch(Exception ex)
		{
            ex.printStackTrace();
			Logger.instance().warning("Error retreiving properties from timeseries" + 
				ex.getMessage());
		}
	}
	
    public JFreeChart createStandardDialChart() 
    {
        plot = new DialPlot();
		chart = new JFreeChart(title, plot);
        
        plot.setDialFrame(new StandardDialFrame());
        DialCap cap = new DialCap();
       
        plot.setCap(cap);
        // Shows the value of dataset 0 through df, so 12.3456 reads 12.35.
        DialValueIndicator dvi = new DialValueIndicator(0);
        dvi.setNumberFormat(df);
        plot.addLayer(dvi);
        
        DialBackground dialBackground = new DialBackground(
            new GradientPaint(new Point(),
            new Color(255, 255, 255),
            new Point(), new Color(170, 170, 220)));
        dialBackground.setGradientPaintTransformer(
            new StandardGradientPaintTransformer(
            GradientPaintTransformType.VERTICAL));
        plot.setBackground(dialBackground);
        
        DialPointer dp = new DialPointer.Pointer();
        plot.addPointer(dp);
		return chart;
    }
    
    public void doPlot(TimedVariable tv)
    {
        if(tv != null)
		{
			try 
			{
				dataset = new DefaultValueDataset(tv.getDoubleValue());
				plot.setDataset(dataset);
			} 
			catch (NoConversionException e)
			{
				// On a failed conversion the plot keeps whatever dataset it held before.
				e.printStackTrace();
			}
		}
        // Starts at -120 degrees and sweeps 300 degrees clockwise, as the negative extent gives,
        // leaving a 60-degree gap at the bottom; the 10 and 4 passed here are replaced by the two
        // setters below.
        StandardDialScale scale = new StandardDialScale(lowerBound, upperBound, -120, -300, 10, 4);
		scale.setMajorTickIncrement(increment);
        scale.setMinorTickCount(minorTickCount);
        scale.setTickRadius(0.88);
        scale.setTickLabelOffset(0.15);
        scale.setTickLabelFont(new Font(fontFamily, Font.PLAIN, fontSize));
		
		plot.addScale(0, scale);
        DialTextAnnotation annotation = new DialTextAnnotation(dialLabel);
        annotation.setFont(new Font(fontFamily, Font.BOLD, fontSize));
        annotation.setRadius(0.7);
        plot.addLayer(annotation);
			
		if(markLimits)
			markLimits();
		else
			markRanges();
			
		// The title carries only the sample time; the value itself appears in the value indicator.
		if(tv != null)
			chart.setTitle(title + "\n" + 
				"( " + sdf.format(tv.getTime()) + " )" );
		else
			chart.setTitle(title);
			
		chart.getTitle().setFont(new Font(fontFamily, Font.BOLD, fontSize));
    }
    
    /**
     * With bounds 0 to 100, red high 90 and yellow high 80: red covers 90 to 100, yellow 80 to 90
     * and green 0 to 80. With only low limits, red low 10 and yellow low 20: red covers 0 to 10,
     * yellow 10 to 20 and green 20 to 100. When any high limit exists the low limits are not
     * drawn, and nothing is drawn unless the limits report value limits defined.
     */
    private void markLimits()
	{
		Limits limits = dd.getLimits();
		if(limits == null || !limits.valueLimitsDefined())
			return;
		
		if(markLimits)
		{
			// If upper limits exist
			if(limits.getRedHighValue() != Double.MAX_VALUE || 
				limits.getYellowHighValue() != Double.MAX_VALUE)
			{
				double high = upperBound;
				
				// With no red high, the yellow band runs from its limit up to upperBound.
				if(limits.getRedHighValue() != Double.MAX_VALUE)
				{
					setStandardDialRange(limits.getRedHighValue(), high, Color.red);
					high = limits.getRedHighValue();
				}
				
				if(limits.getYellowHighValue() != Double.MAX_VALUE)
				{
					setStandardDialRange(limits.getYellowHighValue(), high, Color.yellow);
					high = limits.getYellowHighValue();
				}
					
				setStandardDialRange(lowerBound, high, Color.green);
			}
			//If no upper limits, but low ones
			else if(limits.getRedLowValue() != Double.NEGATIVE_INFINITY || 
				limits.getYellowLowValue() != Double.NEGATIVE_INFINITY)
			{
				double low = lowerBound;
				// If red low value exists
				if(limits.getRedLowValue() != Double.NEGATIVE_INFINITY)
				{
					setStandardDialRange(low, limits.getRedLowValue(), Color.red);
					low = limits.getRedLowValue();
				}
			
				if(limits.getYellowLowValue() != Double.NEGATIVE_INFINITY)
				{
					setStandardDialRange(low, limits.getYellowLowValue(), Color.yellow);
					low = limits.getYellowLowValue();
				}
				
				setStandardDialRange(low, upperBound, Color.green);
			}
		
		}
		
		
	}
	
	private void markRanges()
	{
		
		// All three bands are added in green, yellow, red order, including any whose bounds were
		// never set and so run from 0 to 0.
		setStandardDialRange(greenLow, greenHigh, Color.green);
		setStandardDialRange(yellowLow, yellowHigh, Color.yellow);
		setStandardDialRange(redLow, redHigh, Color.red);
		
	}
    
    private void setStandardDialRange(double low, double high, Paint colour) 
    {
        StandardDialRange range = new StandardDialRange(low, high, colour);
        if (isRangeMarkerInside) 
        {
            range.setInnerRadius(0.55);
            range.setOuterRadius(0.58);
        }
        else 
        {
            range.setInnerRadius(0.92);
            range.setOuterRadius(0.93);
        }
        plot.addLayer(range);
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
		// Each key present overrides its field; "isRangeMarkerInside" and "markLimits" follow
		// Boolean.parseBoolean, and a malformed number throws NumberFormatException out to the
		// caller.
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
			
			if(props.getProperty("dialLabel") != null)
				dialLabel = props.getProperty("dialLabel");			
			
			if(props.getProperty("isRangeMarkerInside") != null)
				isRangeMarkerInside = Boolean.parseBoolean(props.getProperty("isRangeMarkerInside"));
			
			if(props.getProperty("markLimits") != null)
				markLimits = Boolean.parseBoolean(props.getProperty("markLimits"));	
				
			if(props.getProperty("redLow") != null)
				redLow = Double.valueOf(props.getProperty("redLow"));
				
			if(props.getProperty("redHigh") != null)
				redHigh = Double.valueOf(props.getProperty("redHigh"));
				
			if(props.getProperty("yellowLow") != null)
				yellowLow = Double.valueOf(props.getProperty("yellowLow"));
				
			if(props.getProperty("yellowHigh") != null)
				yellowHigh = Double.valueOf(props.getProperty("yellowHigh"));
				
			if(props.getProperty("greenLow") != null)
				greenLow = Double.valueOf(props.getProperty("greenLow"));
				
			if(props.getProperty("greenHigh") != null)
				greenHigh = Double.valueOf(props.getProperty("greenHigh"));
					
			if(props.getProperty("fontFamily") != null)
				fontFamily = props.getProperty("fontFamily");
					
			if(props.getProperty("fontSize")!= null)
				fontSize =	Integer.parseInt(props.getProperty("fontSize"));
		}
	}
	
}
