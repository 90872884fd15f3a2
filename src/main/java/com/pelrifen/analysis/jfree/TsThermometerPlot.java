/*
 * Renders one reading of a time series as a JFreeChart thermometer. The constructor builds the
 * chart and plot once. plot() stores the series, then fills shared fields from three sources in
 * turn: chart properties, then unit defaults and reject limits from the series descriptor, then
 * the series' own properties. doPlot() pushes those fields onto the plot, and the markLimits flag
 * chooses whether coloured bands come from the descriptor's value limits or from green, yellow and
 * red bounds in properties. Limit marking reads the descriptor that readTsProperties() sets, so
 * plot() must run before doPlot() is used alone.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;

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

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.RectangleInsets;

public class TsThermometerPlot 
{
	DefaultValueDataset dataset;

	private ThermometerPlot plot;
	private JFreeChart chart;
	CTimeSeries cts = null;
	DataDescriptor dd = null;

	/**
	 * Scale bounds; they stay 0.0 until a unit default, reject limit or property sets them.
	 */
	private double low;
	private double high;
	/**
	 * Band bounds used only by markRanges(); an unset pair stays 0.0 to 0.0.
	 */
	private double redLow;
	private double redHigh;
	private double yellowLow;
	private double yellowHigh;
	private double greenLow;
	private double greenHigh;
	/**
	 * Kept as Fahrenheit when the unit abbreviation is neither degC nor degF.
	 */
	private int unit = ThermometerPlot.UNITS_FAHRENHEIT;
	/**
	 * True selects descriptor-based bands in doPlot(); false selects the property bands.
	 */
	private boolean markLimits = true;
	private String fontFamily = "SansSerif";
	private int fontSize = 10;
	private int bulbRadius = 40;
	private int columnRadius = 20;
	Properties chartProps = new Properties();
	
	/**
	 * Shows the reading with two decimals and no grouping, so 3.14159 prints as 3.14 and 1234.5 as
	 * 1234.50.
	 */
	DecimalFormat df = new DecimalFormat("###0.00");
	
	private String title;
	
	SimpleDateFormat sdf;

	public TsThermometerPlot(String title, String timeZoneId)
	{
		this.title = title;
		// title may be null here; readTsProperties() later replaces a null title with the sensor
		// name.
		this.chart = createChart();
		// Formats the reading time as day, abbreviated month, year and hours:minutes in the zone
		// given to the constructor.
		this.sdf =new SimpleDateFormat("ddMMMyyyy HH:mm");
		this.sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));	
		
	}

	/**
	 * Creates a chart.
	 * 
	 * @return A chart.
	 */
	public JFreeChart createChart() 
	{
		this.plot = new ThermometerPlot();
		this.chart=new JFreeChart(title,plot);
		
		// The theme is applied before the custom insets, paints and tick settings so it does not
		// replace them.
		ChartUtilities.applyCurrentTheme(chart);
		
	    plot.setInsets(new RectangleInsets(5.0,5.0,5.0,5.0));
	    plot.setPadding(new RectangleInsets(10.0,10.0,10.0,10.0));
	    plot.setGap(1);
	    plot.setThermometerStroke(new BasicStroke(2.0f));
	    
	    GradientPaint paint= new GradientPaint(new Point(),new Color(255,255,255) ,new Point(),new Color(170,170,220)) ;
	    this.plot.setBackgroundPaint(paint);
	    chart.setBackgroundPaint(paint);

	    this.plot.setOutlineVisible(false);
    	this.plot.getRangeAxis().setTickMarkOutsideLength((float) 4.0);
    	this.plot.getRangeAxis().setTickMarkPaint(Color.black);    	
    	this.plot.getRangeAxis().setTickMarksVisible(true);
    	
    	plot.setValueFormat(df);
		
		return chart;
	}

	public JFreeChart plot(CTimeSeries cts, TimedVariable variable)
	{
		this.cts = cts;
		// The order sets precedence for low and high: unit defaults or reject limits overwrite
		// chart values, and series properties win last. A malformed number in the chart properties
		// is not caught here and escapes from plot().
		readProperties(getProperties());
		readTsProperties();
		doPlot(variable);

		return chart;
	}
	
	protected void readTsProperties()
	{
		// The cast requires the series identifier to be a DataDescriptor.
		dd = (DataDescriptor)cts.getTimeSeriesIdentifier();
		
		String euUnit = dd.getEU().getAbbr();
		
		if(euUnit.equalsIgnoreCase("degC"))
		{
			low = -30.0;
			high = 50.0;
			unit = ThermometerPlot.UNITS_CELCIUS;
		}
		else if(euUnit.equalsIgnoreCase("degF"))
		{
			low = -10.0;
			high = 120;
			unit = ThermometerPlot.UNITS_FAHRENHEIT;
		}
					
		// Reject limits replace the unit defaults only when both ends are set; an unset low is
		// negative infinity and an unset high is Double.MAX_VALUE. With limits -40 and 60, the
		// scale runs from -40 to 60 even for degF.
		if(		dd.getLimits() != null && 
				dd.getLimits().rejectLowValue != Double.NEGATIVE_INFINITY &&
				dd.getLimits().rejectHighValue != Double.MAX_VALUE)
		{
			low = dd.getLimits().rejectLowValue;
			high = dd.getLimits().rejectHighValue;
		}
		
		// A malformed number in the series properties throws inside readProperties(), is logged
		// here, leaves later keys unread and skips the title fallback.
		try {
			readProperties(cts.getProperties());
			if(title == null)
			{
				title = dd.getDecodesSensorName();
				chart.setTitle(title);
			}
		} 
		catch (Exception e) 
		{
			Logger.instance().warning("Error retreiving properties from timeseries" + e.getMessage());
		}
	}

	public void doPlot(TimedVariable variable)
	{
		// With no reading, the previous dataset stays on the plot and the title carries no time.
		if(variable != null)
		{
			try 
			{
				this.dataset = new DefaultValueDataset(variable.getDoubleValue());
				this.plot.setDataset(this.dataset);
			}
			catch (NoConversionException e) 
			{
				// On a non-numeric value, the previous dataset is kept and the rest of the setup
				// still runs.
				e.printStackTrace();
			}
		}
		this.plot.setThermometerPaint(Color.white);
		
		this.plot.setUnits(unit);
		this.plot.setRange(low, high);
		this.plot.setValueFont(new Font(fontFamily, Font.BOLD, fontSize));
		this.plot.setBulbRadius(bulbRadius);
		this.plot.setColumnRadius(columnRadius);
		if(variable != null)
			chart.setTitle(title + "\n( " + sdf.format(variable.getTime()) + " )");
		else
			chart.setTitle(title);
		chart.getTitle().setFont(new Font(fontFamily, Font.BOLD, fontSize));
		
		if(markLimits)
		{
			markLimits();
		}
		else
		{
			markRanges();
		}
	}
	
    /** Marks the limit subranges on the thermometer, if value limits are
     * defined: either from the high limits downward or from the low limits upward.
     */
	private void markLimits()
	{

		if(dd.getLimits() == null || !dd.getLimits().valueLimitsDefined() || !markLimits)
			return;
		
		Limits limits = dd.getLimits();	
		
		// Any high limit takes priority: low limits are used only when both red high and yellow
		// high are unset.
		if( limits.getRedHighValue()  == Double.MAX_VALUE &&
			limits.getYellowHighValue()  == Double.MAX_VALUE )
		{
			if(limits.getRedLowValue() == Double.NEGATIVE_INFINITY && 
			   limits.getYellowLowValue() == Double.NEGATIVE_INFINITY)
				return;
			
			// Bands stack upward from the scale bottom. With low -30, red low 0, yellow low 5 and
			// high 50, this gives red -30 to 0, yellow 0 to 5 and green 5 to 50. Without a red
			// low, yellow starts at low.
			double lowColor = low;
			
			if(limits.getRedLowValue() != Double.NEGATIVE_INFINITY)
			{
				setRange(ThermometerPlot.CRITICAL, lowColor, limits.getRedLowValue());
				lowColor = limits.getRedLowValue();
			}
			if(limits.getYellowLowValue() != Double.NEGATIVE_INFINITY)
			{
				setRange(ThermometerPlot.WARNING, lowColor, limits.getYellowLowValue());
				lowColor = limits.getYellowLowValue();
			}
			
			setRange(ThermometerPlot.NORMAL, lowColor, high);
		}
		else
		{
			// Bands stack downward from the top. With high 50, red high 40, yellow high 30 and low
			// -30, this gives red 40 to 50, yellow 30 to 40 and green -30 to 30.
			double highColor = high;
			
			if(limits.getRedHighValue() != Double.MAX_VALUE)
			{
				setRange(ThermometerPlot.CRITICAL, limits.getRedHighValue(), highColor);
				highColor = limits.getRedHighValue();
			}
			if(limits.getYellowHighValue() != Double.MAX_VALUE)
			{
				setRange(ThermometerPlot.WARNING, limits.getYellowHighValue(), highColor);
				highColor = limits.getYellowHighValue();
			}
			setRange(ThermometerPlot.NORMAL, low, highColor);
		}
	}
	/** Marks the green, yellow and red ranges read from the properties.
	 */
	private void markRanges()
	{
		// Bounds are passed as read, with no check against the scale or against each other.
		setRange(ThermometerPlot.NORMAL, greenLow, greenHigh);
		setRange(ThermometerPlot.WARNING, yellowLow, yellowHigh);
		setRange(ThermometerPlot.CRITICAL, redLow, redHigh);
	}

	private void setRange(int subrange, double rangeLow, double rangeHigh)
	{
		// Each subrange gets a fixed colour; any other code is ignored.
		switch(subrange)
		{
		
		case ThermometerPlot.NORMAL:
			plot.setSubrange(ThermometerPlot.NORMAL, rangeLow, rangeHigh);
			plot.setSubrangePaint(ThermometerPlot.NORMAL,Color.green);
			break;
			
		case ThermometerPlot.WARNING:
			plot.setSubrange(ThermometerPlot.WARNING, rangeLow, rangeHigh);
			plot.setSubrangePaint(ThermometerPlot.WARNING,Color.yellow);
			break;
			
		case ThermometerPlot.CRITICAL:
			plot.setSubrange(ThermometerPlot.CRITICAL, rangeLow, rangeHigh);
			plot.setSubrangePaint(ThermometerPlot.CRITICAL,Color.red);
			break;			
		}
	}

	/** Returns the jfreechart object associated
	 * @return JFreeChart object
	 */
	public JFreeChart getChart()
	{
		return chart;
	}

	/**
	 * @return Properties
	 */
	public Properties getProperties() {
		return chartProps;
	}

	/**
	 * @param chartProps
	 */
	public void setProperties(Properties chartProps) {
		// The new object is read at the next plot() call.
		this.chartProps = chartProps;
	}
	
	private void readProperties(Properties p)
	{
		// Each key overrides its field only when present; absent keys leave the current value.
		if (p == null)
			return;
		
		if (p.getProperty("low") != null)
		{
			// Double.valueOf and Integer.parseInt throw NumberFormatException on malformed text,
			// which stops reading the remaining keys.
			low = Double.valueOf(p.getProperty("low"));
		}

		if (p.getProperty("high") != null)
		{
			high = Double.valueOf(p.getProperty("high"));
		}

		if (p.getProperty("redLow") != null)
		{
			redLow = Double.valueOf(p.getProperty("redLow"));
		}
		
		if (p.getProperty("redHigh") != null)
		{
			redHigh = Double.valueOf(p.getProperty("redHigh"));
		}
		
		if (p.getProperty("yellowLow") != null)
		{
			yellowLow = Double.valueOf(p.getProperty("yellowLow"));
		}
		
		if (p.getProperty("yellowHigh") != null)
		{
			yellowHigh = Double.valueOf(p.getProperty("yellowHigh"));
		}
		
		if (p.getProperty("greenLow") != null)
		{
			greenLow = Double.valueOf(p.getProperty("greenLow"));
		}
		
		if (p.getProperty("greenHigh") != null)
		{
			greenHigh = Double.valueOf(p.getProperty("greenHigh"));
		}
		
		if (p.getProperty("markLimits") != null)
		{
			// Any value other than true, in any case, turns limit marking off.
			markLimits = Boolean.parseBoolean(p.getProperty("markLimits"));
		}
		
		if (p.getProperty("fontFamily") != null)
		{
			fontFamily = p.getProperty("fontFamily");
		}
		
		if (p.getProperty("fontSize") != null)
		{
			fontSize = Integer.parseInt(p.getProperty("fontSize"));
		}
		
		if (p.getProperty("bulbRadius") != null)
		{
			bulbRadius = Integer.parseInt(p.getProperty("bulbRadius"));
		}
		
		if (p.getProperty("columnRadius") != null)
		{
			
			columnRadius = Integer.parseInt(p.getProperty("columnRadius"));
		}
	}
}
