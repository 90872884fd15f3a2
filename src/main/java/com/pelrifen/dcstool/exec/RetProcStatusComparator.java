package com.pelrifen.dcstool.exec;

import java.util.Comparator;

/**
  Comparator that orders RetProcStatus objects by a selectable field.
*/
class RetProcStatusComparator
    implements Comparator
{
	/** Manage sorting by name. */
    static final int ByName = 0;
	/** Manage sorting by status. */
    static final int ByStatus = 1;
	/** Manage sorting by msgsThisRun. */
    static final int ByMsgsThisRun = 2;
	/** Manage sorting by msgsToday. */
	static final int ByMsgsToday = 3;
	/** Manage sorting by dataSourceName. */
	static final int ByDataSource = 4;
	/** Manage sorting by lastRetrieval. */
	static final int ByLastRetrieval = 5;
	/** Manage sorting by nextRun. */
	static final int ByNextRun = 6;

	/** Field to indicate which feature to sort by. */
	int sortBy;

	/**
	 * sortBy should be one of the By constants. Any other value sorts with only the fallback
	 * order.
	 */
	RetProcStatusComparator(int sortBy)
	{
		this.sortBy = sortBy;
	}

    /**
      Compare two RetProcStatus objects by the selected field.
      Ties are then broken by name and the remaining status attributes.
      @param o1 object 1
      @param o2 object 2
      @return negative if 1<2, zero if 1==2, positive if 1>2
    */
    public int compare(Object o1, Object o2)
    {
        // Both arguments must be RetProcStatus. status and dataSourceName must not be null;
        // clear() gives them non-null defaults.
        RetProcStatus r1 = (RetProcStatus)o1;
        RetProcStatus r2 = (RetProcStatus)o2;
        int i;
		// After the selected key, ties fall back to name, lastRetrieval, nextRun, status,
		// msgsThisRun, msgsToday and dataSourceName. For ByName, the name comparison is simply
		// repeated.
		switch(sortBy){
			case ByName:
				i = r1.getName().compareTo(r2.getName()); //ByName
				if (i != 0) return i;
				break;
			case ByStatus:
				i = r1.status.compareTo(r2.status);
				if (i != 0) return i;
				break;
			case ByMsgsThisRun:
				i = Long.compare(r1.msgsThisRun, r2.msgsThisRun);
				if (i != 0) return i;
				break;
			case ByMsgsToday:
				i = Long.compare(r1.msgsToday, r2.msgsToday);
				if (i != 0) return i;
				break;
			case ByDataSource:
				i = r1.dataSourceName.compareTo(r2.dataSourceName);
				if (i != 0) return i;
				break;
			case ByLastRetrieval:
				i = Long.compare(r1.lastRetrieval, r2.lastRetrieval);
				if (i != 0) return i;
				break;
			case ByNextRun:
				i = Long.compare(r1.nextRun, r2.nextRun);
				if (i != 0) return i;
				break;
			default:
				break;
		}
		//The following is the sort by name whether it is called or not.
		i = r1.getName().compareTo(r2.getName()); //ByName
		if (i != 0) return i;

		i = Long.compare(r1.lastRetrieval, r2.lastRetrieval);
        if (i != 0) return i;

		i = Long.compare(r1.nextRun, r2.nextRun);
        if (i != 0) return i;

        i = r1.status.compareTo(r2.status);
        if (i != 0) return i;

		i = Long.compare(r1.msgsThisRun, r2.msgsThisRun);
        if (i != 0) return i;

		i = Long.compare(r1.msgsToday, r2.msgsToday);
        if (i != 0) return i;

		i = r1.dataSourceName.compareTo(r2.dataSourceName);
        if (i != 0) return i;

        // Zero only when every compared field matches.
        return 0;
	}

	/**
      Comparators are never considered equal.
      @param o2 other object to compare with this
      @return always false
    */
	public boolean equals(Object o2){
    	return false;
	}
}
