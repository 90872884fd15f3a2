/*
 * Looks up platform ids and transport medium ids through a shared TempestTsdb. Each method builds
 * its SQL by concatenation, runs it with doQuery and reads the rows it needs. On SQLException
 * every method logs a warning that carries the query text and rethrows it as DbIoException, so
 * callers handle only that one exception type. Medium lookups come in three forms: the first
 * GOES-type medium, the first medium of a given type, or all media keyed by type.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class PlatformHelper
{

	private TempestTsdb tsdb;

	/**
	 * Prefix for the warning messages logged on SQL errors.
	 */
	private String module = "PlatformHelper";

	public PlatformHelper(TempestTsdb db)
	{
		this.tsdb = db;
	}

	/**
	 * Returns the id of a platform at the given site. The first platform
	 * found is the default; a later platform whose designator matches
	 * platDesignator (empty is treated as null) replaces it.
	 * If no platform is found -1 will be returned.
	 * @param siteid
	 * @param platDesignator
	 * @return the platform id, or -1
	 * @throws DbIoException
	 */

	public int getPlatformIdBySite(int siteid, String platDesignator)
		throws DbIoException
	{
		ResultSet rs = null;

		String q = "SELECT id, platformDesignator  FROM Platform " + "WHERE siteId = " + siteid;
		try
		{
			rs = tsdb.doQuery(q);
			int pid = -1;
			String filter = platDesignator;
			// The query has no ORDER BY, so which row becomes the default depends on the order the
			// database returns. Example: rows (5,"B"), (7,"A") with filter "A" give 5 from the
			// first row, then 7 on the match; rows (5,"A") alone give 5.
			while (rs != null && rs.next())
			{
				if (pid == -1)// the first row is taken as the default
				{
					pid = rs.getInt(1);
					continue;
				}

				// if pd = "" then null
				String pd = null;
				// A blank filter is treated like null, so it is compared the same way as a blank
				// or null designator.
				if (filter != null && filter.trim().length() == 0)
					filter = null;

				pd = rs.getString(2);

				if (pd != null && pd.trim().length() == 0)
					pd = null;

				// The first row's designator is never compared; every later matching row
				// overwrites pid, so the last match wins.
				if (TextUtil.strEqualIgnoreCase(filter, pd))
				{
					pid = rs.getInt(1);
				}

			}

			return pid;
		}
		catch (SQLException e)
		{
			String msg = module + " SQL Error in query '" + q + "': " + e;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}

	public String getDcpAddress(int platformId)
		throws DbIoException
	{
		ResultSet rs = null;

		// Only mediumType is lowercased in the query, so stored values such as "GOES" or
		// "Goes-Self-Timed" still match; the first returned row's mediumId is used.
		String q = "SELECT mediumId FROM transportMedium WHERE platformId = " + platformId
			+ " AND (lower(mediumType) = " + tsdb.sqlString("GOES".toLowerCase()) + " OR lower(mediumType) = "
			+ tsdb.sqlString("GOES-Self-Timed".toLowerCase()) + ")";
		try
		{
			rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
			{
				return rs.getString(1);
			}
			else
				return null;
		}
		catch (SQLException e)
		{
			String msg = module + " SQL Error in query '" + q + "': " + e;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}

	public String getMediumId(int platformId, String type)
		throws DbIoException
	{
		ResultSet rs = null;
		// Unlike getDcpAddress, this compares mediumtype exactly, with no lowercasing.
		String q = "SELECT mediumId FROM transportMedium WHERE platformId = " + platformId + " AND mediumtype = " + tsdb.sqlString(type);

		try
		{
			rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
			{
				return rs.getString(1);
			}
			else
				return null;
		}
		catch (SQLException e)
		{
			String msg = module + " SQL Error in query '" + q + "': " + e;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}

	public HashMap<String, String> getMediumId(int platformId)
		throws DbIoException
	{
		ResultSet rs = null;
		HashMap<String, String> mediumIds = new HashMap<String, String>();
		String q = "SELECT mediumtype,mediumId FROM transportMedium WHERE platformId = " + platformId;
		try
		{
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
			{
				// A type that appears on several rows keeps only the mediumId from the last row
				// read.
				mediumIds.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (SQLException e)
		{
			String msg = module + " SQL Error in query '" + q + "': " + e;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}

		// A platform with no media yields an empty map rather than null.
		return mediumIds;
	}


}
