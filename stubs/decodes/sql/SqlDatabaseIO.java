/* Stand-in for OpenDCS decodes.sql.SqlDatabaseIO: written from this project's callers. */
package decodes.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import decodes.db.ConfigSensor;
import decodes.db.Constants;
import decodes.db.DataPresentation;
import decodes.db.DataSource;
import decodes.db.DataSourceList;
import decodes.db.DataType;
import decodes.db.DataTypeSet;
import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.DatabaseIO;
import decodes.db.DbEnum;
import decodes.db.DbEnumList;
import decodes.db.EngineeringUnit;
import decodes.db.EngineeringUnitList;
import decodes.db.NetworkList;
import decodes.db.NetworkListEntry;
import decodes.db.NetworkListList;
import decodes.db.Platform;
import decodes.db.PlatformConfig;
import decodes.db.PlatformList;
import decodes.db.PresentationGroup;
import decodes.db.PresentationGroupList;
import decodes.db.Site;
import decodes.db.SiteList;
import decodes.db.SiteName;
import decodes.db.TransportMedium;
import decodes.db.UnitConverter;
import decodes.db.UnitConverterSet;
import decodes.db.ValueAlreadyDefinedException;

/** Reads the DECODES objects from the SQL tables of a PostgreSQL database, over JDBC. */
public class SqlDatabaseIO extends DatabaseIO
{
	private Connection conn;
	private KeyGenerator keyGenerator;
	private String appName;

	/**
	 * This stub's constructor opens no connection, so a connection must come from
	 * useExternalConnection before any read. The OpenDCS class can also connect for itself from a
	 * database location.
	 */
	public SqlDatabaseIO()
	{
	}

	/** Works over a connection opened by someone else (e.g. the time-series database). */
	public void useExternalConnection(Connection conn, KeyGenerator keyGenerator, String appName)
	{
		this.conn = conn;
		this.keyGenerator = keyGenerator != null ? keyGenerator : new SequenceKeyGenerator();
		this.appName = appName;
	}

	public Connection getConnection() { return conn; }
	public KeyGenerator getKeyGenerator() { return keyGenerator; }
	public String getAppName() { return appName; }

	private interface RowReader
	{
		void row(ResultSet rs) throws SQLException, DatabaseException;
	}

	/** Runs a query with its values as parameters, handing each row to the reader. */
	private void query(String q, RowReader rr, Object... params)
		throws DatabaseException
	{
		if (conn == null)
			throw new DatabaseException("SqlDatabaseIO has no connection");
		try (PreparedStatement ps = conn.prepareStatement(q))
		{
			for(int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				while(rs.next())
					rr.row(rs);
			}
		}
		catch(SQLException ex)
		{
			rollback();
			throw new DatabaseException("Error in query '" + q + "': " + ex);
		}
	}

