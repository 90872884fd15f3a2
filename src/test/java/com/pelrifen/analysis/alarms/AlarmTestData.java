package com.pelrifen.analysis.alarms;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/** Sites, series and alarm actions that the alarm tests put into the test database. */
class AlarmTestData
{
	/** A new site (name, and descriptive/phonetic names) with one 15-minute series tsName in ft. */
	static DataDescriptor makeSeries(TempestTsdb tsdb, String siteName, String descriptive,
		String phonetic, String tsName)
		throws Exception
	{
		int siteId, dataTypeId;
		try (Connection c = TestDb.connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("INSERT INTO Site(description) VALUES('" + siteName
				+ "') RETURNING id");
			rs.next();
			siteId = rs.getInt(1);
			st.execute("INSERT INTO SiteName(siteid, nameType, siteName) VALUES(" + siteId
				+ ", 'local', '" + siteName + "')");
			st.execute("INSERT INTO Site_Property VALUES(" + siteId + ", 'DescriptiveName', '"
				+ descriptive + "')");
			st.execute("INSERT INTO Site_Property VALUES(" + siteId + ", 'PhoneticName', '"
				+ phonetic + "')");
			st.execute("INSERT INTO DataType(standard, code) SELECT 'SHEF-PE', 'HG' WHERE NOT EXISTS"
				+ " (SELECT 1 FROM DataType WHERE standard = 'SHEF-PE' AND code = 'HG')");
			rs = st.executeQuery("SELECT id FROM DataType WHERE standard = 'SHEF-PE' AND code = 'HG'");
			rs.next();
			dataTypeId = rs.getInt(1);
		}
		DataDescriptor dd = new DataDescriptor();
		dd.setSiteId(siteId);
		dd.setTsName(tsName);
		dd.setIntervalCode("15min");
		dd.setStatisticsCode("Observed");
		dd.setUnitsAbbr("ft");
		dd.setDataTypeId(dataTypeId);
		tsdb.writeDataDescriptor(dd);
		dd = tsdb.readDataDescriptor(dd.getDataId());
		dd.setSite(tsdb.getSiteById(siteId));
		return dd;
	}

	/** Writes a new enabled alarm action with the given properties (name, value, ...). */
	static AlarmAction action(TempestTsdb tsdb, String name, String type, String... props)
		throws Exception
	{
		AlarmAction aa = new AlarmAction();
		aa.setActionName(name);
		aa.setActionType(type);
		for (int i = 0; i < props.length; i += 2)
			aa.setProperty(props[i], props[i + 1]);
		tsdb.writeAlarmAction(aa);
		return aa;
	}

	/** Writes a new severity running the given actions; returns it as read back. */
	static Severity severity(TempestTsdb tsdb, String name, AlarmAction... actions)
		throws Exception
	{
		Severity sev = new Severity(name, name);
		for (AlarmAction a : actions)
			sev.addAlarmAction(a);
		tsdb.writeSeverity(sev);
		return tsdb.getSeverityByName(name);
	}
}
