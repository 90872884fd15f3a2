/*
 * Turns one AutoCreateExclude record into the text of a table cell: column 0 is the record id, 1
 * the site display name and 2 the data type code.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;

class ACESelectColumnizer
{
    static String getColumn(AutoCreateExclude aa, int col, String anyLabel)
    {
		switch(col)
		{
		case 0:
			return aa != null ? "" + aa.getRecId() : "";
		case 1:
			// A missing site or display name shows anyLabel instead, and so does a missing data
			// type or code; a null record gives an empty string in every column.
			if (aa != null) {
                String siteName = null;
                if (aa.getSite()!=null)
                    siteName = aa.getSite().getDisplayName();
                return(siteName==null?anyLabel:siteName);
            }
            return("");
        case 2:
            if (aa != null) {
                String code = null;
                if (aa.getDataType()!=null)
                    code = aa.getDataType().getCode();
                return(code==null?anyLabel:code);
            }
            return("");
        default: return("");
		}
    }
}
