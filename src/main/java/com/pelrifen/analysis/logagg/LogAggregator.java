/*
 * Builds one LogReader per configured spec, then polls them once a second, draining every
 * available line from each reader into the queue logger. The readers list doubles as the lock, so
 * shutdown cannot close a reader during a poll pass.
 */
package com.pelrifen.analysis.logagg;

import ilex.util.QueueLogger;

import java.io.IOException;
import java.util.ArrayList;

/**
Thread that polls the configured log files and forwards each new
message to the queue logger.
*/
public class LogAggregator extends Thread
{
	private LogAggConfig cfg = LogAggConfig.instance();
	private ArrayList<LogReader> myreaders;
	private QueueLogger mylogger;
	private volatile boolean _shutdown;
	/** pause flag is checked in the run loop */
	private volatile boolean paused;

	
LogAggregator(String configFileName, QueueLogger mylogger)
	throws IOException
{
	// A null name keeps the current settings; a failed read only prints a warning and carries on.
	if (configFileName != null && !cfg.tryRead(configFileName))
		System.err.println("Cannot read config file '" + configFileName + "'");
	
	myreaders = new ArrayList<LogReader>();
	this.mylogger = mylogger;
	for(int idx = 0; idx < cfg.numFiles(); idx++)
		myreaders.add(new LogReader(cfg.getSpec(idx), cfg.backlogSeconds));
	_shutdown = false;
	paused = false;
}

public void run()
{
	while(!_shutdown)
	{
		synchronized(myreaders)
		{
			// Rechecked inside the lock because shutdown may have run while this thread waited for
			// it.
			if (!paused && !_shutdown)
			{
				for(LogReader r : myreaders)
					while(true)
					{
						String msg = r.readLogMessage();
						if (msg == null)
							break;
						mylogger.addToQueue(msg);
					}
			}
		}
		try { sleep(1000L); }
		catch(InterruptedException ex) {}
	}
}

public void shutdown()
{
	synchronized(myreaders)
	{
		_shutdown = true;
		for(LogReader r : myreaders)
			r.close();
	}
}

public void togglePause()
{
	if (paused)
		paused = false;
	else
		paused = true;
}

public boolean isPaused() { return paused; }

}
