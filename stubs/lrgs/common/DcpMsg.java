/* Stand-in for OpenDCS lrgs.common.DcpMsg: written from this project's callers. */
package lrgs.common;

import java.util.Date;

/**
 * One message from a DCP: its bytes (for GOES/DOMSAT messages a 37-byte header, then the data)
 * and what is known about it. Address and failure code that were not set are read from the
 * DOMSAT header (address at 0-7, failure code at 19).
 */
public class DcpMsg
{
	/** Length of the DOMSAT-style header: address 8, time 11, failure code 1, ..., length 5. */
	public static final int DCP_MSG_MIN_LENGTH = 37;

	public int flagbits = 0;

	private byte[] data = new byte[0];
	private DcpAddress dcpAddress = null;
	private char failureCode = 0;
	private int dataSourceId = -1;
	private int sequenceNum = -1;
	private int baud = 0;
	private Date localReceiveTime = null;
	private Date carrierStart = null;
	private Date carrierStop = null;
	private Date xmitTime = null;

	public DcpMsg()
	{
	}

	public DcpMsg(byte[] buf, int len)
	{
		set(buf, len);
	}

	/** Sets the message bytes to the first len bytes of buf. */
	public void set(byte[] buf, int len)
	{
		data = new byte[len];
		System.arraycopy(buf, 0, data, 0, len);
	}

	public byte[] getBytes()
	{
		return data;
	}

	public void setFlagbits(int f)
	{
		flagbits = f;
	}

	public int getFlagbits()
	{
		return flagbits;
	}

	public void setDataSourceId(int id)
	{
		dataSourceId = id;
	}

	public int getDataSourceId()
	{
		return dataSourceId;
	}

	public void setSequenceNum(int n)
	{
		sequenceNum = n;
	}

	public int getSequenceNum()
	{
		return sequenceNum;
	}

	public void setBaud(int b)
	{
		baud = b;
	}

	public int getBaud()
	{
		return baud;
	}

	public void setLocalReceiveTime(Date d)
	{
		localReceiveTime = d;
	}

	public Date getLocalReceiveTime()
	{
		return localReceiveTime;
	}

	public void setCarrierStart(Date d)
	{
		carrierStart = d;
	}

	public Date getCarrierStart()
	{
		return carrierStart;
	}

	public void setCarrierStop(Date d)
	{
		carrierStop = d;
	}

	public Date getCarrierStop()
	{
		return carrierStop;
	}

	public void setXmitTime(Date d)
	{
		xmitTime = d;
	}

	public Date getXmitTime()
	{
		return xmitTime;
	}

	public void setDcpAddress(DcpAddress a)
	{
		dcpAddress = a;
	}

	/** @return the address set, else the one in the header, else null. */
	public DcpAddress getDcpAddress()
	{
		if (dcpAddress == null && data.length >= 8)
			return new DcpAddress(new String(data, 0, 8));
		return dcpAddress;
	}

	public void setFailureCode(char c)
	{
		failureCode = c;
	}

	/** @return the code set, else the one in the header, else '?'. */
	public char getFailureCode()
	{
		if (failureCode != 0)
			return failureCode;
		return data.length >= DCP_MSG_MIN_LENGTH ? (char)data[19] : '?';
	}
}
