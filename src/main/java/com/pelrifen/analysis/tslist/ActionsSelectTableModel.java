package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ActionsSelectTableModel
    extends AbstractTableModel
    implements SortingListTableModel {

    /**
     * Column labels for this instance, set by the constructor.
     */
    private String columnNames[];

    // Vec is the list of actions currently shown in the table.
    private Vector<AlarmAction> vec;
    private ArrayList<AlarmAction> aaList;
    /**
     * Set only by the list-panel constructor; null when built for a severity panel.
     */
    private TsAlarmsListSelectPanel panel;
    private TempestTsdb tsDb;
    // Zero, 1, 2,... according to column clicked for sorting.
    private int sortColumn = -1;
    private String module;

    /**
     * Makes no database read. Rows come later from setAlarmActionListFromSeverity or
     * getAlarmActionList.
     */
    public ActionsSelectTableModel(TsAlarmSeverityPanel parent)
    {
		module = parent.module + ":ActionsSelectTableModel";
        columnNames = new String[3];
        columnNames[0] = parent.tableIdStr;
        columnNames[1] = parent.tableNameStr;
        columnNames[2] = parent.tableDescriptionStr;
		tsDb = TsDbEditorFrame.getTsDb();
		// Starts empty; contents are set later.
		vec = null;
		aaList = new ArrayList<AlarmAction>();
		vec = new Vector<AlarmAction>(aaList);
    }

    public ActionsSelectTableModel(TsAlarmsListSelectPanel parent) 
    {
		this.panel = parent;
		module = parent.module + ":ActionsSelectTableModel";
        columnNames = new String[3];
        columnNames[0] = parent.idColumnLabel;
        columnNames[1] = parent.nameColumnLabel;
        columnNames[2] = parent.descriptionColumnLabel;
		tsDb = TsDbEditorFrame.getTsDb();
		getAlarmActionList();
    }

	/**
	 * Replaces vec with a new copy of the database list sorted by id. No table event is fired.
	 */
	public void getAlarmActionList() {
		vec = null;
		aaList = getAlarmActionListFromDb();
		vec = new Vector<AlarmAction>(aaList);
		sortByColumn(0);
	}

	/**
	 * Returns an empty list when tsDb is null or the read throws; the failure is logged and shown
	 * to the user.
	 */
	public ArrayList<AlarmAction> getAlarmActionListFromDb() {
		ArrayList<AlarmAction> aaList = new ArrayList<AlarmAction>();
		if(tsDb != null) {
			try {
				aaList = tsDb.getAlarmActionList();
			} catch (DbIoException ex) {
				Logger.instance().failure(module +
				" Can not get the Alarm Action List " + ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		else {
			Logger.instance().failure(module +
			" The TsDb obj is null.");
		}
		return aaList;
	}

	/**
	 * Copies the given list into vec, so later changes to the caller's list do not reach the
	 * table.
	 */
	public void setAlarmActionListFromSeverity(ArrayList<AlarmAction> aaList) {
		vec.clear();
		vec.addAll(aaList);
		sortByColumn(0);
        fireTableDataChanged();
	}

	/**
	 * A new list in the current display order; changing it leaves the table untouched.
	 */
	public ArrayList<AlarmAction> getAllAlarmActionInList() {
		ArrayList<AlarmAction> aaList = new ArrayList<AlarmAction>();
		Iterator<AlarmAction> a = vec.iterator();
		while(a.hasNext()) {
			AlarmAction aa = a.next();
			aaList.add(aa);
		}
		return aaList;
	}

	/**
	 * Names are compared trimmed and ignoring case. A null argument returns false, and a row with
	 * a null name never matches.
	 */
	public boolean aaExistsInList(String actionName) {
		if(actionName == null)
			return false;

		actionName = actionName.trim();

		Iterator<AlarmAction> a = vec.iterator();
		while(a.hasNext()) {
			AlarmAction aa = a.next();
			String aaName = aa.getActionName();
			if(aaName != null)
				aaName = aaName.trim();
			if(actionName.equalsIgnoreCase(aaName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An existing row is replaced in place and keeps its position. If oldaa is not found by
	 * equals, newaa is added at the end.
	 */
	public void modifyAlarmActionList(AlarmAction oldaa, AlarmAction newaa) {
		int idx = vec.indexOf(oldaa);
        if (idx != -1)
            vec.set(idx, newaa);
        else
			vec.add(newaa);
        fireTableDataChanged();
	}

	public void refresh()
	{
		aaList = getAlarmActionListFromDb();
		vec.clear();
		vec.addAll(aaList);
		reSort();
        fireTableDataChanged();
	}

    /**
     * Replaces the first action with the same action id. The new one goes at the end without
     * sorting.
     */
    public void addAlarmAction(AlarmAction ta)
    {
        // Remove any existing action with same id (i.e. delta edit).
        Iterator<AlarmAction> it = vec.iterator();
        while(it.hasNext())
        {
            AlarmAction aa = it.next();
            if (ta.getActionId() == aa.getActionId())
            {
                it.remove();
                break;
            }
        }
        vec.add(ta);
        fireTableDataChanged();
    }

    /**
     * row is an index into vec; only the table contents change.
     */
    public void deleteAlarmActionAt(int row) {
        deleteAlarmAction(vec.elementAt(row));
    }

    public void deleteAlarmAction(AlarmAction aa) {
        int idx = vec.indexOf(aa);
        if (idx != -1)
            vec.remove(idx);
        fireTableDataChanged();
    }

    /** @return the AlarmAction at the specified row */
    public AlarmAction getAlarmActionAt(int row) {
        return (AlarmAction) getRowObject(row);
    }

//-------------------- TableModel methods ---------------------------

    /** @return number of columns in table. */
    public int getColumnCount() {
        return columnNames.length;
    }

    /** @return label for specified column number. */
    public String getColumnName(int col) {
        return columnNames[col];
    }

    /** @return number of rows in table. */
    public int getRowCount() {
        return vec.size();
    }

    public Object getValueAt(int row, int col)
    {
		return AlarmActionSelectColumnizer.getColumn(getAlarmActionAt(row), col);
    }

    public boolean isCellEditable(int x, int y) {return(false);}

//--------------------- SortingListTableModel methods ------------------

    /**
     * Get the object displayed at the specified row.
     * @param row table row
     * @return object in that row.
     */
    public Object getRowObject(int row) {
        return vec.elementAt(row);
    }

    /**
     * Causes model to ensure that the table is sorted by the specified column.
     *
     * @param columnNumber model column number serves to identify sort column.
     */
    public void sortByColumn(int columnNumber) {
        sortColumn = columnNumber;
        Collections.sort(vec, new AlarmActionColumnComparator(columnNumber));
    }
    public void reSort()
    {
        if (sortColumn >= 0)
            sortByColumn(sortColumn);
    }
}
