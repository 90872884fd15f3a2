/* Stand-in for OpenDCS lrgs.ldds.CmdFactory: written from this project's callers. */
package lrgs.ldds;

import lrgs.lrgsmain.LrgsMain;

/**
 * Makes the command for each DDS request: hello (log in by name, answered with the name and the
 * server's name), goodbye (ends the session); any other request is answered with an error text
 * starting with '?'.
 */
public class CmdFactory
{
	public CmdFactory()
	{
	}

	public LddsCommand makeCommand(LddsMessage msg)
	{
		final String body = new String(msg.MsgData).trim();
		final char id = msg.MsgId;
		if (id == LddsMessage.IdHello)
			return new LddsCommand()
			{
				public LddsMessage execute(LddsThread thread)
				{
					if (body.length() == 0)
						return new LddsMessage(id, "?missing user name");
					thread.setUserName(body);
					LrgsMain lm = thread.getLrgsMain();
					return new LddsMessage(id, body + " " + (lm == null ? "LRGS" : lm.getAppName()));
				}
			};
		if (id == LddsMessage.IdGoodbye)
			return new LddsCommand()
			{
				public LddsMessage execute(LddsThread thread)
				{
					thread.endSession();
					return new LddsMessage(id, "");
				}
			};
		return new LddsCommand()
		{
			public LddsMessage execute(LddsThread thread)
			{
				return new LddsMessage(id, "?unsupported request '" + id + "'");
			}
		};
	}
}
