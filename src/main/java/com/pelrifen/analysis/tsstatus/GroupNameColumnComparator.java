package com.pelrifen.analysis.tsstatus;

import decodes.tsdb.TsGroup;

import java.util.Comparator;

/**
Implements a Comparator which compares two objects of type TsGroup by
group name.
*/
class GroupNameColumnComparator implements Comparator
{
	/**
	 * Constructor.
	 */
	public GroupNameColumnComparator()
	{
	}

	/**
	 * @param o1 the first TsGroup in a compare operation.
	 * @param o2 the second TsGroup in a compare operation.
	 * @return case-insensitive comparison of the group names.
	 */
	public int compare(Object o1, Object o2)
	{
		// The same reference, including two nulls, is equal without reading names; otherwise a
		// null group or name throws NullPointerException.
		if (o1 == o2)
			return 0;

		TsGroup tg1 = (TsGroup)o1;
		TsGroup tg2 = (TsGroup)o2;
		
		return tg1.getGroupName().compareToIgnoreCase(tg2.getGroupName());
		
	}

}//class
