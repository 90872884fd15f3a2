package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Column text of an alarm assertion: 0 data id, 1 site, 2 ts name, 3 assert time, 4 end time,
 * 5 severity, 6 limit codes of the flags. A null assertion or unknown column gives "".
 */
public class AlarmAssertionsColumnizer
{
	public static String getColumn(AlarmAssertion aa, int col, SimpleDateFormat fmt,
		TempestTsdb tsdb)
	{
		if (aa == null)
			return "";
		DataDescriptor dd = aa.getDataDescriptor();
		String s = null;
		switch(col)
		{
		case 0:
			return "" + aa.getDataId();
		case 1:
			if (dd != null && dd.getSite() != null)
				s = dd.getSite().getDisplayName();
			break;
		case 2:
			if (dd != null)
				s = dd.getTsName();
			break;
		case 3:
			return fmtDate(aa.getAssertTime(), fmt);
		case 4:
			return fmtDate(aa.getEndTime(), fmt);
		case 5:
			s = aa.getDisplaySeverity();
			break;
		case 6:
			if (tsdb != null)
				s = tsdb.flags2LimitCodes(aa.getFlagValue());
			break;
		}
		return s == null ? "" : s;
	}

	private static String fmtDate(Date d, SimpleDateFormat fmt)
	{
		return d == null ? "" : fmt.format(d);
	}
}
