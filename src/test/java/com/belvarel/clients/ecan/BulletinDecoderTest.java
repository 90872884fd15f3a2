/*
 * Runs BulletinDecoder.main with a report type and a report text, and checks the printed lines.
 * Type 0 decodes FM-12 SYNOP, 1 decodes METAR and 2 a free-form report, while any other type is
 * refused. Decoded values print one per line as "Name = value unit", and a report that cannot be
 * decoded prints a "Report not decoded" reason.
 */
package com.belvarel.clients.ecan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BulletinDecoderTest
{
	/** Runs the program as started from the command line and returns what it prints. */
	static String run(String... args)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			// main prints to System.out, so the stream is swapped out and restored in finally.
			BulletinDecoder.main(args);
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void decodesSynop()
	{
		// Under the SYNOP code, 10123 gives 12.3 degC, and 52512 gives 250 deg at 12 knots (iw = 4
		// in 12004), which is 6.2 m/s. The gust group 91118 gives 18 knots, or 9.3 m/s.
		String out = run("0", "AAXX 12004 93781 32970 52512 10123 20081 30015 40132 57010 60051\n"
			+ "333 10185 20052 34001 47015 70012 91118=");
		for (String line : new String[] { "Station = 93781", "Observation time = day 12 00:00 UTC",
			"Temperature = 12.3 degC", "DewPoint = 8.1 degC", "RelativeHumidity = 75.5 %",
			"WindDirection = 250 deg", "WindSpeed = 6.2 m/s", "WindGust = 9.3 m/s", "AirPressure = 1013.2 hPa",
			"Hr6Precip = 5 mm", "Hr24Precip = 1.2 mm", "Hr24MaxTemp = 18.5 degC", "Hr24MinTemp = 5.2 degC",
			"GroundState = 4 code", "GroundSnow = 15 cm" })
			assertTrue(line, out.contains(line + "\n"));
	}

	@Test
	public void synopRules()
	{
		// m/s wind of 99 or more in a 00fff group, humidity given, station pressure only, hourly
		// rain, and radiation groups after 55SSS that must not be read as max/min temperatures.
		String out = run("0", "AAXX 05181 03772 12/70 /0799 00105 10050 29085 38502 69995 333 55300 10999 20777=");
		for (String line : new String[] { "WindDirection = 70 deg", "WindSpeed = 105 m/s",
			"RelativeHumidity = 85 %", "AirPressure = 850.2 hPa", "HourlyPrecip = 0.9 mm", "Temperature = 5 degC" })
			assertTrue(line, out.contains(line + "\n"));
		assertFalse(out.contains("Hr24M"));
		// A 12-hour amount (tR = 2) is no hourly rain.
		out = run("0", "AAXX 12004 93781 32970 52512 10123 60052=");
		assertTrue(out.contains("Temperature = 12.3 degC\n"));
		assertFalse(out, out.contains("HourlyPrecip"));
	}

	@Test
	public void decodesMetarAndNonMetar()
	{
		// 03015G27KT is 15 and 27 knots, printed as 7.7 and 13.9 m/s, and M01 is -1 degC.
		String out = run("1", "METAR NZCH 120600Z 03015G27KT 9999 FEW030 M01/M05 Q1009 BECMG 27030KT");
		for (String line : new String[] { "Station = NZCH", "Observation time = day 12 06:00 UTC",
			"Temperature = -1 degC", "DewPoint = -5 degC", "RelativeHumidity = 74.3 %", "WindDirection = 30 deg",
			"WindSpeed = 7.7 m/s", "WindGust = 13.9 m/s", "AirPressure = 1009 hPa" })
			assertTrue(line, out.contains(line + "\n"));
		// A2992 is 29.92 inHg, printed as 1013.2 hPa; with no time group the time is "not given".
		out = run("2", "93781 24010MPS 12/08 A2992");
		assertTrue(out.contains("Station = 93781\nObservation time = not given\nTemperature = 12 degC\n"));
		assertTrue(out.contains("WindSpeed = 10 m/s\nAirPressure = 1013.2 hPa\n"));
		assertTrue(run("1", "93781 24010MPS 12/08 A2992").contains("Report not decoded: not a METAR"));
	}

	@Test
	public void emptyOrMalformedReport()
	{
		assertTrue(run("0", "").endsWith("Report not decoded: empty report\n"));
		assertTrue(run("0", "hello world").endsWith("Report not decoded: not an FM-12 SYNOP report (AAXX YYGGiw IIiii)\n"));
		assertTrue(run("0", "AAXX 12001 93781 NIL=").endsWith("Report not decoded: NIL report\n"));
		assertTrue(run("1", "METAR NZCH 120600Z NIL=").endsWith("Report not decoded: NIL report\n"));
		assertTrue(run("2", "XYZ hello").endsWith("Report not decoded: no values found in report\n"));
		// For an out-of-range type, the refusal is the only output.
		assertEquals("Illegal Range for Report Type \"3\". Only Integers from 0 to 2 are accepted\n", run("3", "x"));
	}
}
