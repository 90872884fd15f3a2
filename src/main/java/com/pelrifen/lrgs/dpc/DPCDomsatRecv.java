package com.pelrifen.lrgs.dpc;

import ilex.util.Logger;

import java.util.Date;

import lrgs.domsatrecv.DomsatHardware;
import lrgs.domsatrecv.DomsatSangoma;

/**
Domsat Receiver class.
*/
public class DPCDomsatRecv extends Thread
{
	public static final String module = "DPCDomsatRecv";

	/** DPC Status */
	private DPCStatus dpcStatus = null;
	/** Reference to DPC Server */
	private DPCServer dpcServer = null;
	
	/** Used to determine how long it was since last packet received */
	long lastPktRecvTime = 0L;

	private volatile boolean isShutdown;
	private byte[] packetbuf;
	/** The hardware abstraction object. */
	public DomsatHardware domsatHardware;
	
	public DPCDomsatRecv(DPCStatus stat, DPCServer server)
	{
		dpcStatus = stat;
		dpcServer = server;
		isShutdown = false;
		dpcStatus.domsatStatus = "Initializing";
		// This one 512-byte buffer is reused for every getPacket. Each frame is forwarded to all
		// clients before the next read overwrites it.
		packetbuf = new byte[512];
		domsatHardware = new DomsatSangoma();
	}

	/**
	 * Initializes the DOMSAT hardware. This should be called in the daemon's
	 * main method so that any error can shutdown the server.
	 * @return true if successful, false if init failed.
	 */
	public boolean init()
	{
		dpcStatus.domsatStatus = "Initializing";
		// Only a hardware init failure returns false. If enabling fails, it is logged and shown in
		// the status, but init still returns true and the daemon runs.
		if (domsatHardware.init() != 0)
		{
			Logger.instance().failure("DOMSAT Hardware Init Failed: " 
				+ domsatHardware.getErrorMsg());
			dpcStatus.domsatStatus = "HW-Init-Failed";
			return false;
		}
		// Turn on the reception of DOMSAT data
		if (!domsatHardware.setEnabled(true))
		{
			Logger.instance().failure("DOMSAT Enable Failed: "
				+ domsatHardware.getErrorMsg());
			dpcStatus.domsatStatus = "Enable-Failed";
		}
		return true;
	}
	
	/**
	Reads incoming packets and forwards them to the clients.
	Note: It is assumed that the init method was run, and was successful.
	*/
	@Override
	public void run()
	{
		int rcv;
		boolean delay;

		Logger.instance().info("DPCDomsatRecv starting.");
		dpcStatus.domsatStatus = "Active";
		dpcStatus.numPacketsSinceStart = 0;
		dpcStatus.numErrorsSinceStart = 0;

		this.lastPktRecvTime = System.currentTimeMillis();
		
		// getPacket codes: -2 is a hardware error and -1 a bad frame. -3 means no packet, 0 to 7
		// count as errors, and 8 or more is forwarded. Only -2 and -3 sleep 50 ms before the next
		// try.
		while(!isShutdown)
		{
			// See if we can pick up a packet
			long now = System.currentTimeMillis();
			rcv = domsatHardware.getPacket(packetbuf);
			delay = true;
			if (rcv == -2) // hardware error
			{
				Logger.instance().failure(module + ": " + domsatHardware.getErrorMsg());
				dpcStatus.domsatStatus = "HWErr";
				dpcStatus.numErrorsSinceStart++;
			}
			else if (rcv == -1) // bad frame
			{
				dpcStatus.numErrorsSinceStart++; 
				Logger.instance().warning(module + " Bad Frame: " 
					+ domsatHardware.getErrorMsg());
				delay = false;
			}
			else if (rcv == -3) // no packet available
			{
			}
			else
			{
				if (rcv == 0)
				{
					Logger.instance().debug1(module + " Short Frame: " 
						+ domsatHardware.getErrorMsg());
					dpcStatus.numErrorsSinceStart++;
				}
				else if (rcv < 8)
				{
					dpcStatus.numErrorsSinceStart++; 
					Logger.instance().debug1(module + " Ignoring too-small frame (" + rcv + " bytes)");
				}
				else
				{
					// Only frames of 8 bytes or more reset the timeout clock.
					this.lastPktRecvTime = now;
					dpcStatus.lastPacketReceived = new Date();
					dpcStatus.domsatStatus = "Active";
					processPacket(packetbuf, rcv);
				}
				delay = false;
			}
			// Check if no packets received in last 60 sec
			if (System.currentTimeMillis() - this.lastPktRecvTime > 60000L)
			{
				Logger.instance().warning("DOMSAT Timeout");
				dpcStatus.domsatStatus = "Timeout";
			}
			// If no packets were received, delay a bit before trying again
			if (delay)
				try { Thread.sleep(50L); } catch(InterruptedException ex) {}
		} 
		
		// The hardware is shut down only after shutdown() has ended the loop. The current
		// getPacket call returns first.
		domsatHardware.shutdown();
		dpcStatus.domsatStatus = "Shutdown";
	}

	/**
	Process an incomming packet of specified length.
	*/
	private void processPacket(byte buf[], int rcv)
	{
		dpcServer.sendToClients(buf, rcv);
		dpcStatus.numPacketsSinceStart++;
		Logger.instance().debug3(module + " received packet, len=" + rcv);
	}

	public void shutdown()
	{
		Logger.instance().info(module + " Shutting down.");
		this.isShutdown = true;
	}

}
