package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.PrintWriter;

/**
 * Chart types 'htmltable', 'middlesborotable' and 'exceltable': the chart's data laid out by a
 * columnizer and written by the renderer of the type. The chart attribute 'columnizer' names
 * the layout: sensor, opgplantgroupsat, opgsatgage, opgbattwatair, middlesboro (with or without
 * the 'Columnizer' ending) or a class name; none gives the base layout, or the Middlesboro one
 * for the Middlesboro renderer, which needs it.
 */
public class TableChart extends ChartExec
{
	private TableRenderer renderer = null;

	public TableChart()
	{
		super();
	}

	public void setRenderer(TableRenderer renderer)
	{
		this.renderer = renderer;
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		TsPlotParms parms = getTsPlotParms(ctx);
		TableColumnizer columnizer = makeColumnizer(chartSpec.getColumnizer());
		columnizer.setSortOrder(chartSpec.getSortOrder());
		String[][] table = columnizer.columnize(ctx, parms);
		renderer.render(out, ctx, parms, table);
	}

	private TableColumnizer makeColumnizer(String name)
	{
		if (name == null)
			return renderer instanceof MiddlesBoroTableRenderer
				? new MiddlesboroColumniser() : new TableColumnizer();
		String n = name.trim().toLowerCase();
		n = n.substring(n.lastIndexOf('.') + 1).replaceAll("colum[nz]i[sz]er$", "");
		if (n.equals("sensor"))
			return new SensorColumnizer();
		if (n.equals("opgplantgroupsat"))
			return new OpgPlantGroupSatColumnizer();
		if (n.equals("opgsatgage"))
			return new OpgSatGageColumnizer();
		if (n.equals("opgbattwatair"))
			return new OpgBattWatAirColumnizer();
		if (n.equals("middlesboro"))
			return new MiddlesboroColumniser();
		try
		{
			return (TableColumnizer)Class.forName(name.trim()).getDeclaredConstructor().newInstance();
		}
		catch(Exception ex)
		{
			Logger.instance().warning("Unknown columnizer '" + name + "' (" + ex
				+ ") -- the default table layout is used.");
			return new TableColumnizer();
		}
	}
}
