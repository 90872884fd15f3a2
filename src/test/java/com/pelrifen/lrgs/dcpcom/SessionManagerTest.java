/*
 * Drives the session manager end to end with property files on disk and loopback sockets. Peer
 * DCPs are served by one-shot threads from dcp, config files are written under a temp folder, and
 * startManager points the shared LrgsConfig at them before starting input. The manager works on
 * its own threads, so every check polls a file (waitFor) or the archive day files (waitForArchive)
 * every 100 ms for about 30 seconds. The steps run in a fixed order: scheduled call-outs, the
 * run-once entry, a call-in login, a dropped session file, then shutdown, which the finally block
 * repeats whatever failed.
 */
package com.pelrifen.lrgs.dcpcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lrgs.archive.MsgArchive;
import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DCP session manager on the property-file store: a schedule entry runs a command-line and a
 * read-only session over TCP call-out, a DCP calls in to a listen socket and logs in, and a
 * session props file dropped into the directory runs once.
 */
public class SessionManagerTest
{
	/**
	 * Each test gets a fresh root that is deleted afterwards; the archive, config folders, done
	 * folder and call-in logs all live under it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A DCP on a loopback port: each connection gets the answer of the given peer. */
	public interface Dcp { void serve(Socket s) throws Exception; }

	/**
	 * Binds an ephemeral port and returns it at once; the thread accepts one connection, hands it
	 * to peer, then closes the server, so a second connect to the port is refused. Peer exceptions
	 * are only printed, so a failing peer shows up as a timed-out wait in the test.
	 */
	public static int dcp(Dcp peer) throws IOException
	{
		ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) { peer.serve(s); }
			catch(Exception ex) { ex.printStackTrace(); }
			try { ss.close(); } catch(IOException ex) {}
		});
		// Daemon, so a thread still blocked in accept when the manager never connects does not
		// keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	public static void write(File dir, String name, String text) throws IOException
	{
		// Creating the folder first lets callers write straight into subfolders such as device or
		// platform.
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	/**
	 * Reads byte by byte, casting each to a char with no decoding, and checks after every byte, so
	 * it stops right after the marker and leaves the rest unread. At end of stream it returns what
	 * it has without the marker, which an endsWith check then catches.
	 */
	static String readUntil(InputStream in, String end) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		while (!sb.toString().endsWith(end))
		{
			int c = in.read();
			if (c < 0)
				break;
			sb.append((char)c);
		}
		return sb.toString();
	}

	/** Waits until the file exists and holds the text; returns its content. */
	public static String waitFor(File f, String text) throws Exception
	{
		String s = "";
		// Up to 300 tries 100 ms apart, about 30 seconds; a missing file reads as empty. The last
		// content is returned even when the text never appeared, so the caller's assertion shows
		// it.
		for (int i = 0; i < 300 && !s.contains(text); i++, Thread.sleep(100))
			s = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
		return s;
	}

	/**
	 * Writes into the LrgsConfig singleton, so these settings stay for the rest of the JVM. The
	 * manager gets the same MsgArchive that LrgsMain holds, and initLrgsInput runs before
	 * enableLrgsInput(true).
	 */
	public static SessionManager startManager(File root, String cfgDir, String doneDir) throws Exception
	{
		LrgsConfig c = LrgsConfig.instance();
		c.archiveDir = new File(root, "archive").getPath();
		c.enableDcpInterface = true;
		c.sessionCfgDir = cfgDir;
		c.sessionDoneDir = doneDir;
		LrgsMain lrgs = new LrgsMain();
		lrgs.msgArchive = new MsgArchive(c.archiveDir);
		SessionManager sm = new SessionManager(lrgs, lrgs.msgArchive, null);
		sm.initLrgsInput();
		sm.enableLrgsInput(true);
		return sm;
	}

	static String archive(File root) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		// Only names starting with msgs- are read. listFiles gives null while the archive folder
		// does not exist yet, which the loop treats as no files. Day files are joined in listing
		// order.
		File[] days = new File(root, "archive").listFiles((d, n) -> n.startsWith("msgs-"));
		for (File f : days == null ? new File[0] : days)
			sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
		return sb.toString();
	}

	@Test
	public void propertyFileStoreRunsScheduleCallInAndSessionFiles() throws Exception
	{
		File root = tmp.getRoot();
		File cfg = new File(root, "sess");
		// Holds the first line each command-line call receives, so the test thread can wait on it
		// with a timeout.
		BlockingQueue<String> commands = new ArrayBlockingQueue<String>(10);
		// Reads one command, answers OK with CRLF, then reads again, so the connection stays open
		// until the manager sends more or closes it.
		int clPort = dcp(s -> {
			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			commands.add(br.readLine());
			s.getOutputStream().write("OK\r\n".getBytes());
			s.getOutputStream().flush();
			br.readLine();
		});
		// These peers write a single line, and dcp's try-with-resources closes the socket as soon
		// as serve returns.
		int roPort = dcp(s -> s.getOutputStream().write("STAGE 1.23\r\n".getBytes()));
		int dropPort = dcp(s -> s.getOutputStream().write("RAIN 0.04\r\n".getBytes()));
		int listenPort;
		// Finds a free port by binding port 0 and closing it; the listen-socket file below then
		// uses that number.
		try (ServerSocket ss = new ServerSocket(0)) { listenPort = ss.getLocalPort(); }

		// Each entity type gets its own subfolder with one file per name. Connection settings
		// carry the prop. prefix, and a platform names its device.
		write(new File(cfg, "device"), "tcp1", "deviceName=tcp1\ndeviceType=CallOutSocket\n"
			+ "prop.host=127.0.0.1\nprop.port=" + clPort + "\n");
		write(new File(cfg, "device"), "tcp2", "deviceName=tcp2\ndeviceType=CallOutSocket\n"
			+ "prop.host=127.0.0.1\nprop.port=" + roPort + "\n");
		write(new File(cfg, "platform"), "cl", "platformRefName=cl\nmediumId=CE000001\n"
			+ "protocol=CommandLine\ndeviceName=tcp1\nprop.timeout=5\n");
		write(new File(cfg, "platform"), "ro", "platformRefName=ro\nmediumId=CE000002\n"
			+ "protocol=ReadOnly\ndeviceName=tcp2\nprop.timeout=5\n");
		// The call-in platform has no device; it carries the password the DCP must send, and
		// daily.txt is the log the call-in check reads.
		write(new File(cfg, "platform"), "callin", "platformRefName=callin\nmediumId=CE000003\n"
			+ "passwordFromDcp=secret\nprotocol=ReadDump\nprop.protocol_timeout=2000\n"
			+ "prop.daily_log=" + root + "/daily.txt\nprop.log=" + root + "/all.txt\n");
		write(new File(cfg, "platlist"), "both", "cl\nro\n");
		// firstRun lies far in the past and the interval is one hour, so the entry is due as soon
		// as the manager starts. Its one SetParameter op with name interval and value 15 should
		// reach the command-line peer as "SET interval 15".
		write(new File(cfg, "schedule"), "hourly", "scheduleEntryName=hourly\n"
			+ "firstRun=2000/01/01 00:00:00\ninterval=1 hour\nenabled=true\nplatformListName=both\n"
			+ "op.1.opType=SetParameter\nop.1.Name=interval\nop.1.Value=15\n");
		// An empty interval marks this entry to run once. Its list "none" is written just after
		// it, still before the manager starts.
		write(new File(cfg, "schedule"), "once", "scheduleEntryName=once\n"
			+ "firstRun=2000/01/01 00:00:00\ninterval=\nenabled=true\nplatformListName=none\n");
		write(new File(cfg, "platlist"), "none", "");
		write(new File(cfg, "listen"), "in", "listenSocketName=in\nport=" + listenPort
			+ "\nauthenticationType=LoginFromDcp\nprotocol=ReadDump\nenabled=true\n");

		SessionManager sm = startManager(root, cfg.getPath(), new File(root, "done").getPath());
		try
		{
			// poll returns null after 30 seconds, so a missing command fails here with null.
			assertEquals("SET interval 15", commands.poll(30, TimeUnit.SECONDS));
			// Waits for the count of contacted platforms to reach 2, then checks that the same
			// stats report no errors.
			assertTrue(waitFor(new File(cfg, "schedstat/hourly"), "numPlatsContacted=2").contains("numErrors=0"));
			// The trailing space keeps the match from also hitting a longer address that starts
			// with CE000002.
			assertTrue(waitForArchive(root, "addr=CE000002 ").contains("STAGE 1.23"));
			assertTrue(waitFor(new File(cfg, "platstat/ro"), "lastFailureCodes").contains("lastContact="));
			// An entry with no interval runs once: its stats are not saved again.
			String once = waitFor(new File(cfg, "schedstat/once"), "lastRun=");
			assertTrue(once, once.contains("numErrors=0"));
			Thread.sleep(3000);
			assertEquals("ran again", once, waitFor(new File(cfg, "schedstat/once"), "lastRun="));

			// A DCP calls in and logs in with its medium id and password.
			Socket s = null;
			// The listen socket opens on the manager's thread, so connecting is retried up to 100
			// times, 100 ms apart.
			for (int i = 0; i < 100 && s == null; i++)
				try { s = new Socket("127.0.0.1", listenPort); }
				catch(IOException ex) { Thread.sleep(100); }
			// If every attempt failed, s stays null and the first call on dcp ends the test with
			// an exception.
			try (Socket dcp = s)
			{
				InputStream in = dcp.getInputStream();
				OutputStream out = dcp.getOutputStream();
				// The prompt must follow a CRLF, not start the stream.
				assertTrue(readUntil(in, "Login: ").endsWith("\r\nLogin: "));
				out.write("CE000003\r\n".getBytes());
				readUntil(in, "Password: ");
				out.write("secret\r\n".getBytes());
				// Consumes the line sent after the password before any data goes out.
				readUntil(in, "\r\n");
				out.write("BATT 12.6\r\n".getBytes());
				// Half-closes: the manager sees end of stream on the dump while this side could
				// still read.
				dcp.shutdownOutput();
				// After trimming, the daily log must hold just the dumped line.
				assertEquals("BATT 12.6", waitFor(new File(root, "daily.txt"), "BATT").trim());
			}

			// A session props file dropped into the directory runs once and is moved away.
			write(cfg, "poll-once", "device.deviceName=tcp3\ndevice.deviceType=CallOutSocket\n"
				+ "device.property.host=127.0.0.1\ndevice.property.port=" + dropPort + "\n"
				+ "platform.platformRefName=once\nplatform.mediumId=CE000004\nplatform.protocol=ReadOnly\n"
				+ "platform.property.timeout=5\n");
			assertTrue(waitForArchive(root, "addr=CE000004 ").contains("RAIN 0.04"));
			// After the run the file must sit under done with the same name.
			assertTrue(new File(root, "done/poll-once").exists());
			// Shut down, it takes no more calls.
			sm.shutdownLrgsInput();
			boolean refused = false;
			for (int i = 0; i < 50 && !refused; i++, Thread.sleep(100))
				try (Socket again = new Socket("127.0.0.1", listenPort)) { }
				catch(ConnectException ex) { refused = true; }
			assertTrue("still listening", refused);
		}
		finally
		{
			// This runs even after the explicit shutdown above, so a second call must be harmless.
			sm.shutdownLrgsInput();
		}
	}

	/**
	 * Same polling as waitFor, but rereads and joins all archive day files on each try.
	 */
	public static String waitForArchive(File root, String text) throws Exception
	{
		String s = "";
		for (int i = 0; i < 300 && !s.contains(text); i++, Thread.sleep(100))
			s = archive(root);
		return s;
	}
}
