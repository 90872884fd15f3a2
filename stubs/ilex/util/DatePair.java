/* Stand-in for OpenDCS ilex.util.DatePair: written from this project's callers. */
package ilex.util;

import java.util.Date;

/** A start and an end time. */
public class DatePair
{
	public Date start;
	public Date end;

	public DatePair(Date start, Date end)
	{
		this.start = start;
		this.end = end;
	}
}
