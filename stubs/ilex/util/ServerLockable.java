/* Stand-in for OpenDCS ilex.util.ServerLockable: written from this project's callers. */
package ilex.util;

/** Told by its ServerLock when the lock file has been removed by someone else. */
public interface ServerLockable
{
	public void lockFileRemoved();
}
