package com.pelrifen.analysis.logagg;

import static com.pelrifen.dcstool.DcsToolTestHome.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log viewer, started as its main does, tailing the default logs of $DCSTOOL_HOME. */
public class LogViewerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shows the backlog of the last 10 minutes and new lines of each log, each with its program
	 * name, and follows a log that is emptied in place.
	 */
	@Test
	public void tailsLogsIntoOneView()
		throws Exception
	{
		File home = tmp.newFolder("home");
		String oldHome = System.getProperty("DCSTOOL_HOME");
		System.setProperty("DCSTOOL_HOME", home.getPath());
		File compproc = new File(home, "compproc.log");
		long now = System.currentTimeMillis();
		write(compproc, false, line("INFO", now - 7200000L, "old run"));
		write(compproc, true, line("INFO", now - 300000L, "computed 12 values"));
		LogViewer app = new LogViewer();
		try
		{
			File cfg = tmp.newFolder("cfg");
			String[] args = TestDb.configArgs(cfg);
			app.execute(new String[] { args[0], args[1], args[2], args[3], "-l", new File(cfg, "viewer.log").getPath() });
			LogViewerFrame frame = app.getFrame();
			waitFor(frame, "CompProc " + stamp(now - 300000L) + " computed 12 values");
			write(new File(home, "limitchk.log"), true, line("WARNING", now, "stage above red high"));
			waitFor(frame, "WARNING LimitChk " + stamp(now) + " stage above red high");
			assertFalse(text(frame).contains("old run"));

			Thread.sleep(1100L);
			write(compproc, false, line("INFO", now, "restarted"));
			waitFor(frame, "CompProc " + stamp(now) + " restarted");
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
		finally
		{
			if (app.getFrame() != null)
				app.getFrame().shutdown();
			if (oldHome == null)
				System.clearProperty("DCSTOOL_HOME");
			else
				System.setProperty("DCSTOOL_HOME", oldHome);
		}
	}

	/** A config file without a server port is refused and changes none of the settings. */
	@Test
	public void configWithoutServerPortIsRefused()
		throws Exception
	{
		File cfg = tmp.newFile("logagg.conf");
		write(cfg, false, "backlogSeconds=60\nfile1=x.log X\n");
		LogAggConfig config = LogAggConfig.instance();
		int backlog = config.backlogSeconds;
		assertFalse(config.tryRead(cfg.getPath()));
		assertEquals(backlog, config.backlogSeconds);
	}

	private static String stamp(long t)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(t));
	}

	/** A log line as the process loggers write it: priority in 8 columns, time, text. */
	private static String line(String priority, long t, String text)
	{
		return String.format("%-8s", priority) + stamp(t) + " " + text + "\n";
	}

	private static String text(LogViewerFrame frame)
		throws Exception
	{
		AtomicReference<String> t = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(() -> t.set(frame.getText()));
		return t.get();
	}

	private static void waitFor(LogViewerFrame frame, String s)
		throws Exception
	{
		for (int i = 0; i < 100 && !text(frame).contains(s); i++)
			Thread.sleep(100L);
		assertTrue(text(frame), text(frame).contains(s));
	}
}
