/* Stand-in for OpenDCS decodes.tsdb.IntervalIncrement: written from this project's callers. */
package decodes.tsdb;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A calendar step: a count of a Calendar field, parsed from text such as "1 hour" or "15min". */
public class IntervalIncrement
{
	private int calConstant;
	private int count;

	private static final Pattern pat = Pattern.compile("\\s*(\\d*)\\s*([a-zA-Z]+)\\s*");

	public IntervalIncrement(int calConstant, int count)
	{
		this.calConstant = calConstant;
		this.count = count;
	}

	public int getCalConstant() { return calConstant; }
	public int getCount() { return count; }

	/** True for steps of less than one day. */
	public boolean isLessThanDay()
	{
		return calConstant == Calendar.SECOND || calConstant == Calendar.MINUTE
			|| calConstant == Calendar.HOUR_OF_DAY;
	}

	/** Approximate length in seconds (30-day months, 365-day years). */
	public long getSeconds()
	{
		switch (calConstant)
		{
		case Calendar.SECOND: return count;
		case Calendar.MINUTE: return count * 60L;
		case Calendar.HOUR_OF_DAY: return count * 3600L;
		case Calendar.DAY_OF_MONTH: return count * 86400L;
		case Calendar.WEEK_OF_YEAR: return count * 7L * 86400L;
		case Calendar.MONTH: return count * 30L * 86400L;
		default: return count * 365L * 86400L;
		}
	}

	/**
	 * Parses "[count] unit", e.g. "1 hour", "15min", "6Hours", "day"; the count defaults to 1.
	 * Returns null for text that is not an increment (e.g. "irregular").
	 */
	public static IntervalIncrement parse(String s)
	{
		if (s == null)
			return null;
		Matcher m = pat.matcher(s);
		if (!m.matches())
			return null;
		int n = m.group(1).length() > 0 ? Integer.parseInt(m.group(1)) : 1;
		String u = m.group(2).toLowerCase();
		int cal;
		if (u.startsWith("sec"))
			cal = Calendar.SECOND;
		else if (u.startsWith("min"))
			cal = Calendar.MINUTE;
		else if (u.startsWith("hour") || u.equals("hr") || u.equals("h"))
			cal = Calendar.HOUR_OF_DAY;
		else if (u.startsWith("day"))
			cal = Calendar.DAY_OF_MONTH;
		else if (u.startsWith("week"))
			cal = Calendar.WEEK_OF_YEAR;
		else if (u.startsWith("mon"))
			cal = Calendar.MONTH;
		else if (u.startsWith("year"))
			cal = Calendar.YEAR;
		else
			return null;
		return new IntervalIncrement(cal, n);
	}
}
