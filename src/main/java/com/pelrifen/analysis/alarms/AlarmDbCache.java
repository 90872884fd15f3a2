package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
A 'smart' cache for alarm assertions.
This class refreshes its data all at once every 5 min, but in between
each of the GUI interface methods only accesses the local cache.
*/
public class AlarmDbCache
{
	private static AlarmDbCache _instance = null;
	private static boolean _shutdown = false;
	private TempestTsdb tsdb = null;
	private long lastRefresh = 0L;
	private ArrayList<AlarmAssertion> assertions;
	private ArrayList<Severity> severities;

	/*
	 * Recently dismissed alarms are kept in memory for 1/2 day.
	 * This list is 'pruned' on refresh.
	 */
	private ArrayList<AlarmAssertion> recentlyDismissed;

	/** private constructor */
	private AlarmDbCache(TempestTsdb tsdb)
	{
		super();
		this.tsdb = tsdb;
		assertions = new ArrayList<AlarmAssertion>();
		severities = new ArrayList<Severity>();
		lastRefresh = System.currentTimeMillis();
		recentlyDismissed = new ArrayList<AlarmAssertion>();
	}

	/** get the alarm cache singleton */
	public static synchronized AlarmDbCache getInstance(TempestTsdb tsdb)
	{
		// After shutdown() the next call builds a new instance, read afresh from the database.
		if (_instance == null && !_shutdown)
		{
			_instance = new AlarmDbCache(tsdb);
			_instance.refreshFromDb();
			_instance.lastRefresh = System.currentTimeMillis();
		}
		// The tsdb argument is used only when the singleton is first built; later calls ignore it.
		// A refresh runs on the calling thread once more than 300000 ms (5 min) have passed since
		// the last one.
		if (_instance != null
		 && (System.currentTimeMillis() - _instance.lastRefresh) > 300000L)
		{
			_instance.refreshFromDb();
			_instance.lastRefresh = System.currentTimeMillis();
		}
		return _instance;
	}

	public void shutdown()
	{
		_instance = null;
	}

	/**
	 Returns an assertion for the passed DataId IF it has one that
	 matches the mask.

	 @param dataId ID of the time series.
	 @param flagMask the flag mask.
	 @return assertion if present, else null.
	*/
	public synchronized AlarmAssertion getAssertion(int dataId, int flagMask)
	{
		for(AlarmAssertion aa : assertions)
		{
			if (aa.getDataId() == dataId && (aa.getFlagValue() & flagMask) != 0)
				return aa;
		}
		return null;
	}

	/**
	 Handles event where limit checker has just raised an alarm.
	 @param aa the alarm assertion
	*/
	public synchronized void makeAssertion(AlarmAssertion aa,
		int currentFlagMask)
	{
		try
		{
			// Dismiss any existing assertion for this DataId matching the mask.
			doDismiss(aa.getDataId(), currentFlagMask, new Date());

			assertions.add(aa);
			tsdb.writeAlarmAssertion(aa);
			int sevid = aa.getSeverityId();
			Logger.instance().debug1("makeAssertion: looking for match for "
				+ "severityId=" + sevid);
			// A severity id of -1 means no severity action is run. Otherwise only the first cached
			// severity with that id is triggered.
			if (sevid != -1)
				for(Severity s : severities)
					if (s.getSeverityId() == sevid)
					{
						Logger.instance().debug1("makeAssertion: found, "
							+ "executing severity.");
						s.assertAlarm(aa.getDataDescriptor(), aa.getMessage(),
							aa.getAssertTime());
						break;
					}
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Error deleting alarm: " + ex);
		}
	}

	/*
	 * Handles event where limit checker has just dismissed the assertion.
	 * @param dd  the data descriptor
	 * @param flagsMask - mask of flags to match.
	 * @param now the current time.
	 */
	public synchronized void dismissAlarm(DataDescriptor dd, int flagsMask,
		Date now)
	{
		// Severity actions run only when a cached assertion was actually dismissed and written to
		// history.
		AlarmAssertion aa = doDismiss(dd.getDataId(), flagsMask, now);
		if (aa != null)
		{
			int sevid = aa.getSeverityId();
			if (sevid != -1)
				for(Severity s : severities)
					if (s.getSeverityId() == sevid)
					{
						s.dismissAlarm(dd, aa.getAssertTime(), now);
						break;
					}
		}
	}

