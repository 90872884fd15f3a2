/*
 * Command-line tool that prints each data source from the Tempest database as a fixed-width row on
 * standard out. A database error goes to standard error after whatever rows were already printed.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.TextUtil;

public class ListDataSources
	extends TempestTsdbAppTemplate
{
	
	public ListDataSources()
	{
		super("util.log");
	}
	
	public void runApp()
	{
		System.out.println("SrcId  AppId     Method     Sub-Name     CompId ");
		System.out.println("=====  =====  ============  ===========  ====== ");
		try 
		{
			for(TsdbDataSource tds : getTsdb().listDataSources())
			{
				System.out.print(TextUtil.setLengthLeftJustify("" + tds.getSourceId(), 7));
				System.out.print(TextUtil.setLengthLeftJustify("" + tds.getAppId(), 7));
				// The stored method code is turned into its MethodCode name and centred in 12
				// columns to fit the Method header.
				MethodCode mc = MethodCode.fromCode(tds.getMethodCode());
				String s = mc.toString();
				s = TextUtil.strcenter(s, 12);
				System.out.print(s + "  ");
				System.out.print(TextUtil.setLengthLeftJustify("" + tds.getSubName(), 13));
				System.out.println(TextUtil.setLengthLeftJustify("" + tds.getCompId(), 6));
			}
		}
		catch(DbIoException ex)
		{
			System.err.println(ex);
			ex.printStackTrace(System.err);
		}
	}
	
	public final static void main(String[] args)
		throws Exception
	{
		new ListDataSources().execute(args);
	}

}
