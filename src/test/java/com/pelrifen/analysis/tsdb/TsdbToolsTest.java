/*
 * Runs each command-line tool's main against the test database and checks what it prints. The
 * first test seeds a site, a 15-minute HG series, a keyboard data source, one enabled value limit
 * and one value, then matches each tool's listing against those ids. The second test rolls both
 * version tables back and removes one algorithm. It then runs the upgrade tool and checks that
 * both versions and the algorithm are back.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsdbToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lets a tool's static main be passed as a method reference, checked exceptions included.
	 */
	interface Main { void run(String[] args) throws Exception; }

	/** Runs a tool's main with -c/-P of the test database and returns what it printed. */
	private String run(Main main, String... more)
		throws Exception
	{
		// A fresh folder per run keeps each tool's config files and log apart from the others.
		File dir = tmp.newFolder();
		String[] cfg = TestDb.configArgs(dir);
		ArrayList<String> args = new ArrayList<String>(java.util.Arrays.asList(cfg));
		args.add("-l");
		args.add(new File(dir, "util.log").getPath());
		args.addAll(java.util.Arrays.asList(more));
		// System.out is swapped for a buffer and restored in finally, so a tool that throws still
		// leaves later output going to the console.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try { main.run(args.toArray(new String[0])); }
		finally { System.setOut(out); }
		return buf.toString();
	}

	/** The six command-line tools list what was put in. */
	@Test
	public void toolsPrintDescriptorsSourcesTablesLimitsAndValues()
		throws Exception
	{
		TempestTsdb db = TsdbTestData.open("utility");
		int siteId = TsdbTestData.site(db, "TOOLS");
		DataDescriptor dd = TsdbTestData.series(db, siteId, "ToolStage", "HG", "15min");
		int src = db.getTsdbDataSource(db.getAppIdByName("utility"), 'K', "tools-test", -1).getSourceId();
		Limits lim = new Limits(dd.getDataId());
		lim.yellowHighValue = 7.5;
		lim.valueLimitsEnabled = true;
		ArrayList<Limits> lims = new ArrayList<Limits>();
		lims.add(lim);
		db.writeLimits(lims, dd);
		// The last quarter-hour boundary minus one more quarter hour, so the value is never in the
		// future: at 10:07 the floor is 10:00 and the value lands at 09:45.
		long t = System.currentTimeMillis() / 900000L * 900000L - 900000L;
		TsdbTestData.save(db, dd, new long[] { t }, new double[] { 4.25 });
		String site = db.getSiteById(siteId).getDisplayName();
		db.closeConnection();

		String id = "" + dd.getDataId();
		// Each pattern starts with (?s) so the dot spans lines, and the \n before the id requires
		// it at the start of a printed row.
		assertTrue(run(ListDataDescriptors::main).matches("(?s).*\n" + id + " +" + siteId + " +ToolStage +15min.*"));
		assertTrue(run(ListDataSources::main).matches("(?s).*\n" + src + " .*Keyboard +tools-test.*"));
		assertTrue(run(ListTableNumbers::main).matches("(?s).*\n" + dd.getTableNumber() + " .*"));
		assertTrue(run(ShowLimits::main, id).contains("yellowHighValue=7.5"));
		String shown = run(ShowTimeSeries::main, "-L", "name", site + ":ToolStage");
		// The shown series must report one value, listed as entry 0 with 4.25.
		assertTrue(shown.contains("Number of values: 1") && shown.contains("0: 4.25 0x"));
		assertTrue(run(MethodCode::main).startsWith("O=Observed"));
	}

	/** The upgrade takes a database at older revisions to the latest ones. */
	@Test
	public void upgradeEndsAtLatestRevision()
		throws Exception
	{
		// Versions 7 and 4 are set below the ones the upgrade must reach (8 and 6);
		// IncrementalPrecip's parameters are deleted before the algorithm itself, and the last
		// check sees it created again.
		TestDb.exec("UPDATE DecodesDatabaseVersion SET version = 7",
			"UPDATE tsdb_database_version SET version = 4",
			"DELETE FROM cp_algo_ts_parm WHERE algorithm_id IN (SELECT algorithm_id FROM cp_algorithm"
				+ " WHERE algorithm_name = 'IncrementalPrecip')",
			"DELETE FROM cp_algorithm WHERE algorithm_name = 'IncrementalPrecip'");
		String out = run(UpdateDb2LatestRev::main);
		assertTrue(out.contains("TSDB Database Version is now 6"));
		TempestTsdb db = TsdbTestData.open("utility");
		assertEquals(8, db.getDecodesDatabaseVersion());
		assertEquals(6, db.tsdbVersion);
		assertEquals("IncrementalPrecip", db.getAlgorithm("IncrementalPrecip").getName());
		db.closeConnection();
	}
}
