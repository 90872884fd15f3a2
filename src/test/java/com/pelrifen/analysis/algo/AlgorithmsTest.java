/*
 * Each test makes series on one site and writes an enabled computation for the app algotest that
 * binds algorithm roles to them. It then stores input samples, runs ComputationApp from a freshly
 * written config and reads the outputs back. Every sample time is a minute offset from base.
 */
package com.pelrifen.analysis.algo;

import static org.junit.Assert.assertEquals;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbTestData;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.ComputationApp;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The algorithms as the computation processor runs them on stored data. */
public class AlgorithmsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TempestTsdb db;
	private int siteId;
	private long base;

	@Before
	public void setUp()
		throws Exception
	{
		// Inserted only when missing, so repeated runs keep a single algotest row for
		// getAppIdByName.
		TestDb.exec("INSERT INTO hdb_loading_application(loading_application_name) SELECT 'algotest'"
			+ " WHERE NOT EXISTS (SELECT 1 FROM hdb_loading_application WHERE loading_application_name = 'algotest')");
		db = TsdbTestData.open("utility");
		siteId = TsdbTestData.site(db, "ALGO");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		base = f.parse("2024-07-10 12:00").getTime();
	}

	@After
	public void tearDown()
	{
		db.closeConnection();
	}

	private DataDescriptor series(String name, String interval, String... units)
		throws Exception
	{
		return TsdbTestData.series(db, siteId, name, "HG", interval, units);
	}

	/** An enabled computation of the algorithm for app algotest; parms are role, series pairs. */
	private void comp(String algo, String props, Object... parms)
		throws Exception
	{
		// nanoTime in the name keeps computations from different tests and runs distinct.
		DbComputation comp = new DbComputation(-1, algo + " " + System.nanoTime());
		comp.setAlgorithmId(db.getAlgorithm(algo).getId());
		comp.setAppId(db.getAppIdByName("algotest"));
		comp.setEnabled(true);
		// props is split on ';' and each part at its first '='; an empty string, or a part without
		// '=', sets nothing.
		for (String p : props.split(";"))
			if (p.contains("="))
				comp.setProperty(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		// parms alternate a role name and a DataDescriptor, whose interval and statistics code go
		// into the parameter.
		for (int i = 0; i < parms.length; i += 2)
		{
			DataDescriptor dd = (DataDescriptor)parms[i + 1];
			comp.addParm(new DbCompParm((String)parms[i], dd.getDataId(), dd.getIntervalCode(),
				dd.getStatisticsCode(), 0));
		}
		db.writeComputation(comp);
	}

	private void runApp()
		throws Exception
	{
		String[] a = TestDb.configArgs(tmp.newFolder());
		new ComputationApp().execute(new String[] { a[0], a[1], a[2], a[3], "-a", "algotest", "-O",
			"-l", new File(tmp.getRoot(), "compproc.log").getPath() });
	}

	private void assertValues(DataDescriptor dd, double... expected)
		throws Exception
	{
		CTimeSeries ts = TsdbTestData.read(db, dd);
		// The sample count must match exactly, and each value within 1e-6.
		assertEquals(expected.length, ts.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], ts.sampleAt(i).getDoubleValue(), 1e-6);
	}

	private long min(int m)
	{
		return base + m * 60000L;
	}

	@Test
	public void averageWindIsTheVectorMeanOfTheHour()
		throws Exception
	{
		DataDescriptor speed = series("WindSpeed", "15min"), dir = series("WindDir", "15min");
		DataDescriptor aveSpeed = series("AveSpeed", "hour"), aveDir = series("AveDir", "hour");
		comp("AverageWind", "", "speed", speed, "dir", dir, "aveSpeed", aveSpeed, "aveDir", aveDir);
		// Speed 10 at 80 and 100 degrees: the vector mean points at 90, and its length is 10 ×
		// cos(10°), about 9.848.
		TsdbTestData.save(db, speed, new long[] { min(0), min(15) }, new double[] { 10, 10 });
		TsdbTestData.save(db, dir, new long[] { min(0), min(15) }, new double[] { 80, 100 });
		runApp();
		assertValues(aveDir, 90.0);
		assertEquals(10 * Math.cos(10 * Math.PI / 180), TsdbTestData.read(db, aveSpeed).sampleAt(0).getDoubleValue(), 1e-6);
	}

	@Test
	public void revisePrecipUsesPrimaryElseTheAlternatesAverage()
		throws Exception
	{
		DataDescriptor primary = series("Primary", "hour"), alt1 = series("Alt1", "hour"), alt2 = series("Alt2", "hour");
		DataDescriptor rev = series("RevPrecip", "hour");
		comp("RevisePrecip", "", "primary", primary, "alt1", alt1, "alt2", alt2, "revPrecip", rev);
		// At minute 0 the primary's 0.5 is used and the alternates are ignored; at minute 60 the
		// primary has no sample, so the result is the mean of 0.2 and 0.3, which is 0.25.
		TsdbTestData.save(db, primary, new long[] { min(0) }, new double[] { 0.5 });
		TsdbTestData.save(db, alt1, new long[] { min(0), min(60) }, new double[] { 0.2, 0.2 });
		TsdbTestData.save(db, alt2, new long[] { min(0), min(60) }, new double[] { 0.4, 0.3 });
		runApp();
		assertValues(rev, 0.5, 0.25);
	}

	/** July: excess = rain - 0.21 - deficit; the flow of the last hour of 16 weighs it by 0.05. */
	@Test
	public void middlesboroExcessFeedsTheCalculatedFlow()
		throws Exception
	{
		DataDescriptor rain = series("Rain", "hour"), deficit = series("Deficit", "hour");
		DataDescriptor excess = series("Excess", "hour"), flow = series("Flow", "hour", "cfs");
		comp("MiddlesboroExcess", "", "rain", rain, "deficit", deficit, "excess", excess);
		comp("MiddlesboroCalcFlow", "", "excess", excess, "hourlyCalcFlow", flow);
		TsdbTestData.save(db, deficit, new long[] { min(0) }, new double[] { 0.1 });
		TsdbTestData.save(db, rain, new long[] { min(0) }, new double[] { 0.5 });
		// First run: excess = 0.5 - 0.21 - 0.1 = 0.19. The flow is checked after a second run,
		// which starts from the excess already stored.
		runApp();
		assertValues(excess, 0.19);
		runApp();
		// 0.19 × 0.05 × 15092 = 143.374; adding 0.5 before the floor rounds it to the nearest
		// whole number, 143.
		assertValues(flow, Math.floor(0.5 + 0.19 * 0.05 * 15092));
	}

	@Test
	public void decColumnRatingLooksUpTheTable()
		throws Exception
	{
		File table = tmp.newFile("stage.tab");
		try (FileWriter w = new FileWriter(table))
		{
			// Rows are stages and columns add 0.0 or 0.5. Stage 1.25 is row 1.0 plus 0.25, halfway
			// between the values 10 and 15, so 12.5 is expected.
			w.write("ght  0.0  0.5\n1.0  10  15\n2.0  20  25\n");
		}
		DataDescriptor stage = series("RatedStage", "hour"), q = series("RatedFlow", "hour", "cfs");
		comp("DecColumnRating", "tableDir=" + tmp.getRoot() + ";tableName=stage.tab", "indep", stage, "dep", q);
		TsdbTestData.save(db, stage, new long[] { min(0) }, new double[] { 1.25 });
		runApp();
		assertValues(q, 12.5);
	}
}
