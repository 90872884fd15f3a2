package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;

import ilex.util.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
  RetProcStatusList represents the statuses of several retrieval processes.
*/
public class RetProcStatusList extends Observable
{
    /** Singleton instance. */
    private static RetProcStatusList _instance = null;
    /** Vector of RetProcStatus */
    private Vector statusVec;
    /** Seconds between status checks. */
    private int updateSeconds;
    /** This object contains methods of sorting statuses. */
    private RetProcStatusComparator myComparator;
    /** This thread runs in the background */
    private StatusMonitorThread monitorThread;

    /** Filter for status files */
    private static FileFilter statusesOnly =
        new FileFilter()
        {
            public boolean accept(File f)
            {
                return f.getName().endsWith(RetProcStatus.STAT_FILE_EXTENSION);
            }
        };

    /** Filter for process config files */
    private static FileFilter configsOnly =
        new FileFilter()
        {
            public boolean accept(File f)
            {
                return f.getName().endsWith(".proc");
            }
        };

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static RetProcStatusList instance()
    {
        if (_instance == null)
            _instance = new RetProcStatusList();
        return _instance;
    }

    /**
      Constructor allocates empty vector.
    */
    private RetProcStatusList()
    {
        statusVec = new Vector();
        updateSeconds = 5;
        myComparator = new RetProcStatusComparator(
			RetProcStatusComparator.ByName);
        monitorThread = null;
    }

    /**
      Start the background monitor thread.
    */
    public void startMonitor()
    {
        // A no-op while the thread is alive; a dead thread is replaced.
        if (monitorThread != null && monitorThread.isAlive())
            return;
        monitorThread = new StatusMonitorThread();
        monitorThread.start();
    }

    /**
      Stop the background monitor thread.
    */
    public void stopMonitor()
    {
        // Requests shutdown and drops the reference. A later startMonitor() creates a new thread
        // even if the old one has not exited yet.
        if (monitorThread != null)
            monitorThread.shutdown();
        monitorThread = null;
    }

    /** Get iterator for the list */
    public Iterator iterator() { return statusVec.iterator(); }

    /** Find a status for named process.
      @param procName the name of the process
      @return the status or null if not found.
    */
    RetProcStatus find(String procName)
    {
        for(Iterator it = iterator(); it.hasNext(); )
        {
            RetProcStatus rps = (RetProcStatus)it.next();
            if (procName.equals(rps.getName()))
                return rps;
        }
        return null;
    }

