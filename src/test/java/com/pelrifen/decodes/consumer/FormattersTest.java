/*
 * Builds an in-memory DECODES Database whose OutputFormat enumeration maps four names to formatter
 * classes. It also builds one platform at site BRDG1 that shares a PlatformConfig. message and
 * series build a DecodedMessage with sensor 1 HG (ft) and sensor 2 PC (in), adding each sensor to
 * that config. format creates a formatter by name in UTC, writes the message to a consumer that
 * gathers printed lines, and returns those lines for comparison.
 */
package com.pelrifen.decodes.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import decodes.consumer.DataConsumer;
import decodes.consumer.OutputFormatter;
import decodes.datasource.RawMessage;
import decodes.db.ConfigSensor;
import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.PlatformConfig;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.db.TransportMedium;
import decodes.decoder.DecodedMessage;
import decodes.decoder.Sensor;
import decodes.decoder.TimeSeries;

import ilex.var.TimedVariable;
import ilex.var.Variable;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

/**
 * Each formatter, made by name through the OutputFormat enumeration as the routing spec makes it,
 * formats a decoded message of two sensors at site BRDG1: HG (ft) and PC (in).
 */
public class FormattersTest
{
	/** 2024-03-01 12:00 UTC. */
	private static final long T12 = 1709294400000L;
	/**
	 * One hour in milliseconds, for sample times T12 and T12 + HOUR (12:00 and 13:00 UTC).
	 */
	private static final long HOUR = 3600000L;

	private Platform platform;
	private PlatformConfig config;
	/**
	 * Shared by every format call in a test and never reset by format itself, so a test that
	 * formats twice clears it first.
	 */
	private ArrayList<String> lines = new ArrayList<String>();

	/** Collects the lines it is given. */
	private DataConsumer consumer = new DataConsumer()
	{
		// Every callback except println is a no-op, so only the formatted text lines are recorded.
		public void open(String arg, Properties props) { }
		public void close() { }
		public void startMessage(DecodedMessage msg) { }
		public void println(String line) { lines.add(line); }
		public void endMessage() { }
		public String getActiveOutput() { return "test"; }
		public OutputStream getOutputStream() { return null; }
	};

	@Before
	public void setUp()
		throws Exception
	{
		Database db = new Database();
		// Makes this the global Database, where makeOutputFormatter finds the OutputFormat
		// enumeration.
		Database.setDb(db);
		DbEnum en = new DbEnum("OutputFormat");
		// Each value pairs a format name with the formatter class to create for it.
		en.addValue("alb", "ALB", AlbFormatter.class.getName(), null);
		en.addValue("alert-csv", "ALERT CSV", AlertCsvFormater.class.getName(), null);
		en.addValue("autopoll", "Autopoll", AutopollFormatter.class.getName(), null);
		en.addValue("codwr", "CODWR", CODWRFormatter.class.getName(), null);
		db.enumList.add(en);

		Site site = new Site();
		// This site name, BRDG1, is what the formatters print as the site.
		site.addName(new SiteName(site, "local", "BRDG1"));
		config = new PlatformConfig("bridge");
		platform = new Platform(1);
		platform.setSite(site);
		platform.setConfig(config);
	}

	/** A message of sensors HG and PC with the given values and times (ms). */
	private DecodedMessage message(double[] hg, long[] hgTimes, double[] pc, long[] pcTimes)
	{
		// Each call adds another transport medium to the same platform; every test here calls
		// message once.
		TransportMedium tm = new TransportMedium(platform, "goes", "CE1234AB");
		platform.addTransportMedium(tm);
		String text = "CE1234AB24061120000G44+0NN123EXE00010:HG 0 12.5";
		RawMessage rm = new RawMessage(text.getBytes(), 37);
		rm.setPlatform(platform);
		rm.setTransportMedium(tm);
		// The failure code G is the status the autopoll and CODWR lines print for each sample.
		rm.setPM("FailureCode", new Variable("G"));
		DecodedMessage dm = new DecodedMessage(rm);
		// Sensor numbers 1 and 2 are the keys that getTimeSeries and config.getSensor use later to
		// reach HG and PC.
		dm.addTimeSeries(series(1, "HG", "ft", hg, hgTimes));
		dm.addTimeSeries(series(2, "PC", "in", pc, pcTimes));
		return dm;
	}

	private TimeSeries series(int num, String name, String units, double[] v, long[] t)
	{
		ConfigSensor cs = new ConfigSensor(config, num);
		cs.sensorName = name;
		// Added to the shared config, so a sensor property set through config.getSensor also
		// reaches the sensor the formatter sees.
		config.addSensor(cs);
		TimeSeries ts = new TimeSeries(num);
		ts.setSensor(new Sensor(cs, platform, null));
		ts.setEU(new EngineeringUnit(units, units, "English", "length"));
		// Samples are added from the last array entry to the first; the ALB and CODWR expectations
		// list 13:00 before 12:00 for each sensor.
		for(int i = v.length - 1; i >= 0; i--)
		{
			TimedVariable tv = new TimedVariable(v[i]);
			tv.setTime(new Date(t[i]));
			ts.addSample(tv);
		}
		return ts;
	}

