package com.pelrifen.lrgs.dcpcom;

public abstract class OperationTypeExec {
	
	protected QueuedOperationType opType = null;

	/** @return String[] of valid property names. */
	public abstract String[] listValidProperties();

	/** @return help text for type. */
	public abstract String getHelpText();
	 
}
