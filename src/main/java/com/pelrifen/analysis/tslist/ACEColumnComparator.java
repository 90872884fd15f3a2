/*
 * Orders AutoCreateExclude rows for a sorted table by one column. Each cell's text comes from
 * ACESelectColumnizer, so the order matches what the table shows. The record id column is compared
 * as integers. Other columns, and the id column when its text does not parse, are compared as
 * case-insensitive strings.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;

import ilex.util.Logger;

import java.util.Comparator;

class ACEColumnComparator 
    implements Comparator
{
	int col;
	String anyLabel;

	ACEColumnComparator(int col, String anyLabel)
	{
		this.col = col;
		this.anyLabel = anyLabel;
	}

    public int compare(Object o1, Object o2)
    {
        if (o1 == o2)
            return 0;
        
        AutoCreateExclude aa1 = (AutoCreateExclude)o1;
        AutoCreateExclude aa2 = (AutoCreateExclude)o2;

        // For id column, we want numerical sort:
        if (col == 0)
        {
        	try
        	{
	        	// A numeric compare puts id 9 before 10, where a text compare would put "10"
	        	// first.
	        	int id1 = Integer.parseInt(
    				ACESelectColumnizer.getColumn(aa1, col, anyLabel).trim());
	        	int id2 = Integer.parseInt(
    				ACESelectColumnizer.getColumn(aa2, col, anyLabel).trim());
	        	return id1 - id2;
        	}
        	catch(Exception ex)
        	{
        		Logger.instance().warning(
        			" TsACExcludeListSelectPanel:ACEColumnComparator"
        			+ " Can not sort column by rec id.");
        	}
		}
        return (ACESelectColumnizer.getColumn(aa1, col, anyLabel)).compareToIgnoreCase(
        	ACESelectColumnizer.getColumn(aa2, col, anyLabel));
    }
}
