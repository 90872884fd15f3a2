package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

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
import org.jfree.chart.plot.CompassPlot;
import org.jfree.data.general.DefaultValueDataset;

public class TsCompassPlot
{	
	/**
	 * This is still null when createChart runs, so the CompassPlot starts with no dataset. Each
	 * doPlot call with a value adds a new dataset.
	 */
	DefaultValueDataset dataset;
	private CompassPlot plot;
	
	/** 
	 * This TS has its own properties BUT generic properties should be
	 * Set here too.
	 */
	CTimeSeries cts = null;

	DataDescriptor dd = null;
	
	DecimalFormat df = new DecimalFormat("###0.00");
	
	private String fontFamily = "SansSerif";
	private int fontSize = 10;
	  
	/** 
	 * Chart properties
	 */
	Properties chartProps = new Properties();
	
	private JFreeChart chart;
	
	private String title;
	
	/**
	 * These integers are passed to CompassPlot.setSeriesNeedle. The "niddle" property takes the
	 * same numbers.
	 */
	private static int PIN_NIDDLE = 3;
	
	private static int LINE_NIDDLE = 1;

	private static int LONG_NIDDLE = 2;
	
	private static int PLUM_NIDDLE = 4;
	
	private static int POINTER_NIDDLE = 5;
	
	private static int ARROW_NIDDLE = 8;
	
        private static int MIDDLEPIN_NIDDLE = 9;
        
	private static int SHIP_NIDDLE = 6;
	
	private static int WIND_NIDDLE = 7;
	
	SimpleDateFormat sdf;
	
	/**
	 * @param title the chart title
	 * @param tz name of the time zone used to format the value's time
	 */
	public TsCompassPlot(String title, String tz)
	{
		this.title = title;
		// The title must be assigned before this call because createChart passes it to the chart.
		chart = createChart();
		sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone(tz));
	}
	
	public JFreeChart createChart()
	{
		plot = new CompassPlot(dataset);
		chart = new JFreeChart(title, plot);
		ChartUtilities.applyCurrentTheme(chart);
		plot.setSeriesNeedle(PIN_NIDDLE);
		plot.setSeriesPaint(0, Color.black);
		plot.setSeriesOutlinePaint(0, Color.black);
		plot.setRosePaint(Color.red);
		plot.setRoseHighlightPaint(Color.black);
		plot.setRoseCenterPaint(Color.white);
		plot.setDrawBorder(false);
		plot.setLabelType(CompassPlot.VALUE_LABELS);
		GradientPaint gp = new GradientPaint(new Point(), new Color(255, 255,
                255), new Point(), new Color(170, 170, 220));
		plot.setRoseCenterPaint(gp);
		chart.setBackgroundPaint(new Color(240, 240, 240));
		return chart;
	}
	
	public JFreeChart plot(CTimeSeries cts, TimedVariable compassValue)
	{
		this.cts = cts;
		dd = (DataDescriptor)cts.getTimeSeriesIdentifier();
		// Chart-wide properties are applied first, and the series' own properties are applied
		// second so they win. The sensor name is used only if neither set supplies a title and the
		// constructor title was null.
		readProperties(this.getProperties());
		// Read them again to override.
		readTsProperties();
		doPlot(compassValue);
		return chart;
	}
	
	protected void readTsProperties()
	{
		// Use the TS's properties
		readProperties(cts.getProperties());
		// If no title the sensor name is placed as title
		if(this.title == null)
		{
			title = dd.getDecodesSensorName();
		}
	}
	
	public void doPlot(TimedVariable compassValue)
	{
		// A null value leaves the chart unchanged, with no dataset and the original title.
		if(compassValue != null)
		{
			try
			{
				// If the value cannot be converted to a double, nothing is added and the title
				// shows the title alone.
				dataset = new DefaultValueDataset(compassValue.getDoubleValue());
				plot.addDataset(dataset);
				// create new font from the font properties.
				plot.setLabelFont(new Font(fontFamily, Font.BOLD, fontSize));
				try
				{
					if(compassValue != null)
						chart.setTitle(title + "\n" + df.format(compassValue.getDoubleValue())+ " " +
												dd.getEU().getAbbr() + " ( " + sdf.format(compassValue.getTime()) +" )");
					else
						chart.setTitle(title);
					chart.getTitle().setFont(new Font(fontFamily, Font.BOLD, fontSize));
				} catch (NoConversionException e)
				{
					e.printStackTrace();
				}
			} catch (NoConversionException e)
			{
				e.printStackTrace();
				chart.setTitle(title);
				chart.getTitle().setFont(new Font(fontFamily, Font.BOLD, fontSize));
			}
		}
	}

	public JFreeChart getChart()
	{
		return chart;
	}
	
	public Properties getProperties()
	{
		return chartProps;
	}

	public void setProperties(Properties props)
	{
		this.chartProps = props;
	}
	
	/**
	 * Pulls out props for the plot.
	 * @param props the properties to read, may be null
	 */
	private void readProperties(Properties props)
	{
		if(props != null)
		{
			String niddle = props.getProperty("niddle");
			if(niddle != null)
			{
				try
				{
					plot.setSeriesNeedle(Integer.parseInt(niddle));
					// The new needle comes without paint: it is given the colours createChart gives.
					plot.setSeriesPaint(0, Color.black);
					plot.setSeriesOutlinePaint(0, Color.black);
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
	
			// These locals shadow the fields, so the fields are set through this.
			String fontFamily = props.getProperty("fontFamily");
			if(fontFamily != null)
			{
				this.fontFamily = fontFamily;
			}
	
			String fontSize = props.getProperty("fontSize");
			if(fontSize != null)
			{
				// A non-numeric needle value is only logged, but a non-numeric fontSize throws
				// NumberFormatException out of plot().
				this.fontSize = Integer.parseInt(fontSize);
			}
	
			String title = props.getProperty("title");
			if(title != null)
			{
				this.title = title;
			}
		}
	}
}
