/*
 * Orders AlarmAction rows by one column, using the cell text from AlarmActionSelectColumnizer.
 * Column 0, the action id, is compared as integers, so ids 2 and 11 sort as 2, 11 rather than by
 * text. If either id's text fails to parse, a warning is logged and the code falls through to a
 * case-insensitive text compare.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;

import ilex.util.Logger;

import java.util.Comparator;

/** Class used to sort rows by columns */
class AlarmActionColumnComparator 
    implements Comparator
{
	int col;

	AlarmActionColumnComparator(int col)
	{
		this.col = col;
	}

    public int compare(Object o1, Object o2)
    {
        // The same object, including both being null, counts as equal without reaching the casts.
        if (o1 == o2)
            return 0;
        
        AlarmAction a1 = (AlarmAction)o1;
        AlarmAction a2 = (AlarmAction)o2;

        // For id column, we want numerical sort:
        if (col == 0)
        {
        	try
        	{
	        	int id1 = Integer.parseInt(
    				AlarmActionSelectColumnizer.getColumn(a1, col).trim());
	        	int id2 = Integer.parseInt(
    				AlarmActionSelectColumnizer.getColumn(a2, col).trim());
	        	return id1 - id2;
        	}
        	catch(Exception ex)
        	{
        		Logger.instance().warning(
        			" ActionSelectTableModel:AlarmActionColumnComparator"
        			+ " Can not sort column by action id.");
        	}
		}
        return (AlarmActionSelectColumnizer.getColumn(a1, col).compareToIgnoreCase(
        	AlarmActionSelectColumnizer.getColumn(a2, col)));
    }
}
