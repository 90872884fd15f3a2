package com.pelrifen.util;

/** Operating-system checks. */
public class osUtil
{
	/** @return true when running on Windows. */
	public static boolean isWindows()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
