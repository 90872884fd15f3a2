package com.pelrifen.dcstool.exec;

import ilex.util.FailureException;

/**
 * Retrieval Process Exec Exception
 */
public class RetProcExecException
	extends FailureException
{
	/**
	  Constructor.
	  @param msg the error message
	*/
	public RetProcExecException(String msg)
	{
		// RetProcExec.run catches this, logs it and shuts down with "ERROR-Exec".
		super(msg);
	}
}
