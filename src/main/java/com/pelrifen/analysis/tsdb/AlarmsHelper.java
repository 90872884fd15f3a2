/*
 * Reads and writes alarm actions in tsdb_alarm_action, together with their name/value properties
 * in tsdb_alarm_action_property. Reads map each action row by column position and then load its
 * properties with one extra query per action. writeAlarmAction inserts or updates the action,
 * replaces its whole property set, stamps last_modified on the severities linked to it and commits
 * once at the end. deleteAlarmAction removes properties and severity links before the action
 * itself.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAction;

import decodes.tsdb.DbIoException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

/**
 * Readers for the alarm actions system.
 *
 */
public class AlarmsHelper
{
	/**
	 * This order fixes the indexes 1 to 6 in rs2AlarmAction and the value order of the INSERT in
	 * writeAlarmAction.
	 */
	public static final String AlarmActionAttributes = 
		"action_id, action_name, action_type, enabled, current_data_only, description";
	private TempestTsdb tsdb;

	public AlarmsHelper(TempestTsdb tsdb)
	{
		super();
		this.tsdb = tsdb;
	}

	/**
	 * @return a list of all alarm actions
	 * @throws DbIoException
	 */
	public ArrayList<AlarmAction> getAlarmActionList() throws DbIoException
	{
		ArrayList<AlarmAction> ret = new ArrayList<AlarmAction>();
		try
		{
			ResultSet rs = tsdb.doQuery("SELECT " + AlarmActionAttributes + " FROM tsdb_alarm_action");
			while(rs != null && rs.next())
				ret.add(rs2AlarmAction(rs));

			// Properties are loaded only after all action rows are read, costing one query per
			// action.
			for(AlarmAction aa : ret)
				fillAlarmActionProps(aa);
		}
		catch(SQLException ex)
		{
			throw new DbIoException("getAlarmActionList: Cannot list alarm action: " + ex);
		}
		return ret;
	}

	/**
	 * Extract information from ResultSet for an AlarmAction object
	 * @param rs ResultSet 
	 * @return AlarmAction object
	 * @throws SQLException
	 */
	private AlarmAction rs2AlarmAction(ResultSet rs) throws SQLException
	{
		AlarmAction aa = new AlarmAction();
		aa.setActionId(rs.getInt(1));
		aa.setActionName(rs.getString(2));
		aa.setActionType(rs.getString(3));
		aa.setEnabled(tsdb.getBoolean(rs, 4));
		aa.setCurrentDataOnly(tsdb.getBoolean(rs, 5));
		aa.setDescription(rs.getString(6));
		return aa;
	}

	private void fillAlarmActionProps(AlarmAction aa) throws DbIoException
	{
		String query = "Select prop_name, prop_value from tsdb_alarm_action_property "
			+ "where action_id = " + aa.getActionId();
		try
		{
			ResultSet rs = tsdb.doQuery(query);
			// A null result set leaves the action without properties rather than failing.
			if (rs == null)
				return;
			while(rs.next())
				aa.setProperty(rs.getString(1), rs.getString(2));
		}
		catch(SQLException ex)
		{
			throw new DbIoException("fillAlarmActionProps: Cannot get alarm action properties: " + ex);
		}
	}
	public void writeAlarmAction(AlarmAction aa) throws DbIoException {
		int actionId = aa.getActionId();
		String query = "";
		// An action id of -1 marks an unsaved action; the new key is written back into the object
		// so the caller sees the assigned id.
		if(actionId == -1)
		{
			// Insert
			actionId = tsdb.getKey("tsdb_alarm_action");
			aa.setActionId(actionId);
			query = "INSERT INTO tsdb_alarm_action("
			+ AlarmActionAttributes + ") VALUES("
			+ actionId + ", "
			+ tsdb.sqlString(aa.getActionName()) + ", "
			+ tsdb.sqlString(aa.getActionType()) + ", "
			+ tsdb.sqlBoolean(aa.isEnabled()) + ", "
			+ tsdb.sqlBoolean(aa.isCurrentDataOnly()) + ", "
			+ tsdb.sqlString(aa.getDescription()) + ")";
		}
		else
		{
			// UPDATE
			query = "UPDATE tsdb_alarm_action"
			+ " SET action_name = " + tsdb.sqlString(aa.getActionName())
			+ ", action_type = " + tsdb.sqlString(aa.getActionType())
			+ ", enabled = " + tsdb.sqlBoolean(aa.isEnabled())
			+ ", current_data_only = " + tsdb.sqlBoolean(aa.isCurrentDataOnly())
			+ ", description = " + tsdb.sqlString(aa.getDescription())
			+ " WHERE action_id = " + actionId;
		}
		tsdb.doModify(query);

		// Deleting all old properties before inserting the current ones makes the table match the
		// object exactly, so properties removed from the object also disappear from the table.
		query = "DELETE from tsdb_alarm_action_property WHERE action_id = " + actionId;
		tsdb.doModify(query);
		Enumeration<String> pns = aa.getPropertyNames();
		while(pns.hasMoreElements())
		{
			String pn = pns.nextElement();
			// No column list is given, so this relies on the table's columns being action id,
			// property name, property value in that order.
			query = "INSERT INTO tsdb_alarm_action_property VALUES ("
			+ actionId + ", " 
			+ tsdb.sqlString(pn) + ", " 
			+ tsdb.sqlString(aa.getProperty(pn)) + ")";
			tsdb.doModify(query);
		}

		// Sets last_modified on every severity linked to this action through
		// tsdb_severity_action_assoc, so each linked severity shows the change.
		query = "update tsdb_severity set last_modified = " + tsdb.sqlDate(new Date())
		+ " where severity_id IN (select severity_id from tsdb_severity_action_assoc where action_id = "
		+ actionId + ")";
		tsdb.doModify(query);
		// One commit covers the action, its properties and the severity stamps; a failure before
		// this line throws before anything is committed.
		tsdb.commit();
	}
	
