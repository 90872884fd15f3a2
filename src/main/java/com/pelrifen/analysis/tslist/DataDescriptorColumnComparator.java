/*
 * Orders DataDescriptor rows by one of the five columns from DataDescriptorSelectColumnizer: data
 * id, site name, time series name, interval code and the first line of the description. Column 0
 * is compared as integers. The other columns are compared case-insensitively as text, which works
 * because the columnizer returns an empty string, never null, for a missing value.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.Logger;

import java.util.Comparator;

class DataDescriptorColumnComparator 
    implements Comparator
{
	int col;

	DataDescriptorColumnComparator(int col)
	{
		this.col = col;
	}

    public int compare(Object o1, Object o2)
    {
        if (o1 == o2)
            return 0;
        
        DataDescriptor i1 = (DataDescriptor)o1;
        DataDescriptor i2 = (DataDescriptor)o2;

        // For id column, we want numerical sort:
        if (col == 0)
        {
        	try
        	{
	        	int id1 = Integer.parseInt(
    				DataDescriptorSelectColumnizer.getColumn(i1, col).trim());
	        	int id2 = Integer.parseInt(
    				DataDescriptorSelectColumnizer.getColumn(i2, col).trim());
	        	return id1 - id2;
        	}
        	catch(Exception ex)
        	{
        		// A parse failure is only logged; the method then returns the text comparison
        		// below.
        		Logger.instance().warning(
        			" TsListSelectPanel:DataDescriptorColumnComparator"
        			+ " Can not sort column by data id.");
        	}
		}
        return (DataDescriptorSelectColumnizer.getColumn(i1, col).compareToIgnoreCase(
        	DataDescriptorSelectColumnizer.getColumn(i2, col)));
    }
}
