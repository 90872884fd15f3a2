/*
 * Orders ReportRowInfo rows ascending by getStChannelNum, subtracting the two numbers; the same
 * reference compares equal at once.
 */
package com.pelrifen.util.platformreport;

import java.util.Comparator;

class StChannelColumnComparator implements Comparator
	{

		public StChannelColumnComparator()
		{
		}

		@Override
		public int compare(Object obj1, Object obj2)
		{
			if (obj1 == obj2)
				return 0;
			ReportRowInfo tempRowInfoData1 = (ReportRowInfo)obj1;
			ReportRowInfo tempRowInfoData2 = (ReportRowInfo)obj2;
			return tempRowInfoData1.getStChannelNum() - tempRowInfoData2.getStChannelNum();
		}
	
	
	}
