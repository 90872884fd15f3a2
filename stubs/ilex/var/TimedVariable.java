/* Stand-in for OpenDCS ilex.var.TimedVariable: written from this project's callers. */
package ilex.var;

import java.util.Date;

/** A variable with a sample time and the id of the source that produced it. */
public class TimedVariable extends Variable
{
	private Date time;
	private int sourceId;

	public TimedVariable()
	{
		super();
	}

	public TimedVariable(double v)
	{
		super(v);
	}

	public TimedVariable(int v)
	{
		super(v);
	}

	public TimedVariable(String v)
	{
		super(v);
	}

	public Date getTime()
	{
		return time;
	}

	public void setTime(Date time)
	{
		this.time = time;
	}

	public int getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(int sourceId)
	{
		this.sourceId = sourceId;
	}
}
