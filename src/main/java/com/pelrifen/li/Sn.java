package com.pelrifen.li;

/**
Result of the last licence check: the serial number of a valid key, and the
products it covers. mysn stays negative until a key passes ck.ck.
*/
public class Sn
{
	/** Serial number of the key last found valid; negative when none is cached. */
	public static int mysn = -1;

	static final int DCSTOOL = 1;
	static final int TSDB = 2;
	/** Products covered by the key last found valid. */
	static int features = 0;

	/** @return true if the licence covers the DCS Toolkit. */
	public static boolean dcstoolOK()
	{
		return mysn >= 0 && (features & DCSTOOL) != 0;
	}

	/** @return true if the licence covers the analysis system (TSDB). */
	public static boolean tsdbOK()
	{
		return mysn >= 0 && (features & TSDB) != 0;
	}
}
