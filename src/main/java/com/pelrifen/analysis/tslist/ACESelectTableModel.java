package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
Table model for the auto create exclude list table.
<p>
When refreshing, the original contents are removed and reloaded from the
database.
</p>
*/
public class ACESelectTableModel
    extends AbstractTableModel
    implements SortingListTableModel {
    /**
     * Static, so it is shared by every instance, and each constructor overwrites it.
     */
    private static String columnNames[];
    private ArrayList<AutoCreateExclude> aceList;
    private Vector<AutoCreateExclude> vec;
    private int sortColumn = -1;
    /**
     * Replaced by the parent's anyLabel in the constructor.
     */
    private String ANY = "<any>";

    private String module;
	private TempestTsdb tsDb;

	public ACESelectTableModel(TsACEListSelectPanel parent) {
		module = parent.module + ":AutoCreateExcludeSelectTableModel";
        columnNames = new String[3];
        columnNames[0] = parent.idColumnLabel;
        columnNames[1] = parent.siteNameColumnLabel;
        columnNames[2] = parent.dataTypeNameColumnLabel;
		ANY = parent.anyLabel;
		// May be null; the database read then logs a failure and the list starts empty.
		tsDb = TsDbEditorFrame.getTsDb();
        getTsACEList();
    }

	/**
	 * Rebuilds vec as a copy of the database list and sorts it by id. No table event is fired
	 * here, so callers after construction must fire their own.
	 */
	public void getTsACEList() {
		vec = null;
		aceList = getTsACEListFromDb();
		vec = new Vector<AutoCreateExclude>(aceList);
		sortByColumn(0);
	}

	/**
	 * Returns an empty list when tsDb is null or the read throws; a read failure is also shown to
	 * the user. A null result from the database is logged, reported and replaced by an empty list.
	 */
	public ArrayList<AutoCreateExclude> getTsACEListFromDb() {
		ArrayList<AutoCreateExclude> aceList = new ArrayList<AutoCreateExclude>();
		if(tsDb != null) {
			try {
				aceList = tsDb.getAutoCreateExcludeList();
				if(aceList == null) {
					Logger.instance().warning(module +
					" The Auto Create Exclude List is null.");
					TsDbEditorFrame.instance().showError("The Auto Create Exclude List is empty.");
					aceList = new ArrayList<AutoCreateExclude>();
				}
			} catch (DbIoException ex) {
				Logger.instance().failure(module +
				" Can not get the Auto Create Exclude List " + ex.getMessage());
				TsDbEditorFrame.instance().showError(ex.toString());
			}
		}
		else {
			Logger.instance().failure(module +
			" The TsDb obj is null.");
		}
		return aceList;
	}


    /**
     * Matches on the site id and data type id pair only; the rec id is ignored.
     */
    public boolean aceExistsInList(int siteId, int dataTypeId) {
        Iterator<AutoCreateExclude> a = vec.iterator();
        while (a.hasNext()) {
			AutoCreateExclude aa = a.next();
			if ((aa.getSiteId() == siteId) && (aa.getDataTypeId() == dataTypeId)) {
				return true;
			}
        }
        return false;
    }

	/**
	 * Keeps the same vec and the last sort column. It sorts before firing, so listeners only ever
	 * see sorted rows.
	 */
	public void refresh()
	{
		aceList = getTsACEListFromDb();
		vec.clear();
		vec.addAll(aceList);
		reSort();
        fireTableDataChanged();
	}

    /**
     * Replaces the first row with the same rec id. The entry goes at the end without sorting, so
     * it shows last until the next sort.
     */
    public void addTsACE(AutoCreateExclude ta)
    {
        // Remove any existing entry with same id (i.e. delta edit).
        Iterator it = vec.iterator();
        while(it.hasNext())
        {
            AutoCreateExclude aa = (AutoCreateExclude)it.next();
            if (ta.getRecId() == aa.getRecId())
            {
                it.remove();
                break;
            }
        }
        vec.add(ta);
        fireTableDataChanged();
    }

    /**
     * row is an index into vec; only the table contents change, not the database.
     */
    void deleteAutoCreateExcludeAt(int row) {
        deleteAutoCreateExclude(vec.elementAt(row));
    }

    /**
     * Matches with equals. If aa is absent nothing is removed, but the change event still fires.
     */
    void deleteAutoCreateExclude(AutoCreateExclude aa) {
        int idx = vec.indexOf(aa);
        if (idx != -1)
            vec.remove(idx);
        fireTableDataChanged();
    }

    /** @return the AutoCreateExclude at the specified row */
    public AutoCreateExclude getAutoCreateExcludeAt(int row) {
        return (AutoCreateExclude) getRowObject(row);
    }

//-------------------- TabelModel methods ---------------------------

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
        return ACESelectColumnizer.getColumn(getAutoCreateExcludeAt(row), col, ANY);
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
        // No table event is fired here.
        Collections.sort(vec, new ACEColumnComparator(columnNumber, ANY));
    }
    /**
     * Does nothing until sortByColumn has been called once, because sortColumn starts at -1.
     */
    public void reSort()
    {
        if (sortColumn >= 0)
            sortByColumn(sortColumn);
    }
}
