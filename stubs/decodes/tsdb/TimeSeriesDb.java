/* Stand-in for OpenDCS decodes.tsdb.TimeSeriesDb: written from this project's callers. */
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.EngineeringUnit;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.db.UnitConverter;
import decodes.sql.KeyGenerator;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Base of a time-series database on JDBC. It holds the connection and runs the SQL of the
 * shared OpenDCS tables: sites, data types, units, computations, algorithms, loading
 * applications, groups and computation locks. The series storage itself is the subclass's.
 *
 * Each query runs on a Statement of its own, so callers may nest queries inside loops over
 * other results; statements are not closed behind the caller (the PostgreSQL driver keeps no
 * reference to them). Timestamps are written and read as UTC.
 */
public abstract class TimeSeriesDb
{
	protected Connection conn = null;
	/** Logs through the process's current ilex logger. */
	protected Logger logger = new Logger("tsdb")
	{
		public void log(int priority, String text) { Logger.instance().log(priority, text); }
		public void doLog(int priority, String text) { Logger.instance().doLog(priority, text); }
		public void close() { }
	};
	protected KeyGenerator keyGenerator = null;
	/** Version of the TSDB tables (tsdb_database_version); 1 until it has been read. */
	public int tsdbVersion = 1;
	protected String dbUser = null;
	/** Formats a Date as a quoted SQL literal in UTC. */
	protected SimpleDateFormat dateFmt;
	protected SimpleDateFormat readDateFmt;
	/** True when a site-datatype id alone names a series. */
	protected boolean sdiIsUnique = false;

	private static final TimeZone utc = TimeZone.getTimeZone("UTC");

	public TimeSeriesDb()
	{
		dateFmt = new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");
		dateFmt.setTimeZone(utc);
		readDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		readDateFmt.setTimeZone(utc);
	}

	//========================= Connection and SQL helpers =========================

	/**
	 * Takes a connection opened elsewhere and loads the unit converters.
	 */
	public void setConnection(Connection conn)
	{
		this.conn = conn;
		if (conn == null)
			return;
		loadUnitConverters();
	}

	public Connection getConnection()
	{
		return conn;
	}

	public boolean isConnected()
	{
		try { return conn != null && !conn.isClosed(); }
		catch (SQLException ex) { return false; }
	}

	public KeyGenerator getKeyGenerator()
	{
		return keyGenerator;
	}

	public void closeConnection()
	{
		if (conn != null)
		{
			try { conn.close(); }
			catch (SQLException ex) { warning("Error closing connection: " + ex); }
		}
		conn = null;
	}

	/** Commits, unless the connection commits each statement itself. */
	public void commit()
		throws DbIoException
	{
		try
		{
			if (conn != null && !conn.getAutoCommit())
				conn.commit();
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Commit failed: " + ex);
		}
	}

	/** After a failed statement an open transaction is rolled back so that the next one runs. */
	private void afterError()
	{
		try
		{
			if (conn != null && !conn.getAutoCommit())
				conn.rollback();
		}
		catch (SQLException ex) { }
	}

	private void checkConn()
		throws DbIoException
	{
		if (conn == null)
			throw new DbIoException("Not connected to the database.");
	}

	/** Runs a query on a new statement; the result set stays open while the caller uses it. */
	public ResultSet doQuery(String q)
		throws DbIoException
	{
		checkConn();
		try
		{
			debug("Query: " + q);
			Statement st = conn.createStatement();
			return st.executeQuery(q);
		}
		catch (SQLException ex)
		{
			afterError();
			throw new DbIoException("Query failed '" + q + "': " + ex);
		}
	}

	/** Same as doQuery: every query has a statement of its own. */
	public ResultSet doQuery2(String q)
		throws DbIoException
	{
		// In OpenDCS, doQuery runs on a statement that the next doQuery call reuses, which closes
		// the result set the earlier call returned. doQuery2 runs on a second statement so that a
		// query can be nested inside a loop over doQuery results. Here both methods open a new
		// statement on every call. Code that nests doQuery calls therefore works with this stub
		// but not with the library.
		return doQuery(q);
	}

	/** Runs an insert, update, delete or DDL statement; returns the number of rows changed. */
	public int doModify(String q)
		throws DbIoException
	{
		return doModify(q, false);
	}

	/** As doModify(String); when quiet, a failure is not logged (it is still thrown). */
	public int doModify(String q, boolean quiet)
		throws DbIoException
	{
		checkConn();
		try (Statement st = conn.createStatement())
		{
			debug("Modify: " + q);
			return st.executeUpdate(q);
		}
		catch (SQLException ex)
		{
			afterError();
			String msg = "Modify failed '" + q + "': " + ex;
			if (!quiet)
				warning(msg);
			throw new DbIoException(msg);
		}
	}

	/** Runs a query with parameters (Date as UTC timestamp, null as SQL NULL). */
	protected ResultSet query(String q, Object... args)
		throws DbIoException
	{
		checkConn();
		try
		{
			return prepare(q, args).executeQuery();
		}
		catch (SQLException ex)
		{
			afterError();
			throw new DbIoException("Query failed '" + q + "': " + ex);
		}
	}

