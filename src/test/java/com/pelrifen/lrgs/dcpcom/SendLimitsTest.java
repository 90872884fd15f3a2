/*
 * Sets up an Iridium Gateway device in the DCP-com store that points at a local listener, which
 * records one MT message and returns a confirmation. Next it creates a platform with a fresh IMEI
 * for a new series and writes limits with sendLimits on. Finally it starts the session manager and
 * checks the IMEI and the payload, including its CRC trailer, that reach the listener.
 */
package com.pelrifen.lrgs.dcpcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbTestData;
import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbReader;
import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;

import decodes.util.DecodesSettings;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Limits written with sendLimits on queue a one-time "Send Limits" schedule entry in the DCP-com
 * database; the session manager sends them as an Iridium MT message to the gateway, which is set
 * to this machine.
 */
public class SendLimitsTest
{
	static
	{
		// Must run before any Hibernate session opens, so that the reader and session manager use
		// the test database.
		TestDb.useForHibernate();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenLimitsAreSentToTheStation() throws Exception
	{
		// The listener thread passes the message it read to the test thread through this queue.
		BlockingQueue<String> got = new ArrayBlockingQueue<String>(2);
		int gwPort = SessionManagerTest.dcp(s -> {
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Reads the protocol revision byte, then a 2-byte length that sizes the rest of the
			// message.
			in.readUnsignedByte();
			byte[] msg = new byte[in.readUnsignedShort()];
			in.readFully(msg);
			got.add(new String(msg, "ISO-8859-1"));
			// The reply is 3 bytes of framing with length 0x1c = 28, then a 3-byte element header
			// with length 0x19 = 25. The 25 bytes are made of 4 + 15 bytes copied from the request
			// and 6 more: 19 + 6 = 25.
			s.getOutputStream().write(new byte[] { 1, 0, 0x1c, 0x44, 0, 0x19 });
			// Bytes 3 to 21 of the request: 4 bytes, then the 15-digit IMEI that the assertion
			// reads at offsets 7 to 22.
			s.getOutputStream().write(msg, 3, 4 + 15);
			s.getOutputStream().write(new byte[] { 0, 0, 0, 7, 0, 1 });
		});
		DasDcpComDbReader reader = new DasDcpComDbReader();
		// An existing gateway device is reused; only its port is changed to the local listener's.
		DeviceConfig gw = reader.getDeviceByName("Iridium Gateway");
		if (gw == null)
		{
			gw = new DeviceConfig();
			gw.setDeviceName("Iridium Gateway");
			gw.setDeviceType("CallOutSocket");
			gw.setConnectType("NullConnector");
			gw.setProperty("host", "127.0.0.1");
		}
		// The old port is removed before the new one is set, so the device keeps a single port
		// value.
		gw.rmProperty("port");
		gw.setProperty("port", "" + gwPort);
		reader.saveDevice(gw);

		TempestTsdb db = TsdbTestData.open("utility");
		DataDescriptor dd = TsdbTestData.series(db, TsdbTestData.site(db, "SEND"), "Stage", "HG", "15min");
		// "30023" plus 10 digits from nanoTime gives a 15-digit IMEI that differs per run.
		String imei = String.format("30023%010d", System.nanoTime() % 10000000000L);
		// The third statement adds hasSessionDb only if the property is not already there, so
		// repeated runs do not duplicate it.
		TestDb.exec("INSERT INTO Platform(siteId, description) VALUES (" + dd.getSiteId() + ", 'siren')",
			"INSERT INTO TransportMedium(platformId, mediumType, mediumId) VALUES (currval('PlatformIdSeq'), "
				+ "'iridium', '" + imei + "')",
			"INSERT INTO tsdb_property(prop_name, prop_value) SELECT 'hasSessionDb', 'true' "
				+ "WHERE NOT EXISTS (SELECT 1 FROM tsdb_property WHERE prop_name = 'hasSessionDb')");
		Limits lim = new Limits(dd.getDataId());
		lim.yellowHighValue = 8.0;
		lim.redHighValue = 10.0;
		lim.valueLimitsEnabled = true;
		ArrayList<Limits> lims = new ArrayList<Limits>();
		lims.add(lim);
		// sendLimits is on only around writeLimits and is switched off in finally, so later code
		// writing limits queues nothing.
		DecodesSettings.instance().sendLimits = true;
		try
		{
			db.writeLimits(lims, dd);
		}
		finally
		{
			DecodesSettings.instance().sendLimits = false;
		}

		SessionManager sm = SessionManagerTest.startManager(tmp.getRoot(), "", null);
		try
		{
			// Waits up to 30 s; if nothing arrives, msg is null and the assertion fails.
			String msg = got.poll(30, TimeUnit.SECONDS);
			assertEquals(imei, msg.substring(7, 22));
			String payload = "limits=8.0,10.0";
			// The payload carries the yellow-high and red-high limits, followed by the trailer
			// makeCrcTrailer computes for it.
			assertTrue(msg, msg.endsWith(payload + IridiumMtMessage.makeCrcTrailer(payload)));
		}
		finally
		{
			sm.shutdownLrgsInput();
			db.closeConnection();
		}
	}
}
