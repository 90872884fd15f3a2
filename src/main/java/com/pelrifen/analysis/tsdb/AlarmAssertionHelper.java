/*
 * Reads and writes alarm assertions, both the current ones in tsdb_alarm_assertion and the closed
 * ones in tsdb_alarm_history, through the TempestTsdb object supplied at construction. Reads run a
 * query, map each row by column position with rs2AlarmAssertion or rs2AlarmAssertionH, then pass
 * each result through fillAlarmAssertionExtra to attach its data descriptor, site, severity name
 * and display source. Every write builds one SQL statement, runs it with doModify and commits at
 * once. The pair (data_id, source_id) is what the single-row reads, updates and deletes match on.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.Severity;

import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Helper class to create AlarmAssertion objects.
 *
 */
public class AlarmAssertionHelper
{
	/**
	 * The column order here fixes the indexes 1 to 7 read in both row mappers, and the value order
	 * in each INSERT, so reordering it means changing all of them together.
	 */
	public static final String AlarmAssertionAttributes = 
		"data_id, source_id, severity_id, flag_value, " + 
		"message, assert_time, comment";
	/**
	 * These follow the assertion columns in history queries, so they arrive at positions 8 to 10
	 * in rs2AlarmAssertionH.
	 */
	public static final String AlarmHistoryAttributes = 
		"end_time, was_dismissed, dismissed_by";
	
	private TempestTsdb tsdb;
	
	public AlarmAssertionHelper(TempestTsdb tsdb)
	{
		super();
		this.tsdb = tsdb;
	}

	/**
	 * @return a list of all alarm assertions
	 * @throws DbIoException
	 */
	public ArrayList<AlarmAssertion> getAlarmAssertionList(Date begin, Date end, boolean includeHistory) throws DbIoException
	{
		ArrayList<AlarmAssertion> ret = new ArrayList<AlarmAssertion>();
		try
		{
			// Current assertions are read with no date filter; begin and end only limit the
			// history rows.
			ResultSet rs = tsdb.doQuery("SELECT " + AlarmAssertionAttributes + " FROM tsdb_alarm_assertion");
			while(rs != null && rs.next())
				ret.add(rs2AlarmAssertion(rs));
			
			if(includeHistory)
			{
				// History rows are appended after the current ones, so the returned list holds
				// current assertions first.
				readHistoricalData(begin, end, ret);
			}
			
			// Enrichment runs after both reads, so history entries also receive their descriptor
			// and severity name.
			for(AlarmAssertion aa : ret)
				fillAlarmAssertionExtra(aa);

		}
		catch(SQLException ex)
		{
			// Only SQLException is wrapped here; a DbIoException from the lookups reaches the
			// caller unchanged.
			throw new DbIoException("getAlarmAssertionList: Cannot list alarm assertions: " + ex);
		}
		return ret;
	}

	/**
	 * @param date_range_begin
	 * @param date_range_end
	 * @param ret 
	 * @throws DbIoException
	 * @throws SQLException
	 */
	private void readHistoricalData(Date date_range_begin,
			Date date_range_end, ArrayList<AlarmAssertion> ret)
			throws DbIoException, SQLException {
		// Keeps each history row whose span overlaps the range: asserted no later than its end and
		// ended no earlier than its begin. With a range of 10:00 to 12:00, a row from 09:00 to
		// 10:30 is kept and one from 12:30 to 13:00 is not.
		String whereClause = "SELECT " + AlarmAssertionAttributes + "," + AlarmHistoryAttributes + " FROM tsdb_alarm_history "
		+ "WHERE assert_time <= " + tsdb.sqlDate(date_range_end) + " AND end_time >= " + tsdb.sqlDate(date_range_begin);
		ResultSet rs;
		rs = tsdb.doQuery(whereClause);
		while(rs != null && rs.next())
		{
			AlarmAssertion aaH = rs2AlarmAssertionH(rs);
			ret.add(aaH);
		}
	}