	/** Runs a change with parameters; returns the number of rows changed. */
	protected int modify(String q, Object... args)
		throws DbIoException
	{
		checkConn();
		try (PreparedStatement ps = prepare(q, args))
		{
			return ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			afterError();
			String msg = "Modify failed '" + q + "': " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
	}

	private PreparedStatement prepare(String q, Object[] args)
		throws SQLException
	{
		debug("SQL: " + q);
		PreparedStatement ps = conn.prepareStatement(q);
		for (int i = 0; i < args.length; i++)
		{
			Object a = args[i];
			if (a instanceof Date)
				ps.setTimestamp(i + 1, new Timestamp(((Date)a).getTime()), Calendar.getInstance(utc));
			else
				ps.setObject(i + 1, a);
		}
		return ps;
	}

	/** A quoted SQL string literal with inner quotes doubled, or NULL. */
	public String sqlString(String s)
	{
		if (s == null)
			return "NULL";
		return "'" + s.replace("'", "''") + "'";
	}

	/** A quoted UTC timestamp literal, or NULL. */
	public String sqlDate(Date d)
	{
		if (d == null)
			return "NULL";
		synchronized (dateFmt)
		{
			return dateFmt.format(d);
		}
	}

	public String sqlBoolean(boolean b)
	{
		return b ? "'Y'" : "'N'";
	}

	/** True for Y, T, true or 1 (any case); false for anything else and NULL. */
	public boolean getBoolean(ResultSet rs, int column)
		throws SQLException
	{
		String s = rs.getString(column);
		if (s == null)
			return false;
		s = s.trim().toLowerCase();
		return s.startsWith("y") || s.startsWith("t") || s.equals("1");
	}

	/** A timestamp column read as UTC; null for SQL NULL. */
	public Date getFullDate(ResultSet rs, int column)
		throws SQLException
	{
		Timestamp ts = rs.getTimestamp(column, Calendar.getInstance(utc));
		return ts == null ? null : new Date(ts.getTime());
	}

	/** A new key for a table, from the key generator (sequence &lt;table&gt;IdSeq). */
	public int getKey(String tableName)
		throws DbIoException
	{
		checkConn();
		if (keyGenerator == null)
			throw new DbIoException("No key generator to make a key for " + tableName);
		try
		{
			return keyGenerator.getKey(tableName, conn);
		}
		catch (Exception ex)
		{
			throw new DbIoException("Cannot get key for " + tableName + ": " + ex);
		}
	}

	//========================= Logging =========================

	public void debug(String msg) { Logger.instance().debug3(msg); }
	public void debug1(String msg) { Logger.instance().debug1(msg); }
	public void info(String msg) { Logger.instance().info(msg); }
	public void warning(String msg) { Logger.instance().warning(msg); }
	public void failure(String msg) { Logger.instance().failure(msg); }

	//========================= Versions and properties =========================

	/** Reads tsdbVersion from tsdb_database_version; it stays as it was if that fails. */
	public void determineTsdbVersion()
	{
		try
		{
			ResultSet rs = query("SELECT max(version) FROM tsdb_database_version");
			if (rs.next() && rs.getObject(1) != null)
				tsdbVersion = rs.getInt(1);
		}
		catch (Exception ex)
		{
			warning("Cannot read TSDB version: " + ex);
		}
	}

	/** The DECODES table version (DecodesDatabaseVersion), or 0 if it cannot be read. */
	public int getDecodesDatabaseVersion()
	{
		try
		{
			ResultSet rs = query("SELECT max(version) FROM DecodesDatabaseVersion");
			if (rs.next())
				return rs.getInt(1);
		}
		catch (Exception ex)
		{
			warning("Cannot read DECODES database version: " + ex);
		}
		return 0;
	}

	/** A property from tsdb_property, or null. */
	public String getProperty(String name)
	{
		try
		{
			ResultSet rs = query("SELECT prop_value FROM tsdb_property WHERE prop_name = ?", name);
			if (rs.next())
				return rs.getString(1);
		}
		catch (Exception ex)
		{
			warning("Cannot read TSDB property '" + name + "': " + ex);
		}
		return null;
	}

	//========================= Sites, data types, units =========================

	public Site getSiteById(int id)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			ResultSet rs = query("SELECT latitude, longitude, nearestCity, state, region, timezone, "
				+ "country, elevation, elevUnitAbbr, description FROM Site WHERE id = ?", id);
			if (!rs.next())
				throw new NoSuchObjectException("No site with id " + id);
			Site site = new Site();
			site.setId(id);
			site.latitude = rs.getString(1);
			site.longitude = rs.getString(2);
			if (rs.getString(3) != null)
				site.setProperty("nearestCity", rs.getString(3));
			site.state = rs.getString(4);
			site.region = rs.getString(5);
			site.timeZoneAbbr = rs.getString(6);
			site.country = rs.getString(7);
			site.elevation = rs.getDouble(8);
			site.elevationUnits = rs.getString(9);
			site.setDescription(rs.getString(10));
			rs = query("SELECT nameType, siteName, dbNum, agency_cd FROM SiteName WHERE siteid = ?", id);
			while (rs.next())
			{
				SiteName sn = new SiteName(site, rs.getString(1), rs.getString(2));
				sn.setUsgsDbno(rs.getString(3));
				sn.setAgencyCode(rs.getString(4));
				site.addName(sn);
			}
			rs = query("SELECT prop_name, prop_value FROM Site_Property WHERE site_id = ?", id);
			while (rs.next())
				site.setProperty(rs.getString(1), rs.getString(2));
			return site;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read site " + id + ": " + ex);
		}
	}

	/** The id of the site with this name (any type, preferred type first), or -1. */
	public int lookupSiteID(String name)
		throws DbIoException
	{
		try
		{
			ResultSet rs = query("SELECT siteid FROM SiteName WHERE lower(siteName) = lower(?) "
				+ "ORDER BY CASE WHEN lower(nameType) = lower(?) THEN 0 ELSE 1 END, siteid",
				name, Site.preferredNameType);
			return rs.next() ? rs.getInt(1) : -1;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot look up site '" + name + "': " + ex);
		}
	}

	/** The data type with this id, or null if there is none. */
	public DataType getDataTypeById(int id)
		throws DbIoException
	{
		try
		{
			ResultSet rs = query("SELECT standard, code FROM DataType WHERE id = ?", id);
			if (!rs.next())
				return null;
			DataType dt = new DataType(rs.getString(1), rs.getString(2));
			dt.setId(id);
			return dt;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read data type " + id + ": " + ex);
		}
	}

	/**
	 * The data type with this code ("standard:code" names the standard), preferring the
	 * standard of the DECODES settings.
	 */
	public DataType lookupDataType(String code)
		throws DbIoException, NoSuchObjectException
	{
		String std = DecodesSettings.instance().dataTypeStdPreference;
		int colon = code.indexOf(':');
		if (colon > 0)
		{
			std = code.substring(0, colon);
			code = code.substring(colon + 1);
		}
		try
		{
			ResultSet rs = query("SELECT id, standard, code FROM DataType WHERE lower(code) = lower(?) "
				+ "ORDER BY CASE WHEN lower(standard) = lower(?) THEN 0 ELSE 1 END, id",
				code, std == null ? "" : std);
			if (!rs.next())
				throw new NoSuchObjectException("No data type with code '" + code + "'");
			DataType dt = new DataType(rs.getString(2), rs.getString(3));
			dt.setId(rs.getInt(1));
			return dt;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot look up data type '" + code + "': " + ex);
		}
	}

	/** The unit from the EngineeringUnit table, or a plain one made from the abbreviation. */
	public EngineeringUnit readEngineeringUnit(String abbr)
	{
		try
		{
			ResultSet rs = query("SELECT unitAbbr, name, family, measures FROM EngineeringUnit "
				+ "WHERE lower(unitAbbr) = lower(?)", abbr);
			if (rs.next())
				return new EngineeringUnit(rs.getString(1), rs.getString(2), rs.getString(3),
					rs.getString(4));
		}
		catch (Exception ex)
		{
			warning("readEngineeringUnit '" + abbr + "': " + ex);
		}
		return EngineeringUnit.getEngineeringUnit(abbr);
	}

	/** Reads the UnitConverter table into the converters TimeSeriesHelper uses. */
	protected void loadUnitConverters()
	{
		try
		{
			ResultSet rs = query(
				"SELECT fromUnitsAbbr, toUnitsAbbr, algorithm, a, b, c, d, e, f FROM UnitConverter");
			HashMap<String, UnitConverter> m = new HashMap<String, UnitConverter>();
			ArrayList<UnitConverter> inverses = new ArrayList<UnitConverter>();
			while (rs.next())
			{
				double[] coeffs = new double[6];
				for (int i = 0; i < 6; i++)
					coeffs[i] = rs.getDouble(4 + i);
				UnitConverter uc = new UnitConverter(rs.getString(1), rs.getString(2),
					rs.getString(3), coeffs);
				m.put(uc.fromAbbr.toUpperCase() + "|" + uc.toAbbr.toUpperCase(), uc);
				UnitConverter inv = uc.inverse();
				if (inv != null)
					inverses.add(inv);
			}
			for (UnitConverter inv : inverses)
			{
				String k = inv.fromAbbr.toUpperCase() + "|" + inv.toAbbr.toUpperCase();
				if (!m.containsKey(k))
					m.put(k, inv);
			}
			TimeSeriesHelper.converters = m;
		}
		catch (Exception ex)
		{
			warning("Cannot read unit converters: " + ex);
		}
	}

	/**
	 * A converter from the series' storage units to the units asked for in the series, or null
	 * when they are the same, either is unknown, or no conversion exists.
	 */
	public UnitConverter makeUnitConverterForRead(CTimeSeries ts)
	{
		TimeSeriesIdentifier tsid = ts.getTimeSeriesIdentifier();
		String want = ts.getUnitsAbbr();
		if (tsid == null || want == null)
			return null;
		String stored;
		try { stored = tsid.getStorageUnits(); }
		catch (Exception ex) { return null; }
		return TimeSeriesHelper.getConverter(stored, want);
	}

	//========================= Loading applications and locks =========================

	public CompAppInfo getComputationApp(int appId)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			ResultSet rs = query("SELECT loading_application_name, cmmnt FROM hdb_loading_application "
				+ "WHERE loading_application_id = ?", appId);
			if (!rs.next())
				throw new NoSuchObjectException("No loading application with id " + appId);
			return readAppRest(appId, rs.getString(1), rs.getString(2));
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read loading application " + appId + ": " + ex);
		}
	}

	private CompAppInfo readAppRest(int appId, String name, String cmmnt)
		throws DbIoException, SQLException
	{
		CompAppInfo cai = new CompAppInfo();
		cai.setAppId(appId);
		cai.setAppName(name);
		cai.setComment(cmmnt == null ? "" : cmmnt);
		ResultSet rs = query("SELECT prop_name, prop_value FROM ref_loading_application_prop "
			+ "WHERE loading_application_id = ?", appId);
		while (rs.next())
			cai.setProperty(rs.getString(1), rs.getString(2));
		return cai;
	}

	/** All loading applications; if usedOnly, only those that have computations. */
	public ArrayList<CompAppInfo> listComputationApps(boolean usedOnly)
		throws DbIoException
	{
		ArrayList<CompAppInfo> ret = new ArrayList<CompAppInfo>();
		try
		{
			ResultSet rs = query("SELECT loading_application_id, loading_application_name, cmmnt "
				+ "FROM hdb_loading_application a"
				+ (usedOnly ? " WHERE EXISTS (SELECT 1 FROM cp_computation c "
					+ "WHERE c.loading_application_id = a.loading_application_id)" : "")
				+ " ORDER BY loading_application_id");
			while (rs.next())
				ret.add(readAppRest(rs.getInt(1), rs.getString(2), rs.getString(3)));
			return ret;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot list loading applications: " + ex);
		}
	}

	/** Inserts (appId -1, taking a new key) or updates the application and its properties. */
	public void writeComputationApp(CompAppInfo app)
		throws DbIoException
	{
		if (app.getAppId() == -1)
		{
			app.setAppId(getKey("hdb_loading_application"));
			modify("INSERT INTO hdb_loading_application(loading_application_id, "
				+ "loading_application_name, cmmnt) VALUES(?, ?, ?)",
				app.getAppId(), app.getAppName(), app.getComment());
		}
		else
			modify("UPDATE hdb_loading_application SET loading_application_name = ?, cmmnt = ? "
				+ "WHERE loading_application_id = ?", app.getAppName(), app.getComment(),
				app.getAppId());
		modify("DELETE FROM ref_loading_application_prop WHERE loading_application_id = ?",
			app.getAppId());
		for (String n : app.getProperties().stringPropertyNames())
			modify("INSERT INTO ref_loading_application_prop(loading_application_id, prop_name, "
				+ "prop_value) VALUES(?, ?, ?)", app.getAppId(), n, app.getProperty(n));
		commit();
	}

	public ArrayList<TsdbCompLock> getAllCompProcLocks()
		throws DbIoException
	{
		ArrayList<TsdbCompLock> ret = new ArrayList<TsdbCompLock>();
		try
		{
			ResultSet rs = query("SELECT loading_application_id, pid, hostname, heartbeat, cur_status "
				+ "FROM cp_comp_proc_lock");
			while (rs.next())
				ret.add(new TsdbCompLock(rs.getInt(1), rs.getInt(2), rs.getString(3),
					getFullDate(rs, 4), rs.getString(5)));
			return ret;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read computation locks: " + ex);
		}
	}

	public void releaseCompProcLock(TsdbCompLock lock)
		throws DbIoException
	{
		modify("DELETE FROM cp_comp_proc_lock WHERE loading_application_id = ?", lock.getAppId());
		commit();
	}

	/**
	 * Takes the lock of an application for a computation process. A lock whose heartbeat is
	 * older than a minute is taken over; a live one is refused.
	 */
	public TsdbCompLock obtainCompProcLock(int appId, int pid, String host)
		throws DbIoException, ConstraintException
	{
		for (TsdbCompLock l : getAllCompProcLocks())
			if (l.getAppId() == appId)
			{
				if (l.getHeartbeat() != null
				 && System.currentTimeMillis() - l.getHeartbeat().getTime() < 60000L)
					throw new ConstraintException("Application " + appId + " is locked by process "
						+ l.getPID() + " on " + l.getHost());
				releaseCompProcLock(l);
			}
		TsdbCompLock lock = new TsdbCompLock(appId, pid, host, new Date(), "Running");
		modify("INSERT INTO cp_comp_proc_lock(loading_application_id, pid, hostname, heartbeat, "
			+ "cur_status) VALUES(?, ?, ?, ?, ?)", appId, pid, host, lock.getHeartbeat(),
			lock.getStatus());
		commit();
		return lock;
	}

	/** Renews the heartbeat of a lock; refused if the lock has been released meanwhile. */
	public void checkCompProcLock(TsdbCompLock lock)
		throws DbIoException, ConstraintException
	{
		lock.setHeartbeat(new Date());
		if (modify("UPDATE cp_comp_proc_lock SET heartbeat = ?, cur_status = ? "
			+ "WHERE loading_application_id = ? AND pid = ?", lock.getHeartbeat(), lock.getStatus(),
			lock.getAppId(), lock.getPID()) == 0)
			throw new ConstraintException("The lock of application " + lock.getAppId()
				+ " was released.");
		commit();
	}

	/** Deletes the computation tasklist records that a collection of new data came from. */
	public void releaseNewData(DataCollection data)
		throws DbIoException
	{
		RecordRangeHandle h = data.getTasklistHandle();
		if (h == null)
			return;
		for (int recNum : h.getRecNums())
			modify("DELETE FROM cp_comp_tasklist WHERE record_num = ?", recNum);
		commit();
	}

	//========================= Algorithms =========================

	public DbCompAlgorithm getAlgorithmById(int id)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			ResultSet rs = query("SELECT algorithm_name, exec_class, cmmnt FROM cp_algorithm "
				+ "WHERE algorithm_id = ?", id);
			if (!rs.next())
				throw new NoSuchObjectException("No algorithm with id " + id);
			DbCompAlgorithm algo = new DbCompAlgorithm(rs.getString(1));
			algo.setId(id);
			algo.setExecClass(rs.getString(2));
			algo.setComment(rs.getString(3) == null ? "" : rs.getString(3));
			rs = query("SELECT algo_role_name, parm_type FROM cp_algo_ts_parm WHERE algorithm_id = ?",
				id);
			while (rs.next())
				algo.addParm(new DbAlgoParm(rs.getString(1), rs.getString(2)));
			rs = query("SELECT prop_name, prop_value FROM cp_algo_property WHERE algorithm_id = ?", id);
			while (rs.next())
				algo.setProperty(rs.getString(1), rs.getString(2));
			return algo;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read algorithm " + id + ": " + ex);
		}
	}

	public DbCompAlgorithm getAlgorithm(String name)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			ResultSet rs = query("SELECT algorithm_id FROM cp_algorithm WHERE algorithm_name = ?",
				name);
			if (!rs.next())
				throw new NoSuchObjectException("No algorithm named '" + name + "'");
			return getAlgorithmById(rs.getInt(1));
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read algorithm '" + name + "': " + ex);
		}
	}

	/** Inserts (id -1, taking a new key) or updates the algorithm, its parms and properties. */
	public void writeAlgorithm(DbCompAlgorithm algo)
		throws DbIoException
	{
		if (algo.getId() == -1)
		{
			algo.setId(getKey("cp_algorithm"));
			modify("INSERT INTO cp_algorithm(algorithm_id, algorithm_name, exec_class, cmmnt) "
				+ "VALUES(?, ?, ?, ?)", algo.getId(), algo.getName(), algo.getExecClass(),
				algo.getComment());
		}
		else
			modify("UPDATE cp_algorithm SET algorithm_name = ?, exec_class = ?, cmmnt = ? "
				+ "WHERE algorithm_id = ?", algo.getName(), algo.getExecClass(), algo.getComment(),
				algo.getId());
		modify("DELETE FROM cp_algo_ts_parm WHERE algorithm_id = ?", algo.getId());
		for (DbAlgoParm p : algo.getParms())
			modify("INSERT INTO cp_algo_ts_parm(algorithm_id, algo_role_name, parm_type) "
				+ "VALUES(?, ?, ?)", algo.getId(), p.getRoleName(), p.getParmType());
		modify("DELETE FROM cp_algo_property WHERE algorithm_id = ?", algo.getId());
		for (String n : algo.getProperties().stringPropertyNames())
			modify("INSERT INTO cp_algo_property(algorithm_id, prop_name, prop_value) "
				+ "VALUES(?, ?, ?)", algo.getId(), n, algo.getProperties().getProperty(n));
		commit();
	}

	//========================= Computations =========================

	/** The computations that pass the filter, by name; the application filter runs in SQL. */
	public ArrayList<DbComputation> listComputations(CompFilter filter)
		throws DbIoException
	{
		ArrayList<DbComputation> ret = new ArrayList<DbComputation>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try
		{
			ResultSet rs = filter != null && filter.getAppId() != -1
				? query("SELECT computation_id FROM cp_computation WHERE loading_application_id = ? "
					+ "ORDER BY computation_name", filter.getAppId())
				: query("SELECT computation_id FROM cp_computation ORDER BY computation_name");
			while (rs.next())
				ids.add(rs.getInt(1));
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot list computations: " + ex);
		}
		for (int id : ids)
		{
			try
			{
				DbComputation comp = getComputationById(id);
				if (filter == null || filter.passes(comp))
					ret.add(comp);
			}
			catch (NoSuchObjectException ex)
			{
				// deleted since the list was read
			}
		}
		return ret;
	}

	/**
	 * Reads a computation with its properties, its parms (each with the site and data type of
	 * its series, and its type from the algorithm) and its algorithm.
	 */
	public DbComputation getComputationById(int id)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			ResultSet rs = query("SELECT computation_name, algorithm_id, cmmnt, loading_application_id, "
				+ "date_time_loaded, enabled, effective_start_date_time, effective_end_date_time, "
				+ "group_id FROM cp_computation WHERE computation_id = ?", id);
			if (!rs.next())
				throw new NoSuchObjectException("No computation with id " + id);
			DbComputation comp = new DbComputation(id, rs.getString(1));
			comp.setAlgorithmId(rs.getInt(2));
			if (rs.wasNull())
				comp.setAlgorithmId(-1);
			comp.setComment(rs.getString(3) == null ? "" : rs.getString(3));
			comp.setAppId(rs.getInt(4));
			if (rs.wasNull())
				comp.setAppId(-1);
			comp.setLastModified(getFullDate(rs, 5));
			comp.setEnabled(getBoolean(rs, 6));
			comp.setValidStart(getFullDate(rs, 7));
			comp.setValidEnd(getFullDate(rs, 8));
			comp.setGroupId(rs.getInt(9));
			if (rs.wasNull())
				comp.setGroupId(-1);

			rs = query("SELECT prop_name, prop_value FROM cp_comp_property WHERE computation_id = ?", id);
			while (rs.next())
				comp.setProperty(rs.getString(1), rs.getString(2));

			if (comp.getAlgorithmId() != -1)
			{
				try { comp.setAlgorithm(getAlgorithmById(comp.getAlgorithmId())); }
				catch (NoSuchObjectException ex) { warning("Computation " + id + ": " + ex); }
			}

			rs = query("SELECT algo_role_name, site_datatype_id, interval, table_selector, delta_t, "
				+ "model_id, datatype_id, delta_t_units FROM cp_comp_ts_parm WHERE computation_id = ?",
				id);
			while (rs.next())
			{
				int sdi = rs.getInt(2);
				if (rs.wasNull())
					sdi = -1;
				DbCompParm parm = new DbCompParm(rs.getString(1), sdi, rs.getString(3),
					rs.getString(4), rs.getInt(5));
				parm.setModelId(rs.getInt(6));
				int dtId = rs.getInt(7);
				if (!rs.wasNull())
					parm.setDataTypeId(dtId);
				parm.setDeltaTUnits(rs.getString(8));
				if (comp.getAlgorithm() != null)
				{
					DbAlgoParm ap = comp.getAlgorithm().getParm(parm.getRoleName());
					if (ap != null)
						parm.setAlgoParmType(ap.getParmType());
				}
				comp.addParm(parm);
			}
			for (DbCompParm parm : comp.getParmList())
			{
				if (parm.getSiteDataTypeId() != -1)
				{
					try { expandSDI(parm.getSiteDatatype()); }
					catch (NoSuchObjectException ex) { warning("Computation " + id + ": " + ex); }
				}
				else if (parm.getDataTypeId() != -1)
				{
					parm.setDataType(getDataTypeById(parm.getDataTypeId()));
				}
			}
			return comp;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read computation " + id + ": " + ex);
		}
	}

	public DbComputation getComputationByName(String name)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			ResultSet rs = query("SELECT computation_id FROM cp_computation WHERE computation_name = ?",
				name);
			if (!rs.next())
				throw new NoSuchObjectException("No computation named '" + name + "'");
			return getComputationById(rs.getInt(1));
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read computation '" + name + "': " + ex);
		}
	}

	/**
	 * Inserts (id -1, taking a new key) or updates the computation, rewrites its parms and
	 * properties, and renews its rows in cp_comp_depends.
	 */
	public void writeComputation(DbComputation comp)
		throws DbIoException
	{
		Date now = new Date();
		comp.setLastModified(now);
		Object algoId = comp.getAlgorithmId() == -1 ? null : comp.getAlgorithmId();
		Object appId = comp.getAppId() == -1 ? null : comp.getAppId();
		String enabled = comp.isEnabled() ? "Y" : "N";
		if (comp.getId() == -1)
		{
			comp.setId(getKey("cp_computation"));
			modify("INSERT INTO cp_computation(computation_id, computation_name, algorithm_id, cmmnt, "
				+ "loading_application_id, date_time_loaded, enabled, effective_start_date_time, "
				+ "effective_end_date_time, group_id) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				comp.getId(), comp.getName(), algoId, comp.getComment(), appId, now, enabled,
				comp.getValidStart(), comp.getValidEnd(), comp.getGroupId());
		}
		else
			modify("UPDATE cp_computation SET computation_name = ?, algorithm_id = ?, cmmnt = ?, "
				+ "loading_application_id = ?, date_time_loaded = ?, enabled = ?, "
				+ "effective_start_date_time = ?, effective_end_date_time = ?, group_id = ? "
				+ "WHERE computation_id = ?", comp.getName(), algoId, comp.getComment(), appId, now,
				enabled, comp.getValidStart(), comp.getValidEnd(), comp.getGroupId(), comp.getId());

		modify("DELETE FROM cp_comp_ts_parm WHERE computation_id = ?", comp.getId());
		for (DbCompParm p : comp.getParmList())
			modify("INSERT INTO cp_comp_ts_parm(computation_id, algo_role_name, site_datatype_id, "
				+ "interval, table_selector, delta_t, model_id, datatype_id, delta_t_units) "
				+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", comp.getId(), p.getRoleName(),
				p.getSiteDataTypeId(), p.getInterval(), p.getTableSelector(), p.getDeltaT(),
				p.getModelId(), p.getDataTypeId() == -1 ? null : p.getDataTypeId(),
				p.getDeltaTUnits());
		modify("DELETE FROM cp_comp_property WHERE computation_id = ?", comp.getId());
		for (String n : comp.getProperties().stringPropertyNames())
			modify("INSERT INTO cp_comp_property(computation_id, prop_name, prop_value) "
				+ "VALUES(?, ?, ?)", comp.getId(), n, comp.getProperty(n));

		modify("DELETE FROM cp_comp_depends WHERE computation_id = ?", comp.getId());
		if (comp.isEnabled())
		{
			DbCompAlgorithm algo = comp.getAlgorithm();
			for (DbCompParm p : comp.getParmList())
			{
				String type = p.getAlgoParmType();
				if (type == null && algo != null && algo.getParm(p.getRoleName()) != null)
					type = algo.getParm(p.getRoleName()).getParmType();
				if (p.getSiteDataTypeId() != -1 && (type == null || type.toLowerCase().startsWith("i")))
					modify("INSERT INTO cp_comp_depends(site_datatype_id, computation_id) "
						+ "SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM cp_comp_depends "
						+ "WHERE site_datatype_id = ? AND computation_id = ?)",
						p.getSiteDataTypeId(), comp.getId(), p.getSiteDataTypeId(), comp.getId());
			}
		}
		commit();
	}

	/** Deletes a computation with its parms, properties and dependencies. */
	public void deleteComputation(int compId)
		throws DbIoException, ConstraintException
	{
		modify("DELETE FROM cp_comp_depends WHERE computation_id = ?", compId);
		modify("DELETE FROM cp_comp_ts_parm WHERE computation_id = ?", compId);
		modify("DELETE FROM cp_comp_property WHERE computation_id = ?", compId);
		if (modify("DELETE FROM cp_computation WHERE computation_id = ?", compId) == 0)
			throw new ConstraintException("No computation with id " + compId + " to delete");
		commit();
	}

	/** SQL selecting (site_datatype_id, computation_id) for the inputs of enabled computations. */
	private static final String dependsSelect =
		"SELECT DISTINCT p.site_datatype_id, c.computation_id "
		+ "FROM cp_comp_ts_parm p, cp_computation c, cp_algo_ts_parm a "
		+ "WHERE p.computation_id = c.computation_id AND c.enabled = 'Y' "
		+ "AND a.algorithm_id = c.algorithm_id AND a.algo_role_name = p.algo_role_name "
		+ "AND lower(a.parm_type) LIKE 'i%' AND p.site_datatype_id <> -1";

	/** Rebuilds cp_comp_depends from the input parms of all enabled computations. */
	public void makeCpCompDepends()
		throws DbIoException
	{
		modify("DELETE FROM cp_comp_depends");
		modify("INSERT INTO cp_comp_depends(site_datatype_id, computation_id) " + dependsSelect);
		commit();
	}

	/** Renews the cp_comp_depends rows of one series from the computations that take it in. */
	public void evaluateCompDependsForTimeSeries(TimeSeriesIdentifier tsid)
		throws DbIoException
	{
		modify("DELETE FROM cp_comp_depends WHERE site_datatype_id = ?", tsid.getKey());
		modify("INSERT INTO cp_comp_depends(site_datatype_id, computation_id) " + dependsSelect
			+ " AND p.site_datatype_id = ?", tsid.getKey());
		commit();
	}

	//========================= Time series =========================

	/** Reads the values between since and until, both inclusive, into the series. */
	public int fillTimeSeries(CTimeSeries ts, Date since, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		return fillTimeSeries(ts, since, until, true, true, true);
	}

	/** Creates the series in the database; its key is set in tsid. */
	public void createTimeSeries(TimeSeriesIdentifier tsid)
		throws DbIoException, NoSuchObjectException
	{
		createTimeSeriesInDb(tsid);
	}

	//========================= Groups =========================

	private TsGroup rs2Group(ResultSet rs)
		throws SQLException
	{
		TsGroup g = new TsGroup();
		g.setGroupId(rs.getInt(1));
		g.setGroupName(rs.getString(2));
		g.setGroupType(rs.getString(3));
		g.setDescription(rs.getString(4) == null ? "" : rs.getString(4));
		return g;
	}

	/** All groups, or those of one type; members are not read. */
	public ArrayList<TsGroup> getTsGroupList(String groupType)
		throws DbIoException
	{
		ArrayList<TsGroup> ret = new ArrayList<TsGroup>();
		try
		{
			ResultSet rs = groupType == null
				? query("SELECT group_id, group_name, group_type, group_description FROM tsdb_group "
					+ "ORDER BY group_name")
				: query("SELECT group_id, group_name, group_type, group_description FROM tsdb_group "
					+ "WHERE lower(group_type) = lower(?) ORDER BY group_name", groupType);
			while (rs.next())
				ret.add(rs2Group(rs));
			return ret;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot list groups: " + ex);
		}
	}

	/** The group with its members, or null if there is none. */
	public TsGroup getTsGroupById(int groupId)
		throws DbIoException
	{
		try
		{
			ResultSet rs = query("SELECT group_id, group_name, group_type, group_description "
				+ "FROM tsdb_group WHERE group_id = ?", groupId);
			if (!rs.next())
				return null;
			TsGroup g = rs2Group(rs);
			readTsGroupMembers(g);
			return g;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read group " + groupId + ": " + ex);
		}
	}

	/** The group with its members, expanded to its list of series; null if there is none. */
	public TsGroup getTsGroupByName(String name)
		throws DbIoException
	{
		try
		{
			ResultSet rs = query("SELECT group_id FROM tsdb_group WHERE group_name = ?", name);
			if (!rs.next())
				return null;
			TsGroup g = getTsGroupById(rs.getInt(1));
			if (g != null)
				expandTsGroup(g);
			return g;
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read group '" + name + "': " + ex);
		}
	}

	/**
	 * Reads the group's explicit series, sites, data types, other criteria and sub groups
	 * (each with its own members).
	 */
	public void readTsGroupMembers(TsGroup group)
		throws DbIoException
	{
		readTsGroupMembers(group, new ArrayList<Integer>());
	}

	private void readTsGroupMembers(TsGroup group, ArrayList<Integer> seen)
		throws DbIoException
	{
		int gid = group.getGroupId();
		group.clearMembers();
		if (seen.contains(gid))
			return;
		seen.add(gid);
		try
		{
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ResultSet rs = query("SELECT data_id FROM tsdb_group_member_ts WHERE group_id = ?", gid);
			while (rs.next())
				ids.add(rs.getInt(1));
			for (int id : ids)
			{
				try { group.addTsMember(getTimeSeriesIdentifier(id)); }
				catch (NoSuchObjectException ex) { warning("Group " + gid + ": " + ex); }
			}
			rs = query("SELECT site_id FROM tsdb_group_member_site WHERE group_id = ?", gid);
			while (rs.next())
				group.addSiteId(rs.getInt(1));
			rs = query("SELECT data_type_id FROM tsdb_group_member_dt WHERE group_id = ?", gid);
			while (rs.next())
				group.addDataTypeId(rs.getInt(1));
			rs = query("SELECT member_type, member_value FROM tsdb_group_member_other WHERE group_id = ?",
				gid);
			while (rs.next())
			{
				String type = rs.getString(1);
				if (type.equalsIgnoreCase("Interval"))
					group.addIntervalCode(rs.getString(2));
				else if (type.equalsIgnoreCase("StatisticsCode"))
					group.addStatisticsCode(rs.getString(2));
			}
			HashMap<Integer, String> subs = new HashMap<Integer, String>();
			rs = query("SELECT child_group_id, include_group FROM tsdb_group_member_group "
				+ "WHERE parent_group_id = ?", gid);
			while (rs.next())
				subs.put(rs.getInt(1), rs.getString(2));
			for (Map.Entry<Integer, String> e : subs.entrySet())
			{
				rs = query("SELECT group_id, group_name, group_type, group_description "
					+ "FROM tsdb_group WHERE group_id = ?", e.getKey());
				if (!rs.next())
					continue;
				TsGroup sub = rs2Group(rs);
				readTsGroupMembers(sub, seen);
				String how = e.getValue();
				group.addSubGroup(sub,
					how == null || how.length() == 0 ? 'A' : Character.toUpperCase(how.charAt(0)));
			}
		}
		catch (SQLException ex)
		{
			throw new DbIoException("Cannot read members of group " + gid + ": " + ex);
		}
	}

	/**
	 * Inserts (id -1, taking a new key) or updates the group, and rewrites its members: series,
	 * sites, data types, interval and statistics codes, and sub groups ('A' include, 'S'
	 * exclude, 'I' intersect).
	 */
	public void writeTsGroup(TsGroup g)
		throws DbIoException
	{
		if (g.getGroupId() == -1)
		{
			g.setGroupId(getKey("tsdb_group"));
			modify("INSERT INTO tsdb_group(group_id, group_name, group_type, group_description) "
				+ "VALUES(?, ?, ?, ?)", g.getGroupId(), g.getGroupName(), g.getGroupType(),
				g.getDescription());
		}
		else
			modify("UPDATE tsdb_group SET group_name = ?, group_type = ?, group_description = ? "
				+ "WHERE group_id = ?", g.getGroupName(), g.getGroupType(), g.getDescription(),
				g.getGroupId());
		int gid = g.getGroupId();
		deleteGroupMembers(gid);
		for (TimeSeriesIdentifier tsid : g.getTsMemberList())
			modify("INSERT INTO tsdb_group_member_ts(group_id, data_id) VALUES(?, ?)", gid, tsid.getKey());
		for (int id : g.getSiteIdList())
			modify("INSERT INTO tsdb_group_member_site(group_id, site_id) VALUES(?, ?)", gid, id);
		for (int id : g.getDataTypeIdList())
			modify("INSERT INTO tsdb_group_member_dt(group_id, data_type_id) VALUES(?, ?)", gid, id);
		for (String c : g.getIntervalCodeList())
			modify("INSERT INTO tsdb_group_member_other(group_id, member_type, member_value) "
				+ "VALUES(?, 'Interval', ?)", gid, c);
		for (String c : g.getStatisticsCodeList())
			modify("INSERT INTO tsdb_group_member_other(group_id, member_type, member_value) "
				+ "VALUES(?, 'StatisticsCode', ?)", gid, c);
		String sql = "INSERT INTO tsdb_group_member_group(parent_group_id, child_group_id, "
			+ "include_group) VALUES(?, ?, ?)";
		for (TsGroup sub : g.getIncludedSubGroups())
			modify(sql, gid, sub.getGroupId(), "A");
		for (TsGroup sub : g.getExcludedSubGroups())
			modify(sql, gid, sub.getGroupId(), "S");
		for (TsGroup sub : g.getIntersectedGroups())
			modify(sql, gid, sub.getGroupId(), "I");
		commit();
	}

	private void deleteGroupMembers(int gid)
		throws DbIoException
	{
		for (String t : new String[] { "tsdb_group_member_ts", "tsdb_group_member_site",
			"tsdb_group_member_dt", "tsdb_group_member_other" })
			modify("DELETE FROM " + t + " WHERE group_id = ?", gid);
		modify("DELETE FROM tsdb_group_member_group WHERE parent_group_id = ?", gid);
	}

	/** Deletes the group, its members and its place in other groups. */
	public void deleteTsGroup(int groupId)
		throws DbIoException
	{
		deleteGroupMembers(groupId);
		modify("DELETE FROM tsdb_group_member_group WHERE child_group_id = ?", groupId);
		modify("DELETE FROM tsdb_group WHERE group_id = ?", groupId);
		commit();
	}

	//========================= Implemented by the database subclass =========================

	public abstract int connect(String appName, Properties opts)
		throws BadConnectException;

	public abstract void expandSDI(SiteDatatype sdt)
		throws DbIoException, NoSuchObjectException;

	public abstract void setParmSDI(DbCompParm parm, int siteId, String dtCode)
		throws DbIoException, NoSuchObjectException;

	public abstract int fillTimeSeries(CTimeSeries ts, Date since, Date until,
		boolean sinceInclusive, boolean untilInclusive, boolean allowExisting)
		throws DbIoException, BadTimeSeriesException;

	public abstract void fillTimeSeriesMetadata(CTimeSeries ts)
		throws DbIoException, BadTimeSeriesException;

	public abstract int fillTimeSeries(CTimeSeries ts, Collection<Date> times)
		throws DbIoException, BadTimeSeriesException;

	public abstract TimedVariable getPreviousValue(CTimeSeries ts, Date before)
		throws DbIoException, BadTimeSeriesException;

	public abstract TimedVariable getNextValue(CTimeSeries ts, Date start)
		throws DbIoException, BadTimeSeriesException;

	public abstract void saveTimeSeries(CTimeSeries ts)
		throws DbIoException, BadTimeSeriesException;

	public abstract void deleteTimeSeriesRange(CTimeSeries ts, Date since, Date until)
		throws DbIoException, BadTimeSeriesException;

	public abstract CTimeSeries getTimeSeriesFor(DataCollection tsdata, int sdi, String interval,
		String tableSelector, int modelRunId)
		throws DbIoException;

	public abstract DataCollection getNewDataSince(int appId, Date timeWanted)
		throws DbIoException;

	public abstract String[] getValidIntervalCodes();

	public abstract String[] getValidTableSelectors();

	public abstract int findModelId(int modelId)
		throws DbIoException;

	public abstract int findMaxModelRunId(int modelId)
		throws DbIoException;

	public abstract ArrayList<TimeSeriesIdentifier> listTimeSeries()
		throws DbIoException;

	public abstract int getDataSourceId(int appId, DbComputation comp)
		throws DbIoException;

	public abstract int createTimeSeriesInDb(TimeSeriesIdentifier tsid)
		throws DbIoException, NoSuchObjectException;

	protected abstract void deleteTimeSeriesFromDb(TimeSeriesIdentifier tsid)
		throws DbIoException;

	public abstract ArrayList<String[]> getDataTypesForSite(int siteId)
		throws DbIoException;

	public abstract String[] getDataTypesByStandard(String standard);

	public abstract ArrayList<TimeSeriesIdentifier> expandTsGroup(TsGroup group)
		throws DbIoException;

	public abstract String flags2LimitCodes(int flags);

	public abstract String flags2RevisionCodes(int flags);

	public abstract CompFilter getCompFilter();

	public abstract String getTableSelectorLabel();

	public abstract boolean canCreateTimeSeries();

	public abstract void applyComputationFilter(ArrayList<DbComputation> comps, CompFilter filter)
		throws DbIoException;

	public abstract String[] getTsIdParts();

	public abstract TimeSeriesIdentifier getTimeSeriesIdentifier(String uniqueString)
		throws DbIoException, NoSuchObjectException;

	public abstract TimeSeriesIdentifier getTimeSeriesIdentifier(int key)
		throws DbIoException, NoSuchObjectException;

	public abstract TimeSeriesIdentifier transformTsidByCompParm(TimeSeriesIdentifier tsid,
		DbCompParm parm, boolean autoCreate, boolean fillTsParms, String tsTemplate)
		throws DbIoException, NoSuchObjectException;

	protected abstract boolean transformUniqueString(TimeSeriesIdentifier tsid, DbCompParm parm);

	public abstract boolean isTempest();

	public abstract void validateParm(int siteId, String dataType, String interval,
		String tableSelector, int modelRunId)
		throws ConstraintException, DbIoException;
}
