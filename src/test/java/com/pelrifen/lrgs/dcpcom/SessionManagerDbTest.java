/*
 * Saves devices, two platforms, a platform list, an operation list and a schedule entry through
 * DasDcpComDbReader. It then starts the session manager with no file configuration, so the entry
 * comes from the database. One platform polls an SSP data logger. The other logs in to a local
 * socket that prompts for a user name and password. The test waits for both messages in the
 * archive and checks what was logged in with and the logger's failure codes in platform_stats.
 */
package com.pelrifen.lrgs.dcpcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbReader;
import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.OperationList;
import com.pelrifen.lrgs.dcpcom.db.PlatformList;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformRefProperty;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import dcpsim.SspDataLogger;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DCP session manager on the database store (DasDcpComDbReader over Hibernate): a schedule
 * entry saved through the reader polls a data logger over SSP and logs in to a tidal station.
 */
public class SessionManagerDbTest
{
	static
	{
		// Must run before any Hibernate use so that every store in this test reaches the test
		// database.
		TestDb.useForHibernate();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Saves and reads the device back by name, so the returned object is the stored one.
	 */
	static DeviceConfig device(DasDcpComDbReader db, String name, int port)
	{
		DeviceConfig dev = new DeviceConfig();
		dev.setDeviceName(name);
		dev.setDeviceType("CallOutSocket");
		dev.setConnectType("NullConnector");
		dev.setProperty("host", "127.0.0.1");
		dev.setProperty("port", "" + port);
		dev.setLastModified(new Date());
		db.saveDevice(dev);
		return db.getDeviceByName(name);
	}

	static PlatformRef platform(DasDcpComDbReader db, String name, String mediumId, String protocol,
		DeviceConfig dev)
	{
		// Built here but not saved; callers save it after setting their own fields.
		PlatformRef ref = new PlatformRef(name, mediumId, "tcp");
		ref.setProtocol(protocol);
		ref.setEnabled(true);
		ref.setDeviceConfig(dev);
		ref.setOperationList(null);
		ref.setLastModified(new Date());
		return ref;
	}

	@Test
	public void databaseStoreRunsSspAndLoginToDcpSessions() throws Exception
	{
		// The database outlives a run, so this suffix keeps each run's names and addresses apart.
		String run = "" + System.currentTimeMillis() % 1000000;
		SspDataLogger logger = new SspDataLogger(0, "LOGGER" + run);
		// Two records, 60 and 30 minutes old; both must reach the archive.
		logger.log(new Date(System.currentTimeMillis() - 3600000L), "STAGE 2.10");
		logger.log(new Date(System.currentTimeMillis() - 1800000L), "STAGE 2.15");
		logger.start();
		String[] tidalGot = new String[1];
		// Reads exactly 6 bytes for the name ("tempst"), echoes them, and skips one terminator
		// byte. It then reads 4 bytes for the password ("pw42"). The array lets the listener
		// thread pass the result back to the test.
		int tidalPort = SessionManagerTest.dcp(s -> {
			InputStream in = s.getInputStream();
			s.getOutputStream().write("Username: ".getBytes());
			String name = new String(in.readNBytes(6));
			s.getOutputStream().write(name.getBytes());
			in.read();
			s.getOutputStream().write("\r\nPassword: ".getBytes());
			tidalGot[0] = name + "/" + new String(in.readNBytes(4));
			s.getOutputStream().write("LEVEL 3.02\r\n".getBytes());
		});

		DasDcpComDbReader db = new DasDcpComDbReader();
		PlatformRef ssp = platform(db, "logger" + run, "LOGGER" + run, "SSP",
			device(db, "ssp" + run, logger.getPort()));
		db.savePlatform(ssp);
		PlatformRef tidal = platform(db, "tidal" + run, "TIDAL" + run, "ReadOnly",
			device(db, "tidal" + run, tidalPort));
		tidal.setAuthenticationType("LoginToDcp");
		tidal.setLoginName2Dcp("tempst");
		tidal.setPassword2Dcp("pw42");
		tidal.getPlatformRefProperties().add(new PlatformRefProperty(tidal, "loginType", "tidal"));
		tidal.getPlatformRefProperties().add(new PlatformRefProperty(tidal, "timeout", "5"));
		db.savePlatform(tidal);
		PlatformList pl = new PlatformList("list" + run);
		// References are read back by name so the list holds the saved platforms.
		pl.addPlatformRef(db.getByPlatformRefName("logger" + run));
		pl.addPlatformRef(db.getByPlatformRefName("tidal" + run));
		pl.setLastModified(new Date());
		db.savePlatformList(pl);
		OperationList ol = new OperationList();
		ol.setOperationListName("poll" + run);
		QueuedOperation op = new QueuedOperation();
		op.setOpType("PollLatest");
		ol.addQueuedOperation(op);
		ol.setLastModified(new Date());
		db.saveOperationList(ol);
		ScheduleEntry se = new ScheduleEntry("sched" + run);
		// A first run one minute in the past makes the entry due as soon as the manager starts;
		// the 1-hour interval keeps it from running again during the test.
		se.setFirstRun(new Date(System.currentTimeMillis() - 60000L));
		se.setInterval("1 hour");
		se.setEnabled(true);
		PlatformList saved = db.getPlatformListbyName("list" + run);
		saved.getPlatformRefs();
		// Reading the saved list must give two references, one per platform.
		assertEquals("each platform once", 2, saved.getPlatformRefs().size());
		se.setPlatformList(saved);
		se.setOperationList(db.getOperationListbyName("poll" + run));
		se.setLastModified(new Date());
		db.saveScheduleEntry(se);

		File root = tmp.getRoot();
		SessionManager sm = SessionManagerTest.startManager(root, "", null);
		try
		{
			// Waits for the login platform's data, then the SSP data. The archive text from the
			// second wait must show both platforms' messages.
			String arch = SessionManagerTest.waitForArchive(root, "LEVEL 3.02");
			arch = SessionManagerTest.waitForArchive(root, "STAGE 2.15");
			assertTrue(arch, arch.contains("STAGE 2.10") && arch.contains("addr=LOGGER" + run + " "));
			assertTrue(arch, arch.contains("addr=TIDAL" + run + " ") && arch.contains("LEVEL 3.02"));
			assertEquals("tempst/pw42", tidalGot[0]);
			int id = db.getByPlatformRefName("logger" + run).getPlatformRefId();
			String codes = "";
			// Statistics may be written after archiving, so platform_stats is polled for up to 5 s
			// until a failure code string shows up.
			for (int i = 0; i < 50 && codes.isEmpty(); i++, Thread.sleep(100))
				try (Connection c = TestDb.connect(); ResultSet rs = c.createStatement().executeQuery(
					"select last_failure_codes from platform_stats where platform_ref_id = " + id))
				{
					if (rs.next())
						codes = rs.getString(1);
				}
			assertTrue(codes, codes.contains("G"));
		}
		finally
		{
			sm.shutdownLrgsInput();
			logger.shutdown();
		}
	}
}