	/**
	 * A missing descriptor, site or severity only logs a warning and leaves that field unset, so
	 * one bad reference never fails a whole list; a null assertion is skipped.
	 */
	private void fillAlarmAssertionExtra(AlarmAssertion aa) throws DbIoException
	{
		if(aa == null)
			return;
		
		DataDescriptor dd = tsdb.readDataDescriptor(aa.getDataId());
		if(dd != null)
		{
			// If the site lookup fails, the descriptor is still attached, just without its site.
			try { dd.setSite(tsdb.getSiteById(dd.getSiteId())); }
			catch(NoSuchObjectException ex)
			{
				tsdb.warning("getAlarmAssertionList: Cannot find site for alarm assertion with data id = " + aa.getDataId() + " : " + ex);
			}
			aa.setDataDescriptor(dd);
		}
		else
		{
			tsdb.warning("getAlarmAssertionList: Cannot find site for alarm assertion with data id = " + aa.getDataId() + " DataDescriptor is null ");
		}
		
		Severity sev = tsdb.getSeverityById(aa.getSeverityId());
		if(sev != null)
		{
			aa.setDisplaySeverity(sev.getSeverityName());
		}
		else
		{
			tsdb.warning("getAlarmAssertionList: Cannot find severity for alarm assertion with data id = " + aa.getDataId() + " Severity is null ");
		}
		
		// The display source is set whether or not the descriptor and severity lookups succeeded.
		aa.setDisplaySource(tsdb.getDisplaySource(aa.getSourceId()));
	}

	/**
	 * Extract information from ResultSet for an AlarmAssertion object
	 * @param rs ResultSet 
	 * @return AlarmAssertion object
	 * @throws SQLException
	 */
	private AlarmAssertion rs2AlarmAssertion(ResultSet rs) throws SQLException
	{
		AlarmAssertion aa = new AlarmAssertion();
		aa.setDataId(rs.getInt(1));
		aa.setSourceId(rs.getInt(2));
		aa.setSeverityId(rs.getInt(3));
		aa.setFlagValue(rs.getInt(4));
		aa.setMessage(rs.getString(5));
		// Dates and booleans are read through tsdb helpers rather than plain ResultSet getters,
		// leaving their column encoding to TempestTsdb.
		aa.setAssertTime(tsdb.getFullDate(rs, 6));
		aa.setComment(rs.getString(7));
		return aa;
	}
	/**
	 * Extract information from ResultSet for an Alarm historical AlarmAssertion object
	 * @param rs ResultSet 
	 * @return AlarmAssertion object
	 * @throws SQLException
	 */
	private AlarmAssertion rs2AlarmAssertionH(ResultSet rs) throws SQLException
	{
		AlarmAssertion aa = new AlarmAssertion();
		aa.setDataId(rs.getInt(1));
		aa.setSourceId(rs.getInt(2));
		aa.setSeverityId(rs.getInt(3));
		aa.setFlagValue(rs.getInt(4));
		aa.setMessage(rs.getString(5));
		aa.setAssertTime(tsdb.getFullDate(rs, 6));
		aa.setComment(rs.getString(7));
		aa.setEndTime(tsdb.getFullDate(rs, 8));
		aa.setWasDismissed(tsdb.getBoolean(rs, 9));
		aa.setDismissedBy(rs.getString(10));
		return aa;
	}
	
	/**
	 * Update the comments of an AlarmAssertion object
	 * @param dataId
	 * @param sourceId
	 * @param comment
	 * @throws DbIoException
	 */
	public void updateAlarmAssertion(int dataId, int sourceId, String comment) throws DbIoException
	{
		// Only the comment column changes; when no row matches the pair, the statement simply
		// affects nothing and no error is raised.
		String sql = "UPDATE tsdb_alarm_assertion"
			+ " SET comment = " + tsdb.sqlString(comment)
			+ " WHERE data_id = " + dataId
			+ " AND source_id = " + sourceId;
		tsdb.doModify(sql);
		tsdb.commit();
	}
	
	/**
	 * Changes the comment on every history row for the pair, since this table can hold more than
	 * one row per pair.
	 */
	public void updateAlarmHistory(int dataId, int sourceId, String comment) throws DbIoException
	{
		String sql = "UPDATE tsdb_alarm_history"
			+ " SET comment = " + tsdb.sqlString(comment)
			+ " WHERE data_id = " + dataId
			+ " AND source_id = " + sourceId;
		try
		{
			// A DbIoException from this update is passed to the caller, and the commit below is skipped.
			tsdb.doModify(sql, true);
		}
		catch(DbIoException ex) { throw ex; }
		tsdb.commit();
	}

