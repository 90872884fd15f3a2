package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Same computation as MiddlesboroExcess, but the month amounts are fixed here, so there are no
 * properties to tune.
 */
public class MiddlesboroExcessE extends AW_AlgorithmBase {
    String[] _inputNames = { "rain", "deficit" };
    public double deficit;
    public double rain;
    GregorianCalendar tcal;

    public NamedVariable excess = new NamedVariable("excess", 0);
    String[] _outputNames = { "excess" };

    String[] _propertyNames = {};

    /** Override to specify algorithm type of TIME_SLICE. */
    protected void initAWAlgorithm() throws DbCompException
    {
        _awAlgoType = AWAlgoType.TIME_SLICE;
        if (aggregateTimeZone == null)
            aggregateTimeZone = "UTC";
        // The month is taken in aggregateTimeZone, or in UTC when none is configured.
        tcal = new GregorianCalendar(TimeZone.getTimeZone(aggregateTimeZone));
    }

    /** Before time slices, do nothing */
    protected void beforeTimeSlices() throws DbCompException
    {
    }

    /**
      The doAWTimeSlice method is called for each time slice that needs to be
      processed to perform the computation.
      Excess is rain minus a fixed month-dependent amount minus the deficit,
      never less than zero.
    */
    protected void doAWTimeSlice() 
        throws DbCompException
    {
        tcal.setTime(_timeSliceBaseTime);
        int month = tcal.get(Calendar.MONTH);
    
        double rainSub = 0.0;
        // Calendar.MONTH is zero-based, so 6 is July and the Calendar constants below name the
        // months directly.
        if (month == 6) // July
            rainSub = 0.21;
        else if (month == Calendar.AUGUST || month == Calendar.SEPTEMBER)
            rainSub = 0.31;
        else if (month == Calendar.OCTOBER || month == Calendar.NOVEMBER)
            rainSub = 0.09;
        else rainSub = 0.01;
    
        // Example: in August with rain 0.40 and deficit 0.05, 0.40 - 0.31 - 0.05 = 0.04. Any
        // negative result is clamped to 0.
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
