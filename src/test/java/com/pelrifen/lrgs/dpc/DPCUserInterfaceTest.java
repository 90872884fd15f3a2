/*
 * Runs DPCUserInterface in its own JVM with a PATH led by a temp bin folder. The sudo, setDpcPort,
 * startDPC and showNetwork scripts there each append their name and arguments to asked.txt. Four
 * console lines go in on standard input, the test waits up to 30 seconds for exit, then compares
 * the console output and asked.txt.
 */
package com.pelrifen.lrgs.dpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DPC console in its own process, with a PATH whose sudo and DPC scripts only record what
 * they were asked: its commands run those scripts, and quit ends it.
 */
public class DPCUserInterfaceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandsRunTheScripts() throws Exception
	{
		File home = tmp.getRoot(), bin = new File(home, "bin"), asked = new File(home, "asked.txt");
		bin.mkdirs();
		for (String s : new String[] { "sudo", "setDpcPort", "startDPC", "showNetwork" })
		{
			File f = new File(bin, s);
			// Each script writes "name args" on one line, e.g. "setDpcPort 17777". With no
			// arguments, $* leaves a trailing space.
			Files.write(f.toPath(), ("#!/bin/sh\necho \"" + s + " $*\" >> " + asked + "\n").getBytes());
			f.setExecutable(true);
		}
		Files.write(new File(home, "dpc.stat").toPath(), "numClients=0\n".getBytes());
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "-DLRGSHOME=" + home, DPCUserInterface.class.getName())
			.redirectErrorStream(true).redirectOutput(new File(home, "out.txt"));
		pb.environment().put("PATH", bin + ":" + System.getenv("PATH"));
		pb.environment().put("HOME", home.getPath());
		Process p = pb.start();
		p.getOutputStream().write("status\nlisten 17777\ndhcp\nquit\n".getBytes());
		p.getOutputStream().flush();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(new File(home, "out.txt").toPath()));
		assertTrue(out, out.contains("numClients=0") && out.contains("17777"));
		// In order: status ran showNetwork with no arguments, listen ran setDpcPort, and dhcp ran
		// setDHCP through sudo. startDPC must not run.
		assertEquals("showNetwork \nsetDpcPort 17777\nsudo setDHCP\n", new String(Files.readAllBytes(asked.toPath())));
	}
}
