/*
 * Calls the parent setup first so the aggregate type is set, then replaces the sixteen
 * coefficients and constMult used in afterTimeSlices.
 */
package com.pelrifen.analysis.algo;

import decodes.tsdb.DbCompException;

public class MiddlesboroCalcFlow_O extends MiddlesboroCalcFlow
{

	@Override
	protected void initAWAlgorithm() throws DbCompException
	{
		super.initAWAlgorithm();
		coeff = new double[]
			{ 0.00057, 0.0008, 0.00111, 0.00165, 0.0029, 0.00549, 0.00984,
				0.0181, 0.03284, 0.0555, 0.0847, 0.111, 0.12, 0.1028,
				0.0625, 0.0279 };
		constMult = 13968.4104;
	}

}
