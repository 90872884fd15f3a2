package com.pelrifen.ssp;

import com.pelrifen.lrgs.dcpcom.AuthenticationFailure;

import java.io.IOException;
import java.util.Date;

import lrgs.common.DcpAddress;
import lrgs.common.DcpMsg;

/** One operation run on a data logger over an SspConnection. */
public abstract class SspOperation
{
	public abstract String getName();

	public abstract void execute(SspController ctl)
		throws SspBadOpcodeException, SspTimeoutException, IOException,
		AuthenticationFailure, SspException;

	/**
	Reads the next reply frame. BADOP and DENIED replies become exceptions;
	DATA, END and ERROR frames are returned.
	*/
	protected SspConnection.Frame nextReply(SspController ctl)
		throws IOException, SspException, AuthenticationFailure
	{
		SspConnection.Frame f = ctl.getConnection().receive();
		if (f.opcode.equals("BADOP"))
			throw new SspBadOpcodeException("Data logger does not support "
				+ getName() + ": " + f.bodyText());
		if (f.opcode.equals("DENIED"))
			throw new AuthenticationFailure("Data logger refused " + getName()
				+ ": " + f.bodyText());
		if (!f.opcode.equals("DATA") && !f.opcode.equals("END")
		 && !f.opcode.equals("ERROR"))
			throw new SspException("Unexpected SSP reply '" + f.opcode + "'");
		return f;
	}

	/**
	Passes a DATA frame to the controller as a message of the given DCP address.
	@return the message's time tag
	*/
	protected Date acceptData(SspController ctl, SspConnection.Frame f, String address)
		throws SspException
	{
		int nl = 0;
		while(nl < f.body.length && f.body[nl] != '\n')
			nl++;
		Date timeTag = ctl.getConnection().parseTime(new String(f.body, 0, nl));
		int start = nl < f.body.length ? nl + 1 : nl;
		byte[] data = new byte[f.body.length - start];
		System.arraycopy(f.body, start, data, 0, data.length);

		DcpMsg msg = new DcpMsg();
		msg.setFlagbits(0x3045);
		msg.setLocalReceiveTime(new Date());
		msg.setCarrierStart(timeTag);
		msg.setCarrierStop(timeTag);
		msg.setXmitTime(timeTag);
		msg.setDcpAddress(new DcpAddress(address));
		msg.setFailureCode('G');
		msg.set(data, data.length);
		ctl.acceptDcpMsg(msg, timeTag);
		return timeTag;
	}
}
