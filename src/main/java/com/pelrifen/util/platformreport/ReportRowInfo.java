package com.pelrifen.util.platformreport;

/**
 * One row of a platform report; StChannelColumnComparator orders rows by self-timed channel.
 */
public class ReportRowInfo
{
	private int stChannelNum;

	public int getStChannelNum()
	{
		return stChannelNum;
	}

	public void setStChannelNum(int stChannelNum)
	{
		this.stChannelNum = stChannelNum;
	}
}
