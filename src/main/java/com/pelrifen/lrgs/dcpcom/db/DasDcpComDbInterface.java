package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.lrgs.dcpcom.NoSuchEntryException;

import decodes.db.Site;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TsGroup;

import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Interface for accessing the DCP communications database.
 */
public interface DasDcpComDbInterface
{

	public abstract boolean isOk();

	/**
	 * @return list of configured listen sockets.
	 */
	public abstract List<ListenSocketConfig> readListenSockets();

	/**
	 * Read properties common to all listen sockets.
	 * @return global properties
	 */
	public abstract Properties readGlobalProps();

	/**
	 * @return list of configured Schedule Entries
	 */
	public abstract List<ScheduleEntry> listScheduleEntries();

	/**
	 * Gets a schedule entry by name or null if not there of this name.
	 * 
	 * @param name
	 *            the Schedule Entry name
	 * @return schedule or null
	 */
	public abstract ScheduleEntry getSchedEntryByName(String name);

	/**
	 * Gets a planform list by name or null if not there of this name.
	 * 
	 * @param name
	 *            the PlatformList name
	 * @return PlatformList or null
	 */
	public abstract PlatformList getPlatformListbyName(String name);

	/**
	 * Gets an operation list by name or null if not there of this name.
	 * 
	 * @param name
	 *            the OperationList name
	 * @return OperationList or null
	 */
	public abstract OperationList getOperationListbyName(String name);

	/**
	 * Gets an ArrayList of queuedoperations of given operationlist.
	 * 
	 * @param name
	 *            the OperationList name
	 * @return ArrayList containing QueuedOperations
	 */
	public abstract ArrayList<QueuedOperation> getQueuedOperations(String name);

	/**
	 * Save stats in table. Remove any previous entries.
	 * 
	 * @param stats
	 *            the stats
	 */
	public abstract void saveStats(PlatformStats stats);

	/**
	 * Save stats in table. Remove any previous entries.
	 * 
	 * @param stats
	 *            the stats
	 */
	public abstract void saveStats(ScheduleStats stats);

	/**
	 * Removes the operation list attached to the given platform.
	 */
	public abstract void removeOperationList(PlatformRef pf);

	/**
	 * Disable the entry in individual(s) schedule(s).
	 * 
	 * @param se the schedule entry
	 */
	public abstract void disableScheduleEntry(ScheduleEntry se);

	/**
	 * Refill a schedule entry with its platform list etc.
	 * 
	 * @param se the schedule entry
	 */
	public abstract void fillScheduleEntry(ScheduleEntry se)
			throws NoSuchEntryException;

	/**
	 * Read stats for a platform from table.
	 * 
	 * @param platformRef
	 *            the platform
	 * @return stats for the platform
	 */
	public abstract PlatformStats getStats(PlatformRef platformRef);

	/**
	 * Read stats for a schedule entry from table.
	 * 
	 * @param scheduleEntry
	 *            the entry
	 * @return stats for the entry
	 */
	public abstract ScheduleStats getStats(ScheduleEntry scheduleEntry);

	/**
	 * Read xterm user from database
	 * 
	 * @param userId
	 *            the user name
	 * @return user with corresponding userId.
	 */
	public abstract XTermUser getXTermUser(String userId);

	/**
	 * Find platform by name, or null if doesn't exist.
	 * 
	 * @param name
	 *            the platform name
	 * @return PlatformRef, or null if doesn't exist.
	 */
	public abstract PlatformRef getByPlatformRefName(String name);

	/**
	 * Find platform by medium ID, or null if doesn't exist.
	 * 
	 * @param name
	 *            the platform ID
	 * @return PlatformRef, or null if doesn't exist.
	 */
	public abstract PlatformRef getByMediumId(String name);

	/**
	 * Determine if a user is authorized to use a platform
	 * 
	 * @param user
	 *            the user
	 * @param platformRef
	 *            the platform
	 * @return true = user is authorized to use this platform.
	 */
	public abstract boolean isAuthorizedFor(XTermUser user,
			PlatformRef platformRef) throws NoSuchEntryException;

	/**
	 * The reader deletes the entry's stored properties and then saves it, so only the properties
	 * the entry now holds remain.
	 */
	public abstract void saveScheduleEntry(ScheduleEntry platSched);

	/**
	 * The entry's stats row is removed first, then the entry itself.
	 */
	public abstract void removeScheduleEntry(ScheduleEntry platSched);

	/**
	 * Saves an operation list with its queued operations.
	 */
	public abstract void saveOperationList(OperationList opList);

	/**
	 * The argument is the group name. Group members are loaded before the group is returned.
	 */
	public abstract TsGroup getByGroupName(String string) throws Exception;

	/**
	 * The database reader throws an unchecked exception when the save fails.
	 */
	public abstract void saveTimeSeries(CTimeSeries ts);

	/**
	 * Reads values for data ID did between snd and rcv into a series kept in the reader's data
	 * collection. The series is created on first use. A bad series is raised as DbIoException.
	 */
	public abstract void fillTimeSeries(int did, Date snd, Date rcv)
			throws DbIoException;

	/**
	 * Same as above, but fills the series the caller passes in.
	 */
	public abstract void fillTimeSeries(CTimeSeries ts, Date snd, Date rcv)
			throws DbIoException;

	/**
	 * Returns the last value before the current time. Bad series metadata is raised as
	 * DbIoException.
	 */
	public abstract TimedVariable getMostRecentValue(DataDescriptor dd)
			throws DbIoException;

	/**
	 * Each site appears once, in first-seen order. Sites that cannot be read are logged and
	 * skipped.
	 */
	public abstract ArrayList<Site> getSitesInGroup(String groupname)
			throws Exception;

}
