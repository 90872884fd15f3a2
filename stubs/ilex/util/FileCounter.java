/* Stand-in for OpenDCS ilex.util.FileCounter: written from this project's callers. */
package ilex.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/** A counter kept as decimal text in a file, surviving restarts. */
public class FileCounter
{
	private File file;

	public FileCounter(String path)
	{
		file = new File(path);
	}

	/**
	 * @return the value after the one stored (1 if the file does not exist yet), which is then
	 *         stored. The parent directory is created if missing.
	 */
	public synchronized int getNextValue()
		throws IOException
	{
		int v = 0;
		if (file.exists())
		{
			String s = new String(Files.readAllBytes(file.toPath())).trim();
			try { v = Integer.parseInt(s); }
			catch(NumberFormatException ex)
			{
				throw new IOException("Bad counter in '" + file.getPath() + "': " + s);
			}
		}
		v++;
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write("" + v + "\n");
		w.close();
		return v;
	}
}
