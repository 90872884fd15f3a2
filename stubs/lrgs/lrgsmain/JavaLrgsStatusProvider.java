/* Stand-in for OpenDCS lrgs.lrgsmain.JavaLrgsStatusProvider: written from this project's callers. */
package lrgs.lrgsmain;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Keeps the server's status (system status text, usable flag) and writes it, with one line per
 * input module, to the status file.
 */
public class JavaLrgsStatusProvider
{
	private LrgsMain lrgsMain;
	private String systemStatus = "Initializing";
	private boolean isUsable = false;

	public JavaLrgsStatusProvider(LrgsMain lrgsMain)
	{
		this.lrgsMain = lrgsMain;
	}

	public synchronized void setSystemStatus(String status)
	{
		systemStatus = status;
	}

	public synchronized void setIsUsable(boolean usable)
	{
		isUsable = usable;
	}

	/** Rewrites the status file: system status, usable flag, message count, then each input. */
	synchronized void writeStatus(File f)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		File tmp = new File(f.getPath() + ".tmp");
		try (PrintWriter pw = new PrintWriter(tmp))
		{
			pw.println("time=" + sdf.format(new Date()));
			pw.println("app=" + lrgsMain.getAppName());
			pw.println("systemStatus=" + systemStatus);
			pw.println("usable=" + isUsable);
			if (lrgsMain.msgArchive != null)
				pw.println("messagesArchived=" + lrgsMain.msgArchive.getNumArchived());
			for (LrgsInputInterface in : lrgsMain.getInputs())
				pw.println("input." + in.getSlot() + "=" + in.getInputName() + " type=" + in.getType()
					+ " status=" + in.getStatus() + " code=" + in.getStatusCode());
		}
		catch(IOException ex)
		{
			return;
		}
		tmp.renameTo(f);
	}
}
