package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class TimeSeriesTableModel extends AbstractTableModel implements TableModel
{
	private CTimeSeries correctedTs;
	private CTimeSeries originalTs;
	private SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy, HH:mm");
	private String module = "TimeSeriesTableModel";
	/**
	 * Read once when the model is built, so TsCorrectionsFrame must have stored its database
	 * before any model is created.
	 */
	private TempestTsdb tsdb = TsCorrectionsFrame.getTsDb();
	private TimeSeriesChartPanel timeSeriesChartPanel;
	private String tsUnits;
	private String timeZoneStr;
	private DecimalFormat df1;
	
	/**
	 * Constructor
	 */
	public TimeSeriesTableModel(TimeSeriesChartPanel timeSeriesChartPanel,
		String timeZoneStr, String tsUnits)
	{
		super();
		this.timeSeriesChartPanel = timeSeriesChartPanel;
		
		this.tsUnits = tsUnits;
		// A null or empty zone name falls back to UTC, so the date column always has a zone.
		if((timeZoneStr != null) && (!(timeZoneStr.equals("")))) 
			this.timeZoneStr = timeZoneStr;
		else this.timeZoneStr = "UTC";
		
		df.setTimeZone(TimeZone.getTimeZone(this.timeZoneStr));
		df1 = new DecimalFormat("###0.00");
	}

	
	public void setCTimeSeries(CTimeSeries corr,CTimeSeries ori)
	{
		correctedTs = corr;
		originalTs = ori;
	}
	
	
	
	/**
	 * Finds the original sample whose time matches tv to the millisecond, returning the first
	 * match. Returns null when tv is null or nothing matches. originalTs must already be set when
	 * tv is non-null.
	 */
	public TimedVariable findTvOnOriginal(TimedVariable tv)
	{
		if(tv != null)
		{
			Date tvDate = tv.getTime();
			for(int i=0;i<originalTs.size();i++)
			{
				TimedVariable otv = originalTs.sampleAt(i);
				Date otvDate = otv.getTime();
				if(tvDate.getTime() == otvDate.getTime())
					return otv;
			}
		}
		return null;
	}
	
	
	public CTimeSeries getCorrectedTs()
	{
		return correctedTs;
	}
	
	public CTimeSeries getOriginalTs()
	{
		return originalTs;
	}
	
	/**
	 * Returns the number of rows in the model.
	 * @return the number of rows in the model
	 */
    public int getRowCount() 
	{
		// Shows zero rows until setCTimeSeries supplies a corrected series.
		if (correctedTs != null)
			return correctedTs.size();
		return 0;
	}


	/**
	 * Returns the value for the cell at <i>columnIndex</i> and
	 * <i>rowIndex</i>.
	 * @param	rowIndex	the row whose value is to be queried
	 * @param	columnIndex 	the column whose value is to be queried
	 * @return	the value Object at the specified 
	 * cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
    {
        return getColumn(getTimedVariableAt(rowIndex),columnIndex);
    }
	
	/**
	 * Returns the TimedVariable at the specified row.
	 * @param rowIndex
	 * @return the TimedVariable object
	 */
	public TimedVariable getTimedVariableAt(int rowIndex)
	{
		return ((TimedVariable)getRowObject(rowIndex));
	}
	
	/**
	 * @return the timed variable with the specified date
	 */
	public TimedVariable getTimedVariableByDate(Date date)
	{
		if(date != null)
		{
			// Unlike the index lookups, this needs correctedTs to be set whenever date is
			// non-null.
			for(int i=0;i<correctedTs.size();i++)
			{
				TimedVariable tv = correctedTs.sampleAt(i);
				if(tv.getTime().getTime() == date.getTime())
					return tv;
			}
		}
		return null;
	}
	
	/**
	 * @return a list of the indices of the samples within the dateTime Range.
	 */
	public ArrayList getTimeVariableByDRange(long fromDrag,long toDrag)
	{
		ArrayList idxList = new ArrayList();
		if(correctedTs != null)
		{
			for(int i=0;i<correctedTs.size();i++)
			{
				TimedVariable tv = correctedTs.sampleAt(i);
				Date tvDate = tv.getTime();
				// Both ends are inclusive. If fromDrag is greater than toDrag, the list comes back
				// empty.
				if((tvDate.getTime() >= fromDrag) 
					&& (tvDate.getTime() <= toDrag))
				{
					idxList.add(new Integer(i));
				}
			}
		}
		
		return idxList;
	}
	
	/**
	 * @return the timed variable index with the specified date
	 */
	public int getTimedVariableByIdx(long date)
	{
		if(correctedTs != null)
		{
			for(int i=0;i<correctedTs.size();i++)
			{
				TimedVariable tv = correctedTs.sampleAt(i);
				if(tv.getTime().getTime() == date)
					return i;
			}
		}
		// -1 means no corrected sample has exactly this time.
		return -1;
	}
	
	
	
	/**
	 * @return The object at the specified row.
	 */
	public Object getRowObject(int rowIndex)
	{
		return (Object)correctedTs.sampleAt(rowIndex);
	}
	
	
	/**
	 * sets the timed variable.
	 */
	public void setOriginalTimedVariableAt(Date date,double val,double oriVal,
		int flag,int reason,int srcId)
	{
		TimedVariable oTv = null;
		TimedVariable tv = new TimedVariable();
		tv.setTime(date);
		tv.setValue(val);
		tv.setFlags(flag);
		tv.setSourceId(srcId);
		// With no original sample at this time, a new one is added at RL_PROVISIONAL and marked
		// to write.
		if((oTv = findTvOnOriginal(tv)) == null)
		{
			tv.setFlags(DataFlag.setRevisionLevel(tv.getFlags(), DataFlag.RL_PROVISIONAL));
			VarFlags.setToWrite(tv);
			originalTs.addSample(tv);
		}
		else
		{
			//format the values to 2 decimal places to overcome rounding errors.
			DecimalFormat df = new DecimalFormat("###0.00");
			try
			{
				// Values are compared as two-decimal text, so 1.004 and 1.001 both give "1.00" and
				// count as equal. The check uses oriVal, not val, and needs none of the REV_LEVEL_MASK
				// bits set in reason.
				if(df.format(oTv.getDoubleValue()).equalsIgnoreCase(df.format(oriVal)) && 
				((reason & DataFlag.REV_LEVEL_MASK) == 0))
				{
					if(!VarFlags.mustDelete(oTv))
						VarFlags.setToDelete(oTv);
					// The corrected series must hold a sample at this same date. It takes over the
					// source id of the original that is being deleted.
					TimedVariable ctv = getTimedVariableByDate(date);
					ctv.setSourceId(oTv.getSourceId());
				}
				else
				{
					if(!VarFlags.mustWrite(oTv))
						VarFlags.setToWrite(oTv);
				}
			}
			catch(NoConversionException ex)
			{
				// On a non-numeric original value the error is only logged, and the original's
				// flags are left as they were.
				Logger.instance().log(4,
					module + " " + ex.toString());
			}
		}
	}
	
	
	/**
	 * Returns the name of the column appearing in the view. Column numbers start at
	 * 0.
	 *
	 * @param	column	the column being queried
	 * @return	the name of the column
	 */
    public String getColumnName(int col) 
	{
        switch (col)
		{
			case 0:	return timeSeriesChartPanel.getDateTimeLabel();
			case 1: return tsUnits;
			case 2:	return timeSeriesChartPanel.getLimLabel();
			case 3:	return timeSeriesChartPanel.getRevLabel();
			case 4: return tsUnits;
			case 5: return timeSeriesChartPanel.getLimLabel();
			case 6:	return timeSeriesChartPanel.getRevLabel();
			case 7:	return timeSeriesChartPanel.getSourceLabel();
		}
		return null;
	}
	
	
	/**
	 * @return the value at the specified column index.
	 */
	private String getColumn(TimedVariable corrTv,int cIdx)
	{
		TimedVariable oriTv = findTvOnOriginal(corrTv);
		// Original columns are only shown when the sample was changed
		boolean sameTv = false;
		if(corrTv != null && oriTv != null)
		{
			try
			{
				if(corrTv.getFlags() == oriTv.getFlags() &&
					df1.format(corrTv.getDoubleValue()).
					equalsIgnoreCase(df1.format(oriTv.getDoubleValue())))
					sameTv = true;
			}
			catch(NoConversionException e)
			{
				e.printStackTrace();
			}
		}
		
		switch(cIdx)
		{
			case 0: //Date/time @ StartDate
				if(corrTv != null)
				{
					Date d = corrTv.getTime();
					return df.format(d);
				}
				else return "";
			case 1: //Original Value
				if((oriTv != null) &&
				   (!VarFlags.mustDelete(oriTv)) && !sameTv)
				{
					try { return df1.format(oriTv.getDoubleValue()); }
					catch(NoConversionException ex) 
					{
						// A value with no numeric form is shown as its raw string.
						return oriTv.getStringValue();
					}
				}
				else return "";
			case 2: //Original Flags
				if((oriTv != null) &&
				   (!VarFlags.mustDelete(oriTv)) && !sameTv)
					return tsdb.flags2LimitCodes(oriTv.getFlags());
				else return "";
			case 3: //Original RevisionFlag
				if((oriTv != null) && 
				   (!VarFlags.mustDelete(oriTv)) && !sameTv)
					return tsdb.flags2RevisionCodes(oriTv.getFlags());
				else return "";
			case 4: //Corrected Value
				if(corrTv != null)
				{
					try { return df1.format(corrTv.getDoubleValue()); }
					catch(NoConversionException ex) 
					{
						return corrTv.getStringValue();
					}
				}
				else return "";
			case 5: //Corrected Flags
				if(corrTv != null)
					return tsdb.flags2LimitCodes(corrTv.getFlags());
				else return "";
			case 6: //Corrected RevisionFlag
				if(corrTv != null)
					return tsdb.flags2RevisionCodes(corrTv.getFlags());
				else return "";
			case 7: //Source
				if(corrTv != null)
					return tsdb.getDisplaySource(corrTv.getSourceId());
				else return "";
		}
		return "";
	}
	
	/**
	 * Returns the number of columns in the view.
	 * @return	the number of columns in the view
	 */
	public int getColumnCount()
	{
		// Must match the cases in getColumnName and getColumn: 1-3 are original columns, 4-6
		// corrected, 7 the source.
		return 8;
	}
	
}
