/* Stand-in for OpenDCS lrgs.iridium.IridiumRecv (a device receiver): written from this project's callers. */
package lrgs.iridium;

import ilex.util.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import lrgs.archive.MsgArchive;
import lrgs.common.DcpAddress;
import lrgs.common.DcpMsg;
import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsInputException;
import lrgs.lrgsmain.LrgsInputInterface;
import lrgs.lrgsmain.LrgsMain;

/**
 * LRGS input for Iridium SBD: listens on the TCP port iridiumPort (lrgs.conf, default 10800) for
 * Direct-IP mobile-originated messages, as the gateway sends them: protocol revision 1, total
 * length (16 bits), then information elements of id (1 byte), length (16 bits) and content.
 * Element 0x01 is the header (CDR reference 4, IMEI 15, session status 1, MOMSN 2, MTMSN 2, time
 * of session 4 as epoch seconds), 0x02 the payload; others are skipped. Each message is archived
 * with the IMEI as address and the payload as data.
 */
public class IridiumRecv extends Thread
	implements LrgsInputInterface
{
	public static final String module = "IridiumRecv";

	private MsgArchive msgArchive;
	private int dataSourceId;
	private int slot = -1;
	private boolean enabled = false;
	private volatile boolean shutdown = false;
	private int statusCode = 1;
	private String status = "Initializing";
	private ServerSocket serverSocket = null;

	public IridiumRecv(LrgsMain lrgsMain, MsgArchive msgArchive)
	{
		super(module);
		this.msgArchive = msgArchive;
		dataSourceId = lrgsMain.getDbThread().getDataSourceId("IRIDIUM", "Iridium");
	}

	public void initLrgsInput()
		throws LrgsInputException
	{
		int port = LrgsConfig.instance().iridiumPort;
		try
		{
			serverSocket = new ServerSocket(port);
		}
		catch(IOException ex)
		{
			statusCode = 4;
			status = "Bad-Port";
			throw new LrgsInputException(module + " cannot listen on port " + port + ": " + ex);
		}
		start();
	}

	public void run()
	{
		Logger.instance().info(module + " listening on port " + serverSocket.getLocalPort());
		while (!shutdown)
		{
			try
			{
				final Socket s = serverSocket.accept();
				new Thread(module + "-client")
				{
					public void run()
					{
						serveClient(s);
					}
				}.start();
			}
			catch(IOException ex)
			{
				if (!shutdown)
					Logger.instance().warning(module + " accept failed: " + ex);
			}
		}
	}

	/** Reads messages from one gateway connection until it closes. */
	private void serveClient(Socket s)
	{
		try
		{
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (!shutdown)
			{
				int rev = in.read();
				if (rev == -1)
					break;
				DcpMsg msg = readMessage(rev, in);
				if (enabled && msg != null)
				{
					msg.setDataSourceId(dataSourceId);
					msgArchive.archiveMsg(msg, this);
					statusCode = 2;
					status = "Active";
				}
			}
		}
		catch(SBDFormatException ex)
		{
			Logger.instance().warning(module + " format error from " + s.getInetAddress() + ": " + ex);
		}
		catch(IOException ex)
		{
			Logger.instance().warning(module + " error on connection from " + s.getInetAddress() + ": " + ex);
		}
		try { s.close(); } catch(IOException ex) {}
	}

	private DcpMsg readMessage(int rev, DataInputStream in)
		throws IOException, SBDFormatException
	{
		if (rev != 1)
			throw new SBDFormatException("Unsupported protocol revision " + rev);
		int remaining = in.readUnsignedShort();
		String imei = null;
		int sessionStatus = 0, momsn = -1;
		Date sessionTime = null;
		byte[] payload = new byte[0];
		while (remaining > 0)
		{
			if (remaining < 3)
				throw new SBDFormatException("Truncated information element");
			int iei = in.readUnsignedByte();
			int len = in.readUnsignedShort();
			remaining -= 3 + len;
			if (remaining < 0)
				throw new SBDFormatException("Element " + iei + " longer than the message");
			byte[] content = new byte[len];
			try { in.readFully(content); }
			catch(EOFException ex)
			{
				throw new SBDFormatException("Connection closed inside element " + iei);
			}
			if (iei == 0x01)
			{
				if (len != 28)
					throw new SBDFormatException("MO header must have length 28, got " + len);
				imei = new String(content, 4, 15, "ISO-8859-1");
				sessionStatus = content[19] & 0xff;
				momsn = ((content[20] & 0xff) << 8) | (content[21] & 0xff);
				long secs = ((content[24] & 0xffL) << 24) | ((content[25] & 0xff) << 16)
					| ((content[26] & 0xff) << 8) | (content[27] & 0xff);
				sessionTime = new Date(secs * 1000L);
			}
			else if (iei == 0x02)
				payload = content;
		}
		if (imei == null)
			throw new SBDFormatException("MO message without header element");
		DcpMsg msg = new DcpMsg(payload, payload.length);
		msg.setDcpAddress(new DcpAddress(imei));
		msg.setXmitTime(sessionTime);
		msg.setCarrierStart(sessionTime);
		msg.setLocalReceiveTime(new Date());
		msg.setSequenceNum(momsn);
		msg.setFailureCode(sessionStatus == 0 ? 'G' : '?');
		Logger.instance().debug1(module + " MO message from IMEI " + imei + ", " + payload.length + " bytes");
		return msg;
	}

	public void shutdownLrgsInput()
	{
		shutdown = true;
		statusCode = 0;
		status = "Shutdown";
		try { if (serverSocket != null) serverSocket.close(); } catch(IOException ex) {}
	}

	public void enableLrgsInput(boolean en)
	{
		enabled = en;
		if (statusCode < 3)
		{
			statusCode = en ? 2 : 0;
			status = en ? "Active" : "Disabled";
		}
	}

	public String getBER()
	{
		return "";
	}

	public String getGroup()
	{
		return null;
	}

	public String getInputName()
	{
		return "Iridium";
	}

	public String getStatus()
	{
		return status;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public int getType()
	{
		return 12;
	}

	public int getSlot()
	{
		return slot;
	}

	public void setSlot(int s)
	{
		slot = s;
	}

	public int getDataSourceId()
	{
		return dataSourceId;
	}

	public boolean hasBER()
	{
		return false;
	}

	public boolean hasSequenceNums()
	{
		return true;
	}

	public boolean getsAPRMessages()
	{
		return false;
	}
}
