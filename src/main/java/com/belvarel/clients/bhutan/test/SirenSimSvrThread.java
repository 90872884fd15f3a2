/*
 * Serves one connection to the simulated siren device. It reads the whole request, takes a
 * 15-character identifier from offset 10 and the payload from offset 30, and writes back a fixed
 * acknowledgement frame that carries the identifier. After a one-second pause it looks for the
 * keyword SIREN (upper or lower case) in the payload and either reports or changes that
 * identifier's state. The state lives in the shared sirenSim.sirenState map, and replies go out
 * through sirenSim.doMsg.
 */
package com.belvarel.clients.bhutan.test;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class SirenSimSvrThread extends BasicSvrThread
{
	SirenSim sirenSim = null;

	protected SirenSimSvrThread(BasicServer parent, Socket sock, 
		SirenSim sirenSim)
	{
		super(parent, sock);
		this.sirenSim = sirenSim;
	}

	@Override
	protected void serviceClient()
	{
try {
		InputStream is = socket.getInputStream();
		byte msgBuf[] = new byte[4096];
		// Bytes are read one at a time until end of stream or 4096 bytes, so the client must close
		// its output side before any acknowledgement is sent.
		int idx = 0;
		for(; idx<msgBuf.length; idx++)
		{
			int b = is.read();
			if (b == -1)
				break;
			else
				msgBuf[idx] = (byte)b;
		}
		// Input shorter than 25 bytes makes this throw an unchecked exception, which the
		// IOException handler does not catch, but the finally block still disconnects; fewer than
		// 30 bytes fails the same way at the payload extraction.
		String imeiStr = new String(msgBuf, 10, 15);
		Boolean isOn = sirenSim.sirenState.get(imeiStr);
		// An identifier seen for the first time is recorded as off.
		if (isOn == null)
		{
			isOn = Boolean.FALSE;
			sirenSim.sirenState.put(imeiStr, isOn);
		}
		String msgBody = new String(msgBuf, 30, idx-30);
		
		//Tell the caller the message was received
		
		
		try
		{
			// A failure while writing the acknowledgement is swallowed, so state handling still
			// runs.
			OutputStream os = socket.getOutputStream();
			os.write(0x01);
			os.write(0x00);
			os.write(0x1c);
			os.write(0x44);
			os.write(0x00);
			os.write(0x19);
			os.write(0x00);
			os.write(0x00);
			os.write(0x00);
			os.write(0x01);
			// Each identifier character is truncated to one byte.
			for(int i = 0; i < 15; i++)
				os.write((byte)imeiStr.charAt(i));
			os.write(0x00);
			os.write(0x00);
			os.write(0x00);
			os.write(0x01);
			os.write(0x00);
			os.write(0x01);

		}
		catch(Exception ex)
		{}
			
		System.out.println("Received: " + imeiStr + " " + msgBody);
		
try { sleep(1000L);	} catch(InterruptedException ex) {}

		int sirenIdx = msgBody.indexOf("SIREN");
		if (sirenIdx == -1)
			sirenIdx = msgBody.indexOf("siren");
		if (sirenIdx == -1)
		{
			System.out.println("Garbled payload: " + msgBody);
			return;
		}

		// For example, "SIREN?" gives index 0, length 6 and '?' at index 5, so only the current
		// state is reported; for "SIREN 1" the character at index 6 is '1', which turns it on, and
		// any other character there turns it off.
		if (msgBody.length() >= sirenIdx + 6
		 && msgBody.charAt(sirenIdx+5) == '?')
		{
			// This is just an echo message, respond with state.
			sirenSim.doMsg(imeiStr, isOn.booleanValue());
			return;
		}
		else if (msgBody.length() >= sirenIdx + 7)
			isOn = Boolean.valueOf(
				msgBody.charAt(sirenIdx + 6) == '1');		
		else
			return; // garbled
		
		// else this is a valid off/on command
		
		sirenSim.sirenState.put(imeiStr, isOn);
		sirenSim.doMsg(imeiStr, isOn.booleanValue());
}
catch(IOException ex) { ex.printStackTrace(); }
finally { disconnect(); }
	}
}
