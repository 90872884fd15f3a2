/*
 * Turns one RetProcStatus into the display text for a table column chosen by a fixed index from 0
 * to 7. It uses localized labels for the yes, no and never values and UTC day-of-year timestamps.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

class RetProcStatusColumnizer
{
    private static ResourceBundle labels = RetProcMC.getLabels();
    static SimpleDateFormat myDateFormat = new SimpleDateFormat("DDD/HH:mm:ss");

	static String getColumn(RetProcStatus rps, int col)
    {
        // The shared static format is set to UTC on every call, so the pattern prints day of year
        // and time. For example, 1 February 12:00 UTC gives "032/12:00:00".
        myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        switch(col)
        {
        case 0:
            return rps.getName();
        case 1:
            return rps.getIsRunning() ?
                labels.getString("RetProcTableModel.yesRunningField") :
                labels.getString("RetProcTableModel.noRunningField");
        case 2:
            return rps.status;
        case 3:
            // A zero timestamp means no retrieval has happened and shows the localized never text.
            return rps.lastRetrieval == 0L ?
                labels.getString("RetProcTableModel.neverField") :
                myDateFormat.format(new Date(rps.lastRetrieval));
        case 4:
            // The counts are joined with a slash, so 15 messages and 2 errors gives "15/2".
            return rps.msgsThisRun + "/" + rps.errsThisRun;
        case 5:
            return rps.msgsToday + "/" + rps.errsToday;
        case 6:
            return rps.nextRun == 0L ?
                "N/A" : myDateFormat.format(new Date(rps.nextRun));
        case 7:
            return rps.dataSourceName;
        // Any index outside 0 to 7 gives an empty string.
        default:
            return "";
        }
	}
}