	/**
	 * gets the tsdb_alarm_action object for given alarm action's action id.
	 * @param actionId 
	 * @return AlarmAction
	 * @throws DbIoException
	 */
	public AlarmAction getAlarmActionById(int actionId) throws DbIoException
	{
		AlarmAction ret;
		String query = "SELECT " + AlarmActionAttributes
			+ " FROM tsdb_alarm_action where action_id = " + actionId;
		try
		{
			ResultSet rs = tsdb.doQuery(query);
			if (rs != null && rs.next())
			{
				ret = rs2AlarmAction(rs);
				fillAlarmActionProps(ret);
				return ret;
			}
			else
				return null;
		}
		catch(SQLException ex)
		{
			throw new DbIoException("getAlarmActionById: Cannot read alarm action for" +
					"action id = " + actionId + 
					" " + ex);
		}
		catch(DbIoException ex)
		{
			// Lookup errors are rewrapped with the action id so the failing record can be
			// identified.
			throw new DbIoException("getAlarmActionById: Cannot read alarm action for" +
					"action id = " + actionId + " " + ex);
		}
	}

	/**
	 * gets the tsdb_alarm_action object for given alarm action's action name.
	 * @param actionName 
	 * @return AlarmAction
	 * @throws DbIoException
	 */
	public AlarmAction getAlarmActionByName(String actionName) throws DbIoException
	{
		AlarmAction ret;
		String query = "SELECT " + AlarmActionAttributes
			+ " FROM tsdb_alarm_action where action_name=" + tsdb.sqlString(actionName);
		try
		{
			ResultSet rs = tsdb.doQuery(query);
			if (rs != null && rs.next())
			{
				ret = rs2AlarmAction(rs);
				fillAlarmActionProps(ret);
				return ret;
			}
			else
				return null;
		}
		catch(SQLException ex)
		{
			throw new DbIoException("getAlarmActionByName: Cannot read alarm action for" +
					"action name = " + actionName + 
					" " + ex);
		}
		catch(DbIoException ex)
		{
			throw new DbIoException("getAlarmActionByName: Cannot read alarm action for" +
					"action name = " + actionName + " " + ex);
		}
	}	
	
	/**
	 * Delete an AlarmAction Object with given action id
	 * @param actionId int
	 * @throws DbIoException
	 */
	public void deleteAlarmAction(int actionId)throws DbIoException
	{
		// An id of -1 means nothing was ever saved, so no statements run.
		if(actionId != -1)
		{
			String query = "DELETE from tsdb_alarm_action_property WHERE action_id = " + actionId;
			tsdb.doModify(query);
			
			query = "DELETE from tsdb_severity_action_assoc WHERE action_id = " + actionId;
			tsdb.doModify(query);
			
			// The action row goes last, after the property and association rows that refer to it.
			query = "DELETE from tsdb_alarm_action WHERE action_id = " + actionId;
			tsdb.doModify(query);
			tsdb.commit();
		}
	}	
}
