/* Stand-in for OpenDCS decodes.tsdb.IntervalCodes: written from this project's callers. */
package decodes.tsdb;

/** Interval codes of the time-series database ("5min", "hour", "6Hours", "day", ...). */
public class IntervalCodes
{
	/** Seconds in the interval; 0 for "irregular", "instant", "" or an unknown code. */
	public static int getIntervalSeconds(String code)
	{
		IntervalIncrement ii = getIntervalCalIncr(code);
		return ii == null ? 0 : (int)ii.getSeconds();
	}

	/** The interval as a calendar step, or null if it has none. */
	public static IntervalIncrement getIntervalCalIncr(String code)
	{
		if (code == null)
			return null;
		String c = code.trim();
		if (c.equalsIgnoreCase("irregular") || c.equalsIgnoreCase("instant")
		 || c.equalsIgnoreCase("none"))
			return null;
		return IntervalIncrement.parse(c);
	}
}
