/* Part of the stand-in for OpenDCS decodes.decoder: a plain decoder in place of DECODES script execution, written from this project's callers. */
package decodes.decoder;

import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.ConfigSensor;
import decodes.db.DataType;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.PlatformConfig;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.var.IFlags;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.Iterator;

/**
 * Decodes messages in the GOES ASCII self-timed form instead of running DECODES scripts. The
 * data is a series of groups ":LABEL offset [#interval] value value ...": LABEL names a sensor of
 * the platform's configuration (its name, a data type code of it, or its number), offset is the
 * minutes from the first (newest) value back from the message time, interval the minutes between
 * values (default: the sensor's recording interval), and each further value is one interval
 * older. "M" or "//" marks a missing value; any other non-number is an error value. Each sensor
 * gets its units from its "unit" property; with limits applied, values outside its "minimum" and
 * "maximum" properties are marked in error.
 */
public class PlainDecoder
{
	private boolean applyLimits;

	public PlainDecoder(boolean applyLimits)
	{
		this.applyLimits = applyLimits;
	}

	public DecodedMessage decode(RawMessage rm)
		throws UnknownPlatformException, DecoderException
	{
		Platform p = rm.getPlatform();
		PlatformConfig pc = p.getConfig();
		if (pc == null)
			throw new DecoderException("Platform '" + p.getDisplayName() + "' has no configuration.");
		DecodedMessage dm = new DecodedMessage(rm);
		for(Iterator<ConfigSensor> it = pc.getSensors(); it.hasNext(); )
		{
			ConfigSensor cs = it.next();
			TimeSeries ts = new TimeSeries(cs.sensorNumber);
			ts.setSensor(new Sensor(cs, p, p.getSensorSite(cs.sensorNumber)));
			String u = PropertiesUtil.getIgnoreCase(cs.properties, "unit");
			if (u != null)
				ts.setEU(EngineeringUnit.getEngineeringUnit(u));
			dm.addTimeSeries(ts);
		}

		String[] toks = new String(rm.getData()).trim().split("\\s+");
		long msgTime = rm.getTimeStamp().getTime();
		TimeSeries cur = null;
		long first = 0L, interval = 0L;
		int n = 0;
		boolean anyGroup = false;
		for(int i = 0; i < toks.length; i++)
		{
			String tok = toks[i];
			if (tok.startsWith(":"))
			{
				anyGroup = true;
				cur = find(dm, tok.substring(1));
				if (i + 1 >= toks.length)
					throw new DecoderException("Group '" + tok + "' has no time offset.");
				try
				{
					first = msgTime - Long.parseLong(toks[++i]) * 60000L;
					if (i + 1 < toks.length && toks[i + 1].startsWith("#"))
						interval = Long.parseLong(toks[++i].substring(1)) * 60000L;
					else
						interval = cur == null ? 0L : cur.getSensor().getRecordingInterval() * 1000L;
				}
				catch(NumberFormatException ex)
				{
					throw new DecoderException("Bad time offset or interval in group '" + tok + "'.");
				}
				if (cur == null)
					Logger.instance().warning("Platform '" + p.getDisplayName()
						+ "' has no sensor for group '" + tok + "' -- skipped.");
				n = 0;
			}
			else if (cur != null)
				cur.addSample(sample(cur.getSensor(), tok, new Date(first - n++ * interval)));
		}
		if (!anyGroup)
			throw new DecoderException("Message from '" + p.getDisplayName()
				+ "' holds no ':' sensor groups.");
		return dm;
	}

	/** @return the series whose sensor has the label as name, data type code or number. */
	private TimeSeries find(DecodedMessage dm, String label)
	{
		for(Iterator<TimeSeries> it = dm.getAllTimeSeries(); it.hasNext(); )
		{
			TimeSeries ts = it.next();
			ConfigSensor cs = ts.getSensor().getConfigSensor();
			if (label.equalsIgnoreCase(cs.sensorName) || label.equals("" + cs.sensorNumber))
				return ts;
			for(DataType dt : cs.dataTypes)
				if (label.equalsIgnoreCase(dt.getCode()))
					return ts;
		}
		return null;
	}

	private TimedVariable sample(Sensor sensor, String tok, Date t)
	{
		TimedVariable tv;
		if (tok.equalsIgnoreCase("M") || tok.equals("//"))
		{
			tv = new TimedVariable(0.0);
			tv.setFlags(IFlags.IS_MISSING);
		}
		else
		{
			try
			{
				double v = Double.parseDouble(tok);
				tv = new TimedVariable(v);
				if (applyLimits && (v < limit(sensor, "minimum", Double.NEGATIVE_INFINITY)
				 || v > limit(sensor, "maximum", Double.POSITIVE_INFINITY)))
					tv.setFlags(IFlags.IS_ERROR);
			}
			catch(NumberFormatException ex)
			{
				tv = new TimedVariable(tok);
				tv.setFlags(IFlags.IS_ERROR);
			}
		}
		tv.setTime(t);
		return tv;
	}

	private static double limit(Sensor sensor, String name, double dflt)
	{
		String s = sensor.getProperty(name);
		try { return s == null ? dflt : Double.parseDouble(s.trim()); }
		catch(NumberFormatException ex) { return dflt; }
	}
}
