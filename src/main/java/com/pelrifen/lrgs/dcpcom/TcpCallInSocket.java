package com.pelrifen.lrgs.dcpcom;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.EventListener;

/**
Typically a TCP socket is created to connect to a pre-defined
Internet host using a pre-defined port.

 
In contrast, this class represents an Internet client that has
called the LRGS server on one of it's configured ports. The
LRGS will accept the connection and create this TcpCallInSocket
object to handle it.
*/
public class TcpCallInSocket extends BasicSvrThread implements Device
{
    /** Module name for error messages */
    String module = "TcpCallInSocket";

    /**
     * The streams stay null until open() runs; getInputStream and getOutputStream return null
     * before that.
     */
    PlatformSession session = null;
    BufferedOutputStream output = null;
    BufferedInputStream input = null;
	
    public TcpCallInSocket(BasicServer parent, Socket soc)
    {
        super(parent, soc);
        // The thread name shows the calling client for logs.
        setName("TcpIn from " + getClientName());
    }
    
    @Override
	public String getDeviceTypeName() { return module; }


    @Override
	public void close()
    {
    	disconnect();
    }
    
    public void open(PlatformSession session)
        throws DeviceFailure
    {
    	this.session = session;
        try
        {
        	output = new BufferedOutputStream(socket.getOutputStream());
        	input = new BufferedInputStream(socket.getInputStream());
        }
        catch(Exception ex)
        {
            throw new DeviceFailure(module + " I/O error getting socket streams.");
        }
    }
    
    @Override
    protected void serviceClient()
    {
    	// This thread is responsible to keep the BasicSvrThread alive.
        // When the overriding class returns from serviceClient(),
        // BasicSvrThread.disconnect() is called.
    	while(checkIsConnected())
    	{
    		try { sleep(250L); } catch (InterruptedException ex) {}
    	}
    }
    
    /**
     * This takes the same lock as send and recv. While a blocking recv holds the lock, this check
     * waits.
     */
    private synchronized boolean checkIsConnected()
    {
    	return super.isConnected();
    }
    	

    @Override
	public synchronized void send(byte[] data) throws DeviceFailure
    {
    	try
    	{
            output.write(data);
            output.flush();
    	}
    	catch(IOException ex)
    	{
    		throw new DeviceFailure(module + " error sending data: " 
                + ex.getMessage());
    	}
    }


    /**
     * The offset argument is the number of bytes to read, always stored from index 0.
     */
    @Override
	public synchronized int recv(byte[] buffer, int offset)
        throws DeviceFailure
    {
        int count = 0;
        while(count < offset)
        {
                int ibyte;
                try { ibyte = input.read(); }
                catch(IOException ex)
                {
                        throw new DeviceFailure(module 
                                                + " IOException: " + ex);
                }
                // -1 means end of stream before any byte; a partial read returns its count.
                if (ibyte == -1)
                        return count > 0 ? count : -1;

                // Bytes past the buffer end, or all bytes when the buffer is null, are read and
                // dropped but still counted.
                if (buffer != null && count < buffer.length)
                        buffer[count] = (byte)ibyte;
                count++;
        }
        return count;
    }
    
    @Override
	public boolean isOpen()
    {
    	return super.isConnected();
    }

	public void setEventListener(EventListener listener) {}
	
	public void setbreak(boolean flag) throws DeviceFailure {}

	@Override
	public String[] listValidProperties() { return null; }

	@Override
	public String getHelpText()
	{
		return null;
	}

    @Override
	public InputStream getInputStream() throws DeviceFailure { return input; }

    @Override
	public OutputStream getOutputStream() throws DeviceFailure { return output; }
}
