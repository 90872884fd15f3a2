package com.pelrifen.analysis.algo;

import decodes.comp.ComputationParseException;
import decodes.comp.DecColumnRatingReader;
import decodes.comp.HasLookupTable;
import decodes.comp.LookupTable;
import decodes.comp.TableBoundsException;
import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

import java.util.Date;

/**
 * Algorithm that locates the data for a Decodes tab file for this site and
 * computes the corresponding output.
 * 
 */
public class DecColumnRating extends AW_AlgorithmBase implements HasLookupTable
{

	String _inputNames[] =
	{ "indep" };
	LookupTable lookupTable = null;
	LookupTable shiftTable = null;
	DecColumnRatingReader tableReader = null;
	Date beginTime = null;
	Date endTime = null;
	public double indep;
	NamedVariable dep = new NamedVariable("dep", 0);
	String _outputNames[] =
	{ "dep" };
	public boolean exceedLowerBound = false;
	public String tableDir = "$DECODES_INSTALL_DIR/rating";
	public String tableName = "";
	public boolean exceedUpperBound = false;
	public String headerLineStart = "ght";
	public String outputUnits = "cfs";
	String _propertyNames[] =
	{ 
	  "exceedLowerBound", "tableDir", "tableName",
			"exceedUpperBound", "headerLineStart", "outputUnits"
	};

	public DecColumnRating()
	{
		super();
	}

	/**
	 * Called by the reader from beforeTimeSlices. lookupTable only exists from then until
	 * afterTimeSlices.
	 */
	public void addPoint(double indep, double dep)
	{
		// The rating table calls this to give the algorithm a point to add
		// to it's list.
		lookupTable.add(indep, dep);
	}

	public void addShift(double shift, double dec)
	{
		// Shifts are not used with this type of rating table.
	}

	public void setXOffset(double off)
	{
		lookupTable.setXOffset(off);
	}

	public void setProperty(String name, String value)
	{
		// Properties from the rating table are ignored.
	}

	public void setBeginTime(Date begin)
	{ // The Rating Table calls this to provide the beginning
		// time of the computation.
		beginTime = begin;
	}

	public void setEndTime(Date end)
	{ // The Rating Table calls this to provide the ending
		// time of the computation.
		endTime = end;
	}

	public void clearTable()
	{
		lookupTable.clear();
	}

	@Override
	protected void initAWAlgorithm() throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;
		
		// An empty tableName defaults to the indep site name plus ".tab", for example "ABC" gives
		// tableDir + "/ABC.tab". With no site name the computation fails.
		if (tableName.length() == 0)
		{
			tableName = getSiteName(_inputNames[0]);
			if(tableName == null) 
				throw new DbCompException("No site name for independent variable with SDI=" +
					getSDI(_inputNames[0]));
			tableName = tableName + ".tab";
		}
		String fn = tableDir + "/" + tableName;
		debug3("Constructing Tab reader for '" + fn + "'");
		tableReader = new DecColumnRatingReader(fn);
	}

	@Override
	protected void beforeTimeSlices() throws DbCompException
	{
		
		// A new table is built and the file re-read on every run. The bound flags are set before
		// reading so they apply to the lookups.
		lookupTable = new LookupTable();
		lookupTable.setExceedLowerBound(exceedLowerBound);
		lookupTable.setExceedUpperBound(exceedUpperBound);
	
		try
		{
			// Must be set before readRatingTable so the reader finds the header line.
			tableReader.setHeaderLineStart(headerLineStart);
			tableReader.readRatingTable(this);
		}
		catch (ComputationParseException ex)
		{
			String emsg = "Cannot read Decimal-Column rating table: "
					+ ex;
			warning(emsg);
			throw new DbCompException(emsg);
		}

	}

	@Override
	protected void doAWTimeSlice() throws DbCompException
	{

		try
		{
			setOutput(dep, lookupTable.lookup(indep));
		}
		catch (TableBoundsException ex)
		{
			// An out-of-range indep sets no output for this slice; later slices still run.
			warning("Table bounds exceeded on indep value at site "+getSiteName(_inputNames[0],null));
		}

	}

	@Override
	protected void afterTimeSlices()
	{
		// nuke the lookup table so that we're ready for the next time we need
		// to do a lookup.
		lookupTable = null;
		
		// Output units come from the property, not from the table file.
		setOutputUnitsAbbr(_outputNames[0], outputUnits);

	}

	@Override
	public String[] getInputNames()
	{
		return _inputNames;

	}

	@Override
	public String[] getOutputNames()
	{
		return _outputNames;
	}

	@Override
	public String[] getPropertyNames()
	{

		return _propertyNames;

	}

}