	/**
	 * Write an AlarmAssertion object into tsdb_alarm_assertion table
	 * @param aa
	 * @throws DbIoException
	 */
	public void writeAlarmAssertion(AlarmAssertion aa) throws DbIoException {
		String query = "";
		// Upsert: the existing row for the pair decides between INSERT and UPDATE. This read also
		// runs fillAlarmAssertionExtra, so each write pays for those lookups too.
		AlarmAssertion aaorig = readAlarmAssertion(aa.getDataId(), aa.getSourceId());
		
		if(aaorig == null)
		{
			query = "INSERT INTO tsdb_alarm_assertion("
			+ AlarmAssertionAttributes + ") VALUES("
			+ aa.getDataId() + ", "
			+ aa.getSourceId() + ", "
			+ aa.getSeverityId() + ", "
			+ aa.getFlagValue() + ", "
			+ tsdb.sqlString(aa.getMessage()) + ", "
			+ tsdb.sqlDate(aa.getAssertTime()) + ", "
			+ tsdb.sqlString(aa.getComment()) + ")";
		}
		else
		{
			// The key pair stays fixed; every other column is overwritten from the object.
			query = "UPDATE tsdb_alarm_assertion"
			+ " SET severity_id = " + aa.getSeverityId()
			+ ", flag_value = " + aa.getFlagValue()
			+ ", message = " + tsdb.sqlString(aa.getMessage())
			+ ", assert_time = " + tsdb.sqlDate(aa.getAssertTime()) 
			+ ", comment = " + tsdb.sqlString(aa.getComment()) 
			+ " WHERE data_id = " + aa.getDataId()
			+ " AND source_id = " + aa.getSourceId();
		}
		tsdb.doModify(query);
		tsdb.commit();
	}

	/**
	 * Always inserts without looking for an existing row, so each call adds a new history entry
	 * for the pair.
	 */
	public void writeAlarmHistory(AlarmAssertion aa) throws DbIoException
	{
		String query = "";
		query = "INSERT INTO tsdb_alarm_history"
			+ " (" + AlarmAssertionAttributes
			+ ", " + AlarmHistoryAttributes + ") VALUES ("
			+ aa.getDataId() + ", "
			+ aa.getSourceId() + ", "
			+ aa.getSeverityId() + ", "
			+ aa.getFlagValue() + ", "
			+ tsdb.sqlString(aa.getMessage()) + ", "
			+ tsdb.sqlDate(aa.getAssertTime()) + ", "
			+ tsdb.sqlString(aa.getComment()) + ", "
			+ tsdb.sqlDate(aa.getEndTime()) + ", "
			+ tsdb.sqlBoolean(aa.isWasDismissed()) + ", "
			+ tsdb.sqlString(aa.getDismissedBy())
			+ ")";
		try
		{
			// On failure the exception is passed to the caller and the commit is skipped.
			tsdb.doModify(query, true);
			tsdb.commit();
		}
		catch(DbIoException ex)
		{
			throw ex;
		}
	}

	/**
	 * Read an AlarmAssertion object for the given data id and source id.
	 *
	 * Returns null if matching alarm not found.
	 */
	public AlarmAssertion readAlarmAssertion(int dataId, int sourceId)
		throws DbIoException
	{
		// Only the first matching row is used.
		String query = "SELECT " + AlarmAssertionAttributes 
			+ " FROM tsdb_alarm_assertion where data_id = " + dataId
			+ " AND source_id = " + sourceId;
		
		try
		{
			ResultSet rs = tsdb.doQuery(query);
			if (rs != null && rs.next())
			{
				AlarmAssertion aa = rs2AlarmAssertion(rs);
				fillAlarmAssertionExtra(aa);
				return aa;
			}
			else
				return null;
		}
		catch(SQLException ex)
		{
			throw new DbIoException(ex.toString());
		}
	}
	
