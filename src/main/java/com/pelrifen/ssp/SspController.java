package com.pelrifen.ssp;

import java.util.Date;

import lrgs.common.DcpMsg;

/** The session that runs SSP operations: gives them the connection and takes their messages. */
public interface SspController
{
	/** Takes a message received from the data logger, with its time tag. */
	public void acceptDcpMsg(DcpMsg msg, Date goesTimeTag);

	public SspConnection getConnection();
}
