package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;

class DataDescriptorSelectColumnizer
{
    /**
     * Columns are 0 data id, 1 site display name, 2 time series name, 3 interval code, 4 short
     * description. A null row, null field or other column gives "".
     */
    static String getColumn(DataDescriptor i, int col)
    {
		switch(col)
		{
		case 0:
			return i != null ? "" + i.getDataId() : "";
		case 1:
			if (i != null) {
				String site = "";
				if(i.getSite() != null)
		            site = i.getSite().getDisplayName();
	            return(site==null?"":site);
			}
			return("");
		case 2:
            return i != null ? (i.getTsName()==null ? "" : i.getTsName()) : "";
		case 3:
            return i != null ? (i.getIntervalCode()==null ? "" : i.getIntervalCode()) : "";
        case 4:
			if (i != null) {
	            String desc = (i.getDescription()==null? "" :
    	            	getFirstLine(i.getDescription()));
        	    return(desc);
			}
			return("");
        default: return("");
		}
    }

	/**
	 * Cuts at the earliest \r, \n or '.' before index 60, otherwise at 60 characters. A terminator
	 * at index 0 is ignored. For example, "Gauge A. Daily" gives "Gauge A", and a 100-character
	 * text with no terminator gives its first 60 characters.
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
