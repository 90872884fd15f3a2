/* Stand-in for OpenDCS lrgs.db.LrgsDatabaseThread: written from this project's callers. */
package lrgs.db;

import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Gives each data source (type and name) of the LRGS a lasting number. The numbers are kept in
 * the file datasource.ids of the archive directory.
 */
public class LrgsDatabaseThread
{
	private File idFile;
	private Properties ids = new Properties();

	public LrgsDatabaseThread(String archiveDir)
	{
		idFile = new File(archiveDir, "datasource.ids");
		if (idFile.canRead())
		{
			try (FileInputStream fis = new FileInputStream(idFile))
			{
				ids.load(fis);
			}
			catch(IOException ex)
			{
				Logger.instance().warning("LrgsDatabaseThread cannot read " + idFile + ": " + ex);
			}
		}
	}

	/** @return the number of the data source, given a new one the first time it is asked for. */
	public synchronized int getDataSourceId(String type, String name)
	{
		String key = (type + ":" + name).replace(' ', '_');
		String v = ids.getProperty(key);
		if (v != null)
			return Integer.parseInt(v);
		int id = ids.size() + 1;
		ids.setProperty(key, "" + id);
		idFile.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(idFile))
		{
			ids.store(fos, "LRGS data source ids");
		}
		catch(IOException ex)
		{
			Logger.instance().warning("LrgsDatabaseThread cannot write " + idFile + ": " + ex);
		}
		return id;
	}
}
