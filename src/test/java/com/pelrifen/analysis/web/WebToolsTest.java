/*
 * Runs three command-line tools of the web package. TempestWebXmlIo is run over every page file
 * plus one malformed file. Converter runs in a separate headless JVM on a generated blank map. The
 * image-tree console runs inside a detached tmux session driven by keystrokes. The helper waitFor
 * polls the tmux pane for text, and tmux runs one command against this run's own socket, requiring
 * exit status 0.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web's command-line tools: the page-file check, the map demo and the image-tree console. */
public class WebToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void resetSite()
	{
		// Reset after every test so a site loaded by one test is not seen by the next.
		WebSite.setInstance(null);
	}

	/** TempestWebXmlIo checks every page file of the web application, and refuses a broken one. */
	@Test
	public void checksPageFiles()
		throws Exception
	{
		// Page files are read relative to the working directory, which must be the project root;
		// at least ten are expected.
		File[] pages = new File("src/main/webapp/tw").listFiles((d, n) -> n.endsWith(".page"));
		assertTrue(pages.length >= 10);
		for (File page : pages)
			TempestWebXmlIo.main(new String[] { page.getPath() });
		File bad = tmp.newFile("bad.page");
		// The title element is never closed, so the file is not well-formed, and the exception
		// message must name the file.
		Files.write(bad.toPath(), "<webpage name='bad'><title>x</webpage>".getBytes());
		try
		{
			TempestWebXmlIo.main(new String[] { bad.getPath() });
			fail("a broken page passed");
		}
		catch (WebXmlException ex)
		{
			assertTrue(ex.getMessage().contains("bad.page"));
		}
	}

	/** Converter stretches its demo map to 600x480 and marks its 23 points in orange. */
	@Test
	public void converterDrawsTheDemoMap()
		throws Exception
	{
		File dir = tmp.newFolder();
		// The map folder is made under dir, which is also the child JVM's working directory, so
		// the relative path resolves to the same place there.
		File map = new File(dir, "C:/share/map");
		map.mkdirs();
		// A blank 300x240 input; the output must be exactly twice that in each dimension.
		BufferedImage in = new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(in, "gif", new File(map, "staticmap_hybrid.gif"));
		// The tool runs in a separate headless JVM with this class path, and its output goes to
		// out.txt. Exit status 0 is required.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Converter.class.getName())
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		assertEquals(0, p.waitFor());
		BufferedImage out = ImageIO.read(new File(map, "map_final1.gif"));
		assertEquals(600, out.getWidth());
		assertEquals(480, out.getHeight());
		int orange = 0;
		for (int x = 0; x < 600; x++)
			for (int y = 0; y < 480; y++)
				if (out.getRGB(x, y) == Color.ORANGE.getRGB())
					orange++;
		// More than ten orange pixels per point on average, over the 23 points.
		assertTrue("orange pixels: " + orange, orange > 23 * 10);
	}

	/** ImageTreeTest, at a terminal (tmux), goes to a station's latest image and steps back. */
	@Test
	public void imageTreeTestAtATerminal()
		throws Exception
	{
		File script = tmp.newFile("run.sh");
		try (FileWriter w = new FileWriter(script))
		{
			w.write("exec '" + new File(System.getProperty("java.home"), "bin/java") + "' -cp '"
				+ System.getProperty("java.class.path") + "' " + com.pelrifen.analysis.web.image.ImageTreeTest.class
				.getName() + " src/main/webapp/tw/stationimages\n");
		}
		// The socket name carries this JVM's process id, so simultaneous runs get separate tmux
		// servers.
		String sock = "webtools" + ProcessHandle.current().pid();
		try
		{
			// A detached 200x50 session runs the script, which starts the console on the
			// stationimages folder.
			tmux(sock, "new-session", "-d", "-s", "t", "-x", "200", "-y", "50", "sh " + script.getPath());
			// "s" followed by a station name goes to its latest image; "-" then steps back.
			tmux(sock, "send-keys", "-t", "t", "s OTTER_FALLS", "Enter");
			String screen = waitFor(sock, "Relative path: stationimages/OTTER_FALLS/2024/06/02/12/"
				+ "OTTER_FALLS-20240602120000.jpg");
			assertTrue(screen, screen.contains("02 Jun 2024 12:00:00 UTC"));
			tmux(sock, "send-keys", "-t", "t", "-", "Enter");
			waitFor(sock, "01 Jun 2024 13:00:00 UTC");
		}
		finally
		{
			// The server is killed even when a check fails, which ends the console with it.
			new ProcessBuilder("tmux", "-L", sock, "kill-server").start().waitFor();
		}
	}

	/**
	 * Captures the pane every 200 ms, at most 150 times (about 30 seconds). Fails with the last
	 * screen shown if the text never appears.
	 */
	private static String waitFor(String sock, String text)
		throws Exception
	{
		String screen = "";
		for (int i = 0; i < 150 && !screen.contains(text); i++)
		{
			Thread.sleep(200);
			Process p = new ProcessBuilder("tmux", "-L", sock, "capture-pane", "-p", "-t", "t").start();
			screen = new String(p.getInputStream().readAllBytes());
			p.waitFor();
		}
		assertTrue(screen, screen.contains(text));
		return screen;
	}

	private static void tmux(String sock, String... args)
		throws Exception
	{
		// Prefixes tmux -L sock so every command reaches the same server.
		String[] cmd = new String[args.length + 3];
		cmd[0] = "tmux";
		cmd[1] = "-L";
		cmd[2] = sock;
		System.arraycopy(args, 0, cmd, 3, args.length);
		assertEquals(0, new ProcessBuilder(cmd).directory(new File(".")).start().waitFor());
	}
}
