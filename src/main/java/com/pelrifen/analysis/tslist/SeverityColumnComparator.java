/*
 * Orders Severity rows by the text SeveritySelectColumnizer shows for one column. Column 0 is
 * compared as integers, and any other column, or a column 0 whose text cannot be parsed, is
 * compared case-insensitively as strings.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.Severity;

import ilex.util.Logger;

import java.util.Comparator;

/**
Class for sorting Severity objects by column.
*/
class SeverityColumnComparator implements Comparator
{
    int col;
    SeverityColumnComparator( int col )
    {
        this.col = col;
    }
    public int compare( Object a, Object b )
    {
        // The same object, or two nulls, compare equal without any casting or formatting.
        if ( a == b )
        {
            return 0;
        }

        Severity e1 = (Severity)a;
        Severity e2 = (Severity)b;

        // Numeric ordering puts id 9 before 10, where a string comparison would put "10" first.
        if ( col == 0)
        {
            try
            {
                int sev1_id = Integer.parseInt(
                    SeveritySelectColumnizer.getColumn( e1, col ).trim() );
                int sev2_id  = Integer.parseInt(
                    SeveritySelectColumnizer.getColumn( e2, col ).trim() );
                return sev1_id - sev2_id;
            }
            catch (Exception ex)
            {
                Logger.instance().warning( " SeveritiesSelectTableModel:SeverityColumnComparator Can not sort column by severity id." );
            }
        }
        // Reached for columns 1 and 2, and for column 0 after a parse failure, which is logged but
        // still yields an ordering.
        return SeveritySelectColumnizer.getColumn( e1, col).compareToIgnoreCase( SeveritySelectColumnizer.getColumn( e2, col) );
    }
}
