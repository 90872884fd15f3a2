/*
 * Base for the scheduler's threads: each log helper prefixes the message with this thread's name,
 * as "name: msg". RetProcScheduler's constructor sets its name, so its lines read
 * "RetProcScheduler: ..."; executive threads are renamed after their process.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.Logger;

/**
  Abstract base class for threads in the Retrieval-Process-Scheduler program
*/
public abstract class RetProcThread extends Thread
{
    protected void debug1(String msg)
    {
        Logger.instance().debug1(getName() + ": " + msg);
    }
    protected void debug2(String msg)
    {
        Logger.instance().debug2(getName() + ": " + msg);
    }
    protected void debug3(String msg)
    {
        Logger.instance().debug3(getName() + ": " + msg);
    }
    protected void info(String msg)
    {
            Logger.instance().info(getName() + ": " + msg);
    }
    protected void warning(String msg)
    {
        Logger.instance().warning(getName() + ": " + msg);
    }
    protected void failure(String msg)
    {
        Logger.instance().failure(getName() + ": " + msg);
    }
}
