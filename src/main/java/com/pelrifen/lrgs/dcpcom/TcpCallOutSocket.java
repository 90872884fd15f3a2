/*
 * Opens an outbound TCP connection for a platform session: open picks the host and port from the
 * session's platform ref properties, or from the platform's device config when the ref gives
 * neither, and then connects. After that, send hands bytes to the inherited client's send routine
 * and recv reads the inherited input stream one byte at a time.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;

import ilex.net.BasicClient;
import ilex.util.Logger;

import java.io.IOException;
import java.util.EventListener;

public class TcpCallOutSocket extends BasicClient implements Device
{
	private static String validProperties[] = 
	{
		"Host - Host's Name or Ip Address ", "Port - TCP Port"
	};
	
	String module = "TcpCallOutSocket";
	
	public TcpCallOutSocket()
	{
		// Host and port start unset (null and -1) because open fills them in from the session.
		super((String)null, -1);
	}
	
	@Override
	public String getName() { return "TcpCallOut to " + super.getName(); }


	@Override
	public void close()
	{
		disconnect();
	}

	public void open(PlatformSession session)
		throws DeviceFailure
	{
		PlatformRef pref = session.getPlatformSessionConfig().getPlatformRef();
		DeviceConfig dcfg = pref.getDeviceConfig();
		String hostname = pref.getProperty("host");
		String portStr = null;
		
		// A "hostname" property on the platform ref overrides its "host" property.
		String prefHostname = pref.getProperty("hostname");
		if (prefHostname != null)
			hostname = prefHostname;

		String prefPort = pref.getProperty("port");
		if (prefPort != null)
			portStr = prefPort;

		// Fall back to the device config when the platform ref gives neither hostname nor port.
		if (prefHostname == null && prefPort == null) {
			// The device config values replace the ref's own. For example, a ref with only host=a
			// and a device config with host=b and port=9000 gives host b and port 9000.
			String temp = dcfg.getProperty("host");
			if (temp != null)
				hostname = temp;

			temp = dcfg.getProperty("port");
			if (temp != null)
				portStr = temp;
		}
		
		if (hostname == null || portStr == null)
			throw new DeviceFailure("host='" + hostname + "',port='' both are required.");
		
		// port is already known to be non-null here, so only a non-numeric value such as "abc"
		// reaches the catch.
		try { port = Integer.parseInt(portStr); }
		catch(Exception ex)
		{
			throw new DeviceFailure(module + " bad port '"
				+ portStr + "' -- must be integer.");
		}
		
		setHost(hostname);
		setPort(port);
		
		Logger.instance().debug1(getName() + " connecting.");
		try { connect(); }
		catch(Exception ex)
		{
			throw new DeviceFailure(module + " cannot connect to '"
				+ hostname + "': " + ex.getMessage());
		}
	}

	@Override
	public void send(byte[] data) throws DeviceFailure
	{
		try { sendData(data); }
		catch(IOException ex)
		{
			throw new DeviceFailure(module + " error sending data: "
				+ ex.getMessage());
		}
	}
	
	/**
	 * Read data from a device.
	 * @param buffer the array to copy into
	 * @param count the number of bytes to read
	 * @return the number of bytes actually read
	 */
	public int recv(byte[] buffer, int count)
		throws DeviceFailure
	{
		int index = 0;

		// Reads until count bytes arrive or the stream ends. Bytes past the buffer's length, or
		// all bytes when buffer is null, are still read and counted but not stored. With count 10,
		// a 4-byte buffer and a stream that ends after 6 bytes, recv returns 6 and keeps the first
		// 4.
		while(index < count)
		{
			int ibyte;
			try { ibyte = input.read(); }
			catch(IOException ex) 
			{
				throw new DeviceFailure(module 
					+ " IOException: " + ex);
			}
			if (ibyte == -1)
				return index > 0 ? index : -1;

			if (buffer != null && index < buffer.length)
				buffer[index] = (byte)ibyte;
			index++;
		}

		return index;
	}

	@Override
	public boolean isOpen() { return super.isConnected(); }

	@Override
	public String[] listValidProperties() { return validProperties; }

	@Override
	public String getDeviceTypeName() { return "TcpCallOutSocket"; }

	@Override
	public String getHelpText()
	{
		return "Makes TCP connetcion with host and opens socket on it.\n" +
		"Host information can be specified as Device or Platform Ref properties.";
	}

	@Override
	public void setEventListener(EventListener listener)
	{
	}

	@Override
	public void setbreak(boolean flag) throws DeviceFailure
	{
	}

}
