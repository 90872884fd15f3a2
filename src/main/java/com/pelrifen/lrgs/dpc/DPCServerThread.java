package com.pelrifen.lrgs.dpc;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;
import ilex.util.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
Server thread for one client of the DPC Server.
*/
public class DPCServerThread extends BasicSvrThread
{
	/** Where we send all output */
	private BufferedOutputStream bos = null;
	private int packetsDelivered = 0;
	private int clientNum;
	
	protected DPCServerThread(BasicServer server, Socket socket, int clientNum)
	{
		super(server, socket);
		this.clientNum = clientNum;
		try
		{
			// If the output stream cannot be obtained, the exception is only printed.
			bos = new BufferedOutputStream(socket.getOutputStream());
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}

	}
	
	/** serviceClient is called continuously in a loop */
	@Override
	protected void serviceClient()
	{
		try
		{
			// The byte's value is ignored. The read only detects hangup (-1) or socket errors, and
			// a timeout just continues the loop.
			int b = socket.getInputStream().read();
			Logger.instance().debug1("Client " + clientNum + " read returned '"
				+ (char)b + "'");
			if (b == -1)
			{
				Logger.instance().info("Hangup from client " + clientNum);
				disconnect();
			}
		}
		catch (SocketTimeoutException timeout)
		{
			Logger.instance().debug1("Timeout on read-socket from client " 
				+ clientNum + ", " + getClientName() + ", will continue.");
		}
		catch (IOException ex)
		{
			// Other IO errors are due to problems with the socket itself.
			// Disconnect this client.
			Logger.instance().info("Hangup from client "
				+ clientNum + ": " + ex);
			disconnect();
		}
	}

	/**
	 * Called by DPCServer when a packet is available.
	 * @param buf buffer containing data
	 * @param len number of bytes to send.
	 */
	public void sendToClient(byte buf[], int len)
	{
		try
		{
			// Flushing after each write sends the data immediately instead of waiting for the
			// buffer to fill.
			bos.write(buf, 0, len);
			bos.flush();
		}
		catch(IOException ex)
		{
			Logger.instance().warning(
				"Error writing packet to client '" + this.getClientName() + "': " + ex);
			// Any write error drops this client.
			this.disconnect();
		}
	}

	/** Get number of packets delivered to this client */
	public int getPacketsDelivered() { return packetsDelivered; }

	/** Increment # packets delivered. */
	public void incrPacketsDelivered() { packetsDelivered++; }
}
