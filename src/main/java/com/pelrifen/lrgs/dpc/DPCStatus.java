package com.pelrifen.lrgs.dpc;

import com.pelrifen.dcstool.ToolkitVersion;

import java.util.Date;

/**
 * Class holds all status for the DPC Server to be written out to the
 * snapshot file.
 * These fields are set by various threads in DPCDaemon, DPCDomsatRecv & DPCServer.
 */
public class DPCStatus
{
	/**
	 * These plain public fields are written by the daemon, receiver and server threads. A snapshot
	 * reads them without locking, so values may come from slightly different moments.
	 */
	public String myIpAddress = "";
	public int numPacketsSinceStart = 0;
	/**
	 * Date(0) means no packet has been received yet.
	 */
	public Date lastPacketReceived = new Date(0L);
	public int numErrorsSinceStart = 0;
	public int numClientSessions = 0;
	public int numClients = 0;
	public String domsatStatus = "";

	/** @return the status as a text block. */
	@Override
	public String toString()
	{
		// Header lines start with '#'. Each value follows on its own "name= value" line.
		return "# DPC Status at " + new Date()
				+"\n# DPC based on " + ToolkitVersion.startTag()
				+"\nnumPacketsSinceStart= " + numPacketsSinceStart
				+ "\nlastPacketReceived=   " + lastPacketReceived
				+"\nnumErrorsSinceStart=  " + numErrorsSinceStart
				+"\nnumClientSessions=    " + numClientSessions
				+"\nnumClients=           " + numClients
				+"\ndomsatStatus=         " + domsatStatus
				+"\n";
	}
}
