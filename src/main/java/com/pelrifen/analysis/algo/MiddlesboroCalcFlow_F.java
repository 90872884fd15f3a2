/*
 * Runs the parent's 16-hour weighted sum, replacing its weights and scale factor after the
 * parent's setup.
 */
package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;

public class MiddlesboroCalcFlow_F extends MiddlesboroCalcFlow
{

	@Override
	protected void initAWAlgorithm()
		throws DbCompException
	{
		super.initAWAlgorithm();
		coeff = new double[]
			{ 0.0009, 0.0011, 0.0014, 0.0018, 0.0024, 0.0033, 0.0046, 0.0066,
				0.0106, 0.017, 0.029, 0.0516, 0.01, 0.207, 0.397, 0.272 };
		constMult = 1832.0764;
	}
}
