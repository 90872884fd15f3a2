/*
 * Chart type selected by "bar"; its run writes nothing to the page.
 */
package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;

import java.io.PrintWriter;

public class BarChart extends ChartExec 
{
	public BarChart()
	{
		super();
	}
	
	@Override
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException
	{
	}
}
