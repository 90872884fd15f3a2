/*
 * Command-line tool that prints every data descriptor from the Tempest database as one fixed-width
 * row under a two-line header. The constructor sends output to standard out, and setOutput can
 * redirect it before runApp. main hands its arguments to the inherited execute.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.TextUtil;

import java.io.PrintWriter;

public class ListDataDescriptors
	extends TempestTsdbAppTemplate
{
	PrintWriter out;
	
	public ListDataDescriptors()
	{
		super("util.log");
		setOutput(new PrintWriter(System.out));
	}
	
	public void setOutput(PrintWriter out)
	{
		this.out = out;
	}
	
	public void runApp()
	{
		// The header widths match the padding below: each field is left-justified to a set width,
		// 7 for the two ids for example, and the row ends with the numeric flag as Y or N.
		out.println("DataId SiteId    TS Name    Interval Stat Plat-Des  Dec-Sens  Tab# Units     Description     type #");
		out.println("====== ====== ============= ======== ==== ======== ========== ==== ===== =================== ==== =");
		try
		{
			for(DataDescriptor dd : getTsdb().listDataDescriptors())
			{
				out.print(TextUtil.setLengthLeftJustify("" + dd.getDataId(), 7));
				out.print(TextUtil.setLengthLeftJustify("" + dd.getSiteId(), 7));
				out.print(TextUtil.setLengthLeftJustify(dd.getTsName(), 14));
				out.print(TextUtil.setLengthLeftJustify(dd.getIntervalCode(), 9));
				out.print(TextUtil.setLengthLeftJustify(dd.getStatisticsCode(), 5));
				out.print(TextUtil.setLengthLeftJustify(dd.getPlatformDesignator(), 9));
				out.print(TextUtil.setLengthLeftJustify(dd.getDecodesSensorName(), 11));
				out.print(TextUtil.setLengthLeftJustify("" + dd.getTableNumber(), 5));
				out.print(TextUtil.setLengthLeftJustify(dd.getUnitsAbbr(), 6));
				out.print(TextUtil.setLengthLeftJustify(dd.getDescription(), 20));
				out.print(TextUtil.setLengthLeftJustify("" + dd.getDataTypeId(), 5));
				out.println("" + (dd.getIsNumeric() ? 'Y' : 'N'));
			}
			out.flush();
		}
		catch(DbIoException ex)
		{
			// Flushes the rows printed so far before the error goes to standard error.
			out.flush();
			System.err.println(ex);
			ex.printStackTrace(System.err);
		}
	}

	public final static void main(String[] args)
		throws Exception
	{
		new ListDataDescriptors().execute(args);
	}

}