	/*
	 * Does the work of dismissing a timeseries matching the passed dataId and
	 * mask. Also adds it to recently dismissed list and updates it in the db.
	 *
	 * @param dataId - the ID of the TS
	 * @param mask - mask of flags to match.
	 * @param endTime - the end time to set on the dismissed assertion.
	 */
	private AlarmAssertion doDismiss(int dataId, int mask, Date endTime)
	{
		try
		{
			// The db delete comes first, so if it throws, the cache is left unchanged and null is
			// returned. If the history write throws, the assertion has already left both the cache
			// and the db but is not in recentlyDismissed.
			Iterator<AlarmAssertion> aait = assertions.iterator();
			while(aait.hasNext())
			{
				AlarmAssertion aa = aait.next();
				if (aa.getDataId() == dataId &&
					(aa.getFlagValue() & mask) != 0)
				{
					Logger.instance().info("Dismissing alarm on Data ID " + aa.getDataId()
						+ " asserted at time " + aa.getAssertTime()
						+ " with mask 0x" + Integer.toHexString(mask));

					tsdb.deleteAlarmAssertion(aa.getDataId(), aa.getSourceId());
					aait.remove();

					aa.setEndTime(endTime);
					aa.setWasDismissed(false);
					aa.setDismissedBy("auto");
					// A null comment becomes "Auto-dismissed by limit checker."; a comment "x"
					// becomes "x - Auto-dismissed by limit checker.".
					String c = aa.getComment();
					if (c == null)
						c = "";
					else if (!c.endsWith("limit checker."))
						c = c + " - ";
					if (!c.endsWith("limit checker."))
						c = c + "Auto-dismissed by limit checker.";
					aa.setComment(c);
					tsdb.writeAlarmHistory(aa);
					recentlyDismissed.add(aa);
					return aa;
				}
			}
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Error dismissing alarm: " + ex);
		}
		return null;
	}



	//=========================================================================
	//				Private Helper Methods
	//=========================================================================

	/**
	 * Refreshes the cache of alarm assertions and severities from the database.
	 */
	private synchronized void refreshFromDb()
	{
		Logger.instance().debug1("AlarmDbCache.refreshFromDb");

		// Mark all assertions as 'not in db'
		// Any item found in db will be set to true, so read deletions can be handled.
		for(AlarmAssertion aa : assertions)
			aa.in_db = false;

		ArrayList<AlarmAssertion> dbassertions;
		// Pull completely up to date list from DB.
		try
		{
			dbassertions = tsdb.getAlarmAssertionList(null, new Date(), false);
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Cannot read alarms from db: " + ex);
			// On a read failure the cache keeps its previous contents, and severities and the
			// dismissed list are not touched.
			return;
		}

		// Matching is by data ID plus source ID. A cached object that matches is kept, with only
		// its comment refreshed, so references held elsewhere stay valid. New db rows are added as
		// they are.
		for(AlarmAssertion dbaa : dbassertions)
		{
			boolean found = false;
			for(AlarmAssertion aa : assertions)
				if (dbaa.getDataId() == aa.getDataId() &&
					dbaa.getSourceId() == aa.getSourceId())
				{
					aa.in_db = true;
					// Refresh comment just in case it has changed.
					aa.setComment(dbaa.getComment());
					found = true;
					break;
				}
			if (!found)
			{
				dbaa.in_db = true;
				assertions.add(dbaa);
			}
		}

		// Remove deleted assertions.
		Iterator<AlarmAssertion> aait = assertions.iterator();
		while(aait.hasNext())
		{
			AlarmAssertion aa = aait.next();
			if (!aa.in_db)
				aait.remove();
		}

		ArrayList<Severity> dbsevs;
		try
		{
			dbsevs = tsdb.getSeverityList();
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Cannot severities from db: " + ex);
			// Returning here also skips pruning of the recently dismissed list for this cycle.
			return;
		}

		// Refresh severities present in databse.
		int size = severities.size();
		Logger.instance().debug2("Read " + dbsevs.size() + " severities from DB.");
		for(Severity dbs : dbsevs)
		{
			int dbid = dbs.getSeverityId();
			Date lmt = dbs.getLastModified();
			boolean found = false;
			// Only entries cached before this refresh are scanned. Severities missing from the db
			// are never removed from the cache.
			for(int si=0; si<size; si++)
			{
				Severity tmp = severities.get(si);
				if (dbid == tmp.getSeverityId())
				{
					Logger.instance().debug2("Matching severity id=" + dbid
						+ ", name=" + dbs.getSeverityName()
						+ ", db=" + lmt + ", cached=" + tmp.getLastModified());
					found = true;
					// A cached severity is replaced only when the db copy is strictly newer. Each
					// stored severity is initialized before it goes into the list.
					if (lmt.compareTo(tmp.getLastModified()) > 0)
					{
						dbs.init(tsdb);
						severities.set(si, dbs);
					}
					break;
				}
			}
			if (!found)
			{
				Logger.instance().debug2("No match for id=" + dbid + ", will init & keep.");
				dbs.init(tsdb);
				severities.add(dbs);
			}
		}

		// Prune older items from recently dismissed list.
		long limit = System.currentTimeMillis() - (43200000L); // 1/2 day in milliseconds
		Iterator<AlarmAssertion> rit = recentlyDismissed.iterator();
		while(rit.hasNext())
		{
			AlarmAssertion aa = rit.next();
			if (aa.getEndTime().getTime() < limit)
				rit.remove();
		}
	}
	
	
	/**
	 * Returns true if a recently dismissed alarm with the same data ID and flags
	 * covers the assert time of the passed assertion.
	 */
	public synchronized boolean wasDismissed(AlarmAssertion aa)
	{
		// Both ends of the window are inclusive, and the flags must be equal, not just overlap.
		long atField = aa.getAssertTime().getTime();
		for(AlarmAssertion dis : recentlyDismissed)
			if (dis.getDataId() == aa.getDataId() 
			 && dis.getFlagValue() == aa.getFlagValue()
			 && atField >= dis.getAssertTime().getTime()
			 && atField <= dis.getEndTime().getTime())
				return true;
		return false;
	}
}
