package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;

import java.util.Arrays;

public class ModemDialer implements ConnectManager {

	private PlatformSession psession;
	private static final int buffer_size = 1024;
	private Device dev; // Connection device

	// Modem dial configuration parameters
	private String initstr = "ATE0";					//Initialization string
	private String dialstr = "ATDT";					//Dialing string
	private int    max_retries	= 3;					//Maximum number of retries
	private long   connect_timeout = 60000;				//Connection timeout in milliseconds
	private long   retry_wait_time = 30000;				//Waiting time between each retry in milliseconds

	// Dialer state
	private String	telnum;								// Telephone number to call
	private boolean	connected = false;					// State variable
    private boolean abortDial = false;                  // Flag to abort the dialing process if no dialTones are found or modem not connected

    private final byte[] recvbuf = new byte[buffer_size];

	public ModemDialer() {
		super();
	}
	
	public void connect(PlatformSession psession) throws ConnectFailure {
		PlatformSessionConfig psescfg = psession.getPlatformSessionConfig();
		DeviceConfig devcfg = psescfg.getPlatformRef().getDeviceConfig();
		this.psession = psession;

		//** Telephone number should exist for dialing, else abort
		if (devcfg == null) {
			throw new ConnectFailure("Destination telephone number is required check session property");
		}
		String dest = psescfg.getProperty("telnum");
		if (dest == null || dest.length() <= 0) {
			throw new ConnectFailure("Valid destination telephone number is required");
		}
		this.telnum = dest;

		//** Modem Dial Configuration extracted from the device configuration
		String prop = devcfg.getProperty("initstr");
		if (prop != null)
			initstr = prop;

		prop = devcfg.getProperty("dialstr");
		if (prop != null)
			dialstr = prop;

		prop = devcfg.getProperty("retries");
		if (prop != null)
			max_retries = Integer.parseInt(prop);

		prop = devcfg.getProperty("connect_timeout");
		if (prop != null)
			connect_timeout = Long.parseLong(prop);				//In milliseconds	

		prop = devcfg.getProperty("retry_wait_time");
		if (prop != null)
			retry_wait_time = Long.parseLong(prop);				//In milliseconds	

		try 
		{	
			//** Dial with a threshold retries, waiting for result string from modem
			dev = psession.getDevice();

			//** Initializing Modem
			if(initstr != null)
			{
				//** Remove leading and trailing spaces then append a carriage return
				String initCmd = initstr.trim() + "\r";
				dev.send(initCmd.getBytes());
				Thread.sleep(100);
				if (dev.recv(recvbuf, recvbuf.length) > 0)
					if(new String(recvbuf).trim().compareToIgnoreCase("OK") == 0)
						psession.info("Modem initialization string '" + initstr + "' accepted"); 
					else
						psession.warning("Unable to set Modem initialization string '" + initstr + "'");
			}	

			int count = 0;

			//** Dialing to the destination, perform several retries until the telephone number is successfully connected
			while(count < max_retries) 
			{
				long st = System.currentTimeMillis();
				long delay = 0L;
				String msg="";
				count++;

				//** Dialing process, send the dialstr string to the modem for dialing
				psession.info("Dialing " + telnum + " (Attempt: "+ count + "/" + max_retries +", Connection timeout: "+ connect_timeout/1000 + " seconds)");
				String modemDialCommand = dialstr + telnum + "\r";
				dev.send(modemDialCommand.getBytes());
				
				while(!this.isConnected() && delay < connect_timeout) 
				{
					Arrays.fill(recvbuf, (byte)0);

					if (dev.recv(recvbuf, recvbuf.length) > 0) 
					{
						String resp = new String(recvbuf).trim();

						if (resp.contains("CONNECT")) 
						{
							setConnected(true);
							psession.info("Connected to " + telnum + ": connect string = " + resp);
						}
						else if (resp.contains("ERROR") || resp.contains("BUSY")) 
						{
							msg = "BUSY/ERROR ";
							break;
						}
						else if ((resp.contains("NO DIALTONE")) || (resp.contains("NO CARRIER")))
						{
							abortDial = true;
							break;
						}
						else
						{
							Thread.sleep(500);
							delay = System.currentTimeMillis() - st;
						}
					}
					else 
					{
						Thread.sleep(500);
						delay = System.currentTimeMillis() - st;
					}
				}//end of while

				if(isConnected())	
				{	
					return;
				}

				if (abortDial) 
				{  
					psession.failure("NO DIALTONE or NO CARRIER check if the modem is connected to the phone line");
					//Wait until modem is connected to the phone line
					Thread.sleep(retry_wait_time);
					break;
				}
				else {
					psession.warning(msg + "Connection failed check modem and phone connections");
					//Wait between retries
					Thread.sleep(retry_wait_time);
				}

			}//end of while

			if(!isConnected()) 
			{
				throw new ConnectFailure("Unable to connect to " + telnum);
			}

		} catch (DeviceFailure ex) {
			psession.failure(ex.getLocalizedMessage());
			throw new ConnectFailure("Unable to connect to " + telnum + ": " + ex.getLocalizedMessage());

		} catch (InterruptedException ex) {
			psession.warning(ex.getLocalizedMessage());
			Thread.currentThread().interrupt();
			throw new ConnectFailure("Dialing to " + telnum + " interrupted");
		} 
	}

	public void disconnect() {

		//** Threshold variable for counter
		int count = 0;
		try {

			while ((count < max_retries) && isConnected()) 
			{
				//Disconnecting the dialog
				psession.info("Disconnecting from " + telnum);

				//** The escape sequence "+++" forces the modem into COMMAND mode 
				if (dev != null) 
				{
					dev.send("+++".getBytes());
					//delaying for a while
					Thread.sleep(5000);

					//** Send a hang up string to disconnect the modem
					dev.send("ATH\r".getBytes());
					//delaying for a while
					Thread.sleep(5000);
				}
				if (dev.recv(recvbuf, recvbuf.length) > 0) 
				{
					String resp = new String(recvbuf).trim();
					if (resp.contains("OK")) 
					{
						setConnected(false);
						psession.info("Disconnected from " + telnum);
						return;
					}
					else if (resp.contains("BUSY") || (resp.contains("ERROR")))
					{
						psession.warning("Unable to disconnect due to BUSY or ERROR tried #" + count);
					}
					else if ((resp.contains("NO DIALTONE")) || (resp.contains("NO CARRIER")))
					{
						setConnected(false);
						psession.info("Disconnected from " + telnum);
						return;
					}
				}
				count++;
			}
		} catch (DeviceFailure ex) {
			psession.failure(ex.getLocalizedMessage());

		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} 
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getName() {
		return "ModemDialer";
	}

}
