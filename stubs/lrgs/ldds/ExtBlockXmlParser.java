/* Stand-in for OpenDCS lrgs.ldds.ExtBlockXmlParser: written from this project's callers. */
package lrgs.ldds;

import ilex.xml.XmlOutputStream;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lrgs.common.DcpMsg;

/**
 * Writes DCP messages as XML elements: the element holds one child element per known field
 * (times in UTC as yyyy-MM-dd HH:mm:ss) and the message bytes as Data.
 */
public class ExtBlockXmlParser
{
	/** DDS protocol version of the peer. */
	private int protoVersion;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ExtBlockXmlParser(int protoVersion)
	{
		this.protoVersion = protoVersion;
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Writes the message as an element named elemName. */
	public void addMsg(XmlOutputStream xos, DcpMsg msg, String elemName)
		throws IOException
	{
		xos.startElement(elemName);
		xos.writeElement("ProtocolVersion", "" + protoVersion);
		xos.writeElement("DcpAddress", "" + msg.getDcpAddress());
		xos.writeElement("DataSourceId", "" + msg.getDataSourceId());
		xos.writeElement("Flags", "0x" + Integer.toHexString(msg.flagbits));
		xos.writeElement("FailureCode", "" + msg.getFailureCode());
		if (msg.getSequenceNum() >= 0)
			xos.writeElement("SequenceNum", "" + msg.getSequenceNum());
		if (msg.getBaud() > 0)
			xos.writeElement("Baud", "" + msg.getBaud());
		writeDate(xos, "LocalRecvTime", msg.getLocalReceiveTime());
		writeDate(xos, "XmitTime", msg.getXmitTime());
		writeDate(xos, "CarrierStart", msg.getCarrierStart());
		writeDate(xos, "CarrierStop", msg.getCarrierStop());
		xos.writeElement("Data", new String(msg.getBytes(), "ISO-8859-1"));
		xos.endElement(elemName);
	}

	private void writeDate(XmlOutputStream xos, String tag, Date d)
		throws IOException
	{
		if (d != null)
			xos.writeElement(tag, sdf.format(d));
	}
}
