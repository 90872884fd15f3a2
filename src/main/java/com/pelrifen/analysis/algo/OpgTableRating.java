package com.pelrifen.analysis.algo;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.comp.ComputationParseException;
import decodes.comp.HasLookupTable;
import decodes.comp.LookupTable;
import decodes.comp.TabRatingReader;
import decodes.comp.TableBoundsException;
import decodes.tsdb.DbCompException;
import decodes.tsdb.DbIoException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.util.EnvExpander;
import ilex.var.NamedVariable;

import java.util.Date;

/**
A table rating algorithm.
This differs from the default TabRating algorithm in that:
1. There's a separate table for each site.
2. The table directory name is configurable (default "$DCSTOOL_HOME/opg-rating").
3. The table filenames are just the DCP addresses.
*/
public class OpgTableRating
    extends AW_AlgorithmBase
    implements HasLookupTable
{
    String[] _inputNames = { "ELEVATION" };
    public double ELEVATION;

    /**
     * The table exists only from beforeTimeSlices until afterTimeSlices. addPoint, setXOffset and
     * clearTable dereference it, so they work only in that window.
     */
    LookupTable lookupTable = null;
    TabRatingReader tableReader = null;
    Date beginTime = null;            // start time of data for current comp
    Date endTime = null;              // end time

    NamedVariable FLOW = new NamedVariable("FLOW", 0);
    String[] _outputNames = { "FLOW" };

    public boolean exceedLowerBound = false;
    public String tableDir = "$DCSTOOL_HOME/opg-rating";
    public boolean exceedUpperBound = false;

    /** Units assigned to the output after the time slices are processed. */
    public String depUnits = "unknown";

    String[] _propertyNames = {
        "exceedLowerBound",
        "tableDir",
        "exceedUpperBound",
        "depUnits"
    };

    /**
     * Does nothing.
     */
    @Override
    public void addShift(double x, double y){
    }

    /**
     * Sets the dependent units when the property name is DepUnits;
     * other properties are ignored.
     * 
     * @param prop_name the name of the property
     * @param prop_value the value of the property
     */
    @Override
    public void setProperty(String prop_name, String prop_value){
        // The match is case-insensitive, so "depUnits" and "DepUnits" both set the units.
        if( prop_name.equalsIgnoreCase("DepUnits")){
            depUnits = prop_value;
        }
    }

    /** Adds a point to the lookup table */
    public void addPoint(double IND, double DEP)
    {
        lookupTable.add(IND, DEP);
    }

    /** Sets the X offset. */
    public void setXOffset(double offset)
    {
        lookupTable.setXOffset(offset);
    }
    
    /** Sets the begin time. */
    public void setBeginTime(Date bt)
    {
        beginTime = bt;
    }
    
    /** Sets the end time. */
    public void setEndTime(Date et)
    {
        endTime = et;
    }
    
    /** Clears the table. */
    public void clearTable()
    {
        lookupTable.clear();
    }
    
    /** Override to specify algorithm type of TIME_SLICE. */
    protected void initAWAlgorithm() throws DbCompException
    {
        _awAlgoType = AWAlgoType.TIME_SLICE;
        
        // The ELEVATION input's data descriptor leads to its platform, and that platform's DCP
        // address names the table file.
        int elevSdi = getSDI("ELEVATION");
        // The computation must run against a TempestTsdb, because any other database type throws
        // ClassCastException on this cast.
        TempestTsdb tempestTsdb = (TempestTsdb)tsdb;
        try
        {
            DataDescriptor dd = tempestTsdb.readDataDescriptor(elevSdi);
            String dcpAddress = tempestTsdb.getDcpAddress(tempestTsdb.getPlatformId(dd));
            
            // e.g. <tableDir>/<dcpAddress>.csv
            
            if (dcpAddress == null)
            {
                warning("Cannot determine DCP address for dataId=" + elevSdi
                    + " (" + dd.getDisplayName() + ")");
                tableReader = null;
                return;
            }
            
            // Environment variables are expanded after the address is appended. For example,
            // tableDir "$DCSTOOL_HOME/opg-rating" and address A give
            // "$DCSTOOL_HOME/opg-rating/A.csv" with DCSTOOL_HOME filled in.
            String tableFile = EnvExpander.expand(tableDir + "/" + dcpAddress + ".csv");
            debug3("Constructing table reader for '" + tableFile + "'");
            tableReader = new TabRatingReader(tableFile);
        }
        catch(DbIoException ex)
        {
            warning("DbIoException initializing lookup table: " + ex);
            tableReader = null;
        }
    }

    /** Before time slices, build a fresh lookup table and read the rating table into it. */
    protected void beforeTimeSlices() throws DbCompException
    {
        // A new table is built on every run, so points from an earlier read never carry over. The
        // bound flags are copied from the properties before the reader is given this object to
        // fill the table.
        lookupTable = new LookupTable();
        lookupTable.setExceedLowerBound(exceedLowerBound);
        lookupTable.setExceedUpperBound(exceedUpperBound);
        if (tableReader == null)
        {
            String msg = "Cannot read rating table: no table reader was initialized";
            warning(msg);
            throw new DbCompException(msg);
        }
        try
        {
            tableReader.readRatingTable(this);
        }
        catch(ComputationParseException ex)
        {
            String msg = "Cannot read rating table: " + ex;
            warning(msg);
            // A parse failure stops the whole run instead of evaluating slices against an
            // incomplete table.
            throw new DbCompException(msg);
        }
    }

    /**
      The doAWTimeSlice method is called for each time slice that needs to be
      processed to perform the computation.
    */
    protected void doAWTimeSlice()
        throws DbCompException
    {
        try
        {
            setOutput(FLOW, lookupTable.lookup(ELEVATION));
        }
        catch(TableBoundsException ex)
        {
            // When ELEVATION falls outside the table and that bound may not be exceeded, FLOW is
            // not set for this slice. The remaining slices still run.
            warning("Table bounds exceeded on ELEVATION value at site " + 
                getSiteName("ELEVATION", null) + ", ELEV="
                + ELEVATION + ", " + FLOW + ", Table Size=" + lookupTable.size()
                + ", Min=" + lookupTable.getMinInput()
                + ", Max=" + lookupTable.getMaxInput());
        }
    }

    /** After processing time slices, release the table and set the output units. */
    protected void afterTimeSlices()
    {
        lookupTable = null;
        // Units are applied once, after all slices, using whatever DepUnits was last set.
        setOutputUnitsAbbr("FLOW", depUnits);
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
