/* Stand-in for OpenDCS ilex.util.ServerLock: written from this project's callers. */
package ilex.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A lock file that marks a running server. The holder rewrites the file every few seconds; a
 * file not touched for LOCK_TIMEOUT ms is stale and counts as free. When the file disappears
 * while held, the holder's lockFileRemoved() is called: deleting the file stops the server.
 */
public class ServerLock
{
	/** How often the holder touches the file. */
	public static final long UPDATE_INTERVAL = 5000L;
	/** Age after which an untouched lock file is stale. */
	public static final long LOCK_TIMEOUT = 20000L;

	private File lockFile;
	private Thread watcher = null;
	private volatile boolean held = false;

	public ServerLock(String path)
	{
		lockFile = new File(path);
	}

	/** @return true if the file exists and was touched recently. */
	public boolean isLocked()
	{
		return lockFile.exists()
			&& System.currentTimeMillis() - lockFile.lastModified() < LOCK_TIMEOUT;
	}

	/**
	 * Takes the lock unless another holder has it.
	 * @param owner told when the lock file is removed while held
	 * @return false if the lock is held elsewhere or the file cannot be written
	 */
	public synchronized boolean obtainLock(final ServerLockable owner)
	{
		if (held || isLocked())
			return false;
		try
		{
			touch();
		}
		catch(IOException ex)
		{
			Logger.instance().failure("Cannot write lock file '" + lockFile.getPath() + "': " + ex);
			return false;
		}
		held = true;
		watcher = new Thread("ServerLock " + lockFile.getName())
		{
			public void run()
			{
				while(held)
				{
					try { sleep(UPDATE_INTERVAL / 5); }
					catch(InterruptedException ex) { }
					if (!held)
						break;
					if (!lockFile.exists())
					{
						held = false;
						if (owner != null)
							owner.lockFileRemoved();
						break;
					}
					if (System.currentTimeMillis() - lockFile.lastModified() >= UPDATE_INTERVAL)
					{
						try { touch(); }
						catch(IOException ex) { }
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		return true;
	}

	/** Stops watching and deletes the lock file. */
	public synchronized void releaseLock()
	{
		if (!held)
			return;
		held = false;
		if (watcher != null)
			watcher.interrupt();
		lockFile.delete();
	}

	/** Deletes the lock file, which tells whoever holds it to stop. */
	public void deleteLockFile()
	{
		lockFile.delete();
	}

	private void touch()
		throws IOException
	{
		FileWriter w = new FileWriter(lockFile);
		w.write("" + ProcessHandle.current().pid() + "\n");
		w.close();
		lockFile.setLastModified(System.currentTimeMillis());
	}
}
