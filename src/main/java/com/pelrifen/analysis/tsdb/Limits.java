/*
 * Holds the limit settings for one data id. These cover value thresholds at red, yellow and reject
 * levels (high and low, with severity ids for red and yellow), rate-of-change bounds with a period
 * and severity, enable flags, season information and two linked computations. The constructor sets
 * every threshold to a sentinel meaning unset, and valueLimitsDefined and rocLimitsDefined compare
 * against those sentinels to tell whether any limit was entered. convertToDoubleValue turns text
 * into a threshold, mapping blank input to a sentinel the caller chooses. Most fields are public
 * and also have getters and setters, so both paths change the same state.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.web.Season;

import decodes.tsdb.DbComputation;

import java.util.Date;

	public class Limits
	{
		/**
		 * Sentinels for an unset bound. The high one is Double.MAX_VALUE, but the low one is
		 * negative infinity rather than -MAX_VALUE, so tests on a low bound must compare with
		 * UNDEFINED_LOW itself.
		 */
		public static final double UNDEFINED_HIGH = Double.MAX_VALUE;
		public static final double UNDEFINED_LOW = Double.NEGATIVE_INFINITY;
		

		/**
		 * Computations attached to the value check and the rate-of-change check; both stay null
		 * until assigned from outside.
		 */
		public DbComputation valueComp = null;
		public DbComputation rocComp = null;
		
		/**
		 * Private, unlike the threshold fields; only the constructor and setDataId change it.
		 */
		private int dataId;
		public double redHighValue;
		public int redHighSeverityId;
		public double redLowValue;
		public int redLowSeverityId;
		public double yellowHighValue;
		public int yellowHighSeverityId;
		public double yellowLowValue;
		public int yellowLowSeverityId;
		public double rejectHighValue;
		public double rejectLowValue;
		public double highRateOfChange;
		public double lowRateOfChange;
		public int rateOfChangePeriod;
		public int rateOfChangeSeverityId;
		public boolean rocLimitsEnabled;
		public boolean valueLimitsEnabled;
		public String seasonName;
		public String seasonStartDate;
		public String seasonEndDate;
		public String seasonTz;
		/**
		 * The constructor leaves startDate, endDate, limitState and season at Java defaults (null
		 * or 0).
		 */
		private Date startDate;
		private Date endDate;
		private int limitState;
		private Season season;

		public Limits(int dataId)
		{
			this.dataId = dataId;
			// High thresholds start at UNDEFINED_HIGH and low ones at UNDEFINED_LOW, so a new
			// object reports no limits defined.
			redHighValue = Limits.UNDEFINED_HIGH;
			// Every severity id starts at -1.
			redHighSeverityId = -1;
			redLowValue = Limits.UNDEFINED_LOW;
			redLowSeverityId = -1;
			yellowHighValue = Limits.UNDEFINED_HIGH;
			yellowHighSeverityId = -1;
			yellowLowValue = Limits.UNDEFINED_LOW;
			yellowLowSeverityId = -1;
			rejectHighValue = Limits.UNDEFINED_HIGH;
			rejectLowValue = Limits.UNDEFINED_LOW;
			highRateOfChange = Limits.UNDEFINED_HIGH;
			lowRateOfChange = Limits.UNDEFINED_LOW;
			// The rate-of-change period defaults to 300, even though the rate bounds themselves
			// start undefined.
			rateOfChangePeriod = 300;
			rateOfChangeSeverityId = -1;
			rocLimitsEnabled = false;
			valueLimitsEnabled = false;
			valueComp = null;
			rocComp = null;

		}

		public int getDataId()
		{
			return dataId;
		}

		public void setDataId(int dataId)
		{
			this.dataId = dataId;
		}
		/**
		 * True when at least one of the six value thresholds differs from its sentinel; for
		 * example, setting only yellowLowValue to 2.0 makes it true. The comparison is exact, so a
		 * high bound set to Double.MAX_VALUE reads as undefined.
		 */
		public boolean valueLimitsDefined()
		{
			boolean defined = true;
			if (redHighValue != UNDEFINED_HIGH
				|| redLowValue != UNDEFINED_LOW
				|| yellowHighValue != UNDEFINED_HIGH
				|| yellowLowValue != UNDEFINED_LOW
				|| rejectHighValue != UNDEFINED_HIGH
				|| rejectLowValue != UNDEFINED_LOW)
					defined = true;
				else
					defined = false;
			return defined;
		}

		/**
		 * The same test applied to the two rate-of-change bounds; rateOfChangePeriod and the
		 * enable flags are not considered.
		 */
		public boolean rocLimitsDefined()
		{
			boolean defined = true;
			if (highRateOfChange != UNDEFINED_HIGH
				|| lowRateOfChange != UNDEFINED_LOW)
					defined = true;
				else
					defined = false;
			return defined;
		}

		public double getRedHighValue()
		{
			return redHighValue;
		}

		public void setRedHighValue(double redHighValue)
		{
			this.redHighValue = redHighValue;
		}

		public int getRedHighSeverityId()
		{
			return redHighSeverityId;
		}

		public void setRedHighSeverityId(int redHighSeverityId)
		{
			this.redHighSeverityId = redHighSeverityId;
		}

		public double getRedLowValue()
		{
			return redLowValue;
		}

		public int getRedLowSeverityId()
		{
			return redLowSeverityId;
		}

		public void setRedLowSeverityId(int redLowSeverityId)
		{
			this.redLowSeverityId = redLowSeverityId;
		}

		public void setRedLowValue(double redLowValue)
		{
			this.redLowValue = redLowValue;
		}

		public double getYellowHighValue()
		{
			return yellowHighValue;
		}

		public void setYellowHighValue(double yellowHighValue)
		{
			this.yellowHighValue = yellowHighValue;
		}

		public int getYellowHighSeverityId()
		{
			return yellowHighSeverityId;
		}

		public void setYellowHighSeverityId(int yellowHighSeverityId)
		{
			this.yellowHighSeverityId = yellowHighSeverityId;
		}

		public double getYellowLowValue()
		{
			return yellowLowValue;
		}

		public void setYellowLowValue(double yellowLowValue)
		{
			this.yellowLowValue = yellowLowValue;
		}

		public int getYellowLowSeverityId()
		{
			return yellowLowSeverityId;
		}

		public void setYellowLowSeverityId(int yellowLowSeverityId)
		{
			this.yellowLowSeverityId = yellowLowSeverityId;
		}

		public double getRejectHighValue()
		{
			return rejectHighValue;
		}

		public void setRejectHighValue(double rejectHighValue)
		{
			this.rejectHighValue = rejectHighValue;
		}

		public double getRejectLowValue()
		{
			return rejectLowValue;
		}

		public void setRejectLowValue(double rejectLowValue)
		{
			this.rejectLowValue = rejectLowValue;
		}

		public int getRateOfChangePeriod()
		{
			return rateOfChangePeriod;
		}

		public void setRateOfChangePeriod(int rateOfChangePeriod)
		{
			this.rateOfChangePeriod = rateOfChangePeriod;
		}

		public int getRateOfChangeSeverityId()
		{
			return rateOfChangeSeverityId;
		}

		public void setRateOfChangeSeverityId(int rateOfChangeSeverityId)
		{
			this.rateOfChangeSeverityId = rateOfChangeSeverityId;
		}

		/**
		 * Enabled and defined are separate states: a bound may be set while its check stays
		 * disabled, and the reverse.
		 */
		public boolean getRocLimitsEnabled()
		{
			return rocLimitsEnabled;
		}

		public void setRocLimitsEnabled(boolean rocLimitsEnabled)
		{
			this.rocLimitsEnabled = rocLimitsEnabled;
		}

		public boolean getValueLimitsEnabled()
		{
			return valueLimitsEnabled;
		}

		public void setValueLimitsEnabled(boolean valueLimitsEnabled)
		{
			this.valueLimitsEnabled = valueLimitsEnabled;
		}

		public double getLowRateOfChange()
		{
			return lowRateOfChange;
		}

		public void setLowRateOfChange(double lowRateOfChange)
		{
			this.lowRateOfChange = lowRateOfChange;
		}

		public double getHighRateOfChange()
		{
			return highRateOfChange;
		}

		public void setHighRateOfChange(double highRateOfChange)
		{
			this.highRateOfChange = highRateOfChange;
		}

		public String getSeasonName()
		{
			return seasonName;
		}

		public void setSeasonName(String seasonName)
		{
			this.seasonName = seasonName;
		}

		public String getSeasonStartDate()
		{
			return seasonStartDate;
		}

		public void setSeasonStartDate(String seasonStartDate)
		{
			this.seasonStartDate = seasonStartDate;
		}

		public String getSeasonEndDate()
		{
			return seasonEndDate;
		}

		public void setSeasonEndDate(String seasonEndDate)
		{
			this.seasonEndDate = seasonEndDate;
		}

		public String getSeasonTz()
		{
			return seasonTz;
		}

		public void setSeasonTz(String seasonTz)
		{
			this.seasonTz = seasonTz;
		}

		public int getLimitState()
		{
			return limitState;
		}

		public void setLimitState(int limitState)
		{
			this.limitState = limitState;
		}

		public Date getStartDate()
		{
			return startDate;
		}

		public void setStartDate(Date startDate)
		{
			this.startDate = startDate;
		}

		public Date getEndDate()
		{
			return endDate;
		}

		public void setEndDate(Date endDate)
		{
			this.endDate = endDate;
		}

		/**
		 * The Season object is stored apart from the seasonName, start, end and tz strings;
		 * neither is derived from the other in this class.
		 */
		public Season getSeason()
		{
			return season;
		}

		public void setSeason(Season season)
		{
			this.season = season;
		}

		/** Parses the trimmed string as a double; returns undef for null or blank input. */
		static public double convertToDoubleValue(String string, double undef) throws NumberFormatException
		{
			// For example, " 4.25 " gives 4.25, while "" or null give undef. "abc" throws a new
			// NumberFormatException that carries the parser's message.
			if (string != null)
			{
				string = string.trim();
				if (string.equals(""))
					return undef;
				else
				{
					try {
						return Double.parseDouble(string);
					} catch (NumberFormatException ex) {
						throw new NumberFormatException(ex.getMessage());
					}
				}
			}
			else
				return undef;
		}

	}
