/*
 * Serves as the DDS command factory: it reads the message id, then lets the base CmdFactory build
 * the command from the same message.
 */
package com.pelrifen.lrgs;

import lrgs.ldds.CmdFactory;
import lrgs.ldds.LddsCommand;
import lrgs.ldds.LddsMessage;

public class DdsCmdFactoryExt extends CmdFactory
{

	@Override
	public LddsCommand makeCommand(LddsMessage ret)
	{
		char lddsVersion = ret.MsgId;
		
		return super.makeCommand(ret);
	}

}
