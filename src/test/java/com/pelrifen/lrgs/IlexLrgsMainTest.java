/*
 * Runs IlexLrgsMain on its own thread once for the whole class. Its lrgs.conf turns on the LRIT,
 * Iridium, GR3110 and DCP-session inputs, using a temporary home, a FIFO for the GR3110 serial
 * port and free ports. Each test feeds one input in that input's wire format. archived then scans
 * the archive's msgs-* files for the header line of that input's message. Stopping removes
 * lrgs.lock and joins the thread.
 */
package com.pelrifen.lrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The LRGS stand-in started through IlexLrgsMain.main with every input switched on in lrgs.conf;
 * each input is fed and its messages are read back from the archive.
 */
public class IlexLrgsMainTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by every test: the LRGS home, the Iridium listen port and the thread running main.
	 */
	static File home;
	static int iridiumPort;
	static Thread lrgs;

	static int freePort() throws IOException
	{
		// The socket is closed when this returns, freeing the port for LRGS to bind.
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	@BeforeClass
	public static void startLrgs() throws Exception
	{
		home = tmp.getRoot();
		iridiumPort = freePort();
		new File(home, "done").mkdirs();
		// The GR3110 input reads this named pipe as its serial port; it relies on the mkfifo
		// command being present.
		new ProcessBuilder("mkfifo", new File(home, "gr.fifo").getPath()).start().waitFor();
		Files.write(new File(home, "lrgs.conf").toPath(), ("archiveDir=" + home + "/archive\n"
			+ "ddsListenPort=" + freePort() + "\nlritInputDirPath=" + home + "/lrit\n"
			+ "lritDoneDir=" + home + "/done\nenableLritRecv=true\n"
			+ "iridiumEnabled=true\niridiumPort=" + iridiumPort + "\n"
			+ "enableGR3110Recv=true\nGR3110SerialPort=" + home + "/gr.fifo\n"
			+ "enableDcpInterface=true\nsessionCfgDir=" + home + "/sess\n").getBytes());
		// Points LRGS at the temporary home, which is where lrgs.status and lrgs.lock are looked
		// for.
		System.setProperty("LRGSHOME", home.getPath());
		final String[] args = { "-f", home + "/lrgs.conf", "-l", home + "/lrgslog" };
		// An IOException from main simply ends the thread; tests then fail on missing status or
		// archive data.
		lrgs = new Thread(() -> { try { IlexLrgsMain.main(args); } catch(IOException ex) {} });
		lrgs.start();
		File status = new File(home, "lrgs.status");
		// Waits up to 100 × 100 ms = 10 s for the first status file, a sign that main is running.
		for (int i = 0; i < 100 && !status.exists(); i++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stopLrgs() throws Exception
	{
		// Removing the lock file is the only stop request this class makes; the join then waits at
		// most 15 s.
		new File(home, "lrgs.lock").delete();
		lrgs.join(15000);
	}

	/** Waits for the archive to hold a message of the given input and returns its header line. */
	static String archived(String input) throws Exception
	{
		// Polls for up to 10 s. ISO-8859-1 decodes any byte, so binary message data cannot make
		// reading a file fail. On timeout the result is "", which fails the callers' contains
		// checks.
		for (int i = 0; i < 100; i++)
		{
			File[] days = new File(home, "archive").listFiles((d, n) -> n.startsWith("msgs-"));
			for (File f : days == null ? new File[0] : days)
				for (String line : Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1))
					if (line.startsWith("#MSG") && line.contains(" input=" + input + " "))
						return line;
			Thread.sleep(100);
		}
		return "";
	}

	@Test
	public void startsTheInputsTheConfigNames() throws Exception
	{
		String st = "";
		// The DCP session manager can report later than the other inputs, so the status file is
		// re-read until it appears.
		for (int i = 0; i < 100 && !st.contains("DCP_SESSION_MGR"); i++, Thread.sleep(100))
			st = new String(Files.readAllBytes(new File(home, "lrgs.status").toPath()));
		assertTrue(st, st.contains("app=Tempest LRGS 8.0.0") && st.contains("systemStatus=Active"));
		assertTrue(st, st.contains("=LRIT-Input type=7") && st.contains("=GR3110Recv type=11")
			&& st.contains("=Iridium type=12") && st.contains("=DCP_SESSION_MGR type=17"));

		// An Iridium Direct-IP MO message: header element (28 bytes) and payload element.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// Iridium Direct-IP: protocol revision 1, then the overall length 3 + 28 + 3 + 5 = 39,
		// covering the header element (3-byte tag and length, 28 content) and the payload element
		// (3 + 5).
		d.write(1); d.writeShort(3 + 28 + 3 + 5);
		// Header content: 4-byte reference, 15-digit IMEI, status byte, 2-byte MOMSN and MTMSN,
		// 4-byte time; 4 + 15 + 1 + 2 + 2 + 4 = 28.
		d.write(1); d.writeShort(28); d.writeInt(7); d.writeBytes("300234010000001"); d.write(0);
		d.writeShort(1); d.writeShort(0); d.writeInt((int)(System.currentTimeMillis() / 1000));
		d.write(2); d.writeShort(5); d.writeBytes("WX=12");
		try (Socket s = new Socket("127.0.0.1", iridiumPort)) { s.getOutputStream().write(b.toByteArray()); }
		assertTrue(archived("Iridium").contains("addr=300234010000001 "));
	}

	@Test
	public void lritSpoolFileIsArchivedAndMoved() throws Exception
	{
		// DOMSAT-6 message header: address, time, failure code, 12 other chars, length.
		String body = "CE12345626123120000G" + "000000000MLR" + "00011" + "HELLO WORLD";
		CRC32 crc = new CRC32();
		crc.update(body.getBytes());
		// A 64-byte spool header: name padded to 32, total length 64 + 48 = 112 as 00000112, the
		// body's CRC-32 as 8 hex digits, and 16 spaces.
		String hdr = String.format("%-32s%08d%08x%16s", "lrit01.dat", 64 + body.length(), crc.getValue(), "");
		// Written outside the input directory, then renamed in, so the input only ever sees the
		// complete file.
		File f = new File(tmp.newFolder("spool"), "lrit01.dat");
		Files.write(f.toPath(), (hdr + body).getBytes());
		f.renameTo(new File(home, "lrit/lrit01.dat"));
		String line = archived("LRIT-Input");
		assertTrue(line, line.contains("addr=CE123456 ") && line.contains("flags=0x51 "));
		// Moving to the done directory can come after archiving, so this polls for up to 5 s.
		for (int i = 0; i < 50 && !new File(home, "done/lrit01.dat").exists(); i++)
			Thread.sleep(100);
		assertTrue(new File(home, "done/lrit01.dat").exists());
		assertTrue(!new File(home, "lrit/lrit01.dat").exists());
	}

	/** SOH, sequence, slot, type, count, data, ETX, checksum. */
	static void packet(ByteArrayOutputStream out, char type, byte[] data)
	{
		// The count byte is 32 plus the data length. The checksum adds header and data bytes,
		// keeps the low 8 bits, adds the top two bits back in, keeps 6 bits and adds 32. For
		// example, the 'S' packet sums to 594, which gives 82; 82 + 1 = 83, then 83 & 0x3f = 19,
		// and 19 + 32 = 51.
		int[] hdr = { 'A', '3', type, 32 + data.length };
		int cs = 0;
		out.write(1);
		for (int c : hdr) { out.write(c); cs += c; }
		for (byte c : data) { out.write(c); cs += c & 0xff; }
		cs &= 0xff;
		out.write(3);
		out.write(32 + ((cs + (cs & 0xc0) / 64) & 0x3f));
	}

	@Test
	public void gr3110PacketsOnTheFifoBecomeMessages() throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The four address bytes come back in the archive as addr=CE223344.
		packet(b, 'S', new byte[] { (byte)0xCE, 0x22, 0x33, 0x44 });
		packet(b, 'D', "STAGE 1.25".getBytes());
		packet(b, 'E', "+43NN165".getBytes());
		try (FileOutputStream fifo = new FileOutputStream(new File(home, "gr.fifo")))
		{
			fifo.write(b.toByteArray());
		}
		String line = archived("GR3110Recv");
		assertTrue(line, line.contains("addr=CE223344 ") && line.contains("flags=0x41d "));
		// Everything up to the final " len=" is removed, so len must be the last field of the
		// header line.
		int len = Integer.parseInt(line.replaceAll(".* len=", ""));
		assertEquals(37 + "STAGE 1.25".length(), len);
	}
}
