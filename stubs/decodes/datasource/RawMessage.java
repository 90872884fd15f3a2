/* Stand-in for OpenDCS decodes.datasource.RawMessage: written from this project's callers. */
package decodes.datasource;

import decodes.db.Platform;
import decodes.db.TransportMedium;

import ilex.var.Variable;

import java.util.Date;
import java.util.HashMap;

/**
 * One message as a data source delivered it: header and data bytes, the platform and transport
 * medium it belongs to, its time, and performance measurements (PMs) taken from the header,
 * such as "FailureCode".
 */
public class RawMessage
{
	/** Name of the DECODES data source that delivered the message. */
	public String dataSourceName = null;

	private byte[] bytes;
	private int headerLength;
	private String mediumId = null;
	private Date timeStamp = null;
	private Platform platform = null;
	private TransportMedium transportMedium = null;
	private HashMap<String, Variable> pms = new HashMap<String, Variable>();

	/**
	 * @param bytes the whole message, header first
	 * @param headerLength the number of header bytes
	 */
	public RawMessage(byte[] bytes, int headerLength)
	{
		this.bytes = bytes;
		this.headerLength = headerLength;
	}

	public byte[] getHeader()
	{
		byte[] h = new byte[headerLength];
		System.arraycopy(bytes, 0, h, 0, headerLength);
		return h;
	}

	/** @return the message body after the header. */
	public byte[] getData()
	{
		byte[] d = new byte[bytes.length - headerLength];
		System.arraycopy(bytes, headerLength, d, 0, d.length);
		return d;
	}

	/** @throws UnknownPlatformException if no platform was matched to the message */
	public Platform getPlatform()
		throws UnknownPlatformException
	{
		if (platform == null)
			throw new UnknownPlatformException("No platform for medium id '" + mediumId + "'");
		return platform;
	}

	public void setPlatform(Platform platform)
	{
		this.platform = platform;
	}

	/** @throws UnknownPlatformException if no transport medium was matched to the message */
	public TransportMedium getTransportMedium()
		throws UnknownPlatformException
	{
		if (transportMedium == null)
			throw new UnknownPlatformException("No transport medium for '" + mediumId + "'");
		return transportMedium;
	}

	public void setTransportMedium(TransportMedium tm)
	{
		this.transportMedium = tm;
	}

	/** @return the performance measurement of that name, or null. */
	public Variable getPM(String name)
	{
		return pms.get(name);
	}

	public void setPM(String name, Variable v)
	{
		pms.put(name, v);
	}

	/** @return the transport medium id (e.g. the GOES DCP address) from the header. */
	public String getMediumId()
	{
		return mediumId;
	}

	public void setMediumId(String mediumId)
	{
		this.mediumId = mediumId;
	}

	/** @return the time the message was sent, from its header. */
	public Date getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	/** @return the message as text, header and data. */
	public String toString()
	{
		return new String(bytes);
	}
}
