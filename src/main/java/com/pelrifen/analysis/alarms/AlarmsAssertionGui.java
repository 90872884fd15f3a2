/*
 * Backs an alarm-listing web page. init takes the time zone, database and named group from a
 * UserContext. refreshAlarms builds an AlarmAssertionsTableModel for a date range and keeps only
 * alarms whose data ID equals a key in the group's expanded series list. getvalue and getValue
 * turn one assertion into display text for a column, and fillAlarmValues reads a single assertion
 * into string fields for the detail getters. Call init before refreshAlarms, because tsdb and
 * tsGroup come from it and no alarms are kept without a group.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.web.UserContext;
import com.pelrifen.analysis.web.WebSite;
import com.pelrifen.analysis.webgen.TempestDbCon;

import decodes.db.Constants;
import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class AlarmsAssertionGui
{
	/**
	 * Column indexes matched by the switch in getValue.
	 */
	public static final int DATA_ID = 0;
	public static final int SITE = 1;
	public static final int TS_NAME = 2;
	public static final int ASSERT_TIME = 3;
	public static final int END_TIME = 4;
	public static final int SEVERITY = 5;
	public static final int FLAGS = 6;
	
	
	private int row;
	private String dataIdStr;
	private String siteStr;
	private String tsNameStr;
	private String assertTimeStr;
	private String sourceStr;
	private String severityStr;
	private String flagStr;
	private String endTimeStr;
	private String messageStr;
	private String dismissedStr;
	private String dismissedByStr;
	private String commentStr;
	/**
	 * Number of rows left in the model after the last group filter, set by refreshAlarms.
	 */
	public int rowCount;
	private String group = null;
	private TsGroup tsGroup = null;
	/**
	 * Filled by init from getExpandedList, then replaced on each refreshAlarms call by
	 * tsdb.expandTsGroup.
	 */
	ArrayList<TimeSeriesIdentifier> tsList = null;
	public AlarmAssertionsTableModel alarmModel;
	TempestTsdb tsdb;
	private AlarmAssertion alarmAssertion;
	Date frmdate;
	
	/**
	 * Holds the group-filtered alarms. It is cleared and refilled on each refresh, then passed to
	 * the model with setVec.
	 */
	private Vector<AlarmAssertion> vect = new Vector<AlarmAssertion>();
	
	/**
	 * Shared by getValue and, through getvalue, the columnizer. Its zone is set in the constructor
	 * and may be overridden in init.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy HH:mm"); 
	String timeZoneStr;
	Date toDate;
	
	
	/**
	 * Takes the zone from the WebSite singleton when one exists, else the JVM default. timeZoneStr
	 * is captured only here, so a zone set later in init changes sdf but not the zone string given
	 * to the table model.
	 */
	public AlarmsAssertionGui()
	{
		if (WebSite.getInstance() != null)
		{
			sdf.setTimeZone(WebSite.getInstance().getTimeZone());
		}
		else
		{
			sdf.setTimeZone(TimeZone.getDefault());
		}
		timeZoneStr = sdf.getTimeZone().getID();
	}


