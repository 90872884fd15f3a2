/*
 * Looks up the login user, the application id registered as "corrections" and per-method data
 * source ids, builds a message naming the computation a series comes from and its input
 * parameters, and re-flags chart samples against limits. resetTsLimitFlags takes the corrected
 * series from the chart panel, applies value-limit levels and then rate-of-change levels to
 * samples carrying the added flag, and finally clears that flag. setNumberOfValuesInChart sorts
 * samples into rejected, missing, red, yellow and normal counts and hands them to the panel. All
 * database access goes through the TempestTsdb given to the constructor, and source ids found by
 * getSourceId are kept in fields between calls.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbDataSource;

import decodes.db.DataType;
import decodes.db.SiteName;
import decodes.tsdb.BadConnectException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.IntervalCodes;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

public class TsCorrectionsPanelHelper
{
    /**
     * Prefix placed in front of most log messages from this class.
     */
    private String module = "TsCorrectionsPanelHelper";

	/**
	 * Handle for every database read here; the constructor stores it without a null check.
	 */
	private TempestTsdb tsDb;
    /**
     * Source ids kept for method codes 'K' and 'I'; -1 means not found yet, and getSourceId fills
     * each one on its first successful lookup.
     */
    private int kSourceId;
    private int iSourceId;
    /**
     * Fragments that checkIfComputedVal puts before the computation name, before the input list
     * and at the very end of its message.
     */
    private String ifComputedValMsgPart1;
    private String ifComputedValMsgPart2;
    private String ifComputedValMsgPart3;

    private ResourceBundle labelDescriptions;

    /**
     * The three message fragments are read at once, so a bundle lacking any of the keys makes
     * ResourceBundle.getString throw MissingResourceException and construction fails.
     */
    public TsCorrectionsPanelHelper(TempestTsdb tsDb, ResourceBundle labelDescriptions)
    {
        this.tsDb = tsDb;
        this.labelDescriptions = labelDescriptions;
        kSourceId = -1;
        iSourceId = -1;

        ifComputedValMsgPart1 =
            labelDescriptions.getString("TsCorrectionsPanelHelper.ifComputedValMsgPart1");
        ifComputedValMsgPart2 =
            labelDescriptions.getString("TsCorrectionsPanelHelper.ifComputedValMsgPart2");
        ifComputedValMsgPart3 =
            labelDescriptions.getString("TsCorrectionsPanelHelper.ifComputedValMsgPart3");
    }

    /**
     * Get log in user name.
     * @return the user name or null
     */
    public String getLogOnUserName()
    {
            // Stays null, after a logged warning, when reading the user.name property throws
            // SecurityException.
            String userName = null;
            try {
                userName = System.getProperty("user.name");
            } catch(SecurityException e) {
                Logger.instance().warning(module + " Can not read username from the System "
				+ e.getMessage());
            }
            return userName;
    }

    /**
     * Returns -1 when the connection fails, and getSourceId treats -1 as no application.
     */
    public int getAppIdByCorrectionsName()
    {
        int appId = -1;
        try
        {
            appId = tsDb.getAppIdByName("corrections");
        }
        catch (BadConnectException ex)
        {
            Logger.instance().warning(module + " Can not read application id for corrections "
                + ex.getMessage());
        }
        return appId;
    }

    /**
     * Get the user's source id for the given application id and method code.
     * @param userName
     * @param applicationId
     * @param methodCode
     * @return the source id
     */
   public int getSourceId(String userName, int applicationId, char methodCode)
    {
        // Returns -1 unless userName is non-null and applicationId is not -1. For 'K' and 'I' the
        // first successful lookup stores its id in kSourceId or iSourceId, and later calls start
        // from that stored id whatever userName and applicationId they pass. Any other method code
        // always takes the full lookup and is never stored.
        int sourceId = -1;

        if(userName != null && applicationId != -1)
        {
            try
            {
                if(methodCode == 'K')
                    sourceId = kSourceId;
                else if (methodCode == 'I')
                    sourceId = iSourceId;
                else
                    sourceId = -1;

                // A stored id is re-read by id; if that read returns null, the stored id itself is
                // returned.
                if(sourceId != -1)
                {
                    TsdbDataSource tsdbDataSource = tsDb.readTsdbDataSource(sourceId);
                    if(tsdbDataSource != null)
                        sourceId = tsdbDataSource.getSourceId();
                }
                else
                {
                    // No stored id yet, so search by application, method code and user; a null
                    // result falls through and returns -1.
                    TsdbDataSource tsdbDataSource = tsDb.getTsdbDataSource(applicationId,
                                              methodCode, userName, -1);
                    if(tsdbDataSource != null)
                    {
                        if(methodCode == 'K')
                            kSourceId = tsdbDataSource.getSourceId();
                        else if (methodCode == 'I')
                            iSourceId = tsdbDataSource.getSourceId();
                        return tsdbDataSource.getSourceId();
                    }
                }
            }
            catch (DbIoException ex)
            {
                // After a database error the method returns whatever sourceId held, which can be
                // the stored id if the re-read by id threw.
                Logger.instance().warning(module + " Can not get source id for userName = "
                    + userName + " appId = " + applicationId + " methodCode = "
                    + methodCode + " " + ex.getMessage());
            }
        }
        return sourceId;
    }

    /**
     * Compute if data descriptor is a computed value
     * @param dd the given data descriptor
     * @return message listing the input parameters of the computation, or empty
     */
    public String checkIfComputedVal(DataDescriptor dd)
    {
        // Left empty when the descriptor has no computedFrom name, so the method then returns "".
        StringBuffer sb = new StringBuffer("");
        String computedFrom = tsDb.getComputedFrom(dd);

        if(computedFrom != null && !computedFrom.equals(""))
        {
            // For a computation X with inputs at site S for data types A and B, the result is
            // part1 + " [X] " + part2 + "\tS-A\n\tS-B\n" + part3.
            sb.append(ifComputedValMsgPart1);
            sb.append(" [" + computedFrom + "] ");
            try
            {
                // If the computation is null or cannot be read, part2 and the input lines are left
                // out, but part3 is still appended after the catch.
                DbComputation dbComp = tsDb.getComputationByName(computedFrom);
                if(dbComp != null)
                {
                    sb.append(ifComputedValMsgPart2);
                    Iterator<DbCompParm> it = dbComp.getParms();
                    while(it.hasNext())
                    {
                        if(it != null)
                        {
                            DbCompParm dbCompParm = it.next();
                            if(dbCompParm != null)
                            {
                                String algoParmType = dbCompParm.getAlgoParmType();
                                // Only parameters whose algorithm type is i, in either case, are
                                // listed.
                                if(algoParmType != null && algoParmType.equalsIgnoreCase("i"))
                                {
                                    SiteDatatype siteDt = dbCompParm.getSiteDatatype();
                                    // The site datatype is expanded through tsDb only when it has
                                    // an id other than -1, and this happens before the site name
                                    // and data type are read.
                                    if(dbCompParm.getSiteDataTypeId() != -1)
                                        tsDb.expandSDI(siteDt);
                                    SiteName siteName = dbCompParm.getSiteName();
                                    String siteNameStr = "";
                                    if (siteName != null)
                                        siteNameStr = siteName.getNameValue();
                                    DataType dt = dbCompParm.getDataType();
                                    String dataType = "";
                                    if (dt != null)
                                        dataType = dt.getCode();
                                    // A parameter with neither a site name nor a data type code
                                    // adds no line; one with only a data type code still prints a
                                    // tab, a dash, the code and a newline.
                                    if (!siteNameStr.equals("") || !dataType.equals(""))
                                        sb.append("\t" + siteNameStr + "-" + dataType + "\n");
                                }
                            }
                        }
                    }
                }
            }
            catch (DbIoException ex)
            {
                Logger.instance().warning(module
                    + " Can not read computation from the Database " + ex.getMessage());
            }
            catch (NoSuchObjectException ex)
            {
                Logger.instance().warning(module
                    + " Can not read computation from the Database " + ex.getMessage());
            }

            sb.append(ifComputedValMsgPart3);
        }
        return sb.toString();
    }

    /**
     * Returns null when the read throws DbIoException; resetTsLimitFlags does nothing when given a
     * null limits object.
     */
    public Limits readLimitsObj(int seriesId)
    {
        Limits limits = null;
        try
                {
            limits = this.tsDb.readLimits(seriesId);
                }
                catch (DbIoException ex)
                {
            String msg = module + " Can not read limits data from the Database for data id = "
                    + seriesId + " " + ex.getMessage();
            Logger.instance().log(4, msg);
                }

        return limits;
    }

    /**
     * Only samples with the added flag are re-flagged: value limits first, then rate of change,
     * each only when enabled in limits. Only the rate-of-change pass uses compTsDD, for its
     * interval code.
     */
    public void resetTsLimitFlags(Limits limits, DataDescriptor compTsDD,
        TimeSeriesChartPanel chartPanel)
    {
        Logger.instance().debug3("IN runComp time series before run comp");
        Logger.instance().debug3("=====================================");

        try
        {
            CTimeSeries cts = chartPanel.getCorrectedTs();

            if(limits == null || cts == null)
                return;

            if(limits.getValueLimitsEnabled())
                resetLimitFlags(limits, cts);

            if(limits.getRocLimitsEnabled())
                resetROCLimitFlags(limits, compTsDD, cts);


            // Clearing comes last because both passes pick samples by the added flag, and clearing
            // earlier would leave them nothing to flag. A NoConversionException in either pass
            // skips this loop, so added flags stay set.
            for(int ii = 0; ii < cts.size(); ii++)
            {
                TimedVariable tv = cts.sampleAt(ii);
                if(VarFlags.wasAdded(tv))
                {
                    // clear the added flag
                    int flags = tv.getFlags();
                    flags = flags & ~1;
                    tv.setFlags(flags);
                }
            }
        }
        catch (NoConversionException ex)
        {
            Logger.instance().warning(module
                + " NoConversionException in runComputation " + ex.getMessage());
        }

        Logger.instance().debug3("=====================================");
    }


    private void resetROCLimitFlags(Limits limits, DataDescriptor compTsDD, CTimeSeries cts)
        throws NoConversionException
    {
        // Double.MAX_VALUE serves as the marker for no previous value.
        double prevVal = Double.MAX_VALUE; // indicates a invalid value

        String intervalCode = compTsDD.getIntervalCode();
        int limitsROCPeriod = limits.getRateOfChangePeriod();
        int ddIntervalSec = IntervalCodes.getIntervalSeconds(intervalCode);

        // For hourly data (3600 s), a period of 1800 stops at the check below, 3600 compares each
        // sample with the one before it in the series, and 86400 compares it with the sample
        // findPrev returns for one day earlier. A period of 1 or less always stops.
        Logger.instance().debug3("ROC =========================== ");
        Logger.instance().debug3("limitsROCPeriod =  " + limitsROCPeriod);
        Logger.instance().debug3("ddIntervalSec =  " + ddIntervalSec);

        // Check if data descriptor interval is =< limits ROC period
        if(limitsROCPeriod < ddIntervalSec ||
                limitsROCPeriod <= 1)
        {
            Logger.instance().info(module + " Can not " +
                "compute ROC: The Limits ROC Period is less than the Data " +
                "Descriptor Interval.");
            return;
        }

        for(int ii = 0; ii < cts.size(); ii++)
        {
            TimedVariable tv = cts.sampleAt(ii);

            if(VarFlags.wasAdded(tv))
            {
                double currentVal = tv.getDoubleValue();
                int flags = tv.getFlags();
                Logger.instance().debug3("in ROC lim current value = " + currentVal);
                if(ddIntervalSec == limitsROCPeriod)
                {
                    TimedVariable tvPrev = cts.sampleAt(ii - 1);
                    if(tvPrev == null)
                        prevVal = Double.MAX_VALUE;
                    else
                        prevVal = tvPrev.getDoubleValue();
                }
                else
                {
                    // The period is in seconds, so it is multiplied by 1000L into milliseconds
                    // before being subtracted from the sample time; the long literal keeps a large
                    // period from overflowing int.
                    TimedVariable tvPrev = cts.findPrev((tv.getTime().getTime() - limitsROCPeriod * 1000L));
                    if(tvPrev == null)
                        prevVal = Double.MAX_VALUE;
                    else
                        prevVal = tvPrev.getDoubleValue();
                }

                if(prevVal != Double.MAX_VALUE)
                {
                    // Only the size of the change counts, so a rise and a fall of the same size
                    // get the same level. With prev 10, current 13, lowRateOfChange 0.5 and
                    // highRateOfChange 2 the change is 3 and sets level 128; a change of 0.5 or
                    // less sets 256, and anything in between sets 0.
                    double rateOfChange = Math.abs(currentVal - prevVal);

                    if(rateOfChange <=  limits.lowRateOfChange)
                    {
                        Logger.instance().debug3("Set lowRateOfChange = "
                            + limits.lowRateOfChange);
                        tv.setFlags(DataFlag.setROCLimitLevel(flags, 256));
                    }
                    else if(rateOfChange >= limits.highRateOfChange)
                    {
                        Logger.instance().debug3("Set highRateOfChange = "
                            + limits.highRateOfChange);
                        tv.setFlags(DataFlag.setROCLimitLevel(flags, 128));
                    }
                    else
                    {
                        Logger.instance().debug3("Set GoodRateOfChange ");
                        tv.setFlags(DataFlag.setROCLimitLevel(flags, 0));
                    }
                }
                else
                    Logger.instance().debug3(module + " No previous value exists in this " +
                        "TS for this  ROC Period");
            }
        }
    }


    /**
     * Low bounds are tested before high ones, each side from the strictest bound inward, and the
     * first match wins. With rejectLowValue 0, redLowValue 5 and yellowLowValue 10, a value of 3
     * gets level 64 and 0 gets 80, while 12 goes on to the high bounds and gets 0 if it is below
     * yellowHighValue.
     */
    private void resetLimitFlags(Limits limits, CTimeSeries cts )
        throws NoConversionException
    {

        for(int ii = 0; ii < cts.size(); ii++)
        {
            TimedVariable tv = cts.sampleAt(ii);

            if(VarFlags.wasAdded(tv))
            {
                double currentVal = tv.getDoubleValue();
                int flags = tv.getFlags();
                Logger.instance().debug3("in lim current value = " + currentVal);
                if(currentVal <= limits.rejectLowValue)
                {
                    Logger.instance().debug3("Set rejectLowValue " + limits.rejectLowValue);
                    tv.setFlags(DataFlag.setLimitLevel(flags, 80));

                }
                else if(currentVal <= limits.redLowValue)
                {
                    Logger.instance().debug3("Set redLowValue " + limits.redLowValue);
                    tv.setFlags(DataFlag.setLimitLevel(flags, 64));
                }
                else if(currentVal <= limits.yellowLowValue)
                {
                    Logger.instance().debug3("Set yellowLowValue " + limits.yellowLowValue);
                    tv.setFlags(DataFlag.setLimitLevel(flags, 48));
                }
                else if(currentVal >= limits.rejectHighValue)
                {
                    Logger.instance().debug3("Set rejectHighValue " + limits.rejectHighValue);
                    tv.setFlags(DataFlag.setLimitLevel(flags, 96));
                }
                else if(currentVal >= limits.redHighValue)
                {
                    Logger.instance().debug3("Set redHighValue " + limits.redHighValue);
                    tv.setFlags(DataFlag.setLimitLevel(flags, 32));
                }
                else if(currentVal >= limits.yellowHighValue)
                {
                    Logger.instance().debug3("Set yellowHighValue " + limits.yellowHighValue);
                    tv.setFlags(DataFlag.setLimitLevel(flags, 16));
                }
                else
                {
                    Logger.instance().debug3("Set greenValue ");
                    tv.setFlags(DataFlag.setLimitLevel(flags, 0));
                }
            }
        }
    }

    /**
     * Each visited sample lands in one bucket: rejected review level first, then the top-nibble
     * missing pattern, then red or yellow from either the warning bits or the value colour bits,
     * else normal. Empty time slots add to missing as well.
     */
    public void setNumberOfValuesInChart(CTimeSeries cts, TsCorrectionsPanel chartPanel)
    {
        int normalCount = 0;
        int redCount = 0;
        int yellowCount = 0;
        int rejectedCount = 0;
        int missingCount = 0;
        int intervalSec = IntervalCodes.getIntervalSeconds(cts.getInterval());

        //TODO: Need to check this again
        if(intervalSec == 0)
        {
            // With an interval of zero seconds there is no slot grid, so samples are only
            // classified and no gaps count as missing.
            for(int ii = 0; ii < cts.size(); ii++)
            {
                TimedVariable tv = cts.sampleAt(ii);
                int flags = tv.getFlags();

                if((flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED)
                    rejectedCount++;
                else if((flags & 0xf0000000) == 0x40000000)
                    missingCount++;
                else
                {
                    int levelBits = flags & DataFlag.CL_WARNING_MASK;
                    int limitLevel = flags & DataFlag.VALUE_COLOR_MASK;
                    // Limit levels 80 and 96, as set by resetLimitFlags, match neither red nor
                    // yellow here. Without the RL_REJECTED bits such samples count as normal.
                    if(levelBits == DataFlag.CL_RED_HIGH || levelBits == DataFlag.CL_RED_LOW ||
                        limitLevel == DataFlag.VWL_RED_HIGH || limitLevel == DataFlag.VWL_RED_LOW)
                        redCount++;
                    else if(levelBits == DataFlag.CL_YELLOW_HIGH || levelBits == DataFlag.CL_YELLOW_LOW ||
                        limitLevel == DataFlag.VWL_YELLOW_HIGH || limitLevel == DataFlag.VWL_YELLOW_LOW)
                        yellowCount++;
                    else
                        normalCount++;
                }
            }
        }
        else
        {
            // Slots begin at the plot start and are intervalSec apart; a sample fills slot j when
            // it is not after that slot's midpoint, plotStart + j*intervalSec + intervalSec/2
            // seconds.
            Date plotStart = (chartPanel.getDateTimeCalendarFrom()).getDate();
            long plotStartSec = plotStart.getTime() / 1000L;
            int numCvs = cts.size();
            int j = 0;
            TimedVariable tv = cts.sampleAt(j);
            // count missing values for those before plot start.
            for(j = 0; tv != null && tv.getTime().after(new Date((plotStartSec + j * (long)intervalSec + intervalSec /2)*1000L)); j++)
            {
                // Each empty leading slot also raises numCvs, so the main loop still reaches every
                // sample. With hourly slots from 00:00 and the first sample at 02:00, the 00:30
                // and 01:30 midpoints come before it, 2 are counted and j ends at 2.
                missingCount++;
                numCvs++;
            }
            // j indexes the time slots, i indexes the samples
            for(int i = 0; j < numCvs; i++, j++)
            {
                tv = cts.sampleAt(i);
                // Slots skipped between two samples are counted the same way, and numCvs grows
                // with j so the loop still ends after the last sample.
                while(tv.getTime().after(new Date((plotStartSec + j * (long)intervalSec + intervalSec /2)*1000L)))
                {
                    missingCount++;
                    numCvs++;
                    j++;
                }
                int flags = tv.getFlags();

                if((flags & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED)
                    rejectedCount++;
                else if((flags & 0xf0000000) == 0x40000000)
                    missingCount++;
                else
                {
                    int levelBits = flags & DataFlag.CL_WARNING_MASK;
                    int limitLevel = flags & DataFlag.VALUE_COLOR_MASK;
                    if(levelBits == DataFlag.CL_RED_HIGH || levelBits == DataFlag.CL_RED_LOW ||
                        limitLevel == DataFlag.VWL_RED_HIGH || limitLevel == DataFlag.VWL_RED_LOW)
                        redCount++;
                    else if(levelBits == DataFlag.CL_YELLOW_HIGH || levelBits == DataFlag.CL_YELLOW_LOW ||
                        limitLevel == DataFlag.VWL_YELLOW_HIGH || limitLevel == DataFlag.VWL_YELLOW_LOW)
                        yellowCount++;
                    else
                        normalCount++;
                }

            }
            Date plotEnd = (chartPanel.getDateTimeCalendarTo()).getDate();
            // Slots after the last sample whose midpoint lies before plotEnd are counted as
            // missing.
            for(; plotEnd.after(new Date((plotStartSec + j * (long)intervalSec + intervalSec /2)*1000L)); j++)
            {
                missingCount++;
            }
        }

        chartPanel.setNumsPlotInChart(rejectedCount, missingCount, redCount,
            yellowCount, normalCount);
    }

    /**
     * Displays db_added and next it displays if the time series contains computed values.
     * @param ts the computed time series
     */
    private void debugTsOnRunComp(CTimeSeries ts)
    {

        // Logs every sample: added ones with their limit codes, hex flags and numeric value, the
        // rest with their string value and hex flags.
        for(int ii = 0; ii < ts.size(); ii++)
        {
            TimedVariable tv = ts.sampleAt(ii);
            if(VarFlags.wasAdded(tv))
            {
                Logger.instance().debug3(module + " DB_Added was set " +
                    tsDb.flags2LimitCodes(tv.getFlags()));
                Logger.instance().debug3(module + " DB_Added was set flag value 0x" +
                    Integer.toHexString(tv.getFlags()));
                try
                {
                    Logger.instance().debug3(module + " value after run comp = " +
                        tv.getDoubleValue());
                }
                catch (NoConversionException e)
                {
                    // A value that cannot convert to double prints a stack trace, and logging goes
                    // on with the next sample.
                    e.printStackTrace();
                }
            }
            else
            {
                Logger.instance().debug3(module + " DB_added not set value after run comp = "
                    + tv.getStringValue());
                Logger.instance().debug3(module + " DB_Added not set flag value 0x" +
                    Integer.toHexString(tv.getFlags()));
            }
        }
        Logger.instance().debug3("IN runComp time series after run comp");
    }
}
