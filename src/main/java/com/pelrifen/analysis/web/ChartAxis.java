package com.pelrifen.analysis.web;

import decodes.db.EngineeringUnit;

/**
 * A value axis fixed in a chart definition (<axis eu="" position="" low="" high=""/>): its
 * units, position ('L', 'R', ... or 'U' when not given) and range.
 */
public class ChartAxis
{
	private EngineeringUnit eu;
	private char position;
	private double low;
	private double high;

	public ChartAxis(EngineeringUnit eu, char position, double low, double high)
	{
		this.eu = eu;
		this.position = position;
		this.low = low;
		this.high = high;
	}

	public EngineeringUnit getEu()
	{
		return eu;
	}

	public char getPosition()
	{
		return position;
	}

	public double getLow()
	{
		return low;
	}

	public double getHigh()
	{
		return high;
	}
}
