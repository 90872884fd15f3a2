/*
 * Exercises the limit checker end to end. Each test stores value limits with a severity for a
 * 15-minute stage series, then saves one sample at a time and runs a full computation process with
 * the LimitChecker application after each sample. Afterwards it inspects the stored flags, the
 * alarm assertion or the alarm history of the series. Sample times are rounded down to a 15-minute
 * boundary so each falls on the series interval.
 */
package com.pelrifen.analysis.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbTestData;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.ComputationApp;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LimitCheckTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Limits written by writeLimits, run by the computation processor: flag and assertion. */
	@Test
	public void valueOverRedLimitIsFlaggedAndAsserted()
		throws Exception
	{
		TempestTsdb db = TsdbTestData.open("utility");
		DataDescriptor dd = TsdbTestData.series(db, TsdbTestData.site(db, "LIM"), "Stage", "HG", "15min");
		Severity sev = new Severity("critical" + dd.getDataId(), "red limits");
		db.writeSeverity(sev);
		Limits lim = new Limits(dd.getDataId());
		lim.redHighValue = 10.0;
		lim.redHighSeverityId = sev.getSeverityId();
		writeLimits(db, dd, lim);

		// Two runs, each ending with its algorithms' shutdown: the second still records alarms.
		long now = System.currentTimeMillis() / 900000L * 900000L;
		String[] args = limitCheckerArgs();
		TsdbTestData.save(db, dd, new long[] { now - 1800000L }, new double[] { 5.0 });
		new ComputationApp().execute(args);
		TsdbTestData.save(db, dd, new long[] { now - 900000L }, new double[] { 12.5 });
		new ComputationApp().execute(args);

		CTimeSeries ts = TsdbTestData.read(db, dd);
		assertEquals(2, ts.size());
		// 5.0 is under the red high of 10, so no colour bits are set; 12.5 is over it and gets the
		// red-high bit.
		assertEquals(0, ts.sampleAt(0).getFlags() & DataFlag.VALUE_COLOR_MASK);
		assertEquals(DataFlag.VWL_RED_HIGH, ts.sampleAt(1).getFlags() & DataFlag.VALUE_COLOR_MASK);
		// The red-high limit carries the severity written above, so the run that flagged 12.5
		// leaves an alarm assertion for the series.
		assertTrue(db.findAlarmAssertionByDataId(dd.getDataId()));
		db.closeConnection();
	}

	/** Yellow, then red, then a normal value: every dismissal is recorded with the comment once. */
	@Test
	public void autoDismissCommentIsWrittenOnce()
		throws Exception
	{
		TempestTsdb db = TsdbTestData.open("utility");
		DataDescriptor dd = TsdbTestData.series(db, TsdbTestData.site(db, "LIM"), "Stage", "HG", "15min");
		Severity sev = new Severity("warning" + dd.getDataId(), "yellow and red limits");
		db.writeSeverity(sev);
		Limits lim = new Limits(dd.getDataId());
		lim.yellowHighValue = 8.0;
		lim.yellowHighSeverityId = sev.getSeverityId();
		lim.redHighValue = 10.0;
		lim.redHighSeverityId = sev.getSeverityId();
		writeLimits(db, dd, lim);

		long now = System.currentTimeMillis() / 900000L * 900000L;
		String[] args = limitCheckerArgs();
		// 9 exceeds the yellow high of 8, 12.5 exceeds the red high of 10, and 5 exceeds neither.
		// They are saved 45, 30 and 15 minutes before the boundary.
		double[] values = { 9.0, 12.5, 5.0 };
		for (int i = 0; i < values.length; i++)
		{
			TsdbTestData.save(db, dd, new long[] { now - (3 - i) * 900000L }, new double[] { values[i] });
			new ComputationApp().execute(args);
		}
		// Aggregating DISTINCT comments yields this single string only if every history row of the
		// series carries the same comment.
		assertEquals("Auto-dismissed by limit checker.", TestDb.query("SELECT string_agg(DISTINCT comment, '|')"
			+ " FROM tsdb_alarm_history WHERE data_id = " + dd.getDataId()));
		db.closeConnection();
	}

	/** Writes the one value limit of the series, enabled. */
	private static void writeLimits(TempestTsdb db, DataDescriptor dd, Limits lim)
		throws Exception
	{
		// Value limits are always enabled here, whatever the caller set on the Limits object.
		lim.valueLimitsEnabled = true;
		ArrayList<Limits> lims = new ArrayList<Limits>();
		lims.add(lim);
		db.writeLimits(lims, dd);
	}

	/** Arguments of a computation-processor run of the limit checker, logging into the test folder. */
	private String[] limitCheckerArgs()
		throws Exception
	{
		// Only the first four configuration arguments are reused. The rest select the LimitChecker
		// application and put its log in the test folder.
		String[] args = TestDb.configArgs(tmp.getRoot());
		return new String[] { args[0], args[1], args[2], args[3], "-a", "LimitChecker", "-O",
			"-l", tmp.getRoot() + "/compproc.log" };
	}
}
