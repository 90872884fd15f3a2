/*
 * Turns a Severity into the display text for table column 0 (id), 1 (name) or 2 (first line of
 * description). A null Severity and any other column number give "". SeverityColumnComparator
 * sorts on this same text.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.Severity;

class SeveritySelectColumnizer
{
    static String getColumn( Severity s, int col )
    {
        switch( col )
        {
            case 0:
                if( s != null )
                {
                    return "" + s.getSeverityId();
                }
                return "";
            case 1:
                if( s != null )
                {
                    return s.getSeverityName();
                }
                return "";
            case 2:
                if( s != null )
                {
                    // A null description shows as empty, and a long or multi-line one is cut to
                    // its first line.
                    return s.getDescription( ) == null ? "" : getFirstLine( s.getDescription( ));
                }
                return "";
            default:
                return "";
        }
    }
    /**
     * Cuts at the earliest of position 60, the first '\r', the first '\n' or the first '.'; for
     * "Pump failed. See log" the '.' at index 11 gives "Pump failed".
     */
    private static String getFirstLine( String s )
    {
        if ( s == null ) return "";
        int len = s.length();
        // Break after 60 chars if no other earlier break.
        int brk_at = len > 60 ? 60 : len;
        int idx = s.indexOf( '\r' );
        // A break character at index 0 is ignored (idx > 0), so text starting with '.' or a
        // newline is not cut to an empty string.
        if ( idx > 0 && idx < brk_at ) brk_at = idx;
        idx = s.indexOf( '\n' );
        if ( idx > 0 && idx < brk_at ) brk_at = idx;
        idx = s.indexOf( '.' );
        if ( idx > 0 && idx < brk_at ) brk_at = idx;

        // When no break falls before the end, the string is returned unchanged rather than copied.
        return brk_at < len ? s.substring(0,brk_at) : s;
    }

}
