/* Stand-in for OpenDCS decodes.decoder.DecodedMessage: written from this project's callers. */
package decodes.decoder;

import decodes.datasource.RawMessage;
import decodes.db.DataPresentation;
import decodes.db.DataType;
import decodes.db.PresentationGroup;

import java.util.ArrayList;
import java.util.Iterator;

/** The time series decoded from one raw message, in sensor order. */
public class DecodedMessage
{
	private RawMessage rawMessage;
	private ArrayList<TimeSeries> timeSeries = new ArrayList<TimeSeries>();
	private PresentationGroup presentationGroup = null;

	public DecodedMessage(RawMessage rawMessage)
	{
		this.rawMessage = rawMessage;
	}

	public RawMessage getRawMessage()
	{
		return rawMessage;
	}

	public void addTimeSeries(TimeSeries ts)
	{
		timeSeries.add(ts);
	}

	public Iterator<TimeSeries> getAllTimeSeries()
	{
		return timeSeries.iterator();
	}

	/** @return the series of that sensor number, or null. */
	public TimeSeries getTimeSeries(int sensorNumber)
	{
		for(TimeSeries ts : timeSeries)
			if (ts.getSensorNumber() == sensorNumber)
				return ts;
		return null;
	}

	/**
	 * @return the first series whose sensor has a data type with this code (any standard,
	 *         ignoring case), else whose sensor has this name; null if none.
	 */
	public TimeSeries getTimeSeries(String dataTypeCode)
	{
		for(TimeSeries ts : timeSeries)
			if (ts.getSensor() != null)
				for(DataType dt : ts.getSensor().getConfigSensor().dataTypes)
					if (dt.getCode().equalsIgnoreCase(dataTypeCode))
						return ts;
		for(TimeSeries ts : timeSeries)
			if (ts.getSensorName().equalsIgnoreCase(dataTypeCode))
				return ts;
		return null;
	}

	/** @return the presentation group last applied by formatSamples, or null. */
	public PresentationGroup getPresentationGroup()
	{
		return presentationGroup;
	}

	/**
	 * Applies a presentation group: each series whose sensor has a data type the group lists
	 * prints with the group's number of decimals.
	 */
	public void formatSamples(PresentationGroup pg)
	{
		presentationGroup = pg;
		if (pg == null)
			return;
		for(TimeSeries ts : timeSeries)
		{
			if (ts.getSensor() == null)
				continue;
			for(DataType dt : ts.getSensor().getConfigSensor().dataTypes)
			{
				DataPresentation dp = pg.findDataPresentation(dt);
				if (dp != null)
				{
					ts.setMaxDecimals(dp.maxDecimals);
					break;
				}
			}
		}
	}

	/** @return the time base of the message: the time its raw message was sent. */
	public DecoderTimer getTimer()
	{
		return new DecoderTimer(rawMessage.getTimeStamp());
	}
}
