/* Stand-in for OpenDCS ilex.util.FileLogger: written from this project's callers. */
package ilex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Logs to a file, appending. When the file grows past its maximum length it is renamed with the
 * suffix ".old" (replacing any earlier one) and a new file is started.
 */
public class FileLogger extends Logger
{
	private File file;
	private int maxLength;
	private PrintStream out;

	public FileLogger(String procName, String filename)
		throws FileNotFoundException
	{
		this(procName, filename, 10000000);
	}

	public FileLogger(String procName, String filename, int maxLength)
		throws FileNotFoundException
	{
		super(procName);
		this.file = new File(filename);
		this.maxLength = maxLength;
		out = new PrintStream(new FileOutputStream(file, true), true);
	}

	public synchronized void doLog(int priority, String text)
	{
		if (out == null)
			return;
		out.println(standardMessage(priority, text));
		if (maxLength > 0 && file.length() > maxLength)
			rotate();
	}

	private void rotate()
	{
		out.close();
		File old = new File(file.getPath() + ".old");
		old.delete();
		file.renameTo(old);
		try
		{
			out = new PrintStream(new FileOutputStream(file, true), true);
		}
		catch(FileNotFoundException ex)
		{
			out = null;
			System.err.println("Cannot reopen log file '" + file.getPath() + "': " + ex);
		}
	}

	public synchronized void close()
	{
		if (out != null)
			out.close();
		out = null;
	}
}