	private List<String> format(String name, Properties props, DecodedMessage dm)
		throws Exception
	{
		// UTC makes T12 print as 12:00; no presentation group is passed.
		OutputFormatter of = OutputFormatter.makeOutputFormatter(name,
			TimeZone.getTimeZone("UTC"), null, props);
		of.writeMessage(dm, consumer);
		// Called before the lines are returned, so lines a formatter writes when shut down are
		// included.
		of.shutdown();
		// The shared list itself is returned, not a copy.
		return lines;
	}

	@Test
	public void albWritesFixedWidthLinesAndTrailer()
		throws Exception
	{
		DecodedMessage dm = message(new double[] { 12.5, 12.25 }, new long[] { T12, T12 + HOUR },
			new double[] { 123456.789, 3 }, new long[] { T12, T12 + HOUR });
		// A missing PC sample is left out.
		TimedVariable miss = new TimedVariable(0.0);
		miss.setTime(new Date(T12 + 2 * HOUR));
		miss.setFlags(0x40000000);
		dm.getTimeSeries(2).addSample(miss);

		// Each ALB line is the site padded to 9, the date, HHMM, an 8-character value, the sensor
		// and R. For example, 123456.789 does not fit in 8 characters and is written as 1.235E05.
		// The flagged PC sample at 14:00 is absent, and two fixed trailer lines close the output.
		assertEquals(Arrays.asList(
			"BRDG1    20240301 130012.25   HG  R",
			"BRDG1    20240301 120012.5    HG  R",
			"BRDG1    20240301 13003       PC  R",
			"BRDG1    20240301 12001.235E05PC  R",
			"XXXXXXXX 00000000 00000000000000000",
			"ZZZ      00000000 00000000000000000"),
			format("alb", new Properties(), dm));
	}

	@Test
	public void alertCsvMergesTimeStepsOfSensorsWithDifferentTimes()
		throws Exception
	{
		// PC reports only at 13:00; its "SensorId" replaces the site name.
		DecodedMessage dm = message(new double[] { 12.5, 12.25 }, new long[] { T12, T12 + HOUR },
			new double[] { 3 }, new long[] { T12 + HOUR });
		// The SensorId property on sensor 2 is printed in place of the site name on PC's records.
		config.getSensor(2).properties.setProperty("SensorId", "PC01");

		// One line per time step, each record ending in \r. 12:00 has only HG. At 13:00, the HG
		// and PC records are joined on a single line.
		assertEquals(Arrays.asList(
			"BRDG1,03/01/2024 12:00:00,12.5\r",
			"BRDG1,03/01/2024 13:00:00,12.25\rPC01,03/01/2024 13:00:00,3\r"),
			format("alert-csv", new Properties(), dm));
	}

	@Test
	public void autopollWritesSensorValueAndUnitsPerSample()
		throws Exception
	{
		DecodedMessage dm = message(new double[] { 12.5, 12.25 }, new long[] { T12, T12 + HOUR },
			new double[] { 3.5, 3 }, new long[] { T12, T12 + HOUR });
		Properties props = new Properties();
		// Makes BRDG1 the first field of each autopoll line.
		props.setProperty("IncludeSiteName", "true");

		assertEquals(Arrays.asList(
			"BRDG1,03/01/2024,12:00:00,,HG,12.5,ft,G",
			"BRDG1,03/01/2024,12:00:00,,PC,3.5,in,G",
			"BRDG1,03/01/2024,13:00:00,,HG,12.25,ft,G",
			"BRDG1,03/01/2024,13:00:00,,PC,3,in,G"),
			format("autopoll", props, dm));

		// Without sensor 1 the site name is the platform's.
		lines.clear();
		// Same raw message, and so the same platform, but only the PC series: the site name still
		// comes out as BRDG1.
		DecodedMessage pcOnly = new DecodedMessage(dm.getRawMessage());
		pcOnly.addTimeSeries(dm.getTimeSeries(2));
		assertEquals(Arrays.asList(
			"BRDG1,03/01/2024,12:00:00,,PC,3.5,in,G",
			"BRDG1,03/01/2024,13:00:00,,PC,3,in,G"),
			format("autopoll", props, pcOnly));
	}

	@Test
	public void codwrWritesEverySampleWithStatusAndOutputTime()
		throws Exception
	{
		DecodedMessage dm = message(new double[] { 12.5, 12.25 }, new long[] { T12, T12 + HOUR },
			new double[] { 3.5, 3 }, new long[] { T12, T12 + HOUR });

		// The last field of each CODWR line is a timestamp, so it is checked against the pattern
		// and not compared exactly.
		List<String> out = format("codwr", new Properties(), dm);
		String[] expected = {
			"HG | 03/01/24 13:00:00 | 12.25 | G | ",
			"HG | 03/01/24 12:00:00 | 12.5 | G | ",
			"PC | 03/01/24 13:00:00 | 3 | G | ",
			"PC | 03/01/24 12:00:00 | 3.5 | G | " };
		assertEquals(expected.length, out.size());
		for(int i = 0; i < expected.length; i++)
		{
			assertTrue(out.get(i), out.get(i).startsWith(expected[i]));
			assertTrue(out.get(i), out.get(i).substring(expected[i].length())
				.matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}
}
