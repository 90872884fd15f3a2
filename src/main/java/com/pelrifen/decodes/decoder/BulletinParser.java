package com.pelrifen.decodes.decoder;

import com.belvarel.clients.ecan.EcanParams;

import java.util.EnumMap;
import java.util.Map;

/**
 * Base of the weather-report parsers that BulletinDecoder creates by report type. A report is one
 * line of space-separated groups; a trailing '=' ends it. The values decoded are kept under the
 * EcanParams they belong to, in the units of UNITS.
 */
public abstract class BulletinParser
{
	/** Units of the values, indexed by EcanParams number - 1. */
	public static final String UNITS[] = { "degC", "degC", "%", "deg", "m/s", "m/s", "mm", "hPa",
		"mm", "mm", "degC", "degC", "code", "cm" };

	protected static final double KNOT = 0.514444;

	protected String station;
	protected String obsTime;
	protected String error;
	protected EnumMap<EcanParams, Double> values = new EnumMap<EcanParams, Double>(EcanParams.class);

	/**
	 * Decodes one report. An empty or malformed report throws nothing: it leaves no values and
	 * the reason, which displayReport prints.
	 */
	public void parseReport(String report)
	{
		station = null;
		obsTime = null;
		error = null;
		values.clear();
		String text = report == null ? "" : report;
		if (text.indexOf('=') >= 0)
			text = text.substring(0, text.indexOf('='));
		text = text.trim();
		if (text.length() == 0)
		{
			error = "empty report";
			return;
		}
		parseGroups(text.split("\\s+"));
		if (error == null && values.isEmpty())
			error = "no values found in report";
		if (error != null)
			values.clear();
		else if (!values.containsKey(EcanParams.RelativeHumidity)
			&& values.containsKey(EcanParams.Temperature) && values.containsKey(EcanParams.DewPoint))
		{
			double t = values.get(EcanParams.Temperature);
			double td = values.get(EcanParams.DewPoint);
			put(EcanParams.RelativeHumidity,
				100 * Math.exp(17.625 * td / (243.04 + td) - 17.625 * t / (243.04 + t)));
		}
	}

	/** Reads the groups of one report into station, obsTime and values, or sets error. */
	protected abstract void parseGroups(String groups[]);

	/** Prints the station, time and each decoded value, or why the report was not decoded. */
	public void displayReport()
	{
		if (error != null)
		{
			System.out.println("Report not decoded: " + error);
			return;
		}
		System.out.println("Station = " + station);
		System.out.println("Observation time = " + (obsTime == null ? "not given" : obsTime));
		for (Map.Entry<EcanParams, Double> e : values.entrySet())
		{
			double v = e.getValue();
			System.out.println(e.getKey() + " = " + (v == Math.rint(v) ? String.valueOf((long)v) : String.valueOf(v))
				+ " " + UNITS[e.getKey().getPNum() - 1]);
		}
	}

	/** Stores a value rounded to one decimal. */
	protected void put(EcanParams param, double value)
	{
		values.put(param, Math.round(value * 10) / 10.0);
	}

	/** Temperature of a group "snTTT" (sn 0 above, 1 below zero; tenths of a degree). */
	protected static double signedTenths(String s)
	{
		double v = Integer.parseInt(s.substring(1)) / 10.0;
		return s.charAt(0) == '1' ? -v : v;
	}
}
