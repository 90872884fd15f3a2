/* Stand-in for OpenDCS ilex.util.IDateFormat: written from this project's callers. */
package ilex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Parses and prints the date texts used in settings and arguments, in UTC. Accepted:
 * "now", "now - 48 hours", "now-1day", "now - 10 minutes 15 seconds" (units second, minute,
 * hour, day, week, month, year; singular or plural), "yyyy/DDD HH:mm:ss", "yyyy/DDD HH:mm",
 * "yyyy/DDD", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd".
 */
public class IDateFormat
{
	private static final String[] patterns =
	{
		"yyyy/DDD HH:mm:ss.SSS", "yyyy/DDD HH:mm:ss", "yyyy/DDD HH:mm", "yyyy/DDD",
		"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
	};

	/** @return the date, or null if the text is not understood. */
	public static Date parse(String s)
	{
		if (s == null)
			return null;
		s = s.trim();
		if (s.toLowerCase().startsWith("now"))
			return parseNow(s.substring(3).trim().toLowerCase());
		for(String p : patterns)
		{
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			try
			{
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && pos.getIndex() == s.length())
					return d;
			}
			catch(Exception ex) { }
		}
		return null;
	}

	/** Parses what follows "now": empty, or a sign and (number unit) pairs. */
	private static Date parseNow(String rest)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		if (rest.length() == 0)
			return cal.getTime();
		int sign;
		if (rest.charAt(0) == '-')
			sign = -1;
		else if (rest.charAt(0) == '+')
			sign = 1;
		else
			return null;
		// Split numbers from units: "1day" and "1 day" are the same.
		String[] toks = rest.substring(1).replaceAll("(\\d)([a-z])", "$1 $2").trim().split("\\s+");
		if (toks.length % 2 != 0)
			return null;
		for(int i = 0; i < toks.length; i += 2)
		{
			int n;
			try { n = Integer.parseInt(toks[i]); }
			catch(NumberFormatException ex) { return null; }
			int field = unitField(toks[i + 1]);
			if (field < 0)
				return null;
			if (field == Calendar.WEEK_OF_YEAR)
			{
				field = Calendar.DAY_OF_MONTH;
				n *= 7;
			}
			cal.add(field, sign * n);
		}
		return cal.getTime();
	}

	private static int unitField(String u)
	{
		if (u.endsWith("s") && u.length() > 1)
			u = u.substring(0, u.length() - 1);
		if (u.equals("second") || u.equals("sec")) return Calendar.SECOND;
		if (u.equals("minute") || u.equals("min")) return Calendar.MINUTE;
		if (u.equals("hour") || u.equals("hr")) return Calendar.HOUR_OF_DAY;
		if (u.equals("day")) return Calendar.DAY_OF_MONTH;
		if (u.equals("week")) return Calendar.WEEK_OF_YEAR;
		if (u.equals("month")) return Calendar.MONTH;
		if (u.equals("year")) return Calendar.YEAR;
		return -1;
	}

	/**
	 * @param withMsec true to add milliseconds
	 * @return "yyyy/DDD HH:mm:ss" (or with ".SSS") in UTC, which parse reads back
	 */
	public static String toString(Date d, boolean withMsec)
	{
		SimpleDateFormat f = new SimpleDateFormat(
			withMsec ? "yyyy/DDD HH:mm:ss.SSS" : "yyyy/DDD HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}
}
