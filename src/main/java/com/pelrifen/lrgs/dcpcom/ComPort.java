/*
 * Serial-port Device. On open it reads its settings from the platform's DeviceConfig, keeping the
 * current values for missing or unparseable entries, then gets a configured port from
 * ComPortAllocator and keeps its input and output streams. send, recv and the stream getters use
 * those streams, so open must succeed before any I/O; until then the streams are null. port_in_use
 * is true only after open completes, and isOpen reports it. Settings stay in fields, so a value
 * parsed during one open becomes the default for a later open on the same object.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;

import gnu.io.CommPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;

import ilex.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventListener;
import java.util.HashMap;
import java.util.TooManyListenersException;

public class ComPort implements Device
{
    private static String module="ComPort";
    /**
     * Help text returned by listValidProperties; open reads its keys directly and does not consult
     * this list.
     */
    private static String[] validProperties=
    {
    	"PortName - Name of the communication port",
    	"Baud - Baud rate in bps (Default = 9600)",
    	"Parity - Parity check type (Default = 'N')",
    	"NumBits - Number of bits per byte (Default = 8)",
    	"StopBits - Stop period in bits (Default = 1)",
    	"dev_open_timeout - Specifies the timeout in ms for a comport connection (Default = 2000)",
    	"dev_recv_timeout - Specifies the timeout in ms for a reply on the port (Default = 20000)",
    	"hw_flow_ctrl_on  - Specifies whether to turn on/off hardware flow control (Default = false)"
    	
    };
    
    /*
     * parity mappings
     * N - None
     * E - Even
     * O - Odd
     * S - Space
     * M - Mark
     */
    private static final HashMap<Character, Integer> paritymap = new HashMap<Character, Integer>();
    /**
     * Reverse of paritymap, used only to print the current parity as a letter in warnings and the
     * open message.
     */
    private static final HashMap<Integer, Character> revparitymap = new HashMap<Integer, Character>();  
    
    static
    {
        paritymap.put('N', SerialPort.PARITY_NONE);
        paritymap.put('E', SerialPort.PARITY_EVEN);
        paritymap.put('O', SerialPort.PARITY_ODD);
        paritymap.put('S', SerialPort.PARITY_SPACE);
        paritymap.put('M', SerialPort.PARITY_MARK);
        
        //reverse mapping
        revparitymap.put(SerialPort.PARITY_NONE, 'N');
        revparitymap.put(SerialPort.PARITY_EVEN, 'E');
        revparitymap.put(SerialPort.PARITY_ODD, 'O');
        revparitymap.put(SerialPort.PARITY_SPACE, 'S');
        revparitymap.put(SerialPort.PARITY_MARK, 'M');
    }
    
    private int baud=9600;
    private int numbits = SerialPort.DATABITS_8;
    private int stopbits = SerialPort.STOPBITS_1;
    private int dev_open_timeout=2000; //connection timeout in ms, set at 2s
    private int dev_recv_timeout=20000; //response timeout in ms, set at 20s
    private Integer parity=0;
    private String portName=null;
    private CommPort comPort=null;
    private SerialPort serialPort=null;
    private InputStream com_ip_stream=null;  
    private OutputStream com_op_stream=null;
    
    private boolean hw_flow_ctrl_on=false; //hardware flow control
    /**
     * Set true only at the end of a successful open, and cleared by close.
     */
    private boolean port_in_use=false;
    
    public ComPort()
    {
    }
    
    @Override
    public String getDeviceTypeName()
    {
    	return module;
    }
    
    @Override
    public String getName()
    {
    	return module + ": ComPort socket connection on " + portName;
    }

    @Override
    public void close()
    {
    	try
    	{
    		// Cleared before the streams close, so isOpen reports false even if a close call
    		// throws; IOExceptions here are discarded.
    		port_in_use=false;
    		
    		if(com_ip_stream!=null)
    			com_ip_stream.close();
    		if(com_op_stream!=null)
    			com_op_stream.close();
    		
    		if(comPort!=null)
    			comPort.close();
    		
    	}
    	catch(IOException e)
    	{
    	}
    }

    @Override
    public void open(PlatformSession platformSession) throws DeviceFailure
    {
		// Follows the session config to the platform's DeviceConfig; when that is null, every
		// setting keeps its current value.
		DeviceConfig devConfig= platformSession.getPlatformSessionConfig().getPlatformRef().getDeviceConfig();
		
		if(devConfig!=null)
		{
			portName=devConfig.getProperty("portName");
			
			// portName is the only required property; without it a DeviceFailure is thrown before
			// any port is touched.
			if(portName==null)
				throw new DeviceFailure("Port Name = '" + portName + "' Port Name is required");

            String baudrate=null;    
            try
    	    {
    	    	baudrate=devConfig.getProperty("baud");
    	    	
    	    	// Each numeric setting is parsed on its own. A bad value such as baud "fast" logs
    	    	// a warning through the session and keeps the current value, which is 9600 for
    	    	// baud on a new object.
    	    	if (baudrate != null)
    	    		baud = Integer.parseInt(baudrate);
    	    }
    	    catch (NumberFormatException ex)
    	    {
    	    	platformSession.warning(
    	    		" Bad baud rate '" 
    	    		+ baudrate + "' defaulting to " + baud);
    	    }

            String par=devConfig.getProperty("parity");
            if(par!=null)
            	{
                     // Only the first character counts, uppercased, so "even" and "e" both select
                     // E. An empty string or an unmapped letter keeps the current parity and logs
                     // a warning.
                     Character parit = par.length() > 0 ? par.charAt(0) : null;
                     if(parit!=null && Character.isLetter(parit) && paritymap.containsKey(Character.toUpperCase(parit)))
                     {
                    	parity=paritymap.get(Character.toUpperCase(parit));
                     }
                     else
                     {
                    	    platformSession.warning(
                    	    		" Bad parity '" 
                    	    		+ par + "' defaulting to " + revparitymap.get(parity));
                     }
            	}
            
            
            String numbs=null;
            try
    	    {
            	numbs=devConfig.getProperty("numbits");
    	    	
    	    	if (numbs != null)
    	    		numbits = Integer.parseInt(numbs);
    	    }
    	    catch (NumberFormatException ex)
    	    {
    	    	platformSession.warning(
    	    		" Bad number of bits per byte '" 
    	    		+ numbs + "' defaulting to " + numbits);
    	    }

            String stops=null;
            try
    	    {
            	stops=devConfig.getProperty("stopbits");
    	    	
    	    	if (stops != null)
    	    		stopbits = Integer.parseInt(stops);
    	    }
    	    catch (NumberFormatException ex)
    	    {
    	    	platformSession.warning(
    	    		" Bad number of stop bits '" 
    	    		+ stops + "' defaulting to " + stopbits);
    	    }
            
            
            String tpoDuration=null;
            try
    	    {
            	tpoDuration=devConfig.getProperty("dev_open_timeout");
    	    	
    	    	if (tpoDuration != null)
    	    		dev_open_timeout = Integer.parseInt(tpoDuration);
    	    }
    	    catch (NumberFormatException ex)
    	    {
    	    	platformSession.warning(
    	    		" Bad Com port connection timeout '" 
    	    		+ tpoDuration + "' defaulting to " + dev_open_timeout);
    	    }

            String flow_ctrl=devConfig.getProperty("hw_flow_ctrl_on");
            if(flow_ctrl!=null)
            {
            	// Applied only when the property is present; otherwise the earlier value, false at
            	// first, stays.
            	this.hw_flow_ctrl_on=TextUtil.str2boolean(flow_ctrl);
            }
            
            String sp=null;
            try
    	    {
            	sp=devConfig.getProperty("dev_recv_timeout");
    	    	
    	    	if (sp != null)
    	    		dev_recv_timeout = Integer.parseInt(sp);
    	    }
    	    catch (NumberFormatException ex)
    	    {
    	    	platformSession.warning(
    	    		" Bad Com port receive timeout '" 
    	    		+ sp + "' defaulting to " + (dev_recv_timeout/1000) + " seconds");
    	    }
		}    

		try
		{
		
			// The allocator opens and configures the port using every setting collected above. A
			// DeviceFailure from it is caught below and rethrown with the same message.
			comPort=ComPortAllocator.getPort(portName, dev_open_timeout, baud, numbits, stopbits, parity, dev_recv_timeout,hw_flow_ctrl_on);
			serialPort=(SerialPort)comPort;
			com_ip_stream=serialPort.getInputStream();
			com_op_stream=serialPort.getOutputStream();
			
			platformSession.info("ComPort '" + portName + "' opened and initialized with BaudRate: " + baud + ", Parity: " + revparitymap.get(parity) + ", numbits: "
								+ numbits + ", stopbits: " + stopbits);
			port_in_use=true;
			
		}
		catch(IOException e)
		{
			// If the streams cannot be obtained, the port that was just opened is closed before
			// the failure is reported.
			comPort.close();
			throw new DeviceFailure(module + "Unable to open streams to the Serial Comm Device on port : " + portName);
		}
		catch(DeviceFailure e)
		{
			throw new DeviceFailure(e.getLocalizedMessage());
		}
    }

    @Override
    public void send(byte[] data) throws DeviceFailure
    {
    	try
    	{
    		// A null array sends nothing and raises no error.
    		if(data!=null)
    		this.com_op_stream.write(data);
    	}
    		catch(IOException e)
    		{
    			throw new DeviceFailure(module + "Unable to send data via the Serial Comm Device on port : " + portName);
    		}
    }

    @Override
    public int recv(byte[] data,int msgBlockSize) throws DeviceFailure
    {
    	// Reads one byte at a time until msgBlockSize bytes are stored, so data must hold at least
    	// that many. A read returning -1 ends early and returns the count so far, or -1 if nothing
    	// was read. For example, a block size of 10 with 4 bytes before -1 returns 4. A null array
    	// returns -1 without reading.
    	int i = 0, byte_read=-1;
    	
    	if(data!=null)
    	{
    		while(i < msgBlockSize) 
    		{
    			try
    			{
    				byte_read=com_ip_stream.read();
    				if(byte_read==-1)
    				{
    					return (i > 0 ? i: -1); 
    				}
    				else
    				{
    					data[i]=(byte)byte_read;
    					i++;
    				}
    				
    			}
    			catch(IOException e)
    			{
   				    throw new DeviceFailure(module + "Unable to receive data via the Serial Comm Device on port : " + portName);
    			}
    		}
    		return i;
    	}
    
    	return -1;
    }

    @Override
	public boolean isOpen() {
    	return port_in_use;
	}

    @Override
	public InputStream getInputStream() throws DeviceFailure 
    {
		return this.com_ip_stream;
	}
	
    @Override
	public OutputStream getOutputStream() throws DeviceFailure
	{
		return com_op_stream;
	}
	
    @Override
	public void setbreak(boolean break_signal) throws DeviceFailure 
	{
		if(serialPort!=null)
		{
			//the break state is signalled on the DTR line
			serialPort.setDTR(break_signal?true:false);
		}
	}
    
    @Override
    public String[] listValidProperties()
    {
    	return validProperties;
    }
    
    @Override
    public void setEventListener(EventListener eventListener) throws DeviceFailure
    {
    	try
    	{
			// The listener must be a SerialPortEventListener, or the cast fails. Ring-indicator
			// and carrier-detect events are enabled after it is added.
			serialPort.addEventListener((SerialPortEventListener)eventListener);
			serialPort.notifyOnRingIndicator(true);
			serialPort.notifyOnCarrierDetect(true);
		}
		catch (TooManyListenersException e)
		{
			// The port accepts a single listener, so a second registration becomes a
			// DeviceFailure.
			throw new DeviceFailure("Only one listener can be registered at a time");
		}
    }
    
	public void setEventListener(SerialPortEventListener eventListener) 
	{
	
	}
	
	@Override
	public String getHelpText() 
	{
		return "Serial Port device Implementation : Supports device level functions like open and close";
	}

}
