package com.pelrifen.ssp;

import com.pelrifen.lrgs.dcpcom.AuthenticationFailure;

import java.io.IOException;
import java.util.Date;

/**
Retrieves the data logged between since and until (until null = now). An
ERROR reply, or a poll running past maxPollTime seconds, ends the poll with
isErrorWhileSspPoll() true, so that the rest (from getLastTimeTag() to
getPollUntil()) can be fetched later.
*/
public class SspGetDataSince extends SspOperation
{
	private Date since;
	private Date until = null;
	private Date pollUntil = null;
	private Date lastTimeTag = null;
	/** Longest time the poll may take, in seconds; 0 = no limit. */
	private int maxPollTime = 0;
	private boolean errorWhileSspPoll = false;

	public SspGetDataSince(Date since)
	{
		this.since = since;
	}

	public String getName() { return "SspGetDataSince"; }

	public Date getSince() { return since; }
	public void setSince(Date since) { this.since = since; }
	public Date getUntil() { return until; }
	public void setUntil(Date until) { this.until = until; }
	/** @return the end of the time range actually requested. */
	public Date getPollUntil() { return pollUntil != null ? pollUntil : until; }
	/** @return the time tag of the latest message received, or null. */
	public Date getLastTimeTag() { return lastTimeTag; }
	public void setMaxPollTime(int sec) { maxPollTime = sec; }
	public boolean isErrorWhileSspPoll() { return errorWhileSspPoll; }

	public void execute(SspController ctl)
		throws SspBadOpcodeException, SspTimeoutException, IOException,
		AuthenticationFailure, SspException
	{
		SspConnection conn = ctl.getConnection();
		long start = System.currentTimeMillis();
		pollUntil = until != null ? until : new Date();
		errorWhileSspPoll = false;
		conn.send("GETDATA", conn.formatTime(since) + " " + conn.formatTime(pollUntil));
		for(;;)
		{
			if (maxPollTime > 0 && System.currentTimeMillis() - start > maxPollTime * 1000L)
			{
				errorWhileSspPoll = true;
				conn.send("CANCEL", null);
				while(!nextReply(ctl).opcode.equals("END"));
				return;
			}
			SspConnection.Frame f = nextReply(ctl);
			if (f.opcode.equals("END"))
				return;
			if (f.opcode.equals("ERROR"))
			{
				errorWhileSspPoll = true;
				return;
			}
			Date tt = acceptData(ctl, f, f.source);
			if (lastTimeTag == null || tt.after(lastTimeTag))
				lastTimeTag = tt;
		}
	}
}
