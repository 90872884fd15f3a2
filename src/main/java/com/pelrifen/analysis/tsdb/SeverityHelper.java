/*
 * Reads and writes severity records in tsdb_severity along with their links to alarm actions in
 * tsdb_severity_action_assoc, using a shared TempestTsdb. Each read maps a row through
 * rs2Severity, then calls readSeverityActionAssoc, which loads the linked action ids and resolves
 * each one through getAlarmActionById. writeSeverity inserts or updates the row, replaces the
 * whole set of links, then commits. deleteSeverity first removes the rows in other tables that
 * refer to the id, then deletes the severity row and commits. findTSUsingSeverityId reports the
 * site datatype ids of computations whose SeverityId properties name the id.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;

import decodes.tsdb.DbIoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class SeverityHelper
{
	private TempestTsdb tsdb;

	/**
	 * The column order here must match the index sequence in rs2Severity.
	 */
	public static final String SeverityAttributes = "severity_id, severity_name, description, last_modified";

	public SeverityHelper(TempestTsdb db)
	{
		this.tsdb = db;
	}

	public ArrayList<Severity> getSeverityList()
		throws DbIoException
	{
		ArrayList<Severity> alarmSeverities = new ArrayList<Severity>();
		ResultSet resultSet = null;

		String sql = "SELECT " + SeverityAttributes + " FROM tsdb_severity";

		try
		{

			resultSet = tsdb.doQuery(sql);
			while (resultSet != null && resultSet.next())
				alarmSeverities.add(rs2Severity(resultSet));

			// Links are read only after the list query's rows have all been consumed, so each
			// per-severity query runs on its own.
			for (Severity s : alarmSeverities)
				readSeverityActionAssoc(s);

			return alarmSeverities;
		}
		catch (SQLException e)
		{
			throw new DbIoException("getSeverityList: Cannot list severities: " + e);
		}
	}

	private Severity rs2Severity( ResultSet rs)
		throws SQLException
	{
		Severity severity = new Severity();

		// idx steps through columns 1 to 4 in the same order as SeverityAttributes.
		int idx = 1;
		severity.setSeverityId(rs.getInt(idx++));
		severity.setSeverityName(rs.getString(idx++));
		severity.setDescription(rs.getString(idx++));
		severity.setLastModified(tsdb.getFullDate(rs, idx++));
		return severity;
	}

	private void readSeverityActionAssoc( Severity severity)
		throws DbIoException
	{
		String q = "Select action_id from tsdb_severity_action_assoc where"
			+ " severity_id = " + severity.getSeverityId();

		try
		{
			// Ids are collected first and resolved only after the loop, so getAlarmActionById runs
			// once rs is fully read.
			ArrayList<Integer> al = new ArrayList<Integer>();
			ResultSet rs = tsdb.doQuery(q);
			if (rs == null)
				return;

			while (rs.next())
			{
				al.add(new Integer(rs.getInt(1)));
			}

			for (Integer id : al)
			{
				if (id != null)
				{
					AlarmAction alarmAction = tsdb.getAlarmActionById(id);

					// Link rows whose action id resolves to no action are skipped without error.
					if (alarmAction != null)
						severity.addAlarmAction(alarmAction);
				}
			}

		}
		catch (SQLException e)
		{
			throw new DbIoException("readSeverityActionAssoc: Cannot read alarm actions for"
				+ " Severity id = " + severity.getSeverityId() + " " + e);
		}

	}

	public void writeSeverity(Severity severity)
		throws DbIoException
	{
		int severityId;
		severityId = severity.getSeverityId();

		// The timestamp is set before either branch, so the stored row and the in-memory object
		// carry the same time.
		severity.setLastModified(new Date());

		String q;

		// An id of -1 means the severity is new and needs a key.
		if (severityId == -1)
		{
			severityId = tsdb.getKey("tsdb_severity");
			severity.setSeverityId(severityId);
			q = "INSERT INTO tsdb_severity(severity_id, severity_name, "
				+ "description, last_modified)" + " VALUES(" + severityId + ", " + tsdb.sqlString(severity.getSeverityName()) + ", "
				+ tsdb.sqlString(severity.getDescription()) + ", " + tsdb.sqlDate(severity.getLastModified()) + ")";

		}
		else
		{
			q = "UPDATE tsdb_severity " + "SET severity_name = " + tsdb.sqlString(severity.getSeverityName()) + ", "
				+ "description = " + tsdb.sqlString(severity.getDescription()) + ", " + "last_modified = "
				+ tsdb.sqlDate(severity.getLastModified()) + " WHERE severity_id = " + severityId;
		}

		tsdb.doModify(q);

		// Deleting and then reinserting replaces the link set outright. Example: actions 3 and 8
		// produce two inserts, and an empty action list leaves no links.
		q = "DELETE from tsdb_severity_action_assoc WHERE severity_id = " + severityId;
		tsdb.doModify(q);

		for (AlarmAction aAction : severity.getAlarmActionList())
		{
			q = "INSERT INTO tsdb_severity_action_assoc(severity_id, action_id)" + " VALUES(" + severityId + ", "
				+ aAction.getActionId() + ")";
			tsdb.doModify(q);
		}

		// One commit covers the row write and every link change.
		tsdb.commit();
	}

	public Severity getSeverityById( int id)
		throws DbIoException
	{
		String q = "SELECT " + SeverityAttributes + " FROM tsdb_severity where severity_id = " + id;

		try
		{
			// Only the first matching row is used.
			ResultSet rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
			{
				Severity severity = rs2Severity(rs);
				readSeverityActionAssoc(severity);
				return severity;
			}
			else
				return null;

		}
		catch (SQLException e)
		{
			throw new DbIoException("getSeverityById: Cannot read severity for" + "severity id = " + id + " " + e);
		}
		catch (DbIoException e)
		{
			// Wraps a failure from readSeverityActionAssoc so the message includes the id.
			throw new DbIoException("getSeverityById: Cannot read severity for" + "severity id = " + id + " " + e);
		}
	}

	public Severity getSeverityByName( String name)
		throws DbIoException
	{
		// The name is matched exactly; if several rows share it, the first one returned is used.
		String q = "SELECT " + SeverityAttributes + " FROM tsdb_severity where severity_name = " + tsdb.sqlString(name);

		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if (rs != null && rs.next())
			{
				Severity severity = rs2Severity(rs);
				readSeverityActionAssoc(severity);
				return severity;
			}
			else
				return null;

		}
		catch (SQLException e)
		{
			throw new DbIoException("getSeverityById: Cannot read severity for" + "severity name = " + name + " " + e);
		}
		catch (DbIoException e)
		{
			throw new DbIoException("getSeverityById: Cannot read severity for" + "severity name = " + name + " " + e);
		}
	}

	public void deleteSeverity( int id)
		throws DbIoException
	{
		// -1 marks a severity that was never saved, so there is nothing to delete.
		if (id == -1)
			return;

		// Rows in other tables that refer to the id are removed before the tsdb_severity row
		// itself.
		String q = "DELETE from tsdb_alarm_assertion WHERE severity_id = " + id;
		tsdb.doModify(q);

		q = "DELETE from tsdb_alarm_history WHERE severity_id = " + id;
		tsdb.doModify(q);

		q = "DELETE from tsdb_severity_action_assoc WHERE severity_id = " + id;
		tsdb.doModify(q);

		// Matches computation properties whose name ends in SeverityId and whose value is the id
		// as text; for example, id 4 matches PROP_VALUE '4'.
		q = "DELETE from cp_comp_property WHERE "
			+ "CP_COMP_PROPERTY.PROP_NAME like '%SeverityId' AND CP_COMP_PROPERTY.PROP_VALUE = '" + id + "'";
		tsdb.doModify(q);

		q = "DELETE from tsdb_severity WHERE severity_id = " + id;
		tsdb.doModify(q);

		tsdb.commit();

	}

	public String findTSUsingSeverityId( int id)
	{
		StringBuffer result = new StringBuffer("");
		// Uses the same property match as deleteSeverity, joined to the computations' time series
		// parameters.
		String q = "select DISTINCT cp_comp_ts_parm.site_datatype_id FROM CP_COMP_TS_PARM, CP_COMP_PROPERTY "
			+ "WHERE CP_COMP_TS_PARM.computation_id = CP_COMP_PROPERTY.computation_id AND "
			+ "CP_COMP_PROPERTY.PROP_NAME like '%SeverityId' AND CP_COMP_PROPERTY.PROP_VALUE = '" + id + "'";

		ResultSet rs;
		try
		{
			rs = tsdb.doQuery(q);
			if (rs == null)
				return "";
			while (rs.next())
			{
				// Each id is followed by ", ", so ids 12 and 40 give "12, 40, ", and no matches
				// give "".
				result.append(rs.getInt(1) + ", ");
			}
		}
		catch (SQLException e)
		{

			String msg = ":findTSUsingSeverityId Error while retrieving " + "Time Series that use this severity id: " + id + " , " + e;
			// Errors are only logged; the text gathered so far is still returned.
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = ":findTSUsingSeverityId Error while retrieving " + "Time Series that use this severity id: " + id + " , " + e;
			tsdb.warning(msg);
		}
		return result.toString();
	}

}
