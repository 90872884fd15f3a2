package com.pelrifen.lrgs.dpc;

/**
 * Contains compile-time constants common to the Domsat Pipe Client and Server
 */
public class DPCConstants
{
	/** Logfile where all messages are written */
	public static final String
	logFile = "$LRGSHOME/dpc.log";
	
	/** File containing periodic status snapshots. */
	public static final String
	dpcStatusFile = "$LRGSHOME/dpc.stat";
	
	/** Name of this server's lockfile. */
	public static final String
	lockName = "$LRGSHOME/dpc.lock";

	/**
	 * As with the paths above, $LRGSHOME is expanded by EnvExpander where the constant is used.
	 */
	public static final String lrgsConfigFile = "$LRGSHOME/lrgs.conf";
}
