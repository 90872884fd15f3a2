/*
 * Runs DPCDaemon.main in a separate JVM with this classpath and LRGSHOME set to a temp folder. Its
 * lrgs.conf names a free TCP port and a named pipe as the device. The test connects a client,
 * writes length-prefixed frames into the pipe and reads back what the daemon sends. It then waits
 * for dpc.stat and deletes dpc.lock, expecting the process to exit with status 0 within 20
 * seconds.
 */
package com.pelrifen.lrgs.dpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DPCDaemon.main in its own process: frames from the DOMSAT card stand-in (a fifo) reach a TCP
 * client with their length prefix, dpc.stat is written, and removing the lock stops it.
 */
public class DPCDaemonTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void framesGoToClientsUntilTheLockIsRemoved() throws Exception
	{
		File home = tmp.getRoot();
		int port;
		try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
		Files.write(new File(home, "lrgs.conf").toPath(), ("dpcPort=" + port + "\ndomsatDevice="
			+ home + "/domsat.dev\n").getBytes());
		// Needs mkfifo on the PATH; waitFor makes sure the pipe exists before the daemon starts.
		new ProcessBuilder("mkfifo", home + "/domsat.dev").start().waitFor();
		// All child output goes to out.txt, so an unread pipe buffer cannot block the daemon.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "-DLRGSHOME=" + home, DPCDaemon.class.getName())
			.redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
		try
		{
			Socket client = null;
			for (int i = 0; i < 100 && client == null; i++)
				try { client = new Socket("127.0.0.1", port); }
				catch(Exception ex) { Thread.sleep(100); }
			byte[] frame = "DOMSAT FRAME 0123456789".getBytes();
			try (Socket c = client; DataOutputStream card = new DataOutputStream(
				new FileOutputStream(new File(home, "domsat.dev"))))
			{
				Thread.sleep(500);
				// Frames are a big-endian 2-byte length and then the bytes. The 5-byte frame goes
				// first, yet the client must first receive the 23-byte frame.
				card.writeShort(5);
				card.write("SHORT".getBytes());
				card.writeShort(frame.length);
				card.write(frame);
				card.flush();
				DataInputStream in = new DataInputStream(c.getInputStream());
				assertEquals(frame.length, in.readUnsignedShort());
				byte[] b = new byte[frame.length];
				in.readFully(b);
				assertArrayEquals(frame, b);
			}
			File stat = new File(home, "dpc.stat");
			for (int i = 0; i < 30 && !stat.exists(); i++)
				Thread.sleep(100);
			assertTrue(new String(Files.readAllBytes(stat.toPath())).contains("Clients:"));
			// delete returns true only if the lock existed.
			assertTrue(new File(home, "dpc.lock").delete());
			assertTrue(p.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		}
		finally
		{
			// Forcible destroy in finally ends the child if any step failed.
			p.destroyForcibly();
		}
	}
}
