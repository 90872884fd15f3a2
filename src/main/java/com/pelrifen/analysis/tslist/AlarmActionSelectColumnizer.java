package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;

class AlarmActionSelectColumnizer
{
    /**
     * Columns are 0 action id, 1 action name, 2 short description. A null row or other column
     * gives "", but a null name passes through as null.
     */
    static String getColumn(AlarmAction aa, int col)
    {
		switch(col)
		{
		case 0:
			return aa != null ? "" + aa.getActionId() : "";
		case 1:
			return aa != null ? aa.getActionName() : "";
		case 2:
			if (aa != null) {
	            String desc = (aa.getDescription()==null? "" :
    	            	getFirstLine(aa.getDescription()));
        	    return(desc);
			}
			return("");
        default: return("");
		}
    }

	/**
	 * Cuts at the earliest \r, \n or '.' before index 60, otherwise at 60 characters. A terminator
	 * at index 0 is ignored. For example, "Send email.\nThen page" gives "Send email", and a
	 * 40-character text with no terminator is returned whole.
	 */
	private static String getFirstLine(String s)
	{
		if (s == null)
			return "";
		// First line is terminated by the first of any one of these chars:
		// \r \n . or return entire string if length <= 60 chars.
		int len = s.length();
		int i = len > 60 ? 60 : len;	// default, upper limit in chars.
		int x;
		if ((x = s.indexOf('\r')) > 0 && x < i)
			i = x;
		if ((x = s.indexOf('\n')) > 0 && x < i)
			i = x;
		if ((x = s.indexOf('.')) > 0 && x < i)
			i = x;
		if (i < len)
			return s.substring(0, i);
		else
			return s;
	}
}
