/*
 * Runs a background loop that reloads the retrieval process status list about every three seconds
 * until shutdown() is called. The loop wakes once a second to check the time and the flag; the
 * flag is volatile so a call from another thread is seen by the loop.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.Logger;

class StatusMonitorThread extends Thread {
    volatile boolean isShutdown;
    long lastUpdate;
    long updateMillis;

    StatusMonitorThread() {
        updateMillis = 3000L;
        isShutdown = false;
    }

    public void run() {
        Logger.instance().log(Logger.E_INFORMATION,
                "Starting Retrieval Process Status Monitor Thread");
        while (!isShutdown) {
            long now = System.currentTimeMillis();
            // lastUpdate starts at 0, so the first pass always reloads right away; later reloads
            // happen only once more than 3000 ms have passed.
            if (now - lastUpdate > updateMillis) {
                lastUpdate = now;
                RetProcStatusList.instance().loadList();
            }
            try {
                sleep(1000L);
            } catch (InterruptedException interruptedexception) {
            }
        }
        Logger.instance().log(Logger.E_INFORMATION,
                "Retrieval Process Status Monitor Thread exiting.");
    }

    void shutdown() {
        isShutdown = true;
    }
}
