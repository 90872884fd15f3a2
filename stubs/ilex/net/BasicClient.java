/* Stand-in for OpenDCS ilex.net.BasicClient: written from this project's callers. */
package ilex.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** A TCP client connection to host:port. */
public class BasicClient
{
	protected String host;
	protected int port;
	protected Socket socket = null;
	protected InputStream input = null;
	protected OutputStream output = null;

	public BasicClient(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public void connect()
		throws IOException
	{
		if (host == null)
			throw new IOException("No host given.");
		socket = new Socket(host, port);
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	public void disconnect()
	{
		if (socket != null)
		{
			try { socket.close(); } catch(IOException ex) { }
		}
		socket = null;
		input = null;
		output = null;
	}

	public boolean isConnected()
	{
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void sendData(byte[] data)
		throws IOException
	{
		if (output == null)
			throw new IOException("Not connected.");
		output.write(data);
		output.flush();
	}

	/** @return "host:port". */
	public String getName()
	{
		return host + ":" + port;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}
}
