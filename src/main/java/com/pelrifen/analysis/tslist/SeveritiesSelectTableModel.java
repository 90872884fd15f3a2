package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTableModel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of Severity rows. vec holds the rows as displayed and sorted; sList holds the last
 * list read from the database.
 */
class SeveritiesSelectTableModel extends AbstractTableModel
        implements SortingListTableModel
{
    private static String columnNames[];
    private ArrayList<Severity> sList;
    private Vector<Severity> vec;
    private int              sortColumn = -1;
    private TsAlarmsListSelectPanel panel;
    private TempestTsdb tsDb;
    private String module;

    public SeveritiesSelectTableModel( TsAlarmsListSelectPanel panel)
    {
        super();
        this.panel = panel;
        module =  panel.module + ":SeveritiesSelectTableModel";
        // columnNames is static, so each new model replaces the headers for all instances with
        // this panel's labels.
        columnNames = new String[3];
        columnNames[0] = panel.idColumnLabel;
        columnNames[1] = panel.nameColumnLabel;
        columnNames[2] = panel.descriptionColumnLabel;
        tsDb = TsDbEditorFrame.getTsDb( );
        // The rows are loaded and sorted by id before the constructor returns.
        getSeverityList();
    }

    /**
       Reloads this list from the database and sorts it by the first column.
    */
    public void getSeverityList()
    {
        vec = null;
        sList = getSeverityListFromDb();
        vec = new Vector<Severity>( sList );
        sortByColumn( 0 );
    }

    /**
       Get the severity list from the database.
    */
    public ArrayList<Severity> getSeverityListFromDb()
    {
        ArrayList<Severity> list = new ArrayList<Severity>( );

        /*
          The TempestTsdb.java has a method to get the list of severities
        */
        if ( tsDb != null )
        {
            try
            {
                list = tsDb.getSeverityList();
            }
            catch( DbIoException ex )
            {
                Logger.instance().failure( module +
                    " Can not get the Severity List " + ex.getMessage() );
                TsDbEditorFrame.instance().showError( ex.toString() );
            }
             
        }
        else
        {
            Logger.instance().failure( module + " The TsDb obj is null." );
        }

        return list;
    }
    /*
        Return true if the severity name exists in the list.
    */
    public boolean severityExistsInList( String severityName )
    {
        if( severityName == null ) return false;
        severityName = severityName.trim();

        for( Severity sev: vec )
        {
            String name = sev.getSeverityName();
            if( name != null ) name = name.trim();
            if (severityName.equalsIgnoreCase( name ))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Modify the severity list. If the element oldSev does not exist in the
     * table, then add newSev to the list as new severity. If it exists then 
     * replace it with newSev.
     * 
     * @param oldSev
     * @param newSev 
     */
    public void modifySeverityList(Severity oldSev, Severity newSev)
    {
        int i = vec.indexOf( oldSev );

        if ( i != -1 )
        { // The oldSev is in the list.
            vec.set( i, newSev );
        }
        else
        { // The oldSev is not in the list.
            vec.add( newSev );
        }

        fireTableDataChanged();
    }
    /**
     * Reloads into the same Vector and reapplies the last sort column, so the current row order
     * rule is kept.
     */
    public void refresh()
    {
        sList = getSeverityListFromDb();
        vec.clear();
        vec.addAll( sList );
        reSort();
        fireTableDataChanged();
    }
    /**
     * row is an index into the model's sorted order, not a database id.
     */
    public void deleteSeverityAt( int row )
    {
        deleteSeverity( vec.elementAt( row ) );
    }
    public void deleteSeverity( Severity s )
    {
        int i = vec.indexOf( s );
        if ( i != -1 )
        {
            vec.remove( i );
        }
        fireTableDataChanged();
    }

    public Severity getSeverityAt( int ndx )
    {
        return (Severity) getRowObject( ndx );
    }

    public int getColumnCount() { return columnNames.length; }

    public String getColumnName( int col)
    {
         return columnNames[col];
    }

    public int getRowCount() {  return vec.size(); }

    public Object getValueAt( int row, int col )
    {
        Severity s = getSeverityAt( row );
        return SeveritySelectColumnizer.getColumn( s, col );
    }

    public boolean isCellEditable( int row, int col)
    {
        return false;
    }

    public Object getRowObject( int row )
    {
        return vec.elementAt( row );
    }
    /**
     * Sorts in place without firing a table event. Callers that need a redraw fire it themselves,
     * as refresh does.
     */
    public void sortByColumn( int col)
    {
        sortColumn = col;
        Collections.sort( vec, new SeverityColumnComparator( col ) );
    }
    public void reSort()
    {
        if ( sortColumn >= 0 )
        {
             sortByColumn( sortColumn);
        }
    }

}
