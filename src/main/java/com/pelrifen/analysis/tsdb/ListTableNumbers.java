package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.TextUtil;

/**
This class displays the unique list of Table Numbers in use in
a database.
*/
public class ListTableNumbers
	extends TempestTsdbAppTemplate
{
	/**
	 * Write 4 columns of information to stdout:
	 * Table Number, Count of Time Series, Est Values/Year, Creation Time
	 */
	public void runApp()
	{
		// Column widths 8, 7 and 12 in the loop below match the header segments "Number  ", "# IDs
		// " and "#Vals/Year  ".
		System.out.println("Number  # IDs  #Vals/Year  Created      ");
		System.out.println("======  =====  ==========  ===========  ");
//                     1         2         3         4         5
//            12345678901234567890123456789012345678901234567890
		try
		{
			for(TableNumber tn : getTsdb().listTableNumbers())
			{
				System.out.print(
					TextUtil.setLengthLeftJustify("" + tn.getTableNumber(), 8));
				System.out.print(
					TextUtil.setLengthLeftJustify("" + tn.getNumDataIds(), 7));
				System.out.print(
					TextUtil.setLengthLeftJustify(
						"" + tn.getEstAnnualValues(), 12));
				// getCreationTime must not be null here, or the toString call throws.
				System.out.println(tn.getCreationTime().toString());
			}
		}
		catch (DbIoException ex)
		{
			// A database error ends the listing, and rows already printed stay on stdout.
			System.err.println(ex);
			ex.printStackTrace(System.err);
		}		
	}

	public static final void main( String[] args )
		throws Exception
	{
		new ListTableNumbers().execute(args);
	}

	public ListTableNumbers()
	{
		super("util.log");
	}

}
