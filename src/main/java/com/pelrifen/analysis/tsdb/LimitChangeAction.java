package com.pelrifen.analysis.tsdb;

/**
 * Receives the database, the data descriptor and its new Limits whenever limits change.
 */
public interface LimitChangeAction
{
	/**
	 * notifyLimitsChange
	 * @param db the Tempest database
	 * @param dd the data descriptor
	 * @param lim a new limit definition
	 */
	public void notifyLimitsChange(TempestTsdb db, DataDescriptor dd,
		Limits lim);
}
