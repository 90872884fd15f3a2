package com.pelrifen.lrgs.dcpcom;

import ilex.util.DirectoryMonitorThread;
import ilex.util.EnvExpander;
import ilex.util.FileUtil;
import ilex.util.Logger;
import ilex.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import lrgs.lrgsmain.LrgsConfig;

/**
A thread that monitors a directory for newly arriving session props files.
When the files arrive, sessions are started. The monitored directory is
set by lrgs property sessionCfgDir.
*/
public class SessionFileMonitor extends DirectoryMonitorThread
{
    public static final String module = "SessionFileMonitor";
    SessionManager sessionManager = null;
    File sessionDir = null;
    File doneDir = null;

    /**
     * Map from file to its last modified time. Used to detect if the file has
     * changed and need to be re-read.
     */
    HashMap<File, Date> lastRead = new HashMap<File, Date>();

    /**
     * @param sessionManager the manager that runs the sessions
     */
    public SessionFileMonitor(SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
        LrgsConfig cfg = LrgsConfig.instance();
        // Both directories are created if missing, so the monitor starts without manual setup.
        sessionDir = new File(EnvExpander.expand(cfg.sessionCfgDir));
        doneDir = new File(EnvExpander.expand(cfg.sessionDoneDir));
        if (!sessionDir.isDirectory())
        {
            sessionDir.mkdirs();
        }
        if (!doneDir.isDirectory())
        {
            doneDir.mkdirs();
        }
    }
    
    /**
     * Adds the session directory and starts the monitor thread.
     */
    public void startMonitor()
    {
        // Sanity checking will have been handled by ctor.
        Logger.instance().info("SessionFileMonitor starting.");
        // The directory is rescanned once a second (1000 ms).
        setSleepInterval(1000);
        addDirectory(sessionDir);
        start();
    }

    @Override
    protected void processFile(File f)
    {
        // The map stores the file's own modification time, not the time it was read. An unchanged
        // file therefore compares equal and is skipped.
        Date lastRead = this.lastRead.get(f);
        if (lastRead != null)
        {
            if (f.lastModified() <= lastRead.getTime())
            {
                return;
            }
        }
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(f);
            Properties props = new Properties();
            props.load(fis);
            String fn = f.getName();
            // Global files stay in place and are loaded again only when their modification time
            // moves forward.
            if (TextUtil.startsWithIgnoreCase(fn, "global"))
            {
                Logger.instance().info("SessionFileMonitor "
                    + "Loading global session properties from '" + fn + "'");
                GlobalProperties.instance().loadFromProperties(props);
                this.lastRead.put(f, new Date(f.lastModified()));
            }
            else if (TextUtil.startsWithIgnoreCase(fn, "listen"))
            {
                Logger.instance().info("SessionFileMonitor "
                    + "Loading listen-socket properties from '" + fn + "'");
                // Listen files also stay in place, and each change starts another session with the
                // new config.
                SessionPropsReader spr = new SessionPropsReader(f);
                PlatformSessionConfig config = spr.props2config(props);
                this.lastRead.put(f, new Date(f.lastModified()));
                sessionManager.runSession(new PlatformSession(config));
            }
            else
            {
                Logger.instance().info("SessionFileMonitor "
                    + "Loading session properties from '" + fn + "'");
                SessionPropsReader spr = new SessionPropsReader(f);
                PlatformSessionConfig config = spr.props2config(props);

                // The file is moved before the session runs, so the next scan does not start it
                // again. These files are never added to lastRead.
                FileUtil.moveFile(f, new File(doneDir, f.getName()));

                // Start a new session with the transporterclass, poll address and
                // Platform info specified in the props file
                Logger.instance().info("SessionFileMonitor Running session.");
                sessionManager.runSession(new PlatformSession(config));
            }
        }
        catch (IOException ex)
        {
            // lastRead is not updated on error, so a file still in the directory is tried again on
            // a later scan.
            Logger.instance().warning("SessionPropsReader error reading: " + 
                f.getPath() + ": " + ex);
        }
        finally
        {
            if (fis != null) try { fis.close(); } catch(Exception ex) {}
        }
    }

    /**
     * Nothing to do after a scan; every file is handled in processFile.
     */
    @Override
    protected void finishedScan()
    {
    }

}
