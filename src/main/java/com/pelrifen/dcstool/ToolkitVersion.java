package com.pelrifen.dcstool;

/** Version of the DCS Toolkit. */
public class ToolkitVersion
{
	public static final String version = "5.1(beta)";
	public static final String releaseDate = "Jun 29, 2011";

	/** @return the version banner, e.g. "5.1(beta) - Jun 29, 2011". */
	public static String startTag()
	{
		return version + " - " + releaseDate;
	}
}
