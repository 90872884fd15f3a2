/*
 * Listens on loopback port 10800 on a background thread that parses each Direct-IP message into
 * msgs. Each tool run is followed by polling from() for one siren's message and then clearing
 * msgs, so the next run is checked alone. SirenSim runs in a separate JVM on the test class path
 * with its output in siren.out, and is destroyed in finally. The mail part starts GreenMail on a
 * free port with authentication off and points the mail settings at it. The saved logger is
 * restored after both parts.
 */
package com.belvarel.clients.bhutan.test;

import static com.pelrifen.dcstool.DcsToolTestHome.decodes;
import static com.pelrifen.dcstool.DcsToolTestHome.home;
import static com.pelrifen.dcstool.DcsToolTestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelrifen.dcstool.DcsToolTestHome;

import ilex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The siren and client tools against a Direct-IP listener on port 10800 run here: SendLimits
 * (-E raises AWLS-1's alarm value), SendWaterLevel by site and by network list, and SirenSim
 * (its hourly state of each siren, and its reply to an MT message on 10801); then SendEmail to
 * GreenMail, its host set by the mail.smtp.host setting.
 */
public class SirenToolsTest
{
	/** Messages received on 10800, as "IMEI payload"; each MO header must be 28 bytes. */
	private final List<String> msgs = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Reads one message: a revision byte that is skipped, a 16-bit count of the bytes left, then
	 * elements made of an id byte, a 16-bit length and content until the count is used up. An
	 * element with id 1 and 28 bytes gives the IMEI from its bytes 4 to 18, and id 2 gives the
	 * payload. A missing one is recorded as "null", and any read failure adds a "bad message"
	 * entry instead.
	 */
	private void receive(Socket s)
	{
		try (DataInputStream in = new DataInputStream(s.getInputStream()))
		{
			in.readUnsignedByte();
			int remaining = in.readUnsignedShort();
			String imei = null, payload = null;
			while (remaining > 0)
			{
				int iei = in.readUnsignedByte();
				byte[] c = new byte[in.readUnsignedShort()];
				in.readFully(c);
				// Each element costs 3 header bytes plus its content, so a 7-byte payload takes 10
				// off the count.
				remaining -= 3 + c.length;
				if (iei == 1 && c.length == 28)
					imei = new String(c, 4, 15, "ISO-8859-1");
				else if (iei == 2)
					payload = new String(c, "ISO-8859-1");
			}
			msgs.add(imei + " " + payload);
		}
		catch (Exception ex)
		{
			msgs.add("bad message: " + ex);
		}
	}

	private String from(String imei)
	{
		// Iterating a synchronized list needs its lock held, because the receiver thread may add
		// to it meanwhile.
		synchronized (msgs)
		{
			for (String m : msgs)
				if (m.startsWith(imei))
					return m.substring(16);
		}
		return null;
	}

	/**
	 * Puts the configuration, properties and log file options before the tool's own options;
	 * args("-E") gives seven entries ending in "-E".
	 */
	private String[] args(String... more)
	{
		String[] a = { "-c", new File(decodes, "tsdb.conf").getPath(), "-P",
			new File(decodes, "decodes.properties").getPath(), "-l", new File(home, "test.log").getPath() };
		String[] r = new String[a.length + more.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(more, 0, r, a.length, more.length);
		return r;
	}

	@Test
	public void sendToStationsAndSimulateSirens()
		throws Exception
	{
		DcsToolTestHome.setUp();
		Logger saved = Logger.instance();
		Process sim = null;
		try (ServerSocket das = new ServerSocket(10800, 50, InetAddress.getLoopbackAddress()))
		{
			// The accept loop ends when the server socket is closed at the end of the try block.
			new Thread(() -> { try { while (true) receive(das.accept()); } catch (Exception ex) { } }).start();

			new SendLimits().execute(args("-E"));
			// Each tool's message is waited for up to five seconds.
			assertTrue(waitFor(5000L, () -> from("000000000000008") != null));
			assertTrue(from("000000000000008").startsWith("LIMITS=3.0,5.0,0.0!"));
			// Cleared so the next check cannot match this message.
			msgs.clear();
			new SendWaterLevel().execute(args("-S", "AWLS-1", "-E", "-O"));
			assertTrue(waitFor(5000L, () -> from("000000000000008") != null));
			assertTrue(from("000000000000008").startsWith("B2O"));
			msgs.clear();
			new SendWaterLevel().execute(args("-A"));
			assertTrue(waitFor(5000L, () -> from("000000000000008") != null));
			// 4.1, 2.3, 4.11, 2.31 and 12.0 with two decimals: 410, 230, 411, 231, 1200
			assertTrue(from("000000000000008").startsWith("B2E@FZ@Cf@F[@Cg@Rp"));
			msgs.clear();

			// Starts a separate JVM on the same class path with the install directory set, so the
			// simulator runs alongside the test; stdout and stderr go to siren.out.
			sim = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				"-DDECODES_INSTALL_DIR=" + decodes, SirenSim.class.getName(), "-c",
				new File(decodes, "tsdb.conf").getPath(), "-l", new File(home, "siren.log").getPath())
				.redirectErrorStream(true).redirectOutput(new File(home, "siren.out")).start();
			// The simulator must send at least 16 messages within twenty seconds.
			assertTrue(waitFor(20000L, () -> msgs.size() >= 16));
			assertTrue(from("000000000000023").matches("B1@@@@@[X-Z\\[]@@[X-Z\\[]!.*"));

			// Builds a request for SirenSim's MT port from fixed header bytes, a 19-character
			// field whose last 15 characters are the siren id, and the payload SIREN=1.
			ByteArrayOutputStream mt = new ByteArrayOutputStream();
			mt.write(new byte[] { 1, 0, 34, 0x41, 0, 21 });
			mt.write("CLI1000000000000010".getBytes());
			mt.write(new byte[] { 0, 0, 0x42, 0, 7 });
			mt.write("SIREN=1".getBytes());
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 10801))
			{
				s.getOutputStream().write(mt.toByteArray());
				// Closing the output side marks the end of the request while the reply can still
				// be read.
				s.shutdownOutput();
				InputStream in = s.getInputStream();
				// readNBytes returns fewer than 31 bytes only if the stream ends early, which the
				// next check catches.
				byte[] reply = in.readNBytes(31);
				assertEquals(31, reply.length);
				assertEquals(0x44, reply[3]);
				// The reply carries the siren id from the request back at offset 10.
				assertEquals("000000000000010", new String(reply, 10, 15));
			}
		}
		finally
		{
			if (sim != null)
				sim.destroy();
			// Restores the global logger in case a tool set another one.
			Logger.setLogger(saved);
		}

		GreenMail gm = new GreenMail(new ServerSetup(DcsToolTestHome.freePort(), "127.0.0.1", "smtp"))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		gm.start();
		// Both properties are cleared in finally, so later code does not send mail to this server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + gm.getSmtp().getPort());
		try
		{
			SendEmail.main(new String[0]);
			// Two mails must arrive within ten seconds.
			assertTrue(waitFor(10000L, () -> gm.getReceivedMessages().length == 2));
			assertTrue(gm.getReceivedMessages()[0].getSubject().startsWith("Alarm asserted"));
		}
		finally
		{
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			gm.stop();
			Logger.setLogger(saved);
		}
	}
}
