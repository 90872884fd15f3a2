/*
 * Polls the DPC log in a background thread and echoes each new message to standard output until
 * shutdown() is called from the console.
 */
package com.pelrifen.lrgs.dpc;

import com.pelrifen.analysis.logagg.LogReader;

/**
 * Prints DPC log messages to the screen until shut down.
 */
public class LogPrinterThread extends Thread
{

    /**
     * Volatile so that a flag set from the console thread is seen by the polling loop.
     */
    private volatile boolean _shutdown = false;
    LogReader logReader = null;
    public LogPrinterThread()
    {
        logReader = new LogReader("$LRGSHOME/dpc.log dpcui", 30);
        _shutdown = false;
    }

    public void shutdown()
    {
        _shutdown = true;
    }

    public void run()
    {
        // Each pass prints every message currently available until readLogMessage returns null,
        // then sleeps one second; the flag is checked only between passes.
        while (!_shutdown)
        {
            while (true)
            {
                String logMsg = logReader.readLogMessage();
                if (logMsg == null)
                    break;
                System.out.println(logMsg);
            }
            try { sleep(1000L); }
            catch(InterruptedException ex) {}
        }
    }

}
