package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;

import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Maintains a records that can be checked to find out if a stand-alone
 * launched task is currently running.
 */
public class RunList {
    private static RunList _instance = null;
    private Properties runningProcs;
    private File runlistfile = new File(DcsToolConfig.instance().getDcsToolHome() + File.separator + "runlist");

    /**
     * @return the singleton instance of the RunList.
     */
    public static RunList instance() {
        if (_instance == null) {
            _instance = new RunList();
        }
        return _instance;
    }

    // Private singleton constructor
    private RunList() {
        refresh();
    }

    /**
     * @return the last modified time of the run list file.
     */
    public long lastModified() {
        return runlistfile.lastModified();
    }

    /**
     * Reload the file
     */
    public synchronized void refresh() {
        runningProcs = new Properties();
        try (FileInputStream fis = new FileInputStream(runlistfile)) {
            runningProcs.load(fis);
        } catch (IOException ex) {
            Logger.instance().log(Logger.E_FAILURE,
                    "Cannot read run list file '"
                            + runlistfile.getPath() + "': " + ex);
        }
    }

    /**
     * Updates the file.
     */
    public synchronized void save() {
        try (FileOutputStream fos = new FileOutputStream(runlistfile)) {
            runningProcs.store(fos, "Currently Running Retrieval Processes");
        } catch (IOException ex) {
            Logger.instance().log(Logger.E_FAILURE,
                    "Cannot write run list file '"
                            + runlistfile.getPath() + "': " + ex);
        }
    }

    /**
     * @param key the key to look for in list
     * @return true if there is a current running task registered for the key.
     */
    public synchronized boolean isRunning(String key) {
        return (runningProcs.getProperty(key) != null);
    }

    /**
     * Add a currently running task for the specified key.
     *
     * @param key the key for this task
     */
    public void add(String key) {
        runningProcs.setProperty(key, "true");
    }

    /**
     * Remove a task registered with the given key.
     *
     * @param key the key for this task
     */
    public void remove(String key) {
        runningProcs.remove(key);
    }

    /**
     * @return a list of the currently running processes.
     */
    public synchronized Vector getList() {
        Vector ret = new Vector();
        Enumeration e = runningProcs.propertyNames();
        while (e.hasMoreElements()) {
            ret.add(e.nextElement());
        }
        return ret;
    }

    /**
     * Main Program for testing only.
     *
     * @param args ignored.
     */
    public static void main(String[] args) {
        Vector v = RunList.instance().getList();
        for (int i = 0; i < v.size(); i++) {
            System.out.println((String) v.elementAt(i));
        }
    }
}