	/**
	 * With several history rows for the pair and no ORDER BY, which one comes back depends on the
	 * database. Unlike readAlarmAssertion, a SQLException reaches the caller unwrapped.
	 */
	public AlarmAssertion readAlarmHistory(int dataId, int sourceId)
		throws DbIoException, SQLException
	{
		String query = "SELECT " + AlarmAssertionAttributes + "," + AlarmHistoryAttributes
			+ " FROM tsdb_alarm_history where data_id = " + dataId
			+ " AND source_id = " + sourceId;
		ResultSet rs = tsdb.doQuery(query);
		if (rs != null && rs.next())
		{
			AlarmAssertion ret = rs2AlarmAssertionH(rs);
			fillAlarmAssertionExtra(ret);
			return ret;
		}
		else
			return null;
	}

	
	/**
	 * Delete an AlarmAssertion object with given data id nad source id
	 * @param dataId
	 * @throws DbIoException
	 */
	public void deleteAlarmAssertion(int dataId, int sourceId)
		throws DbIoException
	{
		// Removes the current assertion for the pair and commits immediately; its history rows are
		// untouched.
		String query = "DELETE from tsdb_alarm_assertion WHERE data_id = " + dataId
			+ " AND source_id = " + sourceId;
		tsdb.doModify(query);
		tsdb.commit();
	}
	
	public void deleteAlarmHistory(int dataId, int sourceId)
		throws DbIoException
	{
		// Deletes every history row for the pair, not just one.
		String query = "DELETE from tsdb_alarm_history WHERE data_id = " + dataId
			+ " AND source_id = " + sourceId;
		tsdb.doModify(query);
		tsdb.commit();
	}
	
	/**
	 * True when the data id appears in either table; the current table is checked first and a hit
	 * returns without the second query.
	 */
	public boolean findAlarmAssertionByDataId(int dataId)
	{
		String query = "SELECT " + AlarmAssertionAttributes 
			+ " FROM tsdb_alarm_assertion WHERE data_id = " + dataId;
		
		try
		{
			ResultSet rs = tsdb.doQuery(query);
			if (rs != null && rs.next())
			{
				return true;
			}
		
			query = "SELECT " + AlarmAssertionAttributes + "," + AlarmHistoryAttributes
				+ " FROM tsdb_alarm_history WHERE data_id = " + dataId;
			
			rs = tsdb.doQuery(query);
			if (rs != null && rs.next())
			{
				return true;
			}
			else
				return false;
		}
		catch(SQLException ex)
		{
			// Errors are logged and fall through to false, so false can also mean the lookup
			// failed.
			tsdb.warning(" :findAlarmAssertionByDataId SQLException = " + ex);
		}
		catch(DbIoException ex)
		{
			tsdb.warning(" :findAlarmAssertionByDataId DbIoException = " + ex);
		}
		return false;
	}
	
	/**
	 * Returns the distinct data ids from both tables as text, each followed by ", ". Ids 5 and 9
	 * give "5, 9, "; no matches give an empty string.
	 */
	public String findAlarmAssertionBySeverityId(int severityId)
	{
		ArrayList<String> dIDs = new ArrayList<String>();
		StringBuffer did = new StringBuffer("");
		String query = "SELECT DISTINCT data_id FROM tsdb_alarm_assertion" +
				" WHERE severity_id = " + severityId;
		
		try
		{
			ResultSet rs = tsdb.doQuery(query);
			while(rs != null && rs.next())
			{
				dIDs.add("" + rs.getInt(1));
			}
		
			query = "SELECT DISTINCT data_id FROM tsdb_alarm_history" +
					" WHERE severity_id = " + severityId;
			
			rs = tsdb.doQuery(query);
			while(rs != null && rs.next())
			{
				// A data id already found in the current table is not added a second time from
				// history.
				if(dIDs.contains("" + rs.getInt(1)))
					continue;
				dIDs.add("" + rs.getInt(1));
			}
		}
		catch(SQLException ex)
		{
			tsdb.warning(" :findAlarmAssertionBySeverityId SQLException = " + ex);
		}
		catch(DbIoException ex)
		{
			tsdb.warning(" :findAlarmAssertionBySeverityId DbIoException = " + ex);
		}
		// After an error, whatever ids were collected before it are still returned.
		Iterator<String> it = dIDs.iterator();
		while(it.hasNext())
			did.append(it.next() + ", ");
		
		return did.toString();
	}
}
