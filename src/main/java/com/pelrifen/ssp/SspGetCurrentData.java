package com.pelrifen.ssp;

import com.pelrifen.lrgs.dcpcom.AuthenticationFailure;
import com.pelrifen.lrgs.dcpcom.PlatformSessionConfig;
import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbInterface;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;

import ilex.util.Logger;

import java.io.IOException;

/**
Retrieves the current values of the data logger. With implicit data the
logger sends them unasked, and the messages belong to the session's platform;
when the session has none (a call-in), the platform is looked up by the
logger's id (frame source) in the DCP-com database.
*/
public class SspGetCurrentData extends SspOperation
{
	private boolean implicitDataFromLogger = false;
	private PlatformSessionConfig cfg = null;
	private DasDcpComDbInterface dcpComDb = null;

	public String getName() { return "SspGetCurrentData"; }

	public boolean isImplicitDataFromLogger() { return implicitDataFromLogger; }
	public void setImplicitDataFromLogger(boolean tf) { implicitDataFromLogger = tf; }
	public void setCfg(PlatformSessionConfig cfg) { this.cfg = cfg; }
	public void setDcpComDb(DasDcpComDbInterface db) { dcpComDb = db; }

	public void execute(SspController ctl)
		throws SspBadOpcodeException, SspTimeoutException, IOException,
		AuthenticationFailure, SspException
	{
		if (!implicitDataFromLogger)
			ctl.getConnection().send("GETCURRENT", null);
		for(;;)
		{
			SspConnection.Frame f = nextReply(ctl);
			if (f.opcode.equals("END"))
				return;
			if (f.opcode.equals("ERROR"))
				throw new SspException("Data logger error: " + f.bodyText());
			String address = f.source;
			if (implicitDataFromLogger && cfg != null)
			{
				PlatformRef ref = cfg.getPlatformRef();
				if (ref == null && dcpComDb != null && (ref = dcpComDb.getByMediumId(f.source)) != null)
					cfg.setPlatformRef(ref, dcpComDb.getStats(ref));
				if (ref == null)
				{
					Logger.instance().warning(getName() + ": data from unknown logger '"
						+ f.source + "' ignored.");
					continue;
				}
				address = ref.getMediumId();
			}
			acceptData(ctl, f, address);
		}
	}
}
