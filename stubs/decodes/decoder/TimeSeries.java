/* Stand-in for OpenDCS decodes.decoder.TimeSeries: written from this project's callers. */
package decodes.decoder;

import decodes.db.EngineeringUnit;

import ilex.var.IFlags;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The samples of one sensor in a decoded message, with their units. Samples print with at most
 * maxDecimals decimals (3 unless a presentation group says otherwise); missing samples print as
 * "m" and samples in error as "e".
 */
public class TimeSeries
{
	private int sensorNumber;
	private Sensor sensor = null;
	private ArrayList<TimedVariable> samples = new ArrayList<TimedVariable>();
	private EngineeringUnit eu = null;
	private char dataOrder = 'U';
	private int maxDecimals = 3;

	public TimeSeries(int sensorNumber)
	{
		this.sensorNumber = sensorNumber;
	}

	public int getSensorNumber()
	{
		return sensorNumber;
	}

	public Sensor getSensor()
	{
		return sensor;
	}

	public void setSensor(Sensor sensor)
	{
		this.sensor = sensor;
	}

	/** @return the sensor's name, or "sensor-N" without a sensor. */
	public String getSensorName()
	{
		return sensor != null ? sensor.getName() : ("sensor-" + sensorNumber);
	}

	public void addSample(TimedVariable tv)
	{
		samples.add(tv);
	}

	public int size()
	{
		return samples.size();
	}

	public TimedVariable sampleAt(int i)
	{
		return samples.get(i);
	}

	public Date timeAt(int i)
	{
		return samples.get(i).getTime();
	}

	/** @return the sample as text; see the class comment. */
	public String formattedSampleAt(int i)
	{
		TimedVariable tv = samples.get(i);
		if ((tv.getFlags() & IFlags.IS_MISSING) != 0)
			return "m";
		if ((tv.getFlags() & IFlags.IS_ERROR) != 0)
			return "e";
		try
		{
			DecimalFormat f = new DecimalFormat("0");
			f.setMaximumFractionDigits(maxDecimals);
			return f.format(tv.getDoubleValue());
		}
		catch(NoConversionException ex)
		{
			return tv.getStringValue();
		}
	}

	public void setMaxDecimals(int maxDecimals)
	{
		this.maxDecimals = maxDecimals;
	}

	/** @param order 'A' ascending or 'D' descending in time, used by sort() */
	public void setDataOrder(char order)
	{
		dataOrder = order;
	}

	/** Orders the samples by time, descending if the data order is 'D', else ascending. */
	public void sort()
	{
		Collections.sort(samples, (a, b) -> dataOrder == 'D'
			? b.getTime().compareTo(a.getTime()) : a.getTime().compareTo(b.getTime()));
	}

	public EngineeringUnit getEU()
	{
		return eu;
	}

	public void setEU(EngineeringUnit eu)
	{
		this.eu = eu;
	}

	/** @return the units abbreviation, or "unknown". */
	public String getUnits()
	{
		return eu != null ? eu.abbr : "unknown";
	}
}
