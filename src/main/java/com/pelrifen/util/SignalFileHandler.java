package com.pelrifen.util;

/** Receives the signals that a SignalFileMonitor reads. */
public interface SignalFileHandler
{
	public void handleSignal(int signum);
}
