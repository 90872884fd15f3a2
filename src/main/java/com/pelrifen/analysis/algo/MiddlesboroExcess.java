package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Time-slice algorithm that turns rain and deficit into an excess that is never negative. The
 * amount subtracted depends on the month of the slice.
 */
public class MiddlesboroExcess extends AW_AlgorithmBase {
    String[] _inputNames = { "rain", "deficit" };
    public double deficit;
    public double rain;
    GregorianCalendar tcal;

    public NamedVariable excess = new NamedVariable("excess", 0);
    String[] _outputNames = { "excess" };

    /**
     * The suffixes count months from zero, as Calendar.MONTH does. 6 is July, 7_8 covers August
     * and September, and 9_10 covers October and November.
     */
    public double rainSubMonth6 = 0.21;
    public double rainSubMonth7_8 = 0.31;
    public double rainSubMonth9_10 = 0.09;
    public double rainSubDefault = 0.01;
    String[] _propertyNames = { "rainSubMonth6", "rainSubMonth7_8", 
      "rainSubMonth9_10", "rainSubDefault" };

    /** Override to specify algorithm type of TIME_SLICE. */
    protected void initAWAlgorithm() throws DbCompException
    {
        _awAlgoType = AWAlgoType.TIME_SLICE;
        // Without a configured zone the month is taken in UTC. A slice near midnight at a month
        // boundary can then fall in a different month than in local time.
        if (aggregateTimeZone == null)
            aggregateTimeZone = "UTC";
        tcal = new GregorianCalendar(TimeZone.getTimeZone(aggregateTimeZone));
    }

    /** Before time slices, do nothing */
    protected void beforeTimeSlices() throws DbCompException
    {
    }

    /**
      The doAWTimeSlice method is called for each time slice that needs to be
      processed to perform the computation.
      Excess is rain minus a month-dependent amount minus the deficit,
      never less than zero.
    */
    protected void doAWTimeSlice() 
        throws DbCompException
    {
        // tcal is reused across slices, so it must be set to each slice's time before the month is
        // read.
        tcal.setTime(_timeSliceBaseTime);
        int month = tcal.get(Calendar.MONTH);
    
        double rainSub = 0.0;
        if (month == 6) // July
            rainSub = rainSubMonth6;
        else if (month == Calendar.AUGUST || month == Calendar.SEPTEMBER)
            rainSub = rainSubMonth7_8;
        else if (month == Calendar.OCTOBER || month == Calendar.NOVEMBER)
            rainSub = rainSubMonth9_10;
        else rainSub = rainSubDefault;
    
        // Example: in July with rain 0.50 and deficit 0.10, 0.50 - 0.21 - 0.10 = 0.19. With
        // deficit 0.40 the result is -0.11, which is clamped to 0.
        double excess_val = rain - rainSub - deficit;
        if (excess_val < 0.0) excess_val = 0.0;
        debug1("excess at " + debugSdf.format(_timeSliceBaseTime)
           + " = " + excess_val + ", deficit=" + deficit + ", rain=" + rain);
        setOutput(excess, excess_val);
    }

    /** After processing time slices, do nothing. */
    protected void afterTimeSlices() throws DbCompException
    {
    }

    public String[] getInputNames()
    {
        return _inputNames;
    }

    public String[] getOutputNames()
    {
        return _outputNames;
    }

    public String[] getPropertyNames()
    {
        return _propertyNames;
    }
}
