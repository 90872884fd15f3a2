package com.pelrifen.decodes;

import decodes.util.DecodesException;

/**
 * Allows for initialization to occur before the database load or after.
 */
public class DcstoolDecodesInit 
{
	/**
	 * Perform class-specific initialization that must occur before database load.
	 * @throws DecodesException
	 */
	public static void preDbLoad()
		throws DecodesException
	{
	}
	
	/**
	 * Perform class-specific initialization that must occur after database load.
	 * @throws DecodesException
	 */
	public static void postDbLoad()
		throws DecodesException
	{
	}
}
