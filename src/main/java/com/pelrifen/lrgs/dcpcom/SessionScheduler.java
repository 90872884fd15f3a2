/*
 * Runs a background thread that wakes about once a second and, once more than dbRefreshMsec has
 * passed since the last read, brings its in-memory schedule items and the SessionManager's listen
 * sockets in line with the database. Each pass then checks every enabled, runnable schedule entry
 * whose first-run time has passed and works out its next run time from the stored last run and
 * repeat interval in the configured scheduler time zone. A due entry is reloaded and a
 * PlatformSession is handed to the SessionManager for each platform in its list, and the updated
 * run stats are saved. Calling shutdown sets a volatile flag that ends the loop.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbInterface;
import com.pelrifen.lrgs.dcpcom.db.ListenSocketConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;
import com.pelrifen.lrgs.dcpcom.db.ScheduleStats;

import decodes.tsdb.IntervalIncrement;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class SessionScheduler extends Thread
{
	public static final long dbRefreshMsec = 5000L;
	public static final long pauseMsec = 1000L;
	
	private DasDcpComDbInterface dcpComDb;
	private SessionManager sessionManager;
	/**
	 * In-memory copies of the schedule entries; each item's checked flag is the mark used by
	 * refreshScheduleEntries to find entries dropped from the database.
	 */
	private ArrayList<ScheduleItem> scheduleItems = new ArrayList<ScheduleItem>();
	/**
	 * Volatile so that a shutdown() call from another thread is seen by the loop in run().
	 */
	private volatile boolean _shutdown = false;
	
	public SessionScheduler( DasDcpComDbInterface dcpComDb, SessionManager sessionManager )
	{
		super();
		this.dcpComDb = dcpComDb;
		this.sessionManager = sessionManager;
		_shutdown = false;
	}

	@Override
	public void run()
	{
		// The first pass only starts after one pause.
		pause();
		info("Starting");

		// Starting at zero makes the first pass read the database.
		long lastDbReadMsec = 0L;
		while(!_shutdown)
		{
			long nowMsec = System.currentTimeMillis();
			if (nowMsec - lastDbReadMsec > dbRefreshMsec)
			{
				refreshScheduleEntries();
				checkListenSockets();
				lastDbReadMsec = nowMsec;
			}
			
			checkScheduleEntries();
			
			pause();
		}
		
		info("Shutdown");
	}
	
	private void pause()
	{
		// An interrupt only ends the sleep early; the loop keeps going unless _shutdown is set.
		try { sleep(pauseMsec); } catch(InterruptedException ex) {}
	}
	
	public void shutdown()
	{
		// The loop sees the flag at its next test, so the thread can go on for up to one more pass
		// and pause.
		_shutdown = true;
	}

	/**
	 * Mark and sweep by name, ignoring case: clear every checked flag, mark each item matched by a
	 * database entry, add unmatched entries, then remove items still unmarked.
	 */
	private void refreshScheduleEntries()
	{
		sessionManager.debug("refreshScheduleEntries");
		
		List<ScheduleEntry> totalScheduleEntries = dcpComDb.listScheduleEntries();
		
		// Mark existing schedule items as 'not found in database yet'
		for(ScheduleItem si : scheduleItems)
			si.checked = false;
		
		for(ScheduleEntry dbse : totalScheduleEntries)
		{
			String dbName = dbse.getScheduleEntryName();
			Date dbLmt = dbse.getLastModified();
			// A missing database time counts as now while a missing in-memory time counts as the
			// epoch, so an entry stored without a last-modified time is reloaded on every refresh.
			if (dbLmt == null)
				dbLmt = new Date();
			
			boolean found = false;
			for(ScheduleItem si : scheduleItems)
			{
				ScheduleEntry se = si.getScheduleEntry();
				Date lmt = se.getLastModified();
				if (lmt == null)
					lmt = new Date(0L);
				
				if (se.getScheduleEntryName().equalsIgnoreCase(dbName))
				{
					found = true;
					si.checked = true;
					if (dbLmt.after(lmt))
					{
						debug("Schedule Entry '" + dbse.getScheduleEntryName()
							+ " reloaded from database, LMT=" + dbLmt);
						si.setScheduleEntry(dbse);
						// Reset the last run time after the entry was modified.
						si.setLastRunTime(null);
					}
					break;
				}
			}
			if (!found)
			{
				ScheduleItem si = new ScheduleItem(dbse);
				si.checked = true;
				scheduleItems.add(si);
				debug("Schedule Entry '" + dbse.getScheduleEntryName()
						+ " added from DB");
			}
		}
		
		// If any previous items were not marked as 'found', then they have been DELETED.
		Iterator<ScheduleItem> siit = scheduleItems.iterator();
		while(siit.hasNext())
		{
			ScheduleItem si = siit.next();
			if (!si.checked)
			{
				String dbName = si.getScheduleEntry().getScheduleEntryName();
				debug("Schedule Entry '" + dbName
						+ "' was removed from DB");
				siit.remove();
			}
		}
	}
	
	/**
	 * For entries never run, runs them at once; otherwise runs them when now is at or after the
	 * next run time computed below.
	 */
	private void checkScheduleEntries()
	{
		Date now = new Date();
		
		Iterator<ScheduleItem> siit = scheduleItems.iterator();
		while(siit.hasNext())
		{
			ScheduleItem si = siit.next();
			ScheduleEntry se = si.getScheduleEntry();
			Logger.instance().debug3("checkScheduleEntries se '" + se.getScheduleEntryName() + "' checking ...");
			if (!se.isEnabled())
			{
				Logger.instance().debug3("checkScheduleEntries se '" + se.getScheduleEntryName() + "' not enabled");
				continue; // disabled item, ignore
			}
			
			if ( ! sessionManager.isRunnable(se))
			{
				continue; // not runnable
			}
			
			if (now.before(se.getFirstRun()))
			{
				Logger.instance().debug3("checkScheduleEntries se '" + se.getScheduleEntryName() + "' before first run at " + se.getFirstRun());
				continue; // not yet running
			}
			
			
			// Stats that are null mean the entry has never run; a new ScheduleStats object is
			// created to collect this run.
			ScheduleStats stats = dcpComDb.getStats(se);

			Date lastRun = stats == null ? null : stats.getLastRun();
			if (stats == null)
				stats = new ScheduleStats(se);
			
			boolean ran = false, due = lastRun == null;
			
			if (lastRun == null)
			{
				// First run!
				Logger.instance().debug3("checkScheduleEntries se '" + se.getScheduleEntryName() + "' running for first time.");
				ran = runScheduleItem(si, stats);
			}
			else
			{
				TimeZone tz = null;
				// The zone is kept in tz so the first-run calendar below uses the same zone.
				GregorianCalendar gc = new GregorianCalendar(
					tz = TimeZone.getTimeZone(GlobalProperties.instance().schedulerTimeZone));
				
				String intv = se.getInterval();
				// A blank interval is treated as no interval.
				if (intv != null && intv.trim().length() == 0)
					intv = null;
					
				// With no repeat interval, the next run time is the first-run time itself, and an
				// entry with no interval is not run again once it has run since first-run.
				if (se.getOneTimeOnly() || intv == null)
				{
					gc.setTime(se.getFirstRun());
					// With no interval and not one-time-only, the entry runs once and is skipped
					// whenever its last run is at or after first run.
					if (intv == null && !se.getOneTimeOnly() && !lastRun.before(se.getFirstRun()))
						continue;
				}
				else
				{
					IntervalIncrement ii = IntervalIncrement.parse(intv);
					// For example, first run 00:15, interval 30 minutes and last run 10:07: gc
					// starts at 00:15 on the last run's date, is not after 10:07, then steps
					// forward to 10:15, the next run.
					if (ii.isLessThanDay())
					{
						// Need to define first-run in terms of same offset from midnight 
						GregorianCalendar firstRunGc = new GregorianCalendar(tz);
						firstRunGc.setTime(se.getFirstRun());

						gc.setTime(lastRun);
						gc.set(GregorianCalendar.HOUR_OF_DAY, firstRunGc.get(GregorianCalendar.HOUR_OF_DAY));
						gc.set(GregorianCalendar.MINUTE, firstRunGc.get(GregorianCalendar.MINUTE));
						gc.set(GregorianCalendar.SECOND, firstRunGc.get(GregorianCalendar.SECOND));
						gc.set(GregorianCalendar.MILLISECOND, 0);
						// Go back to the most-recent multiple at or before last-run
						while (gc.getTime().after(lastRun))
						{
							gc.add(ii.getCalConstant(), -ii.getCount());
						}
						// Go forward to the next multiple at or after last-run
						while (gc.getTime().before(lastRun))
							gc.add(ii.getCalConstant(), ii.getCount());
					}
					else // interval is one or more days
					{
						// For example, first run day 1 06:00, interval one day and last run day 3
						// 06:00:02: steps go to day 4 06:00, the first time strictly after the
						// last run.
						gc.setTime(se.getFirstRun());
						while(!gc.getTime().after(lastRun))
							gc.add(ii.getCalConstant(), ii.getCount());
					}
				}
				Logger.instance().debug3("checkScheduleEntries se '" + se.getScheduleEntryName() + "' lastRun=" + lastRun + ", next run=" + gc.getTime() + " now=" + now);
				// Due when now is at or past the computed time.
				due = !now.before(gc.getTime());
				if (due)
					ran = runScheduleItem(si, stats);
			}
			
			if (ran)
			{
				// Saves the last run and counts set by runScheduleItem; a one-time-only entry is
				// then disabled in the database.
				dcpComDb.saveStats(stats);
				if (se.getOneTimeOnly())
					dcpComDb.disableScheduleEntry(se);
			}
			else if (due)
				siit.remove();
		}
	}

	/**
	 * Reloads the entry from the database, sets the last run time and hands one session per
	 * platform to the SessionManager. Returns false only when the entry is gone from the database
	 * or has no platform list; otherwise true, even if some platforms were null.
	 */
	private boolean runScheduleItem(ScheduleItem si, ScheduleStats stats)
	{
		ScheduleEntry se = si.getScheduleEntry();
		String seName = se.getScheduleEntryName();
		
		try
		{
			dcpComDb.fillScheduleEntry(se);
		}
		catch (NoSuchEntryException e)
		{
			sessionManager.warning("ScheduleEntry '" 
				+ seName + "' deleted from DB. Will not run.");
			return false;
		}
		
		sessionManager.info("Running schedule entry '" + seName + "'");
		stats.setLastRun(new Date());
		
		if (se.getPlatformList() == null)
		{
			sessionManager.warning("NO Platform list defined." 
					+ "ScheduleEntry '" 
					+ seName + "' deleted from DB. Will not run.");
				return false;
		}

		ArrayList<PlatformRef> platformRefs = 
			se.getPlatformList().getPlatformRefs();
		
		// Sort by ascending priority
		Collections.sort(platformRefs,
			new Comparator<PlatformRef>()
			{
				@Override
				public int compare(PlatformRef r1, PlatformRef r2)
				{
					if (r1 == null || r2 == null)
						return (r1 == null ? 0 : 1) - (r2 == null ? 0 : 1);
					return r1.getPriority() - r2.getPriority();
				}
			});
		
		int errors=0, numContacted = 0;
		for(int idx=0; idx<platformRefs.size(); idx++)
		{
			PlatformRef ref = platformRefs.get(idx);
			if (ref == null)
			{
				sessionManager.warning("Schedule Entry '" + seName
						+ "' contains null platform in position " 
						+ idx);
				errors++;
			}
			else
			{
				// re-read the platform ref from the db to have the latest version
				PlatformRef freshPr = dcpComDb.getByPlatformRefName(ref.getPlatformRefName());
				PlatformStats pStats = dcpComDb.getStats(freshPr);
				if (pStats == null)
					pStats = new PlatformStats(freshPr);
				PlatformSessionConfig psc = new PlatformSessionConfig(se, freshPr, pStats);
				sessionManager.runSession(new PlatformSession(psc));
				// Counts sessions handed to the SessionManager, not finished or successful
				// contacts.
				numContacted++;
			}
		}
		stats.setNumPlatsContacted(numContacted);
		stats.setNumErrors(errors);
		return true;
	}

	/**
	 * Same mark and sweep as refreshScheduleEntries, applied directly to the SessionManager's
	 * listen socket list; changed or new sockets are reset so they take up their new config.
	 */
	private void checkListenSockets()
	{
		sessionManager.debug("checkListenSockets");
		
		List<ListenSocketConfig> totalListenSockets = dcpComDb.readListenSockets();
		
		// Mark existing ListenSocket items as 'not found in database yet'
		for(ListenSocket ls : sessionManager.getListenSockets())
			ls.checked = false;
		
		for(ListenSocketConfig dbsc : totalListenSockets)
		{
			String dbName = dbsc.getListenSocketName();
			Date dbLmt = dbsc.getLastModified();
			if (dbLmt == null)
				dbLmt = new Date();
			
			boolean found = false;
			for(ListenSocket si : sessionManager.getListenSockets())
			{
				ListenSocketConfig se = si.getConfig();
				Date lmt = se.getLastModified();
				if (lmt == null)
					lmt = new Date(0L);
				
				if (se.getListenSocketName().equalsIgnoreCase(dbName))
				{
					found = true;
					si.checked = true;
					if (dbLmt.after(lmt))
					{
						debug("Listen Socket '" + dbsc.getListenSocketName()
							+ " reloaded from database, LMT=" + dbLmt);
						si.setConfig(dbsc);
						si.reset();
					}
					break;
				}
			}
			if (!found)
			{
				ListenSocket si = new ListenSocket(dbsc, sessionManager);
				si.checked = true;
				sessionManager.getListenSockets().add(si);
				si.reset();
				System.out.println("Listen Socket '" + dbsc.getListenSocketName()
						+ " added from DB");
			}
		}
		
		// If any previous items were not marked as 'found', then they have been DELETED.
		Iterator<ListenSocket> siit = sessionManager.getListenSockets().iterator();
		while(siit.hasNext())
		{
			ListenSocket si = siit.next();
			if (!si.checked)
			{
				System.out.println("Listen Socket '" + si.getConfig().getListenSocketName()
						+ "' was removed from DB");
				// Disabled before reset so that the reset sees a disabled config.
				si.getConfig().setEnabled(false);
				si.reset();
				siit.remove();
			}
		}
	}
	
	/**
	 * Writes to both the Logger and standard output.
	 */
	private void info(String msg)
	{
		Logger.instance().info("SessionScheduler " + msg);
		System.out.println("SessionScheduler " + msg);
	}
	private void debug(String msg)
	{
		Logger.instance().debug2("SessionScheduler " + msg);
		System.out.println("SessionScheduler " + msg);
	}
}
