/* Stand-in for OpenDCS ilex.util.QueueLogger: written from this project's callers. */
package ilex.util;

import java.util.ArrayList;

/**
 * Keeps the most recent log messages in memory, each with a running index, so that readers can
 * follow them with a cursor (getStartIdx .. getNextIdx-1).
 */
public class QueueLogger extends Logger
{
	/** Maximum number of messages held. */
	public static final int MAX_MSGS = 1000;

	private ArrayList<String> msgs = new ArrayList<String>();
	/** Index of msgs.get(0). */
	private int startIdx = 0;

	public QueueLogger(String procName)
	{
		super(procName);
	}

	public void doLog(int priority, String text)
	{
		addToQueue(standardMessage(priority, text));
	}

	/** Adds a message as given. */
	public synchronized void addToQueue(String msg)
	{
		msgs.add(msg);
		if (msgs.size() > MAX_MSGS)
		{
			msgs.remove(0);
			startIdx++;
		}
	}

	/** @return the index of the oldest message held. */
	public synchronized int getStartIdx()
	{
		return startIdx;
	}

	/** @return the index the next message will get. */
	public synchronized int getNextIdx()
	{
		return startIdx + msgs.size();
	}

	/**
	 * @return the message at idx, or null if idx is not yet used.
	 * @throws IndexRangeException if idx is older than the oldest message held.
	 */
	public synchronized String getMsg(int idx)
		throws IndexRangeException
	{
		if (idx < startIdx)
			throw new IndexRangeException("Index " + idx + " is before the start of the queue ("
				+ startIdx + ")");
		if (idx >= startIdx + msgs.size())
			return null;
		return msgs.get(idx - startIdx);
	}

	public void close()
	{
	}
}
