/* Stand-in for OpenDCS decodes.util.TimeOfDay: written from this project's callers. */
package decodes.util;

/** Time-of-day and duration texts. */
public class TimeOfDay
{
	/** @return the duration as "HH:MM:SS"; hours may pass 24, e.g. 90000 gives "25:00:00". */
	public static String durationString(int seconds)
	{
		String sign = seconds < 0 ? "-" : "";
		seconds = Math.abs(seconds);
		return String.format("%s%02d:%02d:%02d", sign, seconds / 3600, (seconds / 60) % 60,
			seconds % 60);
	}
}
