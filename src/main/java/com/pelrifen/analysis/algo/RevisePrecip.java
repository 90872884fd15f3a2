package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;
import decodes.tsdb.algo.AWAlgoType;
import decodes.tsdb.algo.AW_AlgorithmBase;

import ilex.var.NamedVariable;

/**
The RevisePrecip algorithm facilitates the selection and use of the primary data
as the primary and alternate data as the secondary and tertiary values.

<p>The rules of this algorithm are as follows:
<ol>
<li>Use the current primary value if it is present.</li>
<li>If the current primary value is missing, use the average of the two 
alternate values if both are available.</li>
<li>If the current primary value is missing, use the only present alternate value instead.</li>
<li>If all input values are missing no output is produced.</li>
</ol>
</p>
*/

public class RevisePrecip extends AW_AlgorithmBase
{
	String _inputNames[] = { "primary",  "alt1" , "alt2"};

	public double primary;

	public double alt1;

	public double alt2;

	public NamedVariable revPrecip = new NamedVariable("revPrecip", 0);

	String _outputNames[] = { "revPrecip" };



	/** 
	  Missing-value handling for each input.
	*/
	public String primary_MISSING = "ignore";
	public String alt1_MISSING = "ignore";
	public String alt2_MISSING = "ignore";

	
	String _propertyNames[] = { "primary_MISSING"
					,"alt1_MISSING"
					,"alt2_MISSING"
					};

	// The following methods are required by the computation infrastructure
	// to implement AW_AlgorithmBase

	/** Override to specify algorithm type of TIME_SLICE. */
	protected void initAWAlgorithm() throws DbCompException
	{
		_awAlgoType = AWAlgoType.TIME_SLICE;
	}
	
	/** Before time slices, do nothing */
	protected void beforeTimeSlices() throws DbCompException
	{
	}
	
	/**
	  The doAWTimeSlice method is called for each time slice that needs to be
	  processed to perform the computation.
	*/
	protected void doAWTimeSlice() 
		throws DbCompException
	{
	
		// Order matters: primary is always used when present, even if both alternates are present
		// too.
		if (!isMissing(primary))
		{
			setOutput(revPrecip, primary);
		}
		else if (!isMissing(alt1))
		{
			if (!isMissing(alt2))
			{
				// Example: alt1 0.20 and alt2 0.30 give 0.25.
				setOutput(revPrecip, (alt1 + alt2)/2.0);
			}
			else
			{
				setOutput(revPrecip, alt1);
			}
		}
		else if (!isMissing(alt2))
		{
			// Reached only when primary and alt1 are both missing. If alt2 is also missing, no
			// output is set for this slice.
			setOutput(revPrecip, alt2);
		}
		
		/*
		Rules of this algorithm:
		use primary first
			if primary is missing:
				use alt1 and alt2 averaged if present
				use alt1 if alt2 is missing. use alt2 if alt1 is missing
				if alt1 and alt2 are missing use nothing.
		*/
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