    /** Load the list of statuses from files, drop statuses whose files are
      gone, update the isRunning flags and notify observers.
    */
    public void loadList()
    {
        // Mark and sweep. Clear every flag, mark each name that has a .stat or .proc file, then
        // remove the unmarked entries.
        for(Iterator it = iterator(); it.hasNext(); )
            ((RetProcStatus)it.next()).setChecked(false);

        File dir = new File(DcsToolConfig.instance().getRetProcDir());
        File files[] = dir.listFiles(statusesOnly);
        // listFiles returns null if the path cannot be listed. The method returns early, so no
        // entries are removed and observers are not notified.
        if (files == null)
        {
            String reason = "unknown reason";
            if (!dir.exists())
                reason = "Directory doesn't exist";
            else if (!dir.isDirectory())
                reason = "Not a directory";
            else if (!dir.canRead())
                reason = "Permission denied";

            String msg = "Cannot read list of Retrieval Process directories "
                       + "at '" + dir.getPath() + "': "
                       + reason;

            Logger.instance().log(Logger.E_FAILURE, msg);
            return;
        }
        for(int i = 0; i < files.length; i++)
        {
            String s = files[i].getName();
            // Strips the extension; for example, "goes1.stat" gives "goes1".
            int idx = s.lastIndexOf(RetProcStatus.STAT_FILE_EXTENSION);
            if (idx >= 0) s = s.substring(0, idx);
            idx = s.lastIndexOf(File.separator);
            if (idx >= 0) s = s.substring(idx);
            RetProcStatus rps = find(s);
            if (rps == null)
            {
                rps = new RetProcStatus(
                    dir.getPath() + File.separator + s + RetProcStatus.STAT_FILE_EXTENSION,
                    s);
                statusVec.add(rps);
            }
            // On a read error the entry is still kept and marked, holding its cleared or previous
            // values.
            try { rps.loadFromFile(); }
            catch(IOException e)
            {
                String msg = "Cannot read Retrieval Process Status from '"
                    + rps.getFile().getPath() + "': " + e;
                Logger.instance().log(Logger.E_FAILURE, msg);
            }
            rps.setChecked(true);
            // Set after loadFromFile, because its clear() resets this flag.
            rps.setHasStatusFile(true);
        }
        // look for configs with no status file
        files = dir.listFiles(configsOnly);
        if (files != null)
        {
            for(int i = 0; i < files.length; i++)
            {
                String s = files[i].getName();
                // The last ".proc" is cut, as RetProcExec does; "goes1.proc" gives "goes1". An
                // entry made here points at <name>.stat but is not loaded.
                int idx = s.lastIndexOf(".proc");
                if (idx >= 0) s = s.substring(0, idx);
                RetProcStatus rps = find(s);
                if (rps == null)
                {
                    Logger.instance().log(Logger.E_DEBUG1,
                        "Creating empty status for proc '" + s + "'");
                    rps = new RetProcStatus(
                        dir.getPath() + File.separator + s + RetProcStatus.STAT_FILE_EXTENSION,
                        s);
                    statusVec.add(rps);
                }
                else if (!rps.isChecked())
                {
                    rps.clear();
                    rps.setHasStatusFile(false);
                }
                rps.setChecked(true);
            }
        }

        // RunList must be refreshed for isRunning flags to be correct.
        RunList.instance().refresh();
        // delete any statuses that are _not_ checked
        for(Iterator it = iterator(); it.hasNext(); )
        {
            RetProcStatus rps = (RetProcStatus)it.next();
            if (!rps.isChecked())
            {
                Logger.instance().log(Logger.E_DEBUG1,
                    "Removing deleted process from list '" + rps.getName()
                    + "'");
                it.remove();
            }
            else 
            {
                // Must manually check the isRunning flag here...
                boolean flg = RunList.instance().isRunning(rps.getName());
                // setIsRunning is called only on a change, because it also moves lastModified to
                // the current time.
                if (flg != rps.getIsRunning())
                    rps.setIsRunning(flg);
            }
        }

        // setChanged() is required or notifyObservers() does nothing. Observers are notified after
        // every completed load, even when nothing changed.
        setChanged();
        notifyObservers();
        clearChanged();
    }


    /**
      @return the list of RetProcStatus sorted by name.
    */
    public Vector getSortedByName()
    {
		// Each getSortedBy method sorts a copy, so statusVec keeps its order. The single
		// comparator's key is set before each sort.
		myComparator.sortBy = RetProcStatusComparator.ByName;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

    /**
      @return the list of RetProcStatus sorted by Status.
    */
    public Vector getSortedByStatus()
    {
		myComparator.sortBy = RetProcStatusComparator.ByStatus;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

    /**
      @return the list of RetProcStatus sorted by LastRetrieval.
    */
    public Vector getSortedByLastRetrieval()
    {
		myComparator.sortBy = RetProcStatusComparator.ByLastRetrieval;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

    /**
      @return the list of RetProcStatus sorted by MsgsThisRun.
    */
    public Vector getSortedByMsgsThisRun()
    {
		myComparator.sortBy = RetProcStatusComparator.ByMsgsThisRun;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

    /**
      @return the list of RetProcStatus sorted by MsgsToday.
    */
    public Vector getSortedByMsgsToday()
    {
		myComparator.sortBy = RetProcStatusComparator.ByMsgsToday;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

    /**
      @return the list of RetProcStatus sorted by NextRun.
    */
    public Vector getSortedByNextRun()
    {
		myComparator.sortBy = RetProcStatusComparator.ByNextRun;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

    /**
      @return the list of RetProcStatus sorted by DataSource.
    */
    public Vector getSortedByDataSource()
    {
		myComparator.sortBy = RetProcStatusComparator.ByDataSource;
        Vector nvv = new Vector(statusVec);
        Collections.sort(nvv, myComparator);
        return nvv;
    }

}
