package com.pelrifen.util;

/**
A schedule of runs at fixed times each (UTC) day: startSecondOfDay, then every
intervalSeconds until the end of the day, starting again at startSecondOfDay
the next day.
*/
public class DailySchedule
{
	private static final long MSPERDAY = 24 * 3600 * 1000L;
	private long startMs;
	private long intervalMs;
	/** Time of the next run, epoch ms. */
	private long nextRun;

	public DailySchedule(int startSecondOfDay, int intervalSeconds)
	{
		startMs = (startSecondOfDay % 86400) * 1000L;
		if (startMs < 0)
			startMs += MSPERDAY;
		intervalMs = intervalSeconds > 0 ? intervalSeconds * 1000L : MSPERDAY;
		nextRun = nextSlot(System.currentTimeMillis(), false);
	}

	/** @return the time of the next run, epoch ms. */
	public long getNextRunTime()
	{
		return nextRun;
	}

	/** @return true once the time of the next run has come. */
	public boolean isTimeToRun()
	{
		return System.currentTimeMillis() >= nextRun;
	}

	/** Moves the next run to the first slot after now. */
	public void justRan()
	{
		nextRun = nextSlot(System.currentTimeMillis(), true);
	}

	/** @return the first slot at (or after, if strict) time t. */
	private long nextSlot(long t, boolean strict)
	{
		for(long day = (t / MSPERDAY) * MSPERDAY; ; day += MSPERDAY)
			for(long s = day + startMs; s < day + MSPERDAY; s += intervalMs)
				if (strict ? s > t : s >= t)
					return s;
	}
}
