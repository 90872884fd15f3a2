/*
 * Sets up both far ends and a session configuration, then lets the manager run one scheduled pass.
 * SirenSim listens on a daemon thread, and a gateway stub from SessionManagerTest.dcp puts each
 * message it receives into a queue. Device, platform, list and schedule files are written under a
 * temporary root before the manager starts, and the manager and the simulator server are shut down
 * in finally.
 */
package com.belvarel.clients.bhutan.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.lrgs.dcpcom.IridiumMtMessage;
import com.pelrifen.lrgs.dcpcom.SessionManager;
import com.pelrifen.lrgs.dcpcom.SessionManagerTest;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Iridium MT (Direct-IP) sessions from the scheduler: a siren's command goes to the project's
 * SirenSim on loopback, which switches the siren on; a station's request goes to a gateway on
 * this machine, which confirms it.
 */
public class IridiumMtSessionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mobileTerminatedMessagesReachSirenSimAndGateway() throws Exception
	{
		SirenSim sim = new SirenSim();
		SirenSimServer svr = new SirenSimServer(sim);
		// listen blocks, so it runs on its own thread. The thread is a daemon so it cannot keep
		// the JVM alive, and any exception it throws, such as on shutdown, is ignored.
		Thread t = new Thread(() -> { try { svr.listen(); } catch(Exception ex) {} });
		t.setDaemon(true);
		t.start();
		BlockingQueue<byte[]> got = new ArrayBlockingQueue<byte[]>(2);
		// dcp serves the handler and returns the port it listens on, which the gw device below
		// connects to.
		int gwPort = SessionManagerTest.dcp(s -> {
			DataInputStream in = new DataInputStream(s.getInputStream());
			int rev = in.readUnsignedByte();
			// Reads the revision byte and the two-byte body length, then rebuilds the whole
			// message; a 40-byte body gives a 43-byte array whose bytes 1 and 2 are 0 and 40.
			byte[] msg = new byte[3 + in.readUnsignedShort()];
			msg[0] = (byte)rev;
			msg[1] = (byte)((msg.length - 3) >> 8);
			msg[2] = (byte)(msg.length - 3);
			in.readFully(msg, 3, msg.length - 3);
			got.add(msg);
			OutputStream out = s.getOutputStream();
			out.write(new byte[] { 1, 0, 0x1c, 0x44, 0, 0x19 });
			// The reply echoes 19 bytes of the request, starting at offset 9.
			out.write(msg, 9, 4 + 15);
			out.write(new byte[] { 0, 0, 0, 7, 0, 1 });
		});
		File root = tmp.getRoot(), cfg = new File(root, "sess");
		SessionManagerTest.write(new File(cfg, "device"), "gw", "deviceName=gw\n"
			+ "deviceType=CallOutSocket\nprop.host=127.0.0.1\nprop.port=" + gwPort + "\n");
		SessionManagerTest.write(new File(cfg, "device"), "sim", "deviceName=sim\n"
			+ "deviceType=CallOutSocket\nprop.host=127.0.0.1\nprop.port=10801\n");
		// Both platforms share these protocol and medium lines.
		String mt = "protocol=IridiumMobileTerminated\nmediumType=iridium\n";
		SessionManagerTest.write(new File(cfg, "platform"), "siren8", "platformRefName=siren8\n"
			+ "mediumId=000000000000008\ndeviceName=sim\n" + mt
			+ "op.1.opType=SetParameter\nop.1.name=SIREN\nop.1.value=1\n");
		SessionManagerTest.write(new File(cfg, "platform"), "station", "platformRefName=station\n"
			+ "mediumId=300234010000001\ndeviceName=gw\n" + mt
			+ "op.1.opType=GetParameter\nop.1.name=limits\n");
		// The list names both platforms, so one schedule run sends to the siren and to the
		// station.
		SessionManagerTest.write(new File(cfg, "platlist"), "mt", "siren8\nstation\n");
		// A one-time entry whose first run is already past.
		SessionManagerTest.write(new File(cfg, "schedule"), "mt", "scheduleEntryName=mt\n"
			+ "firstRun=2000/01/01 00:00:00\nenabled=true\noneTimeOnly=true\nplatformListName=mt\n");
		SessionManager sm = SessionManagerTest.startManager(root, cfg.getPath(), null);
		try
		{
			byte[] msg = got.poll(30, TimeUnit.SECONDS);
			String s = new String(msg, "ISO-8859-1");
			// The 15 characters from offset 10 must be the station's mediumId, showing the message
			// went to the station through gw.
			assertEquals("300234010000001", s.substring(10, 25));
			String payload = "limits?";
			// The GetParameter op for limits must arrive as the payload "limits?" followed by its
			// CRC trailer.
			assertTrue(s, s.endsWith(payload + IridiumMtMessage.makeCrcTrailer(payload)));
			// Bytes 1 and 2 hold the big-endian length of everything after the 3 header bytes, for
			// example 0 and 40 for a 43-byte message.
			assertEquals(s.length() - 3, ((msg[1] & 0xff) << 8) | (msg[2] & 0xff));
			// Polls up to 100 times at 100 ms, about ten seconds, for the simulator to switch
			// siren 8 on.
			for (int i = 0; i < 100 && !Boolean.TRUE.equals(sim.sirenState.get("000000000000008")); i++)
				Thread.sleep(100);
			assertEquals(Boolean.TRUE, sim.sirenState.get("000000000000008"));
			// waitFor waits until the station's status file holds lastFailureCodes, whose value
			// must include S.
			assertTrue(SessionManagerTest.waitFor(new File(cfg, "platstat/station"), "lastFailureCodes")
				.contains("lastFailureCodes=S"));
		}
		finally
		{
			sm.shutdownLrgsInput();
			svr.shutdown();
		}
	}
}
