/*
 * Checks that a Severity runs its log actions on each asserted alarm, and that an action marked
 * current-data-only writes only alarms whose time is recent. Each action writes to its own
 * temporary file, which the test reads back.
 */
package com.pelrifen.analysis.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlarmActionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a log action whose executor is already prepared and attached, so it can run as soon
	 * as a severity gets it.
	 */
	private AlarmAction logAction(String name, File file, boolean currentOnly)
		throws Exception
	{
		AlarmAction aa = new AlarmAction();
		aa.setActionName(name);
		aa.setActionType("log");
		aa.setCurrentDataOnly(currentOnly);
		aa.setProperty("FileName", file.getPath());
		LogAlarm exec = new LogAlarm();
		exec.setAction(aa);
		exec.prepareForExec();
		aa.setExec(exec);
		return aa;
	}

	/** A severity runs each enabled action; current-data-only actions skip old data. */
	@Test
	public void severityRunsActionsAndSkipsOldDataForCurrentOnly()
		throws Exception
	{
		File all = tmp.newFile("all.log"), current = tmp.newFile("current.log");
		Severity sev = new Severity("critical", null);
		sev.addAlarmAction(logAction("all", all, false));
		sev.addAlarmAction(logAction("current", current, true));
		// This action has no executor attached; the test expects assertAlarm to reach the other
		// two anyway.
		AlarmAction noExec = new AlarmAction();
		noExec.setActionName("unprepared");
		sev.addAlarmAction(noExec);

		// Twice the current-data window back, so this alarm falls outside that window whatever its
		// length.
		Date old = new Date(System.currentTimeMillis() - 2 * AlarmAction.CURRENT_DATA_MS);
		sev.assertAlarm(null, "old value high", old);
		sev.assertAlarm(null, "new value high", new Date());

		String allText = new String(Files.readAllBytes(all.toPath()));
		String curText = new String(Files.readAllBytes(current.toPath()));
		assertTrue(allText.contains("old value high") && allText.contains("new value high"));
		assertTrue(curText.contains("new value high"));
		assertEquals(-1, curText.indexOf("old value high"));
	}
}
