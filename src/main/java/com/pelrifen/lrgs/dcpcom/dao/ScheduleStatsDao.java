/*
 * Reads, replaces and deletes the one row of run statistics kept for each schedule entry in the
 * schedule_stats table, using plain JDBC statements on the connection behind a Hibernate session.
 * Each public method opens its own session, builds its SQL by joining the entry's id into the
 * text, and in its finally block closes the statement, then flushes and closes the session, so no
 * state passes between calls. The last-run time is stored as "yyyy-MM-dd HH:mm:ss" text in UTC,
 * and getStats and saveStats must keep the same pattern for a value to survive a write and a read.
 * SQL errors are logged and not thrown to the caller.
 */
package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;
import com.pelrifen.lrgs.dcpcom.db.ScheduleStats;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import ilex.util.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ScheduleStatsDao {
	private static final Log log = LogFactory.getLog(ScheduleStatsDao.class);

	public ScheduleStatsDao() {

	}

	/**
	 * Remove row from schedule_stats table
	 * @param scheduleEntry the entry whose stats are removed
	 */
	public void rmStats(ScheduleEntry scheduleEntry) {
		// A new session is opened for each call, and its raw JDBC connection is used, so no
		// Hibernate mapping is involved.
		Session session = HibernateUtil.getSession();
		Connection connection = session.connection();

		// Removes every row for the id, so a call that matches no row is not an error. With id 42
		// the text is "delete from schedule_stats where schedule_entry_id = 42".
		String q = "delete from schedule_stats "
				+ "where schedule_entry_id = "
				+ scheduleEntry.getScheduleEntryId();

		Statement st = null;
		try {
			st = connection.createStatement();
			Logger.instance().debug2(
					"ScheduleStatsDao.rmStats, executing '" + q + "'");
			st.execute(q);
			st.close();
		} catch (SQLException e) {
			Logger.instance().warning("PlatformStatsDAO.getStats: " + e);
			e.printStackTrace();
		}
		finally {
			// Calling close on a Statement that is already closed has no effect in JDBC, so this
			// second close only matters when an exception skipped the close in the try block.
			closeQuietly(st);
			session.flush();
			session.close();
		}
	}

	/**
	 * Read stats for a schedule entry from table.
	 * @param scheduleEntry the entry
	 * @return stats for the entry
	 */
	public ScheduleStats getStats(ScheduleEntry scheduleEntry) {
		// The formatter is a local because SimpleDateFormat is not thread-safe. Its UTC zone must
		// match the zone saveStats writes with.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Session session = HibernateUtil.getSession();
		Connection connection = session.connection();
		// The stats object is built before the query so that the caller gets an object for this
		// entry even when there is no row or the read fails.
		ScheduleStats stats = new ScheduleStats(scheduleEntry);
		String q = "select lastrun, num_plats_contacted, num_errors "
				+ "from schedule_stats where schedule_entry_id = "
				+ scheduleEntry.getScheduleEntryId();
		Statement st = null;
		try {
			st = connection.createStatement();
			Logger.instance().debug2(
					"ScheduleStatsDao.getStats, executing '" + q + "'");
			ResultSet rs = st.executeQuery(q);
			// Only the first row is read. A NULL lastrun column gives a null last-run date instead
			// of a parse.
			if (rs.next()) {
				String s = rs.getString(1);
				stats.setLastRun(s == null ? null : sdf.parse(s));

				// JDBC getInt returns 0 for SQL NULL, so NULL counters read back as 0.
				stats.setNumPlatsContacted(rs.getInt(2));
				stats.setNumErrors(rs.getInt(3));
			} else {
				Logger.instance().debug2(
						"ScheduleStatsDao.getStats no results.");
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			Logger.instance().warning("ScheduleStatsDao.getStats: " + e);
			e.printStackTrace();
		}
		finally {
			closeQuietly(st);
			session.flush();
			session.close();
		}
		return stats;
	}

	/**
	 * Save stats in table. Remove any previous entries.
	 * @param stats the stats
	 */
	public void saveStats(ScheduleStats stats) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Session session = HibernateUtil.getSession();
		Connection connection = session.connection();
		Date lr = stats.getLastRun();
		String q = "";
		Statement st = null;
		try {
			st = connection.createStatement();
			// The delete comes before the insert, so this method leaves one row for the entry
			// instead of adding duplicates.
			q = "delete from schedule_stats where schedule_entry_id = "
					+ stats.getScheduleEntry().getScheduleEntryId();
			Logger.instance().debug2(
					"ScheduleStatsDao.saveStats, executing '" + q + "'");
			st.execute(q);

			// For id 7, no last run, 3 platforms and 1 error, the text ends "values (7, null , 3,
			// 1)". A set date is quoted as UTC text.
			q = "insert into schedule_stats(schedule_entry_id, lastrun, " +
					"num_plats_contacted, num_errors) values ("
					+ (stats.getScheduleEntry().getScheduleEntryId() + ", ")
					+ (lr == null ? "null " : "'" + sdf.format(lr) + "' ")
					+ (", " + stats.getNumPlatsContacted())
					+ (", " + stats.getNumErrors() + ")");
			Logger.instance().debug2(
					"ScheduleStatsDao.saveStats, executing '" + q + "'");
			st.execute(q);
			st.close();
		} catch (SQLException e) {
			// q holds whichever statement was last assigned, so the log shows whether the delete
			// or the insert failed.
			Logger.instance().warning(
					"ScheduleStatsDAO.saveStats:  Error executing '" + q
							+ "': " + e);
		}
		finally {
			closeQuietly(st);
			session.flush();
			session.close();
		}
	}

	/**
	 * Used from finally blocks. It accepts null for the case where createStatement failed, and it
	 * logs a close failure instead of throwing so that an earlier exception is not replaced.
	 */
	private static void closeQuietly(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				Logger.instance().warning("ScheduleStatsDao.closeQuietly: " + e);
			}
		}
	}
}
