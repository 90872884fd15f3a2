/*
 * Watches the retrieval-process status list for ten minutes and prints it in several orders each
 * time it changes. main parses arguments and turns on debug logging, then calls setUp, runTest and
 * tearDown in that order: start the list's monitor thread, register this object as an observer and
 * sleep, then stop the monitor. update runs on whatever thread calls notifyObservers, as loadList
 * does after each load.
 */
package com.pelrifen.dcstool.exec;

import com.pelrifen.util.DcsCmdLineArgs;

import ilex.util.Logger;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
  Test the RetProcStatusList class. Keeps monitoring periodically for
  changes and displays them.
*/
class RetProcStatusListTest implements Observer
{
    static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("test");

    public RetProcStatusListTest()
    {
    }

    public void setUp()
    {
        RetProcStatusList.instance().startMonitor();
    }

    public void runTest()
    {
        RetProcStatusList.instance().addObserver(this);
        // 10*60*1000 = 600000 ms, so updates are printed for ten minutes before the monitor is
        // stopped.
        try { Thread.sleep(10*60*1000L); }
        catch(InterruptedException ex) {}
        System.out.println("runTest done");
    }

    public void tearDown()
    {
        RetProcStatusList.instance().stopMonitor();
    }

    /**
     * Each getSortedBy call resets the list's one shared comparator, then sorts a copy; ties fall
     * back to name.
     */
    public void update(Observable observable, Object arg)
    {
        Vector v;
        RetProcStatusList rpsl = (RetProcStatusList)observable;

        v = rpsl.getSortedByName();
        System.out.println("----- Sorted by Name:");
        printList(v);

        v = rpsl.getSortedByStatus();
        System.out.println("----- Sorted by Status:");
        printList(v);

        v = rpsl.getSortedByMsgsThisRun();
        System.out.println("----- Sorted by MsgsThisRun:");
        printList(v);

        v = rpsl.getSortedByMsgsToday();
        System.out.println("----- Sorted by MsgsToday:");
        printList(v);

        v = rpsl.getSortedByDataSource();
        System.out.println("----- Sorted by DataSource:");
        printList(v);

    }

    private void printList(Vector v)
    {
        for(Iterator it = v.iterator(); it.hasNext(); )
            System.out.println(((RetProcStatus)it.next()).toString());
    }

    public static void main( String[] args )
    {
        cmdLineArgs.parseArgs(args);
        // Lets E_DEBUG3 messages through, such as the skipped-reload notices from RetProcStatus.
        Logger.instance().setMinLogPriority(Logger.E_DEBUG3);

        RetProcStatusListTest app = new RetProcStatusListTest();
        app.setUp();
        app.runTest();
        app.tearDown();
    }

}
