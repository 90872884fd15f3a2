/*
 * Tests the retrieval-process scheduler in two stages. First, inside the test JVM, it writes two
 * .proc files and puts them in the run list. It tees the logger into a queue served by a UIServer
 * thread, then calls the scheduler's private evaluateRunList by reflection. It checks that listed
 * processes get executives, that a removed one stops, that the socket returns logged events, and
 * that deleting the held lock raises the shutdown flag. Second, it runs the sched_start script on
 * the same home and expects the refusal in the log and the lock to come and go.
 */
package com.pelrifen.dcstool.exec;

import static com.pelrifen.dcstool.DcsToolTestHome.data;
import static com.pelrifen.dcstool.DcsToolTestHome.home;
import static com.pelrifen.dcstool.DcsToolTestHome.procs;
import static com.pelrifen.dcstool.DcsToolTestHome.read;
import static com.pelrifen.dcstool.DcsToolTestHome.waitFor;
import static com.pelrifen.dcstool.DcsToolTestHome.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolTestHome;

import ilex.util.Logger;
import ilex.util.QueueLogger;
import ilex.util.ServerLock;
import ilex.util.TeeLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

/**
 * The scheduler as bin/sched_start starts it refuses to run without a licence and lets its lock go.
 * Behind that check, its run-list evaluation starts one executive per enabled process (continuous
 * and every minute on its daily schedule) and stops one that leaves the list, the UI socket
 * serves the logged events, and removing its lock stops it.
 */
public class RetProcSchedulerTest
{
	@Test
	public void schedulesBehindTheLicenceCheck()
		throws Exception
	{
		DcsToolTestHome.setUp();
		// s-cont runs continuously (C) and writes raw messages to data/s-cont.raw; s-min runs on a
		// one-minute schedule (M, interval 1) and has no output settings.
		write(new File(procs, "s-cont.proc"), false, "primaryDataSource=msgfile\nwhenToRunCode=C\n"
			+ "whereToPutCode=R\noutputDirectory=" + data + "\noutputFilenameTemplate=s-cont.raw\n");
		write(new File(procs, "s-min.proc"), false, "primaryDataSource=msgfile\nwhenToRunCode=M\n"
			+ "whenRunInterval=1\n");
		RunList rl = RunList.instance();
		rl.add("s-cont");
		rl.add("s-min");
		rl.save();

		Logger saved = Logger.instance();
		QueueLogger ql = new QueueLogger("RetProcScheduler");
		// Each message now goes both to the previous logger and to the queue that UIServer serves;
		// the previous logger is put back in the finally block.
		Logger.setLogger(new TeeLogger("RetProcScheduler", saved, ql));
		UIServer ui = new UIServer(ql);
		// listen runs on its own thread, and anything it throws is ignored.
		new Thread(() -> { try { ui.listen(); } catch (Exception ex) { } }).start();
		RetProcScheduler sched = new RetProcScheduler();
		try
		{
			// Injecting the run list and calling evaluateRunList directly bypasses the scheduler's
			// normal startup, where the licence check runs.
			Field f = RetProcScheduler.class.getDeclaredField("myRunList");
			f.setAccessible(true);
			f.set(sched, rl);
			Method eval = RetProcScheduler.class.getDeclaredMethod("evaluateRunList");
			eval.setAccessible(true);
			eval.invoke(sched);

			RetProcExec cont = sched.find("s-cont");
			assertNotNull(cont);
			assertNotNull(sched.find("s-min"));
			File minStat = new File(procs, "s-min.stat");
			assertTrue(waitFor(10000L, () -> minStat.exists()));
			Properties st = new Properties();
			st.load(new java.io.StringReader(read(minStat)));
			// nextRun is in epoch milliseconds and must fall on a whole minute (e.g. 1717200060000
			// % 60000 == 0) no more than a minute from now.
			long nextRun = Long.parseLong(st.getProperty("nextRun"));
			assertEquals(0L, nextRun % 60000L);
			assertTrue(nextRun - System.currentTimeMillis() <= 60000L);

			// After re-evaluation the scheduler must no longer know s-cont; join waits up to 10 s
			// for that executive's thread before its status file is read.
			rl.remove("s-cont");
			rl.save();
			eval.invoke(sched);
			assertNull(sched.find("s-cont"));
			cont.join(10000L);
			assertTrue(read(new File(procs, "s-cont.stat")).contains("status=Stopped"));
			// The raw output must hold the second message of msgs.txt, whose header begins with
			// the DCP address and time 24061130000.
			assertTrue(read(new File(data, "s-cont.raw")).contains("CE1234AB24061130000G44"));

			try (Socket s = new Socket("localhost", DcsToolTestHome.uiPort);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream())))
			{
				// The request is the single line "events"; the reply is read until a blank line or
				// end of stream.
				new PrintWriter(s.getOutputStream(), true).println("events");
				StringBuilder sb = new StringBuilder();
				for (String line; (line = in.readLine()) != null && line.length() > 0; )
					sb.append(line).append('\n');
				assertTrue(sb.toString().contains("Starting Retrieval Process"));
			}

			File lock = new File(home, "scheduler.lock");
			// The lock file is created with the scheduler as its owner, so deleting it is what
			// should make the scheduler set shutdownFlag, polled here for 5 s.
			assertTrue(new ServerLock(lock.getPath()).obtainLock(sched));
			lock.delete();
			Field sf = RetProcScheduler.class.getDeclaredField("shutdownFlag");
			sf.setAccessible(true);
			assertTrue(waitFor(5000L, () -> { try { return sf.getBoolean(sched); } catch (Exception e) { return false; } }));
		}
		finally
		{
			// s-min is still scheduled, so it is shut down and dropped from the saved run list
			// even when an assertion above failed.
			sched.find("s-min").shutdown("Sched-Stopped");
			rl.remove("s-min");
			rl.save();
			ui.shutdown();
			Logger.setLogger(saved);
		}

		// Started as the monitor starts it: no licence, so it logs why, stops and lets its lock go.
		ProcessBuilder pb = new ProcessBuilder(new File("src/main/dist/bin/sched_start").getAbsolutePath(),
			"-d1", "-Y", "UTC");
		// The script gets the home, install dir and test classpath from its environment. It must
		// exit 0, and the log and lock are polled only afterwards.
		pb.environment().put("DCSTOOL_HOME", home.getPath());
		pb.environment().put("DECODES_INSTALL_DIR", DcsToolTestHome.decodes.getPath());
		pb.environment().put("DCSTOOL_CLASSPATH", System.getProperty("java.class.path"));
		assertEquals(0, pb.start().waitFor());
		File log = new File(home, "RetProcScheduler.log");
		assertTrue(waitFor(20000L, () -> { try { return read(log).contains("Your Software License cannot be read"); }
			catch (Exception e) { return false; } }));
		File lock = new File(home, "scheduler.lock");
		assertTrue(lock.exists());
		// The lock exists once the refusal is logged and must vanish within 10 s, so the refused
		// scheduler releases it.
		assertTrue(waitFor(10000L, () -> !lock.exists()));
	}
}
