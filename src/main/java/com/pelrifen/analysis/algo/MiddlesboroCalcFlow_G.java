/*
 * Keeps the parent's running-aggregate setup, then installs its own sixteen hourly weights and
 * flow multiplier for the weighted sum.
 */
package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;

public class MiddlesboroCalcFlow_G extends MiddlesboroCalcFlow
{
	@Override
	protected void initAWAlgorithm() throws DbCompException
	{
		super.initAWAlgorithm();
		coeff = new double[]
			{ 0.0038, 0.0050, 0.00654, 0.00875, 0.0117, 0.0160, 0.0220,
				0.0304, 0.0404, 0.0525, 0.0681, 0.0892, 0.1150,
				0.1400, 0.1430, 0.07617 };
		constMult = 14933.548000000003;
	}

}
