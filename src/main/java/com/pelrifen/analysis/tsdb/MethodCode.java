/*
 * Maps each constant to a one-character code, the first letter of its name, and maps such a
 * character back to its constant.
 */
package com.pelrifen.analysis.tsdb;

public enum MethodCode
{
	Observed,
	Computed,
	Keyboard,
	Interpolated,
	Estimated,
	Modeled,
	Unknown;
	
	public char getCode()
	{
		String s = "" + this;
		return s.charAt(0);
	}
	
	/**
	 * Matching is case-sensitive, so 'o' or any unmatched character yields Unknown, while 'O'
	 * yields Observed.
	 */
	public static MethodCode fromCode(char c)
	{
		for(MethodCode mc : MethodCode.values())
			if (mc.toString().charAt(0) == c)
				return mc;
		return MethodCode.Unknown;
	}
	
	public static void main( String[] args )
	{
		for(MethodCode mc : values())
		{
			System.out.println(mc.getCode() + "=" + mc);
		}
	}
}
