package com.pelrifen.analysis.tsdb;

import decodes.tsdb.CompFilter;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

public class TempestCompFilter extends CompFilter
{
	private String module = "TempestCompFilter";
	private LimitsHelper limitsHelper;

	/**
The limitHelper instance is used to get the ids of algorithms that
are actually limit algorithms that are stored in the computations table.
*/
	public TempestCompFilter(LimitsHelper limitsHelper)
	{
		super();
		this.limitsHelper = limitsHelper;
	}

	/**
 * 
 * @param comp
 *            the computation to test.
 * @return false if the computation doesn't pass the base filter. Otherwise,
 *         when low ids are filtered, the computation's algorithm id is
 *         compared against each limit algorithm id; it passes only if it
 *         matches none of them.
 */
	@Override
	public boolean passes(DbComputation comp)
	{

		if (!super.passes(comp))
			return false;

		/**
		* Load the limit algorithm ids. A failure is only logged.
		*/
		try
		{
			// The limit algorithm ids are reloaded on every call. If the load fails, the
			// comparison uses whatever ids the helper already holds.
			limitsHelper.getAlgorithmIds();
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning(module + " Unable to read the Algorithm Ids " + ex.getMessage());
		}

		/* check the computations algo Id against that of the low algorithms. */
		int id = comp.getAlgorithmId();

		// With filterLowIds off, anything that passes the base filter passes. With it on,
		// computations using the value limit algorithm or any of the seven rate-of-change ones are
		// rejected: 5, 10, 15, 20 and 30 minutes, hour and day.
		return (!filterLowIds || !((id == limitsHelper.getValueAlgoId())
			|| (id == limitsHelper.getRoc_10min_AlgoId()) || (id == limitsHelper.getRoc_15min_AlgoId())
			|| (id == limitsHelper.getRoc_20min_AlgoId()) || (id == limitsHelper.getRoc_30min_AlgoId()) || (id == limitsHelper.getRoc_5min_AlgoId())
			|| (id == limitsHelper.getRoc_day_AlgoId()) || (id == limitsHelper.getRoc_hour_AlgoId())));

	}
}
