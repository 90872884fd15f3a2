package com.pelrifen.analysis.tsdb;

import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TsdbException;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Helper to encapsulate additional SQL commands for time series definitions.
 * */
public class TsDefinitionHelper
{
	private TempestTsdb tsdb;

	public TsDefinitionHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	/**
	 * Determines the number of values in the {@link CTimeSeries} identified by
	 * the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the total number of values in the TS, zero on error
	 */
	public int getNumValues(DataDescriptor dataDescriptor)
	{
		int result = 0;

		// A null descriptor or a data id of -1 skips the query and yields 0.
		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			// COUNT always returns one row, so an existing series with no samples gives 0, the
			// same value as an error.
			String sql = "SELECT count(*) as numValues " +
						 "FROM " + tsdb.makeDataTableName(dataDescriptor) + " " +
						 "where data_id = " + dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getInt(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting max values for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting max values for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	public int getSourceIdAt(DataDescriptor dataDescriptor, Date dateTime)
	{
		// Only a sample at exactly dateTime matches. When there is no such row or the query fails,
		// -1 is returned.
		String sql = "SELECT SOURCE_ID FROM " + tsdb.makeDataTableName(dataDescriptor) + " WHERE DATA_ID = "
				+ dataDescriptor.getDataId() + " AND samp_time = " + tsdb.sqlDate(dateTime);

		try
		{
			ResultSet resultSet = tsdb.doQuery2(sql);
			if (resultSet != null && resultSet.next())
			{
				return resultSet.getInt(1);
			}
		}
		catch (Exception e)
		{
			String msg = "Error getting for data_id = " + dataDescriptor.getDataId() + " at time " + dateTime + ": "
					+ e;
			tsdb.warning(msg);
		}

		return -1;
	}

	/**
	 * Gets the earliest Date for data points logged in the database for the
	 * {@link CTimeSeries} identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the Date, or null on error.
	 */
	public Date getEarliestDataDate(DataDescriptor dataDescriptor)
	{
		Date result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			// MIN over no rows still returns one row holding SQL NULL. That NULL is what gets
			// passed to getFullDate for an empty series.
			String sql = "SELECT MIN(samp_time) as minDate " +
						 "FROM " + tsdb.makeDataTableName(dataDescriptor) + " " +
						 "where data_id = " + dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = tsdb.getFullDate(resultSet, 1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting earliest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting earliest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Gets the latest Date for data points logged in the database for the
	 * {@link CTimeSeries} identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the Date, or null on error.
	 */
	public Date getLatestDataDate(DataDescriptor dataDescriptor)
	{
		Date result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String sql = "SELECT MAX(samp_time) as maxDate " +
						 "FROM " + tsdb.makeDataTableName(dataDescriptor) + " " +
						 "where data_id = " + dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = tsdb.getFullDate(resultSet, 1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Deletes the dataDescriptor and any associated data.
	 * 
	 * @param dataDescriptor
	 */
	public void deleteDataDescriptor(DataDescriptor dataDescriptor) throws DbIoException
	{
		// Every row referring to this data id is removed before the tsdb_data_desc row itself:
		// group membership, alarm assertions, alarm history, limits, samples and "_orig" samples.
		// A single commit follows all the deletes. An exception from any step skips the commit.
		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String sql;

			// Delete members of this time series from Time Series groups.
			sql = "DELETE from tsdb_group_member_ts WHERE data_id = " + dataDescriptor.getDataId();
			tsdb.doModify(sql);

			// Delete from tsdb_alarm_assertion
			sql = "DELETE from tsdb_alarm_assertion WHERE data_id = " + dataDescriptor.getDataId();
			tsdb.doModify(sql);

			// Delete from tsdb_alarm_history
			sql = "DELETE from tsdb_alarm_history WHERE data_id = " + dataDescriptor.getDataId();
			tsdb.doModify(sql);

			// Delete Limits
			tsdb.deleteLimits(dataDescriptor.getDataId());

			// Delete samples from data table
			String tableName = tsdb.makeDataTableName(dataDescriptor);
			sql = "DELETE FROM " + tableName + " WHERE data_id = " + dataDescriptor.getDataId();
			tsdb.doModify(sql);

			// Delete samples from original data table
			tableName += "_orig";
			sql = "DELETE FROM " + tableName + " WHERE data_id = " + dataDescriptor.getDataId();
			tsdb.doModify(sql);

			// Delete data descriptor
			sql = "DELETE FROM tsdb_data_desc WHERE data_id = " + dataDescriptor.getDataId();
			tsdb.doModify(sql);

			tsdb.commit();
		}
	}

	/**
	 * Gets the name of the computation that the dataDescriptor is computed
	 * from, or null.
	 * 
	 * @param dataDescriptor
	 * @return String
	 */
	public String getComputedFrom(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			// Finds a computation that binds this data id to an algorithm role whose parameter
			// type is 'o'. Only the first matching name is returned. A null result means either no
			// match or an error.
			String sql = "SELECT cp_computation.computation_name " +
						 "FROM CP_COMPUTATION, CP_COMP_TS_PARM, CP_ALGO_TS_PARM " +
						 "WHERE CP_COMPUTATION.COMPUTATION_ID = CP_COMP_TS_PARM.COMPUTATION_ID " +
						 "AND CP_COMPUTATION.ALGORITHM_ID = CP_ALGO_TS_PARM.ALGORITHM_ID " +
						 "AND CP_COMP_TS_PARM.SITE_DATATYPE_ID = " + dataDescriptor.getDataId() + " " +
						 "AND CP_COMP_TS_PARM.ALGO_ROLE_NAME = CP_ALGO_TS_PARM.ALGO_ROLE_NAME " +
						 " AND CP_ALGO_TS_PARM.PARM_TYPE = 'o'";

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting computed From value for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting computed From value for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Converts the original eng unit to new eng unit. Updates the data table
	 * and its _orig table.
	 * 
	 * @param dataDescriptor
	 * @param dstUnitsAbbr
	 */
	public void convertEngUnits(DataDescriptor dataDescriptor, String dstUnitsAbbr) throws DbIoException
	{
		CTimeSeries timeSeries = new CTimeSeries(dataDescriptor.getDataId(), dataDescriptor.getIntervalCode(), dataDescriptor.getStatisticsCode());
		try
		{
			// Every loaded sample is flagged for writing so that saveTimeSeries rewrites all of
			// them under the new units abbreviation.
			tsdb.fillTimeSeries(timeSeries, null, null);
			for (int i = 0; i < timeSeries.size(); i++)
			{
				TimedVariable timedVariable = timeSeries.sampleAt(i);
				VarFlags.setToWrite(timedVariable);
			}
			timeSeries.setUnitsAbbr(dstUnitsAbbr);
			tsdb.saveTimeSeries(timeSeries);
			// The "_orig" table gets the same values as the main table, matched by data id and
			// sample time.
			updateOriginalTimeSeries(dataDescriptor, timeSeries);
		}
		catch (DbIoException e)
		{
			String msg = "Error while converting Eng units for data_id = " + dataDescriptor.getDataId() + ": " + e;
			tsdb.warning(msg);
			// I/O failures are logged and rethrown with the message only. A BadTimeSeriesException
			// is logged and rethrown the same way.
			throw new DbIoException(msg);
		}
		catch (BadTimeSeriesException e)
		{
			String msg = "Error while converting Eng units for data_id = " + dataDescriptor.getDataId() + ": " + e;
			tsdb.warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Updates TSDB "value" attributes of the database table modified originally.
	 * 
	 * @param dataDescriptor
	 * @param timeSeries
	 * 
	 */
	public void updateOriginalTimeSeries(DataDescriptor dataDescriptor, CTimeSeries timeSeries) throws DbIoException
	{
		String convertedTableName = tsdb.makeDataTableName(dataDescriptor);
		String originalTsdbTableName = convertedTableName + "_orig";
		for (int i = 0; i < timeSeries.size(); i++)
		{
			try
			{
				TimedVariable timedVariable = timeSeries.sampleAt(i);
				// One UPDATE is issued per sample, with the value written into the SQL text as
				// returned by getStringValue. The first failure stops the loop and skips the
				// commit. Earlier updates are left uncommitted by this method.
				String sql = "UPDATE " + originalTsdbTableName + " " +
							 "SET " + "value = " + timedVariable.getStringValue() + " " +
							 "WHERE data_id = " + dataDescriptor.getDataId() + " " +
							 "AND samp_time = " + tsdb.sqlDate(timedVariable.getTime());
				tsdb.doModify(sql);
			}
			catch (DbIoException e)
			{
				String msg = "Error while converting Eng units onDB table = " + originalTsdbTableName
						+ " for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
				throw new DbIoException(msg);
			}
		}
		tsdb.commit();
	}

	/**
	 * Retrieves all Severity names from the tsdb_severity table
	 * 
	 * @return the severity names
	 */
	public ArrayList<String> getSeverityNames()
	{
		// Null and empty names are dropped. The rest come back sorted by name, and the list is
		// empty on error.
		String sql = "SELECT severity_name FROM tsdb_severity ORDER BY severity_name";

		ArrayList<String> result = new ArrayList<String>();

		try
		{
			ResultSet resultSet = tsdb.doQuery(sql);
			while (resultSet != null && resultSet.next())
			{
				String severityName = resultSet.getString(1);
				if (severityName != null && !severityName.equals(""))
				{
					result.add(severityName);
				}
			}
		}
		catch (SQLException | DbIoException e)
		{
			String msg = "Error while retrieving Severity Names from tsdb_severity";
			tsdb.warning(msg);
		}

		return result;
	}

	/**
	 * Retrieves the Severity name for the given id from the tsdb_severity table
	 * 
	 * @return the severity name, or an empty string if not found
	 */
	public String getSeverityNameById(int severityId)
	{
		// Returns "" when no row matches or the query fails. It can be null when the stored name
		// is NULL.
		String sql = "SELECT severity_name FROM tsdb_severity WHERE severity_id = '" + severityId + "'";

		String severityName = "";

		try
		{
			ResultSet resultSet = tsdb.doQuery(sql);
			if (resultSet != null && resultSet.next())
			{
				severityName = resultSet.getString(1);
			}
		}
		catch (SQLException e)
		{
			String msg = "Error while retrieving Severity Name from tsdb_severity for severity id " + severityId;
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = "Error while retrieving Severity Name from tsdb_severity for severity id " + severityId;
			tsdb.warning(msg);
		}

		return severityName;
	}

	/**
	 * Retrieves the Severity id for the given name from the tsdb_severity table
	 * 
	 * @return the severity id, or -1 if not found
	 */
	public int getSeverityIdByName(java.lang.String severityName)
	{
		// -1 is returned both when no row matches and when the query fails.
		String sql = "SELECT severity_id FROM tsdb_severity WHERE severity_name = " + tsdb.sqlString(severityName);

		int severityId = -1;

		try
		{
			ResultSet resultSet = tsdb.doQuery(sql);
			if (resultSet != null && resultSet.next())
			{
				severityId = resultSet.getInt(1);
			}
		}
		catch (SQLException e)
		{
			String msg = "Error while retrieving Severity Id from tsdb_severity for severity name " + severityName;
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = "Error while retrieving Severity Id from tsdb_severity for severity name " + severityName;
			tsdb.warning(msg);
		}

		return severityId;
	}

	/**
	 * Gets the earliest data logged in the database for the {@link CTimeSeries}
	 * identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the value, or null on error.
	 */
	public String getEarliestData(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String tableName = tsdb.makeDataTableName(dataDescriptor);
			// Returns the value at the earliest sample time. If several rows share that time, the
			// first row the database returns is used.
			String sql = "SELECT value from " + tableName + " where samp_time =" + "(SELECT MIN(samp_time) " + " FROM "
					+ tableName + " where data_id = " + dataDescriptor.getDataId() + ") AND data_id ="
					+ dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting earliest data for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting earliest data for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Gets the latest data logged in the database for the {@link CTimeSeries}
	 * identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the value, or null on error.
	 */
	public String getLatestData(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String tableName = tsdb.makeDataTableName(dataDescriptor);
			// Returns the value at the latest sample time. If several rows share that time, the
			// first row returned is used.
			String sql = "SELECT value from " + tableName + " where samp_time =" + "(SELECT MAX(samp_time) " + " FROM "
					+ tableName + " where data_id = " + dataDescriptor.getDataId() + ") AND data_id ="
					+ dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Gets the max data logged in the database for the {@link CTimeSeries}
	 * identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the value, or null on error.
	 */
	public String getMaxData(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			// MAX over no rows returns one NULL row, so an empty series yields null, the same as
			// an error.
			String sql = "SELECT MAX(value) " + " FROM " + tsdb.makeDataTableName(dataDescriptor)
					+ " where data_id = " + dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Gets the min data logged in the database for the {@link CTimeSeries}
	 * identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the value, or null on error.
	 */
	public String getMinData(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String sql = "SELECT MIN(value) " + " FROM " + tsdb.makeDataTableName(dataDescriptor)
					+ " where data_id = " + dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Gets the max data date logged in the database for the
	 * {@link CTimeSeries} identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the value, or null on error.
	 */
	public String getMaxDataDate(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String tableName = tsdb.makeDataTableName(dataDescriptor);
			// Returns the time of a sample holding the maximum value. With ties, the first row
			// returned wins, and the time comes back as the driver's string form rather than
			// through getFullDate.
			String sql = "SELECT samp_time from " + tableName + " where value =" + "(SELECT MAX(value) " + " FROM "
					+ tableName + " where data_id = " + dataDescriptor.getDataId() + ") AND data_id ="
					+ dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}

	/**
	 * Gets the min data date logged in the database for the
	 * {@link CTimeSeries} identified by the dataDescriptor
	 * 
	 * @param dataDescriptor
	 * @return the value, or null on error.
	 */
	public String getMinDataDate(DataDescriptor dataDescriptor)
	{
		String result = null;

		if (dataDescriptor != null && dataDescriptor.getDataId() != -1)
		{
			String tableName = tsdb.makeDataTableName(dataDescriptor);
			// Same as getMaxDataDate, but for the minimum value. Ties and string form behave the
			// same way.
			String sql = "SELECT samp_time from " + tableName + " where value =" + "(SELECT MIN(value) " + " FROM "
					+ tableName + " where data_id = " + dataDescriptor.getDataId() + ") AND data_id ="
					+ dataDescriptor.getDataId();

			try
			{
				ResultSet resultSet = tsdb.doQuery2(sql);
				if (resultSet != null && resultSet.next())
				{
					result = resultSet.getString(1);
				}
			}
			catch (SQLException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
			catch (TsdbException e)
			{
				String msg = "Error getting latest date for data_id = " + dataDescriptor.getDataId() + ": " + e;
				tsdb.warning(msg);
			}
		}

		return result;
	}
}
