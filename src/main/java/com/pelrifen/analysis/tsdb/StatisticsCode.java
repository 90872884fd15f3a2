/*
 * Plain enum of statistic kinds, with no codes or extra behavior.
 */
package com.pelrifen.analysis.tsdb;

public enum StatisticsCode
{
	Observed,
	Corrected,
	Shifted,
	Average,
	Sum,
	Min,
	Max,
	Median,
	StdDev,
	Derived,
	Rating,
	Copied,
	Other;
	
	
}
