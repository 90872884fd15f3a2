/* Stand-in for OpenDCS ilex.util.FileUtil: written from this project's callers. */
package ilex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File and stream helpers. */
public class FileUtil
{
	/** Moves a file, replacing the target; works across file systems. */
	public static void moveFile(File from, File to)
		throws IOException
	{
		Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the stream to its end. */
	public static void copyStream(InputStream in, OutputStream out)
		throws IOException
	{
		byte[] buf = new byte[4096];
		int n;
		while((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	/**
	 * Copies the stream to its end, or until timeoutMs has passed; while waiting it reads only
	 * what is available, so a silent stream does not block past the timeout.
	 */
	public static void copyStream(InputStream in, OutputStream out, long timeoutMs)
		throws IOException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		byte[] buf = new byte[4096];
		while(System.currentTimeMillis() < end)
		{
			int avail = in.available();
			if (avail <= 0)
			{
				try { Thread.sleep(50L); }
				catch(InterruptedException ex) { return; }
				continue;
			}
			int n = in.read(buf, 0, Math.min(avail, buf.length));
			if (n < 0)
				return;
			out.write(buf, 0, n);
		}
	}

	public static String getFileContents(File f)
		throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()));
	}
}
