/*
 * Reads and writes per-platform statistics in the platform_stats table with plain JDBC statements
 * on the Hibernate session's connection rather than through mapped entities. Each method opens its
 * own session and closes both statement and session in its finally block. Dates are stored as UTC
 * text in the form yyyy-MM-dd HH:mm:ss, and saveStats deletes a platform's rows before inserting
 * its new one. SQL failures are logged as warnings and not rethrown.
 */
package com.pelrifen.lrgs.dcpcom.dao;

import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import ilex.util.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * <code>PlatformStatsDao</code> class is responsible for performing data base
 * operations on <code>PlatformStats</code> instances.
 */
public class PlatformStatsDao {

	
	/**
	 * Deletes every platform_stats row whose platform_ref_id equals ref; an SQLException is only
	 * logged.
	 */
	public void rmStats(int ref) {
		
		Session session = HibernateUtil.getSession();

		Connection con=session.connection();
		String sql = "delete";
		sql += " from platform_stats where platform_ref_id = " + ref;
		
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
			Logger.instance().debug2("PlatformStatsDao.rmStats executing '" 
				+ sql + "'");
			stmt.execute(sql);
			stmt.close();
		}
		catch(SQLException e)
		{
			Logger.instance().warning("PlatformStatsDAO.saveStats:  " 
					+ "Error executing '" + sql + "': " + e);
		} finally {
			// Also closes the statement when execute threw; after the close in the try, a second
			// JDBC close has no effect.
			closeStatement(stmt);
			session.flush();
			session.close();
		}
	}
	

	public void saveStats(PlatformStats s) throws HibernateException {

		// UTC formatting makes the stored text independent of the server's default time zone;
		// getStats parses it with the same pattern and zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		Session session = HibernateUtil.getSession();

		
		Connection con=session.connection();

		Date date1 = s.getLastDataCollection();
		Date date2 = s.getLastContact();
		String sql = "";
		Statement stmt = null;
		try
		{
			stmt = con.createStatement();
	
			// Removing existing rows first keeps one row for this platform once the insert
			// succeeds; the same statement object runs both commands.
			sql = "delete from platform_stats where platform_ref_id = " + s.getPlatformRefId();
			Logger.instance().debug2("PlatformStatsDao.saveStats executing '" 
				+ sql + "'");
			stmt.execute(sql);
	
			sql = "insert into platform_stats(platform_ref_id, last_contact, "
				+ "last_data_collected, last_failure_codes) values (";
	
			sql += s.getPlatformRefId() + ", ";
	
			// Column order is last_contact then last_data_collected, so the later date2 from
			// getLastContact comes first; a null date becomes SQL null, any other is quoted UTC
			// text.
			sql += date2 == null ? "null " 
				: ("'" + sdf.format(date2) + "' ");
			sql += ", ";
			sql += date1 == null ? "null " 
				: ("'" + sdf.format(date1) + "' ");
			// Failure codes are stored as one quoted string, which getStats splits back into
			// single characters.
			sql += ", '" + s.failureCodes() + "'";
			sql += ")";
			Logger.instance().debug2("PlatformStatsDao.saveStats executing '" 
				+ sql + "'");
			stmt.execute(sql);
			stmt.close();
		}
		catch(SQLException e)
		{
			Logger.instance().warning("PlatformStatsDAO.saveStats:  " 
					+ "Error executing '" + sql + "': " + e);
		} finally {
			closeStatement(stmt);
			session.flush();
			session.close();
		}
	}

	/**
	 * Starts from a new PlatformStats for the platform, so when no row exists or reading fails,
	 * that object is returned with only the fields set before the failure.
	 */
	public PlatformStats getStats(PlatformRef platform) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		Session session = HibernateUtil.getSession();
		PlatformStats stats = new PlatformStats(platform);
		
		Connection con=session.connection();
	
		String str = "select last_contact, last_data_collected, "
				+ "last_failure_codes from platform_stats "
				+ "where platform_ref_id = " + platform.getPlatformRefId();
		System.out.println(str);
		Statement stmt = null;
		try
		{
		stmt = con.createStatement();
			Logger.instance().debug2("PlatformStatsDao.getStats executing '"
				+ str + "'");
		ResultSet rs = stmt.executeQuery(str);
		// Only the first matching row is read.
		if (rs.next()) 
		{

			String s = rs.getString(1);
			stats.setLastContact(s == null ? null : sdf.parse(s));
			s = rs.getString(2);
			stats.setLastDataCollection(s == null ? null : sdf.parse(s));
			s = rs.getString(3);
			// Each character of last_failure_codes is added as a separate code.
			for(int i=0; i<s.length(); i++)
				stats.addCode(s.charAt(i));
		} else {
			Logger.instance().debug2("PlatformStatsDao.getStats no results.");
		}
		stmt.close();
		} 
		catch(Exception e)
		{
			// Catches any exception, including a date ParseException, logging and printing it
			// instead of propagating it.
			Logger.instance().warning("PlatformStatsDAO.getStats: " + e);
			e.printStackTrace();
		}
		finally {
			closeStatement(stmt);
			session.flush();
			session.close();
		}
		return stats;
	}

	/**
	 * Null-safe close that logs an SQLException rather than throwing, so the caller's finally
	 * block still flushes and closes the session.
	 */
	private static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				Logger.instance().warning("PlatformStatsDAO.closeStatement: " + e);
			}
		}
	}
}
