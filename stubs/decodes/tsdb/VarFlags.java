/* Stand-in for OpenDCS decodes.tsdb.VarFlags: written from this project's callers. */
package decodes.tsdb;

import ilex.var.TimedVariable;

/**
 * Working flag bits of a value in memory. The four low bits say what must happen to a value or
 * what a read found; the database never stores them. NO_OVERWRITE lies above the 28 bits
 * that are stored.
 */
public class VarFlags
{
	public static final int WAS_ADDED = 0x1;
	public static final int WAS_DELETED = 0x2;
	public static final int TO_WRITE = 0x4;
	public static final int TO_DELETE = 0x8;
	public static final int NO_OVERWRITE = 0x10000000;

	public static boolean mustWrite(TimedVariable tv)
	{
		return (tv.getFlags() & TO_WRITE) != 0;
	}

	public static boolean mustDelete(TimedVariable tv)
	{
		return (tv.getFlags() & TO_DELETE) != 0;
	}

	public static boolean wasAdded(TimedVariable tv)
	{
		return (tv.getFlags() & WAS_ADDED) != 0;
	}

	public static boolean isNoOverwrite(TimedVariable tv)
	{
		return (tv.getFlags() & NO_OVERWRITE) != 0;
	}

	/** Marks the value to be written, and no longer to be deleted. */
	public static void setToWrite(TimedVariable tv)
	{
		tv.setFlags((tv.getFlags() & ~TO_DELETE) | TO_WRITE);
	}

	/** Marks the value to be deleted, and no longer to be written. */
	public static void setToDelete(TimedVariable tv)
	{
		tv.setFlags((tv.getFlags() & ~TO_WRITE) | TO_DELETE);
	}

	public static void setWasAdded(TimedVariable tv)
	{
		tv.setFlags(tv.getFlags() | WAS_ADDED);
	}

	public static void setWasDeleted(TimedVariable tv)
	{
		tv.setFlags(tv.getFlags() | WAS_DELETED);
	}
}
