package com.pelrifen.dcstool.exec;

import static com.pelrifen.dcstool.DcsToolTestHome.data;
import static com.pelrifen.dcstool.DcsToolTestHome.home;
import static com.pelrifen.dcstool.DcsToolTestHome.procs;
import static com.pelrifen.dcstool.DcsToolTestHome.read;
import static com.pelrifen.dcstool.DcsToolTestHome.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolTestHome;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Retrieval processes run end to end on the two raw messages of msgs.txt: the hot-backup group
 * ('nofile', whose file is missing, then 'msgfile'), the plain decoder, each formatter by name and each kind of
 * output; the TSDB consumer's licence check refuses in a separate RetProcExec started by bare name.
 */
public class RetProcExecTest
{
	private static File proc(String name, String format, char where, String more)
		throws Exception
	{
		File f = new File(procs, name + ".proc");
		write(f, false, "primaryDataSource=nofile\nbackup1DataSource=msgfile\nrunDecodes=true\n"
			+ "decodesOutputFormat=" + format + "\nwhereToPutCode=" + where
			+ "\noutputDirectory=" + data + "/" + name + "\noutputFilenameTemplate=$PROCNAME-$DATE(HHmmssSSS)\n"
			+ more);
		new File(data, name).mkdirs();
		return f;
	}

	private static String only(String name)
		throws Exception
	{
		File[] fs = new File(data, name).listFiles();
		assertEquals(name, 1, fs.length);
		return read(fs[0]);
	}

	@Test
	public void runsEachFormatAndOutput()
		throws Exception
	{
		DcsToolTestHome.setUp();
		File pipeOut = new File(data, "pipe.out");
		File[] runs = {
			proc("x-alb", "alb", 'R', ""),
			proc("x-csv", "alert-csv", 'M', "includeDelimiters=true\ndelimBefore=\\\\002\ndelimAfter=\\\\003\\\\n\n"),
			proc("x-auto", "autopoll", 'P', "pipeCommand=cat > " + pipeOut + "\n"),
			proc("x-codwr", "codwr", 'T', "") };
		for (File f : runs)
			new RetProcExec(f.getPath()).run();

		assertTrue(only("x-alb").startsWith("BRDG1    20240301 12003.21    HG  R\n"));
		assertTrue(only("x-alb").endsWith("ZZZ      00000000 00000000000000000\n"));
		File[] perMsg = new File(data, "x-csv").listFiles();
		assertEquals(2, perMsg.length);
		for (File f : perMsg)
			assertTrue(read(f).matches("(?s)\u0002BRDG1,03/01/2024 1\\d:00:00,3\\.\\d+\r.*\u0003\n"));
		assertTrue(DcsToolTestHome.waitFor(5000L, () -> pipeOut.length() > 0));
		assertTrue(read(pipeOut).startsWith("03/01/2024,10:00:00,,HG,3.19,ft,G\n"));
		assertTrue(only("x-codwr").startsWith("HG | 03/01/24 12:00:00 | 3.21 | G | "));

		Properties stat = new Properties();
		stat.load(new java.io.StringReader(read(new File(procs, "x-alb.stat"))));
		assertEquals("Done", stat.getProperty("status"));
		assertEquals("2", stat.getProperty("msgsThisRun"));
		assertEquals("2", stat.getProperty("msgsThisHour"));
		assertEquals("msgfile", stat.getProperty("dataSourceName"));

		// By bare name, without limits, into the TSDB consumer: its licence check ends the run.
		proc("x-tsdb", "human-readable", 'C', "outputConsumerName=tsdb\n");
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
			"-DDCSTOOL_HOME=" + home, "-DDECODES_INSTALL_DIR=" + DcsToolTestHome.decodes,
			RetProcExec.class.getName(), "-m", "x-tsdb").redirectErrorStream(true)
			.redirectOutput(new File(home, "x-tsdb.out")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(read(new File(home, "RetProcExec.log")).contains("Your Software License cannot be read"));
		assertTrue(read(new File(procs, "x-tsdb.stat")).contains("status=Run-Prep"));
	}
}
