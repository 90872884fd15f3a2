/*
 * Opens a serial port by name and applies ComPort's line, timeout and flow-control settings.
 * getPort is static and synchronized, so only one thread opens a port at a time. Every failure
 * becomes a DeviceFailure, and the port is closed first when it had already been opened.
 */
package com.pelrifen.lrgs.dcpcom;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

public class ComPortAllocator
{
	/**
	 * Protected, so callers use the static getPort instead of making instances.
	 */
	protected ComPortAllocator()
	{
	}
	
	
	static synchronized CommPort getPort(String portName, int dev_open_timeout, int baud, int numbits, int stopbits, int parity,int dev_recv_timeout,boolean hw_flow_cntrl) throws DeviceFailure
    {
            CommPort commPort=null;
            CommPortIdentifier pid=null;
            
            try
            {
    	
				pid = CommPortIdentifier.getPortIdentifier(portName);
			
	            // Open the port.
				commPort = pid.open("CommPortAllocator: "+portName,dev_open_timeout);
				if(commPort instanceof SerialPort)
					{
					
			            SerialPort serialPort=(SerialPort)commPort;
			            
			            //Serial port parameter setting
			            serialPort.setSerialPortParams(baud, numbits, stopbits, parity);
			            
			            //Receive timeout setting
			            serialPort.enableReceiveTimeout(dev_recv_timeout);
			            serialPort.enableReceiveThreshold(1);//allow read out even if a single byte is available in the input buffer
			            // The input buffer is set to 1024 bytes.
			            serialPort.setInputBufferSize(1024*1);
			            
			            
			            // Hardware flow control uses RTS/CTS in both directions; otherwise flow
			            // control is switched off.
			            if(hw_flow_cntrl==true)
			            {
			            	serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN |
			            			SerialPort.FLOWCONTROL_RTSCTS_OUT); //hardware flow control
			            }
			            else
			            {
			            	serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			            }
			            
			            // RTS is raised after flow control is set, in both modes.
			            serialPort.setRTS(true);
					}
			
					else
					{
						   commPort.close();
						   throw new DeviceFailure("Error: Only serial ports are handled at the moment");
					}
            }
            catch (NoSuchPortException e)
            {
            	throw new DeviceFailure("Error: No such Port '" + portName + "' check your settings");
            }
			catch (PortInUseException e1)
			{
				// pid is assigned before open, so the current owner of a busy port can be named.
				throw new DeviceFailure("Error: Port is currently in use by '" + pid.getCurrentOwner() + "'");
			} 
			catch (UnsupportedCommOperationException e)
			{
				commPort.close();
				throw new DeviceFailure("Unsupported Comm Operation on port '" + portName + "' check comm parameters");
			}
			
	            
     return commPort;
    }

}
