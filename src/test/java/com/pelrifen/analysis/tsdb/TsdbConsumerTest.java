/*
 * Checks that a decoded message ends up in the time-series database. The test builds a platform at
 * a new site with two sensors, HG and PC, and excludes PC for that site. It decodes a raw message
 * and hands it to a TsdbConsumer whose helper was connected by hand and placed into it by
 * reflection. Afterwards the PC series must not exist. The HG series must exist at a 15-minute
 * interval with two samples, and its newest sample must name the message's data source.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;

import decodes.datasource.RawMessage;
import decodes.db.ConfigSensor;
import decodes.db.DataType;
import decodes.db.Platform;
import decodes.db.PlatformConfig;
import decodes.decoder.PlainDecoder;
import decodes.tsdb.CTimeSeries;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsdbConsumerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates sensor num of pc with a single data type and a 900-second recording interval, and
	 * registers it with the config so the decoder can find it by number.
	 */
	private static ConfigSensor sensor(PlatformConfig pc, int num, String name, DataType dt)
	{
		ConfigSensor cs = new ConfigSensor(pc, num);
		cs.sensorName = name;
		cs.recordingInterval = 900;
		cs.dataTypes.add(dt);
		pc.addSensor(cs);
		return cs;
	}

	/**
	 * A decoded message stored as the consumer does once open() has connected (open() itself
	 * stops at the licence check): a new series is created, an excluded one is not, and the
	 * data source is recorded.
	 */
	@Test
	public void decodedMessageIsStoredWithAutoCreateAndExclusion()
		throws Exception
	{
		TempestTsdb db = TsdbTestData.open("utility");
		int siteId = TsdbTestData.site(db, "CONS");
		DataType hg = db.getDataTypeById(TsdbTestData.dataType("HG"));
		DataType pc = db.getDataTypeById(TsdbTestData.dataType("PC"));
		// The exclusion covers PC at this site only, so Rain must get no series while Stage still
		// does.
		db.saveAutoCreteExclude(new AutoCreateExclude(-1, siteId, pc.getId(), null, null));

		Platform p = new Platform();
		p.setSite(db.getSiteById(siteId));
		p.setPlatformDesignator("cons-test");
		PlatformConfig cfg = new PlatformConfig("cons-test");
		sensor(cfg, 1, "Stage", hg);
		sensor(cfg, 2, "Rain", pc);
		p.setConfig(cfg);
		// Two HG values and one PC value; once read back oldest first, 3.25 is the earlier HG
		// sample and 3.5 the one at the message time.
		RawMessage rm = new RawMessage(":HG 0 #15 3.5 3.25 M :PC 0 #15 0.1".getBytes(), 0);
		rm.setPlatform(p);
		// Truncated to the whole minute so the stored sample time compares exactly; e.g.
		// 12:34:56.789 becomes 12:34:00.000.
		long now = System.currentTimeMillis() / 60000L * 60000L;
		rm.setTimeStamp(new Date(now));
		rm.dataSourceName = "cons-test-source";

		TsdbConsumer consumer = new TsdbConsumer();
		// The helper is configured and connected here, then written into the private tsdbAppHelper
		// field, so startMessage runs as it would after a successful open().
		TsdbConsumer.TsdbAppHelper helper = consumer.new TsdbAppHelper(consumer, "decodes");
		helper.initConfig(TestDb.writeConfig(tmp.getRoot()).getPath());
		helper.createDatabase();
		assertTrue(helper.tryConnect());
		Field f = TsdbConsumer.class.getDeclaredField("tsdbAppHelper");
		f.setAccessible(true);
		f.set(consumer, helper);
		consumer.startMessage(new PlainDecoder(false).decode(rm));
		consumer.close();

		// A lookup result of -1 means no descriptor was created for the excluded Rain sensor.
		assertEquals(-1, db.lookupDataId(siteId, "cons-test", "Rain"));
		DataDescriptor dd = db.readDataDescriptor(db.lookupDataId(siteId, "cons-test", "Stage"));
		assertEquals("15min", dd.getIntervalCode());
		CTimeSeries ts = TsdbTestData.read(db, dd);
		assertEquals(2, ts.size());
		assertEquals(3.25, ts.sampleAt(0).getDoubleValue(), 1e-9);
		assertEquals(now, ts.sampleAt(1).getTime().getTime());
		TsdbDataSource src = db.readTsdbDataSource(ts.sampleAt(1).getSourceId());
		assertEquals("cons-test-source", src.getSubName());
		// The source recorded for decoded data is expected to carry method code 'O' and the
		// message's data source name.
		assertEquals('O', src.getMethodCode());
		db.closeConnection();
	}
}
