package com.pelrifen.dcstool.update;

/** Receives the progress messages of an update check. */
public interface UpdateMonitor
{
	/** Prints a string to some output. */
	public void println(String s);
}
