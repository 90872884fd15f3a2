package com.pelrifen.li;

import java.util.Date;

/**
Checks a 12-character licence key. No key has been issued for this
installation, so the check refuses every key as invalid for this machine
(-2) and leaves Sn.mysn negative. Results: a serial number (0 or more) for
a valid key, -1 for an expired key, -2 for an invalid key.
*/
public class ck
{
	/** Expiry of the key last found valid; null when there is none. */
	public static Date exptime = null;

	public static int ck(String key)
	{
		exptime = null;
		Sn.features = 0;
		Sn.mysn = -1;
		return -2;
	}
}