//=============================================================================
	public void init(UserContext userContext){
	
	// Any exception is printed and swallowed, leaving the fields that were already set. A null
	// context returns before tsdb is set, and a missing "group" property returns with tsdb set but
	// no group or series list.
	try{
		if (userContext == null)
			return;
		if (userContext.getTimeZone() != null)
			sdf.setTimeZone(userContext.getTimeZone());
		tsdb = userContext.getTsdb();
		
		group = userContext.getProperty("group");
		if (group == null)
			return;
		
		tsGroup = userContext.getGroup(group);
		if (tsGroup != null){
			tsList = tsGroup.getExpandedList();
		}
	
		}catch(Exception ex){
		ex.printStackTrace();	
		}
	}
	
	
	
	
	
	public void currentAlarms()
	{
		try{
			// Integer division by 86400000 ms truncates to whole days since the epoch in UTC.
			// Subtracting one gives midnight UTC of the previous day. For example, 129600000 ms
			// (1.5 days) gives day 1, then day 0, so 0 ms. The range therefore runs from that
			// midnight to now.
			Date currDate =  new Date((System.currentTimeMillis()/(1000*86400)-1)*1000*86400);
			Calendar fromDate = Calendar.getInstance();
			fromDate.setTime(currDate);
			fromDate.setTimeZone(TimeZone.getDefault());
			
			Calendar toDate = Calendar.getInstance(TimeZone.getDefault());
			// Replaces the database set by init with the shared connection, so the model is built
			// from this one.
			tsdb = TempestDbCon.getTempestDbCon();
			
			refreshAlarms(fromDate.getTime(), toDate.getTime(), false);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public int getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}
	
	public AlarmAssertionsTableModel getAlarmModel()
	{
		return alarmModel;
	}

	public void setAlarmModel(AlarmAssertionsTableModel alarmModel)
	{
		this.alarmModel = alarmModel;
	}
	
	/**
	 * Indexes the current model, so refreshAlarms must have run first, otherwise alarmModel is
	 * still null.
	 */
	public String getvalue(int col, int row)
	{
		AlarmAssertion aa = (AlarmAssertion) alarmModel.getRowObject(row);
		String str = new String("") ;
		
		str = AlarmAssertionsColumnizer.getColumn(aa, col, sdf,tsdb);
		return str;
	}
	
	
	public void refreshAlarms(Date fromDate, Date toDate, boolean inclAllDismiss)
	{
		try
		{
			alarmModel = new AlarmAssertionsTableModel(tsdb, fromDate, toDate,
					inclAllDismiss, timeZoneStr);
			
			vect.removeAllElements();
			// Without a group there are no series, so no alarm is kept.
			tsList = tsGroup == null ? new ArrayList<TimeSeriesIdentifier>() : tsdb.expandTsGroup(tsGroup);
			
			// Keep only the alarms for time series in the group.
			for(AlarmAssertion aa2 : alarmModel.getVec()){
				// Linear scan of the series list. The break stops after the first matching key, so
				// each alarm is added at most once.
				for (TimeSeriesIdentifier tsid2 : tsList){
					if (aa2.getDataId() == tsid2.getKey()){
						vect.add(aa2);
					break;
					}
				}
			}
			
			alarmModel.setVec(vect);
			// Read from the model after setVec, so it counts the filtered alarms, not every alarm
			// in the date range.
			rowCount = alarmModel.getRowCount();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

	/**
	 * Reads one assertion by the two passed values. On a database error or a null result, every
	 * string field keeps its previous value. Assert time uses Constants.defaultDateFormat and end
	 * time uses Date.toString, so both differ from the sdf format in the table.
	 */
	public void fillAlarmValues(int row , int vRow)
	{
		AlarmAssertion aa=null;
		try {
			aa = tsdb.readAlarmAssertion(row, vRow);
		} catch (DbIoException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		if (aa != null)
		{
			alarmAssertion = aa;
			if (aa.getDataId() != -1)
				setDataIdStr(String.valueOf(aa.getDataId()));
			if(aa.getDataDescriptor()!=null)
			{
				// Without a site the site string is not reset, so it can still hold a value from
				// an earlier assertion.
				if(aa.getDataDescriptor().getSite()!=null)
				{
					String name = aa.getDataDescriptor().getSite().getDisplayName();
					setSiteStr(name == null ? "" : name);
				}
				
				setTsNameStr(aa.getDataDescriptor().getTsName() == null ? ""
						: aa.getDataDescriptor().getTsName());
			}
			setAssertTimeStr(aa.getAssertTime() == null ? "" : Constants.defaultDateFormat.format(aa.getAssertTime()).toString());
			setSourceStr(aa.getDisplaySource() == null ? "" : aa.getDisplaySource());		
			setSeverityStr(aa.getDisplaySeverity() == null ? "" : aa.getDisplaySeverity());
			setFlagStr(tsdb.flags2LimitCodes(aa.getFlagValue()));
			setEndTimeStr(aa.getEndTime() == null ? "" : aa.getEndTime().toString());
			setMessageStr(aa.getMessage() == null ? "" : aa.getMessage());
			setDismissedStr(String.valueOf(aa.isWasDismissed()));
			setDismissedByStr(aa.getDismissedBy() == null ? "" : aa.getDismissedBy());
			setCommentStr(aa.getComment() == null ? "" : aa.getComment());
		}	
	}
	
	/**
	 * @return the dataIdStr
	 */
	public String getDataIdStr()
	{
		return dataIdStr;
	}

	/**
	 * @param dataIdStr the dataIdStr to set
	 */
	public void setDataIdStr(String dataIdStr)
	{
		this.dataIdStr = dataIdStr;
	}

	public String getSiteStr()
	{
		return siteStr;
	}

	public void setSiteStr(String siteStr)
	{
		this.siteStr = siteStr;
	}

	public String getTsNameStr()
	{
		return tsNameStr;
	}

	public void setTsNameStr(String tsNameStr)
	{
		this.tsNameStr = tsNameStr;
	}
	
	public String getAssertTimeStr()
	{
		return assertTimeStr;
	}

	public void setAssertTimeStr(String assertTimeStr)
	{
		this.assertTimeStr = assertTimeStr;
	}

	public String getSourceStr()
	{
		return sourceStr;
	}

	public void setSourceStr(String sourceStr)
	{
		this.sourceStr = sourceStr;
	}

	public String getSeverityStr()
	{
		return severityStr;
	}

	public void setSeverityStr(String severityStr)
	{
		this.severityStr = severityStr;
	}

	public String getFlagStr()
	{
		return flagStr;
	}

	public void setFlagStr(String flagStr)
	{
		this.flagStr = flagStr;
	}

	public String getEndTimeStr()
	{
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr)
	{
		this.endTimeStr = endTimeStr;
	}

	public String getMessageStr()
	{
		return messageStr;
	}

	public void setMessageStr(String messageStr)
	{
		this.messageStr = messageStr;
	}

	public String getDismissedStr()
	{
		return dismissedStr;
	}

	public void setDismissedStr(String dismissedStr)
	{
		this.dismissedStr = dismissedStr;
	}

	public String getDismissedByStr()
	{
		return dismissedByStr;
	}

	public void setDismissedByStr(String dismissedByStr)
	{
		this.dismissedByStr = dismissedByStr;
	}

	public String getCommentStr()
	{
		return commentStr;
	}

	public void setCommentStr(String commentStr)
	{
		this.commentStr = commentStr;
	}
	
	public int setRow(int row)
	{
		this.row = row;
		return row;
	}
	
	public int getRow()
	{
		return row;
	}
	

	public Vector<AlarmAssertion> getVect()
	{
		return vect;
	}

	public void setVect(Vector<AlarmAssertion> vect)
	{
		this.vect = vect;
	}
	
	/**
	 * Every column gives "" for a null assertion, and an index outside the constants also returns
	 * "". Times use sdf in the current zone.
	 */
	public String getValue(AlarmAssertion aa, int col)
	{
		String value = "";
		
		switch(col)
		{
			case DATA_ID:
				if (aa != null)
					value = "" + aa.getDataId();
				break;
			case SITE:
			{
				if (aa != null)
				{
				    String x = "";
					DataDescriptor dd = aa.getDataDescriptor();
					if(dd!=null)
					{
						Site site = dd.getSite();
						if(site!=null)
							x = site.getDisplayName();
					}
					 value = x;
				}
				else
				{
					value = "";
				}
			}
			break;

			case TS_NAME:
				if (aa != null)
				{
					String x = "";
					DataDescriptor dd = aa.getDataDescriptor();
					if(dd!=null)
							x = dd.getTsName();
					value = (x == null ? "" : x); 
				}
				else
				{
					value = "";

				}			
				break;
			case ASSERT_TIME:
				if (aa != null)
				{
					Date asrtTime = aa.getAssertTime();
					value = (asrtTime == null ? "" : sdf.format(asrtTime));
				}
				else
					value = "";
				break;
			case END_TIME:
				if (aa != null)
				{
					Date endTime = aa.getEndTime();
					value = (endTime == null ? "" : sdf.format(endTime));
				}
				else
					value = "";
				break;
			case SEVERITY:
				if (aa != null)
					value = (aa.getDisplaySeverity() == null ? "" : aa.getDisplaySeverity());
				else
					value = "";
				break;
			case FLAGS:
				if (aa != null)
					value = tsdb.flags2LimitCodes(aa.getFlagValue());
				else
					value = "";
				break;
		}
		
		return value;
	}
	
	/**
	 * Maps the limit code text to a colour name, ignoring case. Only the exact codes VRH and VRL
	 * give red, and VYH and VYL give yellow. Any other code, including combined codes, gives "".
	 */
	public String getSevColor(AlarmAssertion alarmassert)
	{
		int flag = alarmassert.getFlagValue();
		
		String colorCode = tsdb.flags2LimitCodes(flag);
		
		if(colorCode.equalsIgnoreCase("VRH") || colorCode.equalsIgnoreCase("VRL") )
			{
				int rNum = 0;
				return getColor(rNum);
			}
		else if(colorCode.equalsIgnoreCase("VYH") || colorCode.equalsIgnoreCase("VYL") )
		{
			int yNum = 1;
			return getColor(yNum);
		}
		else
			return "";
	}
	 /**
	  * 0 gives red, and every other number gives yellow.
	  */
	 private String getColor(int num) {
		    switch(num)
		    {
		    case 0: return "red";
		    case 1: return "yellow";
		    default:
		    	return "yellow";
		   
		    }
	 }

}
