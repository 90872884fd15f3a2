package com.pelrifen.dcstool.exec;

import com.pelrifen.analysis.tsdb.TsdbConsumer;
import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.decodes.DcstoolDecodesInit;
import com.pelrifen.li.Sn;
import com.pelrifen.util.DcsCmdLineArgs;

import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.util.DecodesException;

import ilex.util.Logger;
import ilex.util.QueueLogger;
import ilex.util.ServerLock;
import ilex.util.ServerLockable;
import ilex.util.TeeLogger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import lrgs.gui.DecodesInterface;

/**
 * Top-level scheduler thread. It keeps one RetProcExec running for each name in the run list,
 * stops executives whose names leave the list, and rereads the DECODES platform list every ten
 * minutes. A lock file allows only one instance per tool home.
 */
public class RetProcScheduler extends RetProcThread
    implements ServerLockable
{
    static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs(
        "RetProcScheduler");

    /** The list of RunEntries that represents currently scheduled runs. */
    private RunList myRunList;
    /** Time of last evaluation of my list. */
    private long  lastRunListEval;

    /** Time the platform list was last (re)loaded */
    private long lastPlatformListLoad;

    /** True if scheduler is to be shutdown. */
    private volatile boolean shutdownFlag;

    /** List of RetProc executive threads currenty running */
    private Vector retProcs;

    /** My server lock. Only one can run on this host. */
    private ServerLock myServerLock;

    /** Interface to log queue */
    private static QueueLogger queueLogger;

    /**
      Constructor sets shutdown flag false, allocates executive vector.
    */
    public RetProcScheduler()
    {
        setName("RetProcScheduler");
        shutdownFlag = false;
        retProcs = new Vector();
    }

    /**
      Main loop of application.
    */
    public void run()
    {
        // Counting from now delays the first periodic platform-list reread by ten minutes, because
        // main() has just loaded the database.
        lastPlatformListLoad = System.currentTimeMillis();

        String lckFile = 
            DcsToolConfig.instance().getDcsToolHome()
            + File.separator + "scheduler.lock";
        // The lock file lives in the tool home directory, so schedulers sharing that home exclude
        // each other. If the file is removed while running, lockFileRemoved() stops the main loop.
        myServerLock = new ServerLock(lckFile);
        if (!myServerLock.obtainLock(this))
        {
            Logger.instance().log(Logger.E_FAILURE,
                "Lock file '" + lckFile + "' already taken. "
                + "Is another instance of the scheduler already running?");
            // Exits before the run list is read or any executive is started.
            System.exit(0);
        }

        // Get the list of scheduled runs.
        myRunList = RunList.instance();

        // On a license failure cl() only sets the shutdown flag, after a 5 s pause. The UI server
        // below is still started, and the main loop then exits on its first test.
        cl();

        try
        {
            // Gets the queue logger that main() tees every message into. It runs in its own thread
            // because listen() blocks. If it cannot be created, this is logged and scheduling
            // continues without it.
            final UIServer uiServer = new UIServer(queueLogger);
            new Thread()
            {
                public void run()
                {
                    try { uiServer.listen(); }
                    catch(IOException e)
                    {
                        failure("User Interface Listening Socket Error: " + e);
                    }
                }
            }.start();
        }
        catch(IOException e)
        {
            failure("Cannot create User Interface server: " + e
                + " -- no events or status available.");
        }

        // ---- M A I N -- L O O P -----
        while(!shutdownFlag)
        {
            // The test is >= rather than >, so an edit in the same millisecond as the last
            // evaluation still triggers one. lastRunListEval starts at 0, so the first pass always
            // evaluates.
            if (myRunList.lastModified() >= lastRunListEval)
                evaluateRunList();

            // Prune any shutdown executives.
            for(Iterator it = retProcs.iterator(); it.hasNext(); )
            {
                RetProcExec re = (RetProcExec)it.next();
                if (re.isShutdown())
                {
                    Logger.instance().log(Logger.E_INFORMATION,
                        "Retrieval Process '" + re.getProcName()
                        + "' has shutdown.");
                    // Removing through the iterator keeps the loop valid while it deletes from
                    // retProcs.
                    it.remove();
                }
            }

            // Periodically reload platform list.
            if (System.currentTimeMillis() - lastPlatformListLoad > 600000L)
            {
                // 600000 ms is 10 minutes. The timer is reset even when the read fails, so a
                // failing read is retried only every ten minutes.
                Logger.instance().debug1("Re-reading platform list.");
                try
                {
                    Database.getDb().platformList.read();
                }
                catch(DatabaseException ex)
                {
                    Logger.instance().warning(
                        "Cannot (re)read platform list: " + ex);
                }
                lastPlatformListLoad = System.currentTimeMillis();
            }
            // One-second poll, so a shutdown request is acted on within about a second.
            try { sleep(1000L); } catch(InterruptedException ex) {}
        }

        // Must be shutting down.
        for(Iterator it = retProcs.iterator(); it.hasNext(); )
            ((RetProcExec)it.next()).shutdown("Sched-Stopped");
        // Executives are only asked to stop. The lock is released, then a 2 s grace period lets
        // them exit.
        myServerLock.releaseLock();

        // Allow all to exit, then shutdown
        try { sleep(2000L); } catch(InterruptedException ex) {}
        
        // The UI listener is a non-daemon thread and would otherwise keep the JVM alive.
        System.exit(0);
    }

    /**
        Examine the individual entries in this scheduler and
        figure out what processes need to be run. This is called
        when the user has edited entries in the scheduled runs list.
    */
    private void evaluateRunList()
    {
        // Mark and sweep. Every executive is unmarked, then each listed name marks its running
        // executive or starts a new one, and whatever stays unmarked is stopped.
        // The time is taken before refresh(), so edits that land during this evaluation trigger
        // another one on the next pass.
        lastRunListEval = System.currentTimeMillis();
        myRunList.refresh();

        // Start by marking all running procs as unchecked
        for(Iterator it = retProcs.iterator(); it.hasNext(); )
           ((RetProcExec)it.next())._checked = false;

        // For each proc in list, if process not running, then start it.
        for(String s : (Vector<String>)myRunList.getList())
        {
            // A name that is already running is left alone, even if its .proc file has changed.
            RetProcExec re = find(s);
            if (re != null)
            {
                re._checked = true;
                continue;
            }
            try
            {
                // The config path is <retProcDir>/<name>.proc; for example, name "goes1" gives
                // retProcDir/goes1.proc.
                String tmp =
                      DcsToolConfig.instance().getRetProcDir()
                    + File.separator
                    + s
                    + ".proc";
                // If this throws, nothing is added. The name is retried only when the run list is
                // next modified.
                re = new RetProcExec(tmp);
                re._checked = true;
                // Re-read platform list now to avoid decoding delays.
                try
                {
                    // Reread right before start so the new executive decodes with current
                    // platforms. This also restarts the ten-minute timer.
                    Database.getDb().platformList.read();
                }
                catch(DatabaseException ex)
                {
                    Logger.instance().warning(
                        "Cannot (re)read platform list at proc-start: "
                        + ex);
                }
                lastPlatformListLoad = System.currentTimeMillis();

                re.start();
                retProcs.add(re);
                // The name is set after start(), so anything the executive logs before this uses
                // the default thread name.
                re.setName(re.getProcName());
            }
            catch(IOException ex)
            {
                Logger.instance().log(Logger.E_FAILURE,
                    "Cannot create RetProc executive: " + ex);
            }
        }

        // Remove and shutdown all unchecked procs.
        for(Iterator it = retProcs.iterator(); it.hasNext(); )
        {
            RetProcExec re = (RetProcExec)it.next();
            if (!re._checked)
            {
                // Stops executives whose names are no longer in the run list.
                re.shutdown("Stopped");
                it.remove();
            }
        }
    }

    /** @return the running executive for the named process, or null if not
      running.
    */
    public RetProcExec find(String procName)
    {
        // Linear scan; the first name match wins. procName must not be null.
        for(Iterator it = retProcs.iterator(); it.hasNext(); )
        {
            RetProcExec re = (RetProcExec)it.next();
            if (procName.equals(re.getProcName()))
                return re;
        }
        return null;
    }

    /** Sets shutdown flag */
    public void shutdown()
    {
        // Only sets the flag. The main loop does the cleanup and exits within about a second.
        shutdownFlag = true;
    }

    /**
     * ServerLockable callback when the lock file disappears. It stops the scheduler the same way
     * as shutdown().
     */
    public void lockFileRemoved()
    {
        warning("Retrieval Process Scheduler Exiting -- Lock File Removed.");
        shutdown();
    }

    /** Checks the software license; shuts down if it is not valid. */
    private void cl()
    {
        // Both checks must pass. A result >= 0 is logged as the serial number. The codes -3, -1
        // and -2 select specific wording below, and any other failure is reported as the toolkit
        // not being included.
        int tst = DtkL.check();
        if (tst >= 0 && Sn.dcstoolOK())
        {
            info("Valid DCS Tooklit Software License, Serial Number " + tst);
            return;
        }

        String emsg = "Your Software License ";
        if (tst == -3)
            emsg += "cannot be read";
        else if (tst == -1)
            emsg += "has expired";
        else if (tst == -2)
            emsg += "is invalid for this machine";
        else
            emsg += "does not include the DCS Toolkit";
        emsg += ". Please contact the software vendor "
            + "(www.vendor.example)";
        failure(emsg);

        try { Thread.sleep(5000L); } catch(InterruptedException ex) {}
        shutdown();
    }

    public static void main( String[] args )
    {
        cmdLineArgs.parseArgs(args);

        // Create a tee logger to duplicate all messages to the UI-Server
        Logger mainLog = Logger.instance();
        // Every message goes to both the original logger and the queue logger. Both take the
        // original's minimum priority, and the tee takes its time zone, so the UI sees the same
        // messages as the log.
        TimeZone tz = mainLog.getTz();
        // This must be assigned before sched.start(), because run() hands it to the UIServer.
        queueLogger = new QueueLogger(mainLog.getProcName());
        TeeLogger tl = new TeeLogger(mainLog.getProcName(), mainLog, queueLogger);
        tl.setTimeZone(tz);
        Logger.setLogger(tl);
        queueLogger.setMinLogPriority(mainLog.getMinLogPriority());
        tl.setMinLogPriority(mainLog.getMinLogPriority());

        Logger.instance().log(Logger.E_INFORMATION,
            "RetProcScheduler version " + ToolkitVersion.startTag() + " Starting.");

        DcsToolConfig tcfg = DcsToolConfig.instance();

        try
        {
            // Order is preDbLoad, database load, then postDbLoad. Any failure exits with status 1
            // before the lock file is taken.
            DcstoolDecodesInit.preDbLoad();
            DecodesInterface.initDecodes(tcfg.getDecodesPropFile(),
                tcfg.getUseEditDb());
            DcstoolDecodesInit.postDbLoad();
        }
        catch(DecodesException ex)
        {
            Logger.instance().log(Logger.E_FAILURE,
                "Error initializing DECODES database: " + ex);
            System.exit(1);
        }

        // Set before any executive thread exists, so all of them see it.
        TsdbConsumer.kludgeToLeaveConnOpen = true;

        // main() returns after start(); the non-daemon scheduler thread keeps the JVM running.
        RetProcScheduler sched = new RetProcScheduler();
        sched.start();
    }
}