	private void modify(String q, Object... params)
		throws DatabaseException
	{
		try (PreparedStatement ps = conn.prepareStatement(q))
		{
			for(int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
		catch(SQLException ex)
		{
			rollback();
			throw new DatabaseException("Error in '" + q + "': " + ex);
		}
	}

	/** After a failed statement PostgreSQL refuses all others until the transaction ends. */
	private void rollback()
	{
		try
		{
			if (!conn.getAutoCommit())
				conn.rollback();
		}
		catch(SQLException ex)
		{
			// The connection is unusable; the next statement reports it.
		}
	}

	private static String str(ResultSet rs, int col) throws SQLException
	{
		String s = rs.getString(col);
		return s != null ? s.trim() : null;
	}

	private static final String siteCols = "id, latitude, longitude, nearestCity, state, region, "
		+ "timezone, country, elevation, elevUnitAbbr, description";

	private Site makeSite(ResultSet rs) throws SQLException
	{
		Site s = new Site();
		s.setId(rs.getInt(1));
		s.latitude = str(rs, 2);
		s.longitude = str(rs, 3);
		String city = str(rs, 4);
		if (city != null)
			s.setProperty("nearestCity", city);
		s.state = str(rs, 5);
		s.region = str(rs, 6);
		s.timeZoneAbbr = str(rs, 7);
		s.country = str(rs, 8);
		s.elevation = rs.getDouble(9);
		s.elevationUnits = str(rs, 10);
		s.setDescription(rs.getString(11));
		return s;
	}

	private void readNamesAndProps(HashMap<Integer, Site> byId, String where, Object... params)
		throws DatabaseException
	{
		query("SELECT siteid, nameType, siteName, dbNum, agency_cd FROM SiteName" + where,
			rs -> {
				Site s = byId.get(rs.getInt(1));
				if (s == null)
					return;
				SiteName sn = new SiteName(s, str(rs, 2), str(rs, 3));
				sn.setUsgsDbno(str(rs, 4));
				sn.setAgencyCode(str(rs, 5));
				s.addName(sn);
			}, params);
		query("SELECT site_id, prop_name, prop_value FROM Site_Property"
			+ where.replace("siteid", "site_id"),
			rs -> {
				Site s = byId.get(rs.getInt(1));
				if (s != null)
					s.setProperty(str(rs, 2), rs.getString(3));
			}, params);
	}

	@Override
	public void readSiteList(SiteList list)
		throws DatabaseException
	{
		HashMap<Integer, Site> byId = new HashMap<Integer, Site>();
		query("SELECT " + siteCols + " FROM Site ORDER BY id", rs -> {
			Site s = makeSite(rs);
			byId.put(s.getId(), s);
			list.add(s);
		});
		readNamesAndProps(byId, "");
	}

	/** @return the site with this id, from the site list when it holds it, else read; or null. */
	public Site readSite(int id)
		throws DatabaseException
	{
		Database db = Database.getDb();
		if (db != null && db.getDbIo() == this)
			for(Site s : db.siteList)
				if (s.getId() == id)
					return s;
		HashMap<Integer, Site> byId = new HashMap<Integer, Site>();
		query("SELECT " + siteCols + " FROM Site WHERE id = ?",
			rs -> { Site s = makeSite(rs); byId.put(s.getId(), s); }, id);
		if (byId.isEmpty())
			return null;
		readNamesAndProps(byId, " WHERE siteid = ?", id);
		return byId.get(id);
	}

	@Override
	public void readDataTypeSet(DataTypeSet set)
		throws DatabaseException
	{
		query("SELECT id, standard, code FROM DataType ORDER BY id", rs -> {
			DataType dt = new DataType(str(rs, 2), str(rs, 3));
			dt.setId(rs.getInt(1));
			set.add(dt);
		});
	}

	/**
	 * Data types are the only objects this stub writes, while the OpenDCS class also writes
	 * platforms, sites and its other lists.
	 */
	@Override
	public void writeDataTypeSet(DataTypeSet set)
		throws DatabaseException
	{
		boolean any = false;
		for(DataType dt : set)
			if (dt.getId() == Constants.undefinedId)
			{
				int id = keyGenerator.getKey("DataType", conn);
				modify("INSERT INTO DataType(id, standard, code) VALUES(?, ?, ?)",
					id, dt.getStandard(), dt.getCode());
				dt.setId(id);
				any = true;
			}
		if (any)
			commit();
	}

	private void commit()
		throws DatabaseException
	{
		try
		{
			if (!conn.getAutoCommit())
				conn.commit();
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot commit: " + ex);
		}
	}

	@Override
	public void readEngineeringUnitList(EngineeringUnitList list)
		throws DatabaseException
	{
		query("SELECT unitAbbr, name, family, measures FROM EngineeringUnit", rs ->
			list.add(new EngineeringUnit(str(rs, 1), str(rs, 2), str(rs, 3), str(rs, 4))));
	}

	@Override
	public void readUnitConverterSet(UnitConverterSet set)
		throws DatabaseException
	{
		query("SELECT fromUnitsAbbr, toUnitsAbbr, algorithm, a, b, c, d, e, f FROM UnitConverter",
			rs -> {
				double[] c = new double[6];
				for(int i = 0; i < 6; i++)
					c[i] = rs.getDouble(4 + i);
				set.add(new UnitConverter(str(rs, 1), str(rs, 2), str(rs, 3), c));
			});
	}

	@Override
	public void readEnumList(DbEnumList list)
		throws DatabaseException
	{
		HashMap<Integer, DbEnum> byId = new HashMap<Integer, DbEnum>();
		query("SELECT id, name, defaultValue FROM Enum", rs -> {
			DbEnum e = new DbEnum(str(rs, 2));
			e.setId(rs.getInt(1));
			e.setDefault(str(rs, 3));
			byId.put(e.getId(), e);
			list.add(e);
		});
		query("SELECT enumId, enumValue, description, execClass, editClass, sortNumber "
			+ "FROM EnumValue", rs -> {
			DbEnum e = byId.get(rs.getInt(1));
			if (e == null)
				return;
			try
			{
				int sn = rs.getInt(6);
				boolean hasSort = !rs.wasNull();
				decodes.db.EnumValue ev = e.addValue(str(rs, 2), rs.getString(3), str(rs, 4),
					str(rs, 5));
				if (hasSort)
					ev.sortNumber = sn;
			}
			catch(ValueAlreadyDefinedException ex)
			{
				// A duplicate row keeps the first value.
			}
		});
		for(DbEnum e : byId.values())
			e.sort();
	}

	private static final String platCols =
		"id, agency, isProduction, siteId, configId, description, platformDesignator";

	private void fillPlatform(Platform p, ResultSet rs, HashMap<Integer, Integer> configIds)
		throws SQLException, DatabaseException
	{
		p.setId(rs.getInt(1));
		p.agency = str(rs, 2);
		String prod = str(rs, 3);
		p.isProduction = prod != null && prod.length() > 0
			&& "YyTt".indexOf(prod.charAt(0)) >= 0;
		int siteId = rs.getInt(4);
		if (!rs.wasNull())
			p.setSite(readSite(siteId));
		int cid = rs.getInt(5);
		if (!rs.wasNull())
			configIds.put(p.getId(), cid);
		p.description = rs.getString(6);
		p.setPlatformDesignator(str(rs, 7));
	}

	private void readMedia(HashMap<Integer, Platform> byId, String where, Object... params)
		throws DatabaseException
	{
		query("SELECT platformId, mediumType, mediumId, scriptName, channelNum, timeAdjustment, "
			+ "timeZone FROM TransportMedium" + where, rs -> {
			Platform p = byId.get(rs.getInt(1));
			if (p == null)
				return;
			TransportMedium tm = new TransportMedium(p, str(rs, 2), str(rs, 3));
			tm.scriptName = str(rs, 4);
			tm.channelNum = rs.getInt(5);
			if (rs.wasNull())
				tm.channelNum = -1;
			tm.timeAdjustment = rs.getInt(6);
			tm.timeZone = str(rs, 7);
			p.addTransportMedium(tm);
		}, params);
	}

	@Override
	public void readPlatformList(PlatformList list)
		throws DatabaseException
	{
		HashMap<Integer, Platform> byId = new HashMap<Integer, Platform>();
		HashMap<Integer, Integer> configIds = new HashMap<Integer, Integer>();
		ArrayList<Platform> plats = new ArrayList<Platform>();
		query("SELECT " + platCols + " FROM Platform ORDER BY id", rs -> {
			Platform p = new Platform();
			fillPlatform(p, rs, configIds);
			byId.put(p.getId(), p);
			plats.add(p);
		});
		readMedia(byId, "");
		readSensorSites(byId, " WHERE siteId IS NOT NULL");
		query("SELECT platformId, name, value FROM PlatformProperty", rs -> {
			Platform p = byId.get(rs.getInt(1));
			if (p != null)
				p.properties.setProperty(str(rs, 2), rs.getString(3));
		});
		HashMap<Integer, PlatformConfig> configs = new HashMap<Integer, PlatformConfig>();
		for(Platform p : plats)
		{
			Integer cid = configIds.get(p.getId());
			if (cid != null)
			{
				if (!configs.containsKey(cid))
					configs.put(cid, readConfig(cid));
				p.setConfig(configs.get(cid));
			}
			list.add(p);
		}
	}

	@Override
	public void readPlatform(Platform p)
		throws DatabaseException
	{
		int id = p.getId();
		HashMap<Integer, Integer> configIds = new HashMap<Integer, Integer>();
		boolean[] found = { false };
		query("SELECT " + platCols + " FROM Platform WHERE id = ?", rs -> {
			fillPlatform(p, rs, configIds);
			found[0] = true;
		}, id);
		if (!found[0])
			throw new DatabaseException("No platform with id " + id);
		HashMap<Integer, Platform> byId = new HashMap<Integer, Platform>();
		byId.put(id, p);
		p.clearTransportMedia();
		readMedia(byId, " WHERE platformId = ?", id);
		readSensorSites(byId, " WHERE platformId = ? AND siteId IS NOT NULL", id);
		p.properties.clear();
		query("SELECT name, value FROM PlatformProperty WHERE platformId = ?",
			rs -> p.properties.setProperty(str(rs, 1), rs.getString(2)), id);
		Integer cid = configIds.get(id);
		p.setConfig(cid != null ? readConfig(cid) : null);
	}

	/** Reads a platform configuration with its sensors and their properties. */
	private PlatformConfig readConfig(int configId)
		throws DatabaseException
	{
		PlatformConfig[] pc = { null };
		query("SELECT name, description FROM PlatformConfig WHERE id = ?", rs -> {
			pc[0] = new PlatformConfig(str(rs, 1));
			pc[0].description = rs.getString(2);
			pc[0].setId(configId);
		}, configId);
		if (pc[0] == null)
			return null;
		query("SELECT sensorNumber, sensorName, recordingMode, recordingInterval, "
			+ "timeOfFirstSample FROM ConfigSensor WHERE configId = ? ORDER BY sensorNumber",
			rs -> {
				ConfigSensor cs = new ConfigSensor(pc[0], rs.getInt(1));
				cs.sensorName = str(rs, 2);
				String rm = str(rs, 3);
				cs.recordingMode = rm != null && rm.length() > 0 ? rm.charAt(0) : 'F';
				cs.recordingInterval = rs.getInt(4);
				cs.timeOfFirstSample = rs.getInt(5);
				pc[0].addSensor(cs);
			}, configId);
		query("SELECT sensorNumber, dataTypeId FROM ConfigSensorDataType WHERE configId = ?",
			rs -> {
				ConfigSensor cs = pc[0].getSensor(rs.getInt(1));
				if (cs != null)
					cs.dataTypes.add(dataTypeById(rs.getInt(2)));
			}, configId);
		query("SELECT sensorNumber, prop_name, prop_value FROM ConfigSensorProperty "
			+ "WHERE configId = ?", rs -> {
				ConfigSensor cs = pc[0].getSensor(rs.getInt(1));
				if (cs != null)
					cs.properties.setProperty(str(rs, 2), rs.getString(3));
			}, configId);
		return pc[0];
	}

	/** @return the data type with this id, from the data type set when this I/O fills it. */
	private DataType dataTypeById(int id)
		throws DatabaseException
	{
		Database db = Database.getDb();
		DataType dt = db != null && db.getDbIo() == this ? db.dataTypeSet.getById(id) : null;
		if (dt != null)
			return dt;
		DataType[] got = { null };
		query("SELECT standard, code FROM DataType WHERE id = ?", rs -> {
			got[0] = new DataType(str(rs, 1), str(rs, 2));
			got[0].setId(id);
		}, id);
		if (got[0] == null)
			throw new DatabaseException("No data type with id " + id);
		return got[0];
	}

	/** Reads the sites of sensors placed away from their platform's site. */
	private void readSensorSites(HashMap<Integer, Platform> byId, String where, Object... params)
		throws DatabaseException
	{
		query("SELECT platformId, sensorNumber, siteId FROM PlatformSensor" + where, rs -> {
			Platform p = byId.get(rs.getInt(1));
			int siteId = rs.getInt(3);
			if (p != null && !rs.wasNull())
				p.setSensorSite(rs.getInt(2), readSite(siteId));
		}, params);
	}

	@Override
	public int lookupPlatformId(String mediumType, String mediumId)
		throws DatabaseException
	{
		int[] id = { Constants.undefinedId };
		query("SELECT platformId FROM TransportMedium WHERE lower(mediumType) = lower(?) "
			+ "AND lower(mediumId) = lower(?)", rs -> { id[0] = rs.getInt(1); },
			mediumType, mediumId);
		if (id[0] == Constants.undefinedId)
			query("SELECT platformId FROM TransportMedium WHERE lower(mediumType) LIKE lower(?) "
				+ "AND lower(mediumId) = lower(?)", rs -> { id[0] = rs.getInt(1); },
				mediumType + "-%", mediumId);
		return id[0];
	}

	@Override
	public int lookupPlatformId(int siteId, String designator)
		throws DatabaseException
	{
		int[] id = { Constants.undefinedId };
		if (designator == null || designator.length() == 0)
			query("SELECT id FROM Platform WHERE siteId = ? AND (platformDesignator IS NULL "
				+ "OR platformDesignator = '')", rs -> { id[0] = rs.getInt(1); }, siteId);
		else
			query("SELECT id FROM Platform WHERE siteId = ? AND lower(platformDesignator) = lower(?)",
				rs -> { id[0] = rs.getInt(1); }, siteId, designator);
		return id[0];
	}

	@Override
	public void readNetworkListList(NetworkListList list)
		throws DatabaseException
	{
		HashMap<Integer, NetworkList> byId = new HashMap<Integer, NetworkList>();
		query("SELECT id, name, transportMediumType, siteNameTypePreference, lastModifyTime "
			+ "FROM NetworkList", rs -> {
			NetworkList nl = makeNetworkList(rs);
			byId.put(nl.getId(), nl);
			list.add(nl);
		});
		query("SELECT networkListId, transportId FROM NetworkListEntry", rs -> {
			NetworkList nl = byId.get(rs.getInt(1));
			if (nl != null)
				nl.addEntry(new NetworkListEntry(nl, str(rs, 2)));
		});
	}

	private NetworkList makeNetworkList(ResultSet rs) throws SQLException
	{
		NetworkList nl = new NetworkList(str(rs, 2));
		nl.setId(rs.getInt(1));
		nl.transportMediumType = str(rs, 3);
		nl.siteNameTypePref = str(rs, 4);
		Timestamp ts = rs.getTimestamp(5);
		nl.lastModifyTime = ts != null ? new Date(ts.getTime()) : null;
		return nl;
	}

	@Override
	public void readNetworkList(NetworkList nl)
		throws DatabaseException
	{
		NetworkList[] got = { null };
		query("SELECT id, name, transportMediumType, siteNameTypePreference, lastModifyTime "
			+ "FROM NetworkList WHERE lower(name) = lower(?)",
			rs -> { got[0] = makeNetworkList(rs); }, nl.name);
		if (got[0] == null)
			throw new DatabaseException("No network list named '" + nl.name + "'");
		nl.setId(got[0].getId());
		nl.transportMediumType = got[0].transportMediumType;
		nl.siteNameTypePref = got[0].siteNameTypePref;
		nl.lastModifyTime = got[0].lastModifyTime;
		nl.clear();
		query("SELECT transportId FROM NetworkListEntry WHERE networkListId = ?",
			rs -> nl.addEntry(new NetworkListEntry(nl, str(rs, 1))), nl.getId());
	}

	@Override
	public Date getNetworkListLMT(NetworkList nl)
		throws DatabaseException
	{
		Date[] d = { null };
		query("SELECT lastModifyTime FROM NetworkList WHERE lower(name) = lower(?)", rs -> {
			Timestamp ts = rs.getTimestamp(1);
			d[0] = ts != null ? new Date(ts.getTime()) : null;
		}, nl.name);
		return d[0];
	}

	@Override
	public void readPresentationGroupList(PresentationGroupList list)
		throws DatabaseException
	{
		Database db = Database.getDb();
		HashMap<Integer, PresentationGroup> byId = new HashMap<Integer, PresentationGroup>();
		HashMap<Integer, Integer> parents = new HashMap<Integer, Integer>();
		query("SELECT id, name, inheritsFrom FROM PresentationGroup", rs -> {
			PresentationGroup pg = new PresentationGroup();
			pg.setId(rs.getInt(1));
			pg.groupName = str(rs, 2);
			int inh = rs.getInt(3);
			if (!rs.wasNull())
				parents.put(pg.getId(), inh);
			byId.put(pg.getId(), pg);
			list.add(pg);
		});
		for(Integer id : parents.keySet())
		{
			PresentationGroup parent = byId.get(parents.get(id));
			byId.get(id).parent = parent;
			byId.get(id).inheritsFrom = parent != null ? parent.groupName : null;
		}
		query("SELECT groupId, dataTypeId, unitAbbr, maxDecimals FROM DataPresentation", rs -> {
			PresentationGroup pg = byId.get(rs.getInt(1));
			if (pg == null)
				return;
			int dtId = rs.getInt(2);
			DataType dt = db != null && db.getDbIo() == this ? db.dataTypeSet.getById(dtId) : null;
			if (dt == null)
			{
				dt = new DataType(null, "dt" + dtId);
				dt.setId(dtId);
			}
			pg.dataPresentations.add(new DataPresentation(dt, str(rs, 3), rs.getInt(4)));
		});
	}

	@Override
	public void readDataSourceList(DataSourceList list)
		throws DatabaseException
	{
		HashMap<Integer, DataSource> byId = new HashMap<Integer, DataSource>();
		query("SELECT id, name, dataSourceType, dataSourceArg FROM DataSource", rs -> {
			DataSource ds = new DataSource(str(rs, 2), str(rs, 3));
			ds.setId(rs.getInt(1));
			ds.dataSourceArg = rs.getString(4);
			byId.put(ds.getId(), ds);
			list.add(ds);
		});
		query("SELECT groupId, sequenceNum, memberId FROM DataSourceGroupMember "
			+ "ORDER BY groupId, sequenceNum", rs -> {
			DataSource grp = byId.get(rs.getInt(1));
			DataSource mem = byId.get(rs.getInt(3));
			if (grp != null && mem != null)
				grp.addGroupMember(grp.groupMembers.size(), mem);
		});
	}
}
