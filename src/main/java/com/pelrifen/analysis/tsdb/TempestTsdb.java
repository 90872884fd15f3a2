/*
 * Implements the time-series database layer over SQL tables. Each descriptor row in tsdb_data_desc
 * maps a data id to a numbered value table: tsdb_data_NNNN for numeric series, tsdb_cdata_NNNN for
 * others, each with an _orig companion. The read, save and delete methods build SQL against that
 * table. New descriptors fill the highest table until it holds maxDataIdsPerTable ids or
 * maxAnnualValuesPerTable estimated values; a stored procedure then creates the next table.
 * Computation support reads queued work from CP_COMP_TASKLIST into a DataCollection, resolves data
 * sources and filters computations by site, data type and interval. Limits, alarms, severities,
 * exclusions, platforms and users are handled by helper objects. connect must run first: it opens
 * the JDBC connection, builds the key generator, resolves the application id and picks
 * DBMS-specific functions.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.web.Season;
import com.pelrifen.analysis.web.GalroRioClient;
import com.pelrifen.analysis.web.GalroRioHelper;
import com.pelrifen.analysis.web.GalroRioUser;

import decodes.db.DataType;
import decodes.db.DbEnum;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.db.UnitConverter;
import decodes.db.ValueAlreadyDefinedException;
import decodes.sql.KeyGeneratorFactory;
import decodes.tsdb.BadConnectException;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.CompAppInfo;
import decodes.tsdb.CompFilter;
import decodes.tsdb.ConstraintException;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbCompConfig;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DbmsSpecificFunctions;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.IntervalCodes;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.OracleDbmsSpecificFunctions;
import decodes.tsdb.PgDbmsSpecificFunctions;
import decodes.tsdb.RecordRangeHandle;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.TimeSeriesHelper;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;
import decodes.tsdb.TsdbException;
import decodes.tsdb.VarFlags;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

/**
* TempestTsdb is a subclass of <code>TimeSeriesDb</code> providing
* a communication class between the TSDB subsystem on the tempest
* system and the TimeSeriesDB.
*/
public class TempestTsdb
	extends TimeSeriesDb
{	
	/**
	 * Column list in the exact order rs2DataDescriptor reads by position and createDataDescriptor
	 * inserts by value. A column added or moved here must be matched in both places, or fields are
	 * read into the wrong setters.
	 */
	public static final String DataDescriptorAttributes = 
		"data_id, site_id, ts_name, interval_code, duration_code, "
		+ "statistics_code, platform_designator, decodes_sensor_name, "
		+ "table_number, units_abbr, description, desc_flags, "
		+ "data_type_id, is_numeric, last_modified";

	/**
	 * 365 days of 86400 seconds. createDataDescriptor divides it by an interval length to estimate
	 * values per year, for example 31536000 / 900 = 35040 for a 15-minute series.
	 */
	public static final int SECONDS_PER_YEAR = 31536000;
	/**
	 * Static and replaced by the constructor, so every instance shares one array. The single-entry
	 * default is seen only before the first instance is built.
	 */
	protected static String validIntervalCodes[] = { "none" };
	/**
	 * Empty means the list has not been built yet. getValidTableSelectors fills it on the first
	 * call and then returns the same static array to all instances.
	 */
	protected static String validTableSelectors[] = { };
	/**
	 * Revision bits that saveOriginalTimeSeries ORs into the flags of each value it inserts into
	 * the _orig table. Stays 0 until setRevisionLevel is called.
	 */
	private int revisionLevel = 0;
	/**
	 * Part names of the four-part unique string, in the order getTimeSeriesIdentifier splits it:
	 * site, data type, interval, statistics code.
	 */
	private static final String[] tsIdParts = { "Site", "DataType", "Interval", "StatisticsCode" };

	// Maximum values that will be written to a single datatable.
	public static final int maxAnnualValuesPerTable = 500000;
	
	/**
	 * Together with maxAnnualValuesPerTable, this caps how many descriptors createDataDescriptor
	 * places in one numbered data table before it opens the next one.
	 */
	public static final int maxDataIdsPerTable = 200;
	
	/**
	 * Built on the first expandTsGroup call rather than in the constructor.
	 */
	private TempestGroupHelper tempestGroupHelper = null;
	
	private AlarmsHelper alarmsHelper = null;
	
	private SeverityHelper severityHelper = null;
	
	private AlarmAssertionHelper alarmAssertionHelper = null;
	
	private PlatformHelper platformHelper = null;
	
	/**
	 * Read by the row loop of fillTimeSeries. While it is false, values whose flags DataFlag marks
	 * as rejected are dropped from the result.
	 */
	private boolean readRejected = false;
	
	/**
	 * Default key generator class. connect replaces it from the computation config, or from the
	 * DECODES settings when that is null, and falls back to this same class name.
	 */
	protected String keyGenClass = "decodes.sql.SequenceKeyGenerator";
	
	/**
	 * Chosen in setConnection from the JDBC driver name; left null for an unrecognized driver.
	 */
	public DbmsSpecificFunctions dbmsSpecificFunctions = null;
	
	private GalroRioHelper galroRioHelper = null;
	
	protected String appName = null;
	/**
	 * Stays -1 until setAppName finds or creates the loading application row. connect returns this
	 * field.
	 */
	protected int appId = -1;

	// Keep these sources to avoid round trips to database.
	private HashMap<Integer, TsdbDataSource> sourceMap;
	
	private LimitsHelper limitsHelper;
	
	private TsDefinitionHelper tsDefinitionHelper;
	
	private AutoCreateExcludeHelper autoCreateHelper;
	
	/**
	 * Static like validIntervalCodes, so each new instance reassigns the array shared by all
	 * instances.
	 */
	public static String[] validDurationCodes;
	
	/**
	 * The connection is not opened here. connect must run before any method that queries the
	 * database.
	 */
	public TempestTsdb()
	{
		super();
		// Static switches on decodes classes. They change behavior for every user of Site in the
		// same JVM, not only for this instance.
		Site.explicitList = true;
		sdiIsUnique = true;
		// Parser for date strings read back from the database, fixed to UTC so stored times are
		// not shifted by the host time zone.
		readDateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
		TimeZone utc = TimeZone.getTimeZone("UTC");
		readDateFmt.setTimeZone(utc);
		// Formatter for times written into SQL text. The doubled quotes in the pattern emit
		// literal single quotes, so each formatted time comes out already quoted as a SQL literal.
		dateFmt = new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");
		dateFmt.setTimeZone(utc);       
		// Cache used by readTsdbDataSource, keyed by source id. Entries are added only on a
		// successful read and are never removed, so edits made directly in the database after
		// caching are not reread by this instance.
		sourceMap = new HashMap<Integer, TsdbDataSource>();
		// Replaces the static defaults with the interval codes this database accepts.
		// getValidIntervalCodes returns this array as is.
		validIntervalCodes = new String[]
		{
		 "5min", "6min", "10min", "15min", "20min", "30min", 
		 "hour", "6Hours", "day", "month", "year", "irregular"
		};
		validDurationCodes = new String[]
		{
		 "instant", "5min", "6min", "10min", "15min", "20min", 
		 "30min", "hour", "day", "month", "year"
		};
		// Each of these helpers gets this object and so shares its connection. The platform, group
		// and user helpers are instead created lazily on first use.
		limitsHelper = new LimitsHelper(this);
		tsDefinitionHelper = new TsDefinitionHelper(this);
		autoCreateHelper = new AutoCreateExcludeHelper(this);
		alarmsHelper = new AlarmsHelper(this);
		severityHelper = new SeverityHelper(this);
		alarmAssertionHelper = new AlarmAssertionHelper(this);
		// Another static switch: it affects every CompFilter in the JVM, not only filters made by
		// this instance.
		CompFilter.doIntervalCheck = false;
	}

	/**
	 * Returns the shared static array itself, so a caller that changes an element changes it for
	 * every instance.
	 */
	public String[] getValidDurationCodes()
	{
		return validDurationCodes;
	}
	
	@Override
	public void closeConnection()
	{
		super.closeConnection();
	}

	/**
	 * Sets the bits that saveOriginalTimeSeries merges into stored flags. The value persists
	 * across saves, so set it before saving originals.
	 */
	public void setRevisionLevel(int level)
	{
		this.revisionLevel = level;
	}

	/**
	 * Reads the Site, Data Type, and all sitenames
	 * into the SiteDatatype object.
	 * @param sdt
	 */
	@Override
	public void expandSDI(SiteDatatype sdt)
		throws DbIoException, NoSuchObjectException
	{
		// The SDI here is a data_id in tsdb_data_desc. The site id and data type come from the
		// descriptor row, and every SiteName row of that site is attached. A value of -1 is
		// refused up front as the no-series sentinel.
		int sdi = sdt.getSDI();
		if (sdi == -1)
			throw new NoSuchObjectException("Cannot expand sdi with value " + sdi);
		// Cleared before the lookup so attributes from an earlier expansion do not survive a
		// lookup that fails part way.
		sdt.clearAttributes();

		String q = "select site_id, data_type_id from tsdb_data_desc "
			+ "where data_id = " + sdi;
		try
		{
			ResultSet resultSet = doQuery(q);
			if (resultSet.next())
			{
				int site_id = resultSet.getInt(1);
				sdt.setSiteId(site_id);
				int datatype_id = resultSet.getInt(2);
				DataType dt = getDataTypeById(datatype_id);
				if (dt == null)
					throw new NoSuchObjectException("No such Data Type with ID="
						+ datatype_id);
				sdt.setDataType(dt);
					
				// A site may have several names, one per name type, and all of them are added. The
				// database number and agency code are set only when their columns are not NULL.
				q = "select nameType, siteName, dbNum, agency_cd from SiteName "
					+ "where siteid = " + site_id;
				resultSet = doQuery(q);
				while (resultSet.next())
				{
					String type = resultSet.getString(1);
					String value = resultSet.getString(2);
					SiteName sn = new SiteName(null, type, value);
					// wasNull refers to the most recent getString, so each check must directly
					// follow the read of its own column.
					String dbno = resultSet.getString(3);
					if (!resultSet.wasNull())
						sn.setUsgsDbno(dbno);
					String agencyCode = resultSet.getString(4);
					if (!resultSet.wasNull())
						sn.setAgencyCode(agencyCode);
					sdt.addSiteName(sn);
				}
			}
			else
				throw new NoSuchObjectException("No such Time Series Data Descriptor with SDI=" + sdi);
		}
		catch(SQLException ex)
		{
			// SQL errors are only logged. The method then returns normally with sdt partly or
			// fully cleared, so callers get no exception for them.
			String msg = "Error in query '" + q + "': " + ex;
			logger.warning(msg);
		}
	}

	@Override
	public void setParmSDI(DbCompParm parm, int site_id, String dt_code)
		throws DbIoException, NoSuchObjectException
	{
		try
		{
			// Finds the data id matching the site, the data type code, and the interval and table
			// selector already on parm. The table selector is compared to statistics_code, and the
			// first returned row wins if several match.
			ResultSet rs = doQuery(
				"SELECT data_id FROM tsdb_data_desc WHERE site_id = " + site_id
				+ " AND data_type_id = " + lookupDataType(dt_code).getId()
				+ " AND interval_code = " + sqlString(parm.getInterval())
				+ " AND statistics_code = " + sqlString(parm.getTableSelector()));
				// A null or empty result becomes NoSuchObjectException, and parm is left
				// unchanged.
				if (rs == null || !rs.next())
					throw new NoSuchObjectException("No Time Series with specified identifiers.");
				parm.setSiteDataTypeId(rs.getInt(1));
		}
		catch(SQLException ex)
		{
			throw new DbIoException("setParmSDI: " + ex);
		}
	}

	/**
	 * @param ts the time series to fill
	 * @param since only read data after this time
	 * @param until only read data before this time
	 * @return number of values added to the time series.
	 */
	public int fillTimeSeriesWithRejected(CTimeSeries ts, Date since, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		// The row loop of fillTimeSeries reads this flag, and it is cleared again whether the
		// read returns or fails.
		readRejected = true;
		int ret;
		try { ret = fillTimeSeries(ts,since,until); }
		finally { readRejected = false; }
		return ret;
	}
	
	/**
	 * Reads one series' values from its numbered data table, bounded by since and until; the two
	 * flags choose whether each bound is inclusive. A null bound is left open, so with both null
	 * the whole series is read. Values are converted to the series' requested units before being
	 * added.
	 */
	@Override
	public int fillTimeSeries(CTimeSeries ts, Date since, Date until, 
		boolean sinceInclusive, boolean untilInclusive, boolean allowExisting)
		throws DbIoException, BadTimeSeriesException
	{
		// Example: sinceInclusive false and untilInclusive true give samp_time > since AND
		// samp_time <= until.
		String sinceOP = " >= ";
		if (!sinceInclusive)
			sinceOP = " > ";
		
		String untilOP = " <= ";
		if (!untilInclusive)
			untilOP = " < ";
		
		// Ensures ts carries a DataDescriptor as its identifier. The cast below and the table name
		// both depend on it.
		fillTimeSeriesMetadata(ts);
		int sdi = ts.getSDI();
		DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
		// Built before the loop. When it is null, values are added in storage units unchanged.
		UnitConverter uc = makeUnitConverterForRead(ts);
		
		String tbl = makeDataTableName(dd);

		StringBuffer query = new StringBuffer();
		query.append(
			"SELECT samp_time, value, flags, source_id FROM "
			+ tbl + " WHERE data_id = " + sdi);
		if (since != null && until != null)
		{
			query.append(" AND samp_time " + sinceOP + sqlDate(since));
			query.append(" AND samp_time " + untilOP + sqlDate(until));
		}
		else if (since != null && until == null)
			query.append(" AND samp_time " + sinceOP + sqlDate(since));
		else if (since == null && until != null)
			query.append(" AND samp_time " + untilOP + sqlDate(until));
		
		int cnt = 0;
		try
		{
			ResultSet resultSet = doQuery(query.toString());
			while (resultSet != null && resultSet.next())
			{
				TimedVariable tv = rs2TimedVariable(resultSet);
				Date tvtime = tv.getTime();
				// When allowExisting is false, a row within 10 seconds of a sample already in ts
				// is skipped, so a second call over an overlapping range does not duplicate
				// values. The time is divided by 1000 because findWithin takes seconds.
				if (!allowExisting && ts.findWithin(tvtime.getTime()/1000L, 10) != null)
					continue;
				// Rejected values are skipped unless the call came through
				// fillTimeSeriesWithRejected.
				if (!readRejected && DataFlag.isRejected(tv.getFlags()))
					continue;
				
				if (uc != null)
				{ // Convert from storage units to the requested units.
					// A failed conversion is only logged. The value is then added in storage
					// units.
					try { tv.setValue( uc.convert(tv.getDoubleValue()) ); }
					catch(Exception ex)
					{
						warning("fillTimeSeries: " + ex);
					}
				}
				ts.addSample(tv);
				cnt++;
			}
		}
		catch (SQLException ex)
		{
			String msg = "Error getting data for time series="
				+ ts.getNameString() + ": " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
		return cnt;
	}
	
	/**
	 * Fills the time series metadata from its data descriptor, reading
	 * the descriptor from the database if none is set yet.
	 * @param ts the time series
	 * @throws DbIoException
	 * @throws BadTimeSeriesException if no data descriptor exists
	 */
	@Override
	public void fillTimeSeriesMetadata(CTimeSeries ts)
		throws DbIoException, BadTimeSeriesException
	{
		// Uses the identifier already on ts if there is one, otherwise reads the descriptor by
		// SDI. Each missing part (site, engineering unit, limits) is loaded once and kept on the
		// descriptor, so later calls do no extra queries for it.
		DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
		if (dd == null)
		{
			dd = readDataDescriptor(ts.getSDI());
			if (dd == null)
				throw new BadTimeSeriesException("No data descriptor "
					+ "for time series '" + ts.getNameString() + "'");
		}

		ts.setTimeSeriesIdentifier(dd);
		if (dd.getSite() == null)
		{
			// A site id with no site row leaves the descriptor without a site, and nothing is
			// reported.
			try { dd.setSite(getSiteById(dd.getSiteId())); }
			catch(NoSuchObjectException ex) {}
		}
		ts.setDisplayName(dd.getDisplayName());
		if (dd.getEU() == null)
		{
			dd.setEU(readEngineeringUnit(dd.getUnitsAbbr()));
		}
		ts.setUnitsAbbr(dd.getUnitsAbbr());
		if (dd.getLimits() == null)
		{
			dd.setLimits(readLimits(dd.getDataId()));
		}
		// Interval, description and statistics code are copied onto ts after the descriptor is
		// complete. The statistics code becomes the table selector.
		ts.setInterval(dd.getIntervalCode());
		ts.setBriefDescription(dd.getBriefDescription());
		ts.setTableSelector(dd.getStatisticsCode());
	}
	
	/**
	 * Reads the _orig companion of the series' data table, with both bounds inclusive. Unlike
	 * fillTimeSeries, it does no unit conversion, no rejected-flag filtering and no check for
	 * samples already in ts.
	 */
	public int fillOriginalTimeSeries(CTimeSeries ts, Date since, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		fillTimeSeriesMetadata(ts);
		int sdi = ts.getSDI();
		DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
		// For a numeric series in table 7 this gives tsdb_data_0007_orig.
		String tbl = makeDataTableName(dd) + "_orig";

		StringBuffer query = new StringBuffer();
		query.append(
			"SELECT samp_time, value, flags, source_id FROM "
			+ tbl + " WHERE data_id = " + sdi);
		if (since != null && until != null)
		{
			query.append(" AND samp_time >= " + sqlDate(since));
			query.append(" AND samp_time <= " + sqlDate(until));
		}
		else if (since != null && until == null)
			query.append(" AND samp_time >= " + sqlDate(since));
		else if (since == null && until != null)
			query.append(" AND samp_time <= " + sqlDate(until));
		
		int cnt = 0;
		try
		{
			ResultSet resultSet = doQuery(query.toString());
			while (resultSet != null && resultSet.next())
			{
				ts.addSample(rs2TimedVariable(resultSet));
				cnt++;
			}
		}
		catch (SQLException ex)
		{
			String msg = "Error getting data for time series="
				+ ts.getNameString() + ": " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
		return cnt;
	}

	/**
	 * Reads only the values stamped at the given times, with up to MAX times in each IN list. An
	 * empty collection runs no query and returns 0. Samples within 10 seconds of a value already
	 * in ts are skipped.
	 */
	@Override
	public int fillTimeSeries(CTimeSeries ts, Collection<Date> times)
		throws DbIoException, BadTimeSeriesException
	{
		fillTimeSeriesMetadata(ts);
		int sdi = ts.getSDI();
		DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
		String tbl = makeDataTableName(dd);
		// Each batch appends its comma-separated time literals and the closing parenthesis to this
		// fixed prefix.
		String queryPrefix = "SELECT samp_time, value, flags, source_id FROM "
			+ tbl + " WHERE data_id = " + sdi
			+ " AND samp_time IN(";
		
		UnitConverter uc = makeUnitConverterForRead(ts);

		int nReadInThisQuery=0, nVarsAdded=0;
		StringBuilder sb = new StringBuilder();
		int timeArraySize = times.size();
		Date[] tarray = new Date[timeArraySize];
		tarray = times.toArray(tarray);
		
		// Maximum number of times per query
		int MAX = 20;

		// Example with 45 times and MAX 20: batches of 20, 20 and 5 are sent. The last batch is
		// flushed because i reaches the final index.
		for(int i=0; i<timeArraySize; i++)
		{
			sb.append(sqlDate(tarray[i]));
			nReadInThisQuery++;
			if (nReadInThisQuery == MAX || i == timeArraySize-1)
			{
				sb.append(")");
				String q = queryPrefix + sb.toString();
				// Cleared after each flush so the next batch starts a fresh IN list.
				sb.setLength(0);
				try
				{
					ResultSet resultSet = doQuery(q);
					nReadInThisQuery = 0;
					while (resultSet.next())
					{
						TimedVariable tv = rs2TimedVariable(resultSet);
						Date tvtime = tv.getTime();
						if (ts.findWithin(tvtime.getTime()/1000L, 10) != null)
							continue;
						if (uc != null)
						{ // Convert from storage units to the requested units.
							try { tv.setValue( uc.convert(tv.getDoubleValue()) ); }
							catch(Exception ex)
							{
								warning("fillTimeSeries: " + ex);
							}
						}
						ts.addSample(tv);
						nVarsAdded++;
					}
				}
				catch (SQLException ex)
				{
					String msg = "Error reading data with query '" + q + "': " + ex;
					logger.warning(msg);
					throw new DbIoException(msg);
				}
			}
			else
			{
				// A separator is needed only when more times follow in the same batch; at a flush
				// the list is closed instead.
				if (i < timeArraySize-1)
					sb.append(", ");
			}
		}

		// Counts samples added, not times asked for. A time with no stored row, or with a sample
		// already in ts, adds nothing.
		return nVarsAdded;
	}
	
	/**
	 * Creates a timed variable from a record in Set with columns:
	 * samp_time, value, flags, source_id. This assumes that the next
	 * method has been called on rs and that is now pointing at a 
	 * valid row of data.
	 * @param rs The result set
	 * @return a timed variable
	 * @throws SQLException if no such set.
	 */
	private TimedVariable rs2TimedVariable(ResultSet rs)
		throws SQLException
	{
		// Columns are read by position, so every query that uses this must select samp_time,
		// value, flags and source_id in that order.
		Date samptime = getFullDate(rs, 1);
		double val = rs.getDouble(2);
		TimedVariable tv = new TimedVariable(val);
		tv.setTime(samptime);
		tv.setFlags(rs.getInt(3));
		tv.setSourceId(rs.getInt(4));
		return tv;
	}

	/**
	 * Returns the most recent value which is older than the specified date.
	 * @param ts a time series, only SDI needs to be valid.
	 * @param before the probe date.
	 * @return the <code>TimedVariable</code> representing the most recent value
	 * whose time stamp preceedes the probe date, or null if not found.
	 * @throws DbIoException if a database error occurs.
	 * @throws BadTimeSeriesException of this time series has no SDI defined.
	 */
	@Override
	public TimedVariable getPreviousValue(CTimeSeries ts, Date before)
		throws DbIoException, BadTimeSeriesException
	{
		// Finds the latest row strictly before the probe time with a max() subquery, adds it to ts
		// after unit conversion and returns it. Returns null when no earlier row exists.
		int sdi = ts.getSDI();
		// The descriptor is reread from the database on each call rather than taken from ts, so ts
		// needs only a valid SDI.
		DataDescriptor dd = readDataDescriptor(sdi);
		if (dd == null)
			throw new BadTimeSeriesException("No data descriptor "
				+ "for time series '" + ts.getNameString() + "'");
		String tbl = makeDataTableName(dd);
		// The outer query returns every row for this data id at the chosen time. Only the first
		// row read is used.
		String q = "SELECT samp_time, value, flags, source_id FROM "
			+ tbl + " WHERE data_id = " + sdi
			+ " AND samp_time =  (select max(samp_time) from "+tbl+" where data_id = "+sdi+" and samp_time < "+sqlDate(before)+" )";

		UnitConverter uc = makeUnitConverterForRead(ts);

		try
		{
			ResultSet resultSet = doQuery(q);
			if (!resultSet.next())
			{
				return null;
			}
			TimedVariable tv = rs2TimedVariable(resultSet);
			if (uc != null)
			{ // Convert from storage units to the requested units.
				try { tv.setValue( uc.convert(tv.getDoubleValue()) ); }
				catch(Exception ex)
				{
					warning("fillTimeSeries: " + ex);
				}
			}
			ts.addSample(tv);
			return tv;
		}
		catch (SQLException ex)
		{
			String msg = "getPreviousValue() Error reading data with query '" + q + "': " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	 * Returns the next value which is newer than the specified date.
	 * @param ts a time series, only SDI needs to be valid.
	 * @param start the probe date.
	 * @return the <code>TimedVariable</code> representing the next value
	 * whose time stamp follows the probe date, or null if not found.
	 * @throws DbIoException if a database error occurs.
	 * @throws BadTimeSeriesException of this time series has no SDI defined.
	 */
	@Override
	public TimedVariable getNextValue(CTimeSeries ts, Date start)
		throws DbIoException, BadTimeSeriesException
	{
		// Mirror of getPreviousValue: a min() subquery finds the first row strictly after start.
		// Returns null when no row follows.
		int sdi = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(sdi);
		if (dd == null)
			throw new BadTimeSeriesException("No data descriptor "
				+ "for time series '" + ts.getNameString() + "'");
		String tbl = makeDataTableName(dd);
		String q = "SELECT samp_time, value, flags, source_id FROM "
			+ tbl + " WHERE data_id = " + sdi
			+ " AND samp_time =  (select min(samp_time) from "+tbl+" where data_id = "+sdi+" and samp_time > "+sqlDate(start)+" )";

		UnitConverter uc = makeUnitConverterForRead(ts);

		try
		{
			ResultSet resultSet = doQuery(q);
			if (!resultSet.next())
			{
				return null;
			}
			TimedVariable tv = rs2TimedVariable(resultSet);
			if (uc != null)
			{ // Convert from storage units to the requested units.
				try { tv.setValue( uc.convert(tv.getDoubleValue()) ); }
				catch(Exception ex)
				{
					warning("fillTimeSeries: " + ex);
				}
			}
			// The found value is added to ts as well as returned, so the caller's series grows by
			// one sample.
			ts.addSample(tv);
			return tv;
		}
		catch (SQLException ex)
		{
			String msg = "getNextValue() Error reading data with query '" + q + "': " + ex;
			warning(msg);
			throw new DbIoException(msg);
		}
	}

	/**
	* Stores this time series in the database. The time series should have
	* been filled with data according to sinceTime, untilTime, maxValues
	* parameters.
	* @param ts the CTimeSeries to store
	*/
	@Override
	 public void saveTimeSeries(CTimeSeries ts)
                 throws DbIoException, BadTimeSeriesException
         {
                 // Verify that I have an SDI for this series.
                 int sdi = ts.getSDI();
                 // Writes the samples flagged for write or delete. It first reads the stored
                 // values at those times to choose between INSERT and UPDATE, then converts ts to
                 // storage units, issues one statement per sample and commits once at the end.
                 DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
                 if (dd == null)
                 {
                         dd = readDataDescriptor(sdi);
                         if (dd == null)
                                 throw new BadTimeSeriesException("No data descriptor "
                                         + "for time series '" + ts.getNameString() + "'");
                         ts.setTimeSeriesIdentifier(dd);
                 }
                 String tbl = makeDataTableName(dd);
 
                 // Collect the times of all samples to be written or deleted.
                 ArrayList<Date> times = new ArrayList<Date>();
                 // Only flagged samples count. A series with no flagged sample returns before any
                 // query or unit conversion.
                 for(int idx=0; idx<ts.size(); idx++)
                 {
                         TimedVariable tv = ts.sampleAt(idx);
                         if (VarFlags.mustWrite(tv) || VarFlags.mustDelete(tv))
                                 times.add(tv.getTime());
                 }
                 if (times.size() == 0)
                 {
                         debug(" nothing to write in time-series");
                         return;
                 }
                 // Scratch series holding the stored rows at the flagged times. Only their times
                 // are used, to decide between insert and update.
                 CTimeSeries dbvals = new CTimeSeries( sdi, ts.getInterval(), ts.getTableSelector());
                 // This read happens before ts is converted to storage units, and only the stored
                 // times matter, so the units of dbvals do not affect the outcome.
                 fillTimeSeries(dbvals, times);
                 dbvals.sort();
 
                 // These tallies feed only the closing debug message.
                 int nadd = 0, ndel = 0, ndenied = 0, nerr = 0, numNoOverwrite = 0;
 
                 // Convert units if necessary
                 TimeSeriesHelper.convertUnits(ts, dd.getUnitsAbbr());
 
                 String q = null;
                 int n = ts.size();
                 for(int idx=0; idx<n; idx++)
                 {
                         TimedVariable tv = ts.sampleAt(idx);
 
                         // A stored value within 10 seconds counts as the same time slot, so a
                         // small time skew updates that row instead of inserting a near-duplicate.
                         TimedVariable existing = dbvals.findWithin(tv.getTime().getTime()/1000L, 10);
                         Date sdt=tv.getTime();
                         q="";
                         if (VarFlags.mustWrite(tv))
                         {
                                 // Keeps bits 4 to 27 of the flags: the top four and bottom four
                                 // bits are cleared. Example: 0x30000025 becomes 0x00000020.
                                 int storedFlags = tv.getFlags() & 0x0fffffff & ~0x00000000F;
                                 String valstr;
                                 if (dd.getIsNumeric())
                                 {
                                         // A value in a numeric series that cannot be read as a
                                         // number is counted as an error and skipped; the loop
                                         // moves on to the next sample.
                                         try { valstr = "" + tv.getDoubleValue(); }
                                         catch (NoConversionException ex)
                                         {
                                                 warning("Can't represent value numerically in " +
                                                         ts.getDisplayName() + " (sdi=" + ts.getSDI() +
                                                         ") at time " + sdt);
                                                 nerr++;
                                                 continue;
                                         }
                                 }
                                 else
                                         valstr = sqlString(tv.getStringValue());
 
                                 // No stored value is near this time, so a new row is inserted
                                 // with columns in table order: data_id, samp_time, value, flags,
                                 // source_id.
                                 if (existing == null)
                                 {
                                         q = "INSERT INTO " + tbl + " VALUES("
                                                 + sdi + ", "
                                                 + sqlDate(tv.getTime()) + ", "
                                                 + valstr + ", "
                                                 + storedFlags + ", "
                                                 + tv.getSourceId() + ")" ;
                                         nadd++;
                                 }
                                 else
                                 {
                                         // A sample marked no-overwrite leaves the stored row
                                         // untouched and is only counted.
                                         if (VarFlags.isNoOverwrite(tv))
                                         {
                                                 numNoOverwrite++;
                                                 continue;
                                         }
                                         else
                                         {
                                                 {
                                                         StringBuilder sb = new StringBuilder();
                                                         sb.append("UPDATE " + tbl + " SET ");
                                                         sb.append("value = " + valstr + ", ");
                                                         sb.append("flags = " + storedFlags);
                                                         // A source id of -1 keeps the stored source_id
                                                         // rather than overwriting it.
                                                         if (tv.getSourceId() != -1)
                                                                 sb.append(", source_id = " + tv.getSourceId());
                                                         sb.append(" WHERE data_id = " + sdi);
                                                         // Uses the stored row's own time, which may differ
                                                         // from the sample time by up to 10 seconds, so the
                                                         // WHERE clause hits that row.
                                                         sb.append(" AND samp_time = " + sqlDate(existing.getTime()));
                                                         q = sb.toString();
                                                 }
                                                 nadd++;
                                         }
                                 }
                         }
                         else if(VarFlags.mustDelete(tv))
                         {
                                 // Deletes by the exact sample time, unlike the update path. A
                                 // stored row that is only near this time is not removed.
                                 q = "DELETE FROM " + tbl + " WHERE data_id = "
                                         + sdi + " AND samp_time = "
                                         + sqlDate(tv.getTime());
                                 ndel++;
                         }
                                 
                         // q stays empty for a sample that is neither written nor deleted, so no
                         // statement is sent for it.
                         if (q.length() > 0)
                                 doModify(q);
                 }
 
                 // A single commit after the loop, rather than one per statement.
                 commit();
                 debug("Saved=" + nadd + ", deleted=" + ndel
                         + ", denied=" + ndenied + ", errors=" + nerr + ", noOverwrite=" + numNoOverwrite);
         }
	
	/**
	 * Saves samples into the _orig table, checking each time with its own SELECT. A sample flagged
	 * for write is inserted only if no row exists at exactly that time; a sample flagged for
	 * delete is removed only if one does. Existing rows are never updated here.
	 */
	public void saveOriginalTimeSeries(CTimeSeries ts)
		throws DbIoException, BadTimeSeriesException
	{
		// Verify that I have an SDI for this series.
		int sdi = ts.getSDI();
		DataDescriptor dd = readDataDescriptor(sdi);
		if (dd == null)
			throw new BadTimeSeriesException("No data descriptor "
				+ "for original time series '" + ts.getNameString() + "'");
		String tbl = makeDataTableName(dd);
		// Same numbered table as the main data, with the _orig suffix.
		tbl = tbl + "_orig"; // this is the name of the original data table

	    int nadd=0, ndelete=0, nerr=0;
	    
		for(int i=0; i<ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			StringBuffer query = new StringBuffer();
			query.append("SELECT samp_time FROM " + tbl + " WHERE data_id = "
								+ sdi);
			query.append(" AND samp_time = " + sqlDate(tv.getTime()));
			
			try
			{
				
			     ResultSet resultSet = doQuery(query.toString());
				 // The match is on the exact time, with no 10-second window as in saveTimeSeries.
				 if (resultSet == null || !resultSet.next())
				 {
					 if(VarFlags.mustWrite(tv))
					 {
						String valstr;
						if (dd.getIsNumeric())
						{
								try { valstr = "" + tv.getDoubleValue(); }
								catch (NoConversionException ex)
								{
										warning("Can't represent value numerically in " +
												ts.getDisplayName() + " (SDI=" + ts.getSDI() +
												" at time " + tv.getTime());
										nerr++;
										continue;
								}
						}
						else
							valstr = sqlString(tv.getStringValue());
	
						Date d = tv.getTime();
						// Since & binds tighter than |, this is revisionLevel | (flags without
						// the REV_LEVEL_MASK bits), then masked like the main table. With revisionLevel 0x1000
						// and flags 0x2025 the result is 0x1020.
						int flags = (this.revisionLevel | tv.getFlags() & ~DataFlag.REV_LEVEL_MASK)
							& 0x0fffffff & ~0x00000000F;
						String q = "INSERT INTO " + tbl + " VALUES("
							+ sdi + ", "
							+ sqlDate(d) + ", "
							+ valstr + ", "
							+ flags + ", "
							+ tv.getSourceId() + ")" ;
							nadd++;
							doModify(q);
					 }
				 }
				 else
				 {
					 // resultSet has the time for this sdi 
					 if(VarFlags.mustDelete(tv))
					 {
						 StringBuffer sb = new StringBuffer();
						 sb.append("DELETE FROM " + tbl 
						 		+ " WHERE samp_time = "
						 		+ sqlDate(tv.getTime()));
						 sb.append(" AND data_id = " + sdi);
						 doModify(sb.toString());
						 ndelete++;
					 }
				 }
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
				String msg = "Error getting data for original time series = "
						+ ts.getNameString() + ": " + ex;
				logger.warning(msg);
				throw new DbIoException(msg);
			}
		}
		
		// The commit happens whenever ts has samples, even if none of them led to a statement.
		if (ts.size() > 0)
		{
			commit();
		}
		info("Original Saved=" + nadd + ", deleted=" + ndelete
				+ ", errors=" + nerr);
	}
	
	/**
	 * Looks up a series in the collection by SDI only; interval and table selector are not
	 * compared. On a miss it reads the descriptor, then creates, registers and returns a new empty
	 * series.
	 */
	@Override
	public CTimeSeries getTimeSeriesFor(
		DataCollection tsdata, int sdi, String interval,
		String tableSelector, int modelRunId)
		throws DbIoException
	{
		// See if this series is in the data collection and if so, return it.
		for(CTimeSeries ts : tsdata.getAllTimeSeries())
			if (ts.getSDI() == sdi)
				return ts;
		// Here, this series was not found in the data collection. Create it.
		DataDescriptor dd = readDataDescriptor(sdi);
		// An unknown data id returns null. The tasklist readers then skip that row with a warning.
		if (dd == null)
		{
			warning("getTimeSeriesFor - request for non-existant dataId="
				+ sdi);
			return null;
		}
		CTimeSeries ret = new CTimeSeries(sdi, 
			dd.getIntervalCode(), dd.getStatisticsCode());
		ret.setTimeSeriesIdentifier(dd);
		ret.setModelRunId(modelRunId);
		ret.setUnitsAbbr(dd.getUnitsAbbr());
	
		// A duplicate is only logged, and the new object is returned even so.
		try { tsdata.addTimeSeries(ret); }
		catch(DuplicateTimeSeriesException ex)
		{
			warning("getTimeSeriesFor: " + ex);
		}
	
		return ret;
	}

	/**
	* Deletes all values for the specified time series in the specified time
	* range.
	*/
	@Override
	public void deleteTimeSeriesRange(CTimeSeries ts, Date since, Date until)
		throws DbIoException, BadTimeSeriesException
	{

		// Verify that I have an SDI for this series.
		int sdi = ts.getSDI();
		// Deletes rows with since <= samp_time <= until, both ends inclusive, then commits. The
		// _orig table is not touched.
		DataDescriptor dd = readDataDescriptor(sdi);
		if (dd == null)
			throw new BadTimeSeriesException("No data descriptor "
				+ "for time series '" + ts.getNameString() + "'");
		String tbl = makeDataTableName(dd);

		String q = "DELETE FROM " + tbl + " WHERE data_id = "
			+ sdi + " AND samp_time >= " + sqlDate(since)
			+ " AND samp_time <= " + sqlDate(until);
		doModify(q);
		commit();
	}

	/**
	 * Builds a DataCollection of the new and deleted values queued for this application in
	 * CP_COMP_TASKLIST. Schema version 5 and later go to getNewDataSince_wComp. Older versions
	 * choose columns by version and read one window of record numbers.
	 */
	@Override
	public DataCollection getNewDataSince(int appId, Date timeWanted)
		throws DbIoException
	{
		if (tsdbVersion >= 5)
			return getNewDataSince_wComp(appId, timeWanted);
			
		DataCollection tsdata = new DataCollection();
		// The lowest queued record number starts the window when no time is given. An aggregate
		// returns one row even for an empty tasklist, and its NULL then reads as 0 through getInt.
		String q = "select min(record_num) from cp_comp_tasklist where "
			+ "LOADING_APPLICATION_ID = " + appId;
		int minRecNum;
		try
		{

			ResultSet recnum = doQuery(q);
			if (recnum == null || !recnum.next())
			{
				debug1("No new data for appId=" + appId);
				return tsdata;
			}
			minRecNum = recnum.getInt(1);
		}
		catch(SQLException ex)
		{
			warning("getNewDataSince: " +ex);
			// A failure here returns an empty collection instead of throwing.
			return tsdata;
		}
		
		String retrieve = "RECORD_NUM, SITE_DATATYPE_ID"
			+ ", INTERVAL, TABLE_SELECTOR, "
			+ "VALUE, START_DATE_TIME, DELETE_FLAG, "
			+ "MODEL_RUN_ID, FLAGS";
		// SOURCE_ID exists from version 3 and FAIL_TIME from version 4. The column indexes read
		// below follow this same order.
		if (tsdbVersion >= 3)
			retrieve = retrieve + ", SOURCE_ID";
		
		q = "select " + retrieve
			+ ((tsdbVersion >= 4)
				?", FAIL_TIME" : "")
			+ " from CP_COMP_TASKLIST where LOADING_APPLICATION_ID = " + appId;
		// With a time given, every entry after that time is read, with no record window. Otherwise
		// record numbers from the minimum to the minimum plus 10000 are read, for example 500 to
		// 10500.
		if (timeWanted != null)
			q = q + " and START_DATE_TIME > " + sqlDate(timeWanted);
		else
		{
			int from = minRecNum;
			// Each computation that depends on this site/dataType 
			// creates a separate tasklist entry with same record_num. 
			// Therefore the 'count' of records may be less than the 'count' 
			// of tasklist records.
			minRecNum += 10000;
			q = q + " and record_num between " + from
				+ " and " + minRecNum;
		}
		// Ordering by record number makes rows, and the record numbers added to the handle, arrive
		// in ascending order.
		q += " order by record_num";
		// Collects every record number read. It is attached to the returned collection.
		RecordRangeHandle handle = new RecordRangeHandle(appId);
		try
		{
			ResultSet rs = doQuery(q);
			while (rs.next())
			{
				int recnum = rs.getInt(1);
				int sdi = rs.getInt(2);
				String intv = rs.getString(3);
				String tabsel = rs.getString(4);
				double val = rs.getDouble(5);
				Date samptime = getFullDate(rs, 6);
				boolean deleted = getBoolean(rs,7);
				int mrid = rs.getInt(8);
				// wasNull applies to the getInt just before it, so a NULL model run id becomes -1
				// rather than 0.
				if (rs.wasNull())
					mrid = -1;
				int flags = rs.getInt(9);
				int src_id = -1;
				if (tsdbVersion >= 3)
					src_id = rs.getInt(10);
				if (tsdbVersion >= 4)
					getFullDate(rs, 11);
				handle.addRecNum(recnum);
	
				// Rows for the same SDI go into one series, which is created the first time that
				// SDI is seen.
				CTimeSeries ts = getTimeSeriesFor(tsdata, sdi, intv, tabsel, mrid);
				if (ts == null)
				{
					warning("getNewDataSince - bad SDI in database: " + sdi);
					continue;
				}
				TimedVariable tv = new TimedVariable(val);
				tv.setTime(samptime);
				tv.setFlags(flags);
				tv.setSourceId(src_id);
				// The value is marked as added, or as deleted when the tasklist row has its delete
				// flag set.
				if (!deleted)
					VarFlags.setWasAdded(tv);
				else
					VarFlags.setWasDeleted(tv);
				ts.addSample(tv);
				ts.addTaskListRecNum(recnum);
			}
			tsdata.setTasklistHandle(handle);
			return tsdata;
	
		}
		catch(SQLException ex)
		{
			System.err.println("Error reading new data: " + ex);
			ex.printStackTrace();
			throw new DbIoException("Error reading new data: " + ex);
		}		
	}

	/**
	 * Joins the tasklist with CP_COMP_DEPENDS, so each queued value yields one row per computation
	 * that depends on its SDI, and each series records those computation ids. Entries whose
	 * FAIL_TIME falls within the last hour are held back.
	 */
	public DataCollection getNewDataSince_wComp(int appId, Date timeWanted)
		throws DbIoException
	{
		DataCollection tsdata = new DataCollection();
		
		String q = "SELECT RECORD_NUM, CP_COMP_TASKLIST.SITE_DATATYPE_ID"
			+ ", INTERVAL, TABLE_SELECTOR, "
			+ "VALUE, START_DATE_TIME, DELETE_FLAG, "
			+ "MODEL_RUN_ID, FLAGS, SOURCE_ID, FAIL_TIME, COMPUTATION_ID"
			+ " FROM CP_COMP_TASKLIST, CP_COMP_DEPENDS"
			+ " WHERE LOADING_APPLICATION_ID = " + appId
			+ " AND CP_COMP_TASKLIST.SITE_DATATYPE_ID = "
			+ "CP_COMP_DEPENDS.SITE_DATATYPE_ID";
			
		// Only fetch old entries who's fail-time has passed.
		q = q + " and (FAIL_TIME is null OR FAIL_TIME < current_timestamp - INTERVAL '1 hour')";
			
		
		if (timeWanted != null)
		{
			q = q + " AND START_DATE_TIME > " + sqlDate(timeWanted);
		}
		q += " ORDER BY RECORD_NUM";
		
		RecordRangeHandle handle = new RecordRangeHandle(appId);
		try
		{
			ResultSet rs = doQuery(q);
			// Rows sharing a record number arrive together because of the ORDER BY. Comparing with
			// the previous row's number therefore adds each record number to the handle only once.
			int last_recnum = -1;
			while (rs.next())
			{
				int recnum = rs.getInt(1);
				int sdi = rs.getInt(2);
				String intv = rs.getString(3);
				String tabsel = rs.getString(4);
				double val = rs.getDouble(5);
				Date samptime = getFullDate(rs, 6);
				boolean deleted = getBoolean(rs,7);
				int mrid = rs.getInt(8);
				if (rs.wasNull())
					mrid = -1;
				int flags = rs.getInt(9);
				int src_id = rs.getInt(10);
				getFullDate(rs, 11); 
				int compid = rs.getInt(12);
				if (recnum != last_recnum)
					handle.addRecNum(recnum);
	
				CTimeSeries ts = getTimeSeriesFor(tsdata, sdi, intv, tabsel, mrid);
				if (ts == null)
				{
					warning("getNewDataSince - bad SDI in database: " + sdi);
					continue;
				}
				TimedVariable tv = new TimedVariable(val);
				tv.setTime(samptime);
				tv.setFlags(flags);
				tv.setSourceId(src_id);
				if (!deleted)
					VarFlags.setWasAdded(tv);
				else
					VarFlags.setWasDeleted(tv);
				ts.addSample(tv);
				Logger.instance().debug3("getNewData sdi="
					+ ts.getSDI() + " " + tv.toString() + ", compId=" + compid);
				// Example: a record with two dependent computations produces two rows. Both
				// computation ids are recorded on the series, and the sample is added from each
				// row.
				ts.addDependentCompId(compid);
				ts.addTaskListRecNum(recnum);
				last_recnum = recnum;
			}
			
			tsdata.setTasklistHandle(handle);
			return tsdata;
	
		}
		catch(SQLException ex)
		{
			System.err.println("Error reading new data: " + ex);
			ex.printStackTrace();
			throw new DbIoException("Error reading new data: " + ex);
		}		
		
	}

	/**
	 * Returns array of valid interval codes for this TSDB.
	 */
	@Override
	public String[] getValidIntervalCodes()
	{
		return validIntervalCodes;
	}

	/**
	 * Returns array of valid TableSelector codes for this TSDB:
	 * the built-in statistics codes plus any additional values from the
	 * database enum 'StatisticsCode'.
	 * @return array of valid table selector codes.
	 */
	@Override
	public String[] getValidTableSelectors()
	{
		// Merges the StatisticsCode enum values with the built-in codes, comparing
		// case-insensitively so an enum value that differs from a built-in only in case is not
		// added twice. If the result is empty, the array stays empty and is rebuilt on the next
		// call.
		if (validTableSelectors.length == 0)
		{
			ArrayList<String> al = new ArrayList<String>();
			for(StatisticsCode sc : StatisticsCode.values())
				al.add(sc.toString());
			
			// A missing enum gives null, and only the built-in codes are used.
			DbEnum statcodeEnum = readDbEnum("StatisticsCode");
			if (statcodeEnum != null)
			{
				for(int i=0; i<statcodeEnum.size(); i++)
				{
					String sc = statcodeEnum.valueAt(i).value;
					boolean inIt = false;
					for(String s : al)
					{
						if (s.equalsIgnoreCase(sc))
						{
							inIt = true;
							break;
						}
					}
					if (!inIt)
						al.add(sc);
				}
			}
			
			validTableSelectors = new String[al.size()];
			for(int i=0; i<al.size(); i++)
				validTableSelectors[i] = al.get(i);
		}
		
		return validTableSelectors;
	}


	/**
	Not implemented for Tempest.
	@param modelId Model Id
	@throws DbIoException always
	*/
	@Override
	public int findModelId(int modelId)
		throws DbIoException 
	{
		throw new DbIoException("Module not implemented.");
	}


	/**
	Not implemented for Tempest.
	@param modelId Model Id
	@throws DbIoException always
	*/
	@Override
	public int findMaxModelRunId( int modelId)
		throws DbIoException 
	{
		throw new DbIoException("Module not implemented.");
	}

	// ==================================================================
	// tsdb_data_desc
	// ==================================================================
	
	public ArrayList<DataDescriptor> listDataDescriptors() throws DbIoException
	{
		// Reads every descriptor without attaching sites. Properties are loaded only after the
		// whole result set has been consumed.
		ArrayList<DataDescriptor> dl = new ArrayList<DataDescriptor>();
		try
		{
			ResultSet rs = doQuery("SELECT " + DataDescriptorAttributes + " FROM tsdb_data_desc");
			while (rs != null && rs.next())
			{
				DataDescriptor dd = rs2DataDescriptor(rs);
				dl.add(dd);
			}
			for(DataDescriptor dd : dl)
				fillTimeSeriesProps(dd);
			return dl;
		}
		catch(SQLException ex)
		{
			String msg = "Error in listDataDescriptor: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	@Override
	public ArrayList<TimeSeriesIdentifier> listTimeSeries()
		throws DbIoException
	{
		// Attaches sites as well, then widens the element type of the list to
		// TimeSeriesIdentifier.
		ArrayList<DataDescriptor> ddl = listDataDescriptors(true);
		ArrayList<TimeSeriesIdentifier> ret = new ArrayList<TimeSeriesIdentifier>();
		for(DataDescriptor dd : ddl)
			ret.add(dd);
		return ret;
	}
	
	/**
	 * The site lookup runs once per descriptor. A missing site leaves that descriptor without one.
	 */
	public ArrayList<DataDescriptor> listDataDescriptors(boolean fillSite)
		throws DbIoException
	{
		ArrayList<DataDescriptor> ret = listDataDescriptors();
		if (fillSite)
		{
			for(DataDescriptor dd : ret)
			{
				try
				{
					dd.setSite(getSiteById(dd.getSiteId()));
				}
				catch (NoSuchObjectException ex) { }
			}
		}
		return ret;
	}
	
	/**
	 * Returns a full descriptor with its site, data type and properties, or null when no row has
	 * this data id.
	 */
	public DataDescriptor readDataDescriptor(int data_id)
		throws DbIoException
	{
		String q = "SELECT " + DataDescriptorAttributes + " FROM tsdb_data_desc "
			+ "where data_id = " + data_id;
		try
		{
			ResultSet rs = doQuery2(q);
			if (rs != null && rs.next())
			{
				DataDescriptor dd = rs2DataDescriptor(rs);
				int sid = dd.getSiteId();
				// A site id of -1 skips the site lookup.
				if (sid != -1)
					try { dd.setSite(getSiteById(sid)); } 
					catch(NoSuchObjectException ex) { }
				fillTimeSeriesProps(dd);
				return dd;
			}
			return null;
		}
		catch(SQLException ex)
		{
			String msg = "Error getting tsdb_data_desc for data_id=" + data_id
				+ ": " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	// package access
	DataDescriptor rs2DataDescriptor(ResultSet rs)
		throws DbIoException
	{
		try
		{
			// Each field is read by position in the order of DataDescriptorAttributes, with col
			// counting the columns.
			int col = 1;
			DataDescriptor dd = new DataDescriptor(rs.getInt(col++)); // data_id
			dd.setSiteId(rs.getInt(col++)); // site_id
			dd.setTsName(rs.getString(col++)); // ts_name
			dd.setIntervalCode(rs.getString(col++)); // interval_code
			dd.setDurationCode(rs.getString(col++)); // duration_code
			dd.setStatisticsCode(rs.getString(col++)); // statistics_code
			dd.setPlatformDesignator(rs.getString(col++)); // platform_designator
			dd.setDecodesSensorName(rs.getString(col++)); // decodes_sensor_name
			dd.setTableNumber(rs.getInt(col++)); // table_number
			dd.setUnitsAbbr(rs.getString(col++)); // units_abbr
			// col-1 rereads the units_abbr column just consumed, so storage units start out equal
			// to the descriptor's units.
			dd.setStorageUnits(rs.getString(col-1));
			dd.setDescription(rs.getString(col++)); // description
			dd.setFlags(rs.getInt(col++)); // desc_flags
			dd.setDataTypeId(rs.getInt(col++)); // data_type_id
			dd.setIsNumeric(getBoolean(rs, col++)); // is_numeric
			dd.setLastModified(getFullDate(rs, col++)); // last_modified
			// Stamps the local read time, which is separate from the last_modified value in the
			// row.
			dd.setLastReadFromDb(new Date());
			dd.setDataType(getDataTypeById(dd.getDataTypeId()));
			return dd;
		}
		catch(SQLException ex)
		{
			String msg = "rs2DataDescriptor: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	public void writeDataDescriptor(DataDescriptor dd)
		throws DbIoException
	{
		// A data id of -1 marks a descriptor that has not been stored yet.
		if (dd.getDataId() == -1)
			createDataDescriptor(dd);
		else
			updateDataDescriptor(dd);
	}
	
	private void createDataDescriptor(DataDescriptor dd)
		throws DbIoException
	{
		// Takes a key, picks or creates a data table, updates that table's counters, fills
		// defaults, inserts the row and commits. writeTableNumber writes and commits the counters
		// before the descriptor row is inserted.
		dd.setDataId(getKey("tsdb_data_desc"));
		dd.setLastModified(new Date());
		
		// Determine which data table it will go into
		TableNumber tn = readHighestTableNumber();
		// A new table is opened when none exists or the highest one is full by either measure.
		// Example: if the highest table is 3 and holds 200 data ids, table 4 is opened with suffix
		// 0004 and create_data_table('0004') is called.
		if (tn == null
		 || tn.getNumDataIds() >= maxDataIdsPerTable
		 || tn.getEstAnnualValues() >= maxAnnualValuesPerTable)
		{
			// The new TableNumber starts with zero ids and zero values and is counted below like
			// an existing one.
			tn = new TableNumber(tn == null ? 0 : tn.getTableNumber()+1,
				0, 0, new Date()); // records with no data
			dd.setTableNumber(tn.getTableNumber());
			String dtblsuffix = makeDataTableSuffix(dd);

			String q = "select create_data_table('" + dtblsuffix + "')";
			info("Creating new data tables '" + dtblsuffix + "'");
			
			try
			{
				ResultSet rs = doQuery(q);
				// The procedure's reply is only logged. No reply gives a warning, not an error.
				if (rs != null && rs.next())
					info("Database Procedure Responded: " + rs.getString(1));
				else
					warning("No reply from stored procedure.");
			}
			catch(SQLException ex)
			{
				throw new DbIoException("createDataDescriptor: " + ex);
			}
		}
		else
			dd.setTableNumber(tn.getTableNumber());
		
		// Update and write table number attributes
		tn.setNumDataIds(tn.getNumDataIds() + 1);
		// Example: interval hour gives 3600 seconds, and 31536000 / 3600 = 8760 values per year
		// are added to the table estimate. When the interval gives 0 or 1 seconds, 35040 is added
		// instead.
		int ivsec = IntervalCodes.getIntervalSeconds(dd.getIntervalCode());
		// Without a usable interval, assume 15-minute values.
		int nperyear = ivsec <= 1 ? 365*24*4 : SECONDS_PER_YEAR / ivsec;
		tn.setEstAnnualValues(tn.getEstAnnualValues() + nperyear);
		writeTableNumber(tn);
		
		// set site ID from site name
		if (dd.getSiteId() == -1)
			dd.setSiteId(lookupSiteID(dd.getSiteName()));
		
		// A null or empty ts name is replaced by the descriptor's unique string. A site id of -1
		// has already been looked up by site name just before this.
		String s = dd.getTsName();
		if (s == null || s.length()==0)
			dd.setTsName(dd.getUniqueString());

		// Missing units come from the data type's presentation in the tsdb group, or are set to
		// "unknown".
		if (dd.getUnitsAbbr() == null)
			dd.setUnitsAbbr(getDefaultUnits(dd.getDataType()));
		
		// A missing duration defaults to the interval code.
		if (dd.getDurationCode() == null)
			dd.setDurationCode(dd.getIntervalCode());
	
		Logger.instance().info("Creating data descriptor data_id=" 
			+ dd.getDataId() + " unique_str='" + dd.getUniqueString()
			+ "' table=" + dd.getTableNumber());
		// Values are listed in the same order as DataDescriptorAttributes.
		doModify("INSERT INTO tsdb_data_desc(" + DataDescriptorAttributes + ") "
			+ "VALUES(" + dd.getDataId() + ", "
			+ dd.getSiteId() + ", "
			+ sqlString(dd.getTsName()) + ", "
			+ sqlString(dd.getIntervalCode()) + ", "
			+ sqlString(dd.getDurationCode()) + ", "
			+ sqlString(dd.getStatisticsCode()) + ", "
			+ sqlString(dd.getPlatformDesignator()) + ", "
			+ sqlString(dd.getDecodesSensorName()) + ", "
			+ dd.getTableNumber() + ", "
			+ sqlString(dd.getUnitsAbbr()) + ", "
			+ sqlString(dd.getDescription()) + ", "
			+ dd.getFlags() + ", "
			+ dd.getDataTypeId() + ", "
			+ sqlBoolean(dd.getIsNumeric()) + ", "
			+ sqlDate(dd.getLastModified()) + ")"
			);
		commit();
	}
	
	private void updateDataDescriptor(DataDescriptor dd)
		throws DbIoException
	{
		// Rewrites every column of the row by data id and stamps a new last-modified time. The
		// series' computation dependencies are reevaluated before the commit.
		dd.setLastModified(new Date());
		doModify("UPDATE tsdb_data_desc SET "
			+ "site_id = " + dd.getSiteId() + ", "
			+ "ts_name = " + sqlString(dd.getTsName()) + ", "
			+ "interval_code = " + sqlString(dd.getIntervalCode()) + ", "
			+ "duration_code = " + sqlString(dd.getDurationCode()) + ", "
			+ "statistics_code = " + sqlString(dd.getStatisticsCode()) + ", "
			+ "platform_designator = " + sqlString(dd.getPlatformDesignator()) + ", "
			+ "decodes_sensor_name = " + sqlString(dd.getDecodesSensorName()) + ", "
			+ "table_number = " + dd.getTableNumber() + ", "
			+ "units_abbr = " + sqlString(dd.getUnitsAbbr()) + ", "
			+ "description = " + sqlString(dd.getDescription()) + ", "
			+ "desc_flags = " + dd.getFlags() + ", "
			+ "data_type_id = " + dd.getDataTypeId() + ", "
			+ "is_numeric = " + sqlBoolean(dd.getIsNumeric()) + ", "
			+ "last_modified = " + sqlDate(dd.getLastModified())
			+ " WHERE data_id = " + dd.getDataId());
		evaluateCompDependsForTimeSeries(dd);
		commit();
	}
	
	/**
	 * Returns the name of the actual data table for this descriptor,
	 * built from its type and table number.
	 */
	public String makeDataTableName(DataDescriptor dd)
	{
		// Example: a numeric descriptor in table 7 maps to tsdb_data_0007, and a non-numeric one
		// to tsdb_cdata_0007.
		return (dd.getIsNumeric() ? "tsdb_data_" : "tsdb_cdata_")
			+ makeDataTableSuffix(dd);
	}
	
	public String makeDataTableSuffix(DataDescriptor dd)
	{
		// Left-pads the table number with zeros to four digits. Numbers with four or more digits
		// are used as they are, so 12345 stays 12345.
		StringBuilder sb = new StringBuilder("" + dd.getTableNumber());
		while(sb.length() < 4)
			sb.insert(0, '0');
		return sb.toString();
	}

	/** Return the data ID for an existing time series, or -1 if none.
	 * @param siteId
	 * @param tsName
	 * @return
	 * @throws DbIoException
	 */
	public int lookupDataId(int siteId, String tsName)
		throws DbIoException
	{
		// Matches site and ts_name exactly. Returns the first data id found, or -1.
		String q = "SELECT data_id FROM tsdb_data_desc WHERE "
			+ "site_id = " + siteId + " AND ts_name = " + sqlString(tsName);
		try
		{
			ResultSet rs = doQuery(q);
			return rs != null && rs.next() ? rs.getInt(1) : -1;
		}
		catch(SQLException ex)
		{
			String msg = "lookupDataId(" + siteId + ", '" + tsName + "') "
				+ "Error: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	public int lookupDataId(int siteId, String platform, String sn)
			throws DbIoException
		{
			String q = "SELECT data_id FROM tsdb_data_desc WHERE "
				+ "site_id = " + siteId 
				+ " AND decodes_sensor_name = " + sqlString(sn);
			// A null platform matches only rows whose platform_designator is NULL, not any
			// platform.
			if( platform != null)
			   q = q + " AND platform_designator = " + sqlString(platform);
			else
			   q = q + " AND platform_designator IS NULL";
			try
			{
				ResultSet rs = doQuery(q);
				return rs != null && rs.next() ? rs.getInt(1) : -1;
			}
			catch(SQLException ex)
			{
				String msg = "lookupDataId(" + siteId + ", '" + platform + "', '" + sn + "') "
					+ "Error: " + ex;
				logger.warning(msg);
				throw new DbIoException(msg);
			}
		}

	public int lookupDataId(int siteId, int dataTypeId, 
		String intervalCode, String statisticsCode)
		throws DbIoException
	{
		// The same four keys that getTimeSeriesIdentifier uses for a four-part unique string.
		String q = "SELECT data_id FROM tsdb_data_desc WHERE "
			+ "site_id = " + siteId 
			+ " AND data_type_id = " + dataTypeId 
			+ " AND interval_code = " + sqlString(intervalCode)
			+ " AND statistics_code = " + sqlString(statisticsCode);
		try
		{
			ResultSet rs = doQuery(q);
			return rs != null && rs.next() ? rs.getInt(1) : -1;
		}
		catch(SQLException ex)
		{
			String msg = "lookupDataId q='" + q + "' "
				+ "Error: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	
	// ==================================================================
	// tsdb_data_tbl_numbers
	// ==================================================================
	
	public ArrayList<TableNumber> listTableNumbers() throws DbIoException
	{
		// Columns are read by position: table number, number of data ids, estimated annual values,
		// creation time.
		ArrayList<TableNumber> rval = new ArrayList<TableNumber>();
		try
		{
			ResultSet rs = doQuery("SELECT * FROM tsdb_data_tbl_numbers");
			while (rs != null && rs.next())
			{
				int tn = rs.getInt(1);
				int nd = rs.getInt(2);
				int ev = rs.getInt(3);
				Date dat = getFullDate(rs, 4);
				rval.add(new TableNumber(tn, nd, ev, dat));
			}
			return rval;
		}
		catch(SQLException ex)
		{
			String errmsg = "listTableNumbers: " + ex;
			logger.warning(errmsg);
			throw new DbIoException(errmsg);
		}
	}

	/**
	 * @return the highest TableNumber object or null if none.
	 */
	public TableNumber readHighestTableNumber()
		throws DbIoException
	{
		try
		{
			// Two queries: the highest table number first, then that table's full row.
			ResultSet rs = doQuery(
				"SELECT max(table_number) from tsdb_data_tbl_numbers");
			if (rs != null && rs.next())
			{
				// On an empty table, max() still yields one row whose NULL reads as 0. With no row
				// for table 0, the second query finds nothing, and null is returned after a
				// warning.
				int t = rs.getInt(1);
				debug("Max table num is " + t);
				rs = doQuery("SELECT * FROM tsdb_data_tbl_numbers WHERE "
					+ "table_number = " + t);
				if (rs != null && rs.next())
				{
					int tn = rs.getInt(1);
					int nd = rs.getInt(2);
					int ev = rs.getInt(3);
					Date dat = getFullDate(rs,4);
					debug("Success in reading TableNumber(" 
						+ tn + ", " + nd + ", " + ev + ", " + dat + ")");
					return new TableNumber(tn, nd, ev, dat);
				}
				else
				{
					warning("Can't read info for table " + t);
					return null;
				}
			}
			else
			{
				debug("No existing data tables!");
				return null;
			}
		}
		catch(SQLException ex)
		{
			String errmsg = "readHighestTableNumber: " + ex;
			logger.warning(errmsg);
			throw new DbIoException(errmsg);
		}
	}
	
	public void writeTableNumber(TableNumber tn)
		throws DbIoException
	{
		// Updates the row if one exists for this table number, otherwise inserts it, then commits.
		String q = "SELECT table_number "
			+ " FROM tsdb_data_tbl_numbers WHERE table_number = " +
			tn.getTableNumber();
		try
		{
			ResultSet rs = doQuery(q);
			if (rs != null && rs.next()) // Update existing record
			{
				q = "UPDATE tsdb_data_tbl_numbers SET "
					+ "num_data_ids = " + tn.getNumDataIds()
					+ ", est_annual_values = " + tn.getEstAnnualValues()
					+ ", creation_time = " + sqlDate(tn.getCreationTime())
					+ " WHERE table_number = " + tn.getTableNumber();
				doModify(q);
			}
			else
			{
				q = "INSERT INTO tsdb_data_tbl_numbers VALUES("
					+ tn.getTableNumber() + ", "
					+ tn.getNumDataIds() + ", "
					+ tn.getEstAnnualValues() + ", "
					+ sqlDate(tn.getCreationTime())
					+ ")";
				doModify(q);
			}
			commit();
		}
		catch(SQLException ex)
		{
			String msg = "writeTableNumber: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}

	// ==================================================================
	// tsdb_data_source
	// ==================================================================
	
	public TsdbDataSource readTsdbDataSource(int sourceId)
		throws DbIoException
	{
		// Served from sourceMap when cached. A database miss returns null and is not cached, so
		// the next call queries again.
		TsdbDataSource ret = sourceMap.get(new Integer(sourceId));
		if (ret != null)
			return ret;
		
		String q = "SELECT * FROM tsdb_data_source WHERE source_id = " + sourceId;
		try
		{
			ResultSet rs = doQuery(q);
			if (rs != null && rs.next())
			{
				// The columns after the id are read in the order writeTsdbDataSource inserts them:
				// application id, method code, sub name, computation id.
				int col = 2; // column 1 is the source id
				int appid = rs.getInt(col++); // loading application id
				String mc = rs.getString(col++); // method code
				// An empty or NULL method code becomes the Unknown code.
				char methodCode = mc != null && mc.length() != 0 ? mc.charAt(0)
					: MethodCode.Unknown.getCode();
				String subname = rs.getString(col++); // sub name
				int compid = rs.getInt(col++); // Computation ID
				ret = new TsdbDataSource(sourceId, appid, methodCode, subname, compid);
				
				try
				{
				// The display name is the application name, a dash, then the method code
				// character. An unknown application leaves it unset without failing the read.
				CompAppInfo app = getComputationApp(appid);
				if (app != null)
					ret.setAppNameMethodCode(app.getAppName() + "-" + methodCode);
				}
				catch(NoSuchObjectException ex)
				{
					q = "readTsdbDataSource(" + sourceId + "): " + ex;
					logger.warning(q); // quietly log it
				}
					
				sourceMap.put(new Integer(sourceId), ret);
				return ret;
			}
			else
			{
				debug("No existing data source with ID=" + sourceId);
				return null;
			}
		}
		catch(SQLException ex)
		{
			q = "readTsdbDataSource(" + sourceId + "): " + ex;
			logger.warning(q);
			throw new DbIoException(q);
		}
	}

	/**
	 * Get a data source for the passed parameters. If none exists,
	 * create a new one.
	 * @param appId the application ID
	 * @param mc the method code
	 * @param subName the sub-name
	 * @param compId the computation ID (use -1 if undefined)
	 * @return The matching source object, possibly newly created.
	 * @throws DbIoException
	 */
	public TsdbDataSource getTsdbDataSource(int appId, char mc, String subName,
		int compId)
		throws DbIoException
	{
		String q;
		try
		{
			// With a computation id, a source matching both application and computation is
			// preferred. Otherwise, or when none matches, application, method code and sub name
			// are matched.
			if (compId != -1)
			{
				q = "SELECT source_id FROM tsdb_data_source WHERE "
					+ "loading_application_id = " + appId
					+ " AND computation_id = " + compId;
				ResultSet rs = doQuery(q);
				if (rs != null && rs.next())
					return readTsdbDataSource(rs.getInt(1));
			}
			q = "SELECT source_id FROM tsdb_data_source WHERE "
					+ "loading_application_id = " + appId
					+ " AND method_code = " + sqlString("" + mc)
					+ " AND sub_name = " + sqlString(subName);
			ResultSet rs = doQuery(q);
			if (rs != null && rs.next())
				return readTsdbDataSource(rs.getInt(1));
			
			// Didn't find it? Create one.
			TsdbDataSource tsDataSource = new TsdbDataSource(
					-1, appId, mc, subName, compId);
			// The new source gets its key inside writeTsdbDataSource, so the returned object
			// carries the stored id.
			writeTsdbDataSource(tsDataSource);
			return tsDataSource;
		}
		catch(SQLException ex)
		{
			String msg = "getTsdbDataSource: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	public void writeTsdbDataSource(TsdbDataSource src)
		throws DbIoException
	{
		String q;
		
		int srcId = src.getSourceId();
		
		// A new source gets a key and is inserted, otherwise it is updated.
		if (srcId == -1)
		{
			// The id is written back into src before the INSERT, so the caller's object holds its
			// new key.
			src.setSourceId(getKey("tsdb_data_source"));
			q = "INSERT INTO tsdb_data_source VALUES("
				+ src.getSourceId() + ", "
				+ src.getAppId() + ", "
				+ sqlString("" + src.getMethodCode()) + ", "
				+ sqlString(src.getSubName()) +  ", "
				+ src.getCompId()
				+ ")";
		}
		else
		{
			q = "UPDATE tsdb_data_source SET "
				+ "loading_application_id = " + src.getAppId() + ", "
				+ "method_code = " + sqlString("" + src.getMethodCode()) + ", "
				+ "sub_name = " + sqlString(src.getSubName()) + ", "
				+ "computation_id = " + src.getCompId()
				+ " WHERE source_id = " + srcId;
		}
		doModify(q);
		commit();
	}
	
	public ArrayList<TsdbDataSource> listDataSources()
		throws DbIoException
	{
		ArrayList<TsdbDataSource> ret = new ArrayList<TsdbDataSource>();
		
		try
		{
			ResultSet rs = doQuery("select * from tsdb_data_source");
			if (rs == null)
				return ret;
			while(rs.next())
			{
				// Same column order as readTsdbDataSource; the fourth column, the sub name, goes
				// into the constructor's sub-name position. These objects get no display name and
				// are not added to sourceMap.
				int col = 1;
				int id = rs.getInt(col++);
				int loadId = rs.getInt(col++);
				String mc = rs.getString(col++);
				char mc2 = mc != null && mc.length() != 0
					? mc.charAt(0) : MethodCode.Unknown.getCode();
				String appName = rs.getString(col++);
				int compId = rs.getInt(col++);
				ret.add(new TsdbDataSource(id, loadId, mc2, appName, compId));
			}
			return ret;
		}
		catch(SQLException ex)
		{
			String msg = "readDataSources: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
	}
	
	@Override
	public int getDataSourceId(int appId, DbComputation comp)
		throws DbIoException
	{
		// Looks up or creates a source with the Computed method code, keyed by application and
		// computation id, with no sub name.
		TsdbDataSource src = this.getTsdbDataSource(appId, 
			MethodCode.Computed.getCode(),
			null, comp.getId());
		
		if (src == null)
		{
			src = new TsdbDataSource(-1, appId, 
				MethodCode.Computed.getCode(), comp.getName(), comp.getId());
			writeTsdbDataSource(src);
		}
		
		return src.getSourceId();
	}
	
	@Override
	public int createTimeSeriesInDb(TimeSeriesIdentifier newTsid)
			throws DbIoException, NoSuchObjectException
	{
		// The checks run in order (site, site id, data type, then concrete type), so the first
		// missing piece is the one reported. Only a DataDescriptor can be stored.
		Site s = newTsid.getSite();
		if (s == null)
			throw new NoSuchObjectException("createTimeSeriesInDb "
					+ "null site -- cannot create!");
		if (s.getId() == -1)
			throw new NoSuchObjectException("createTimeSeriesInDb "
				+ "site with no ID -- cannot create!");
		if (newTsid.getDataType() == null)
			throw new NoSuchObjectException("createTimeSeriesInDb "
				+ "null datatype -- cannot create!");
		if (!(newTsid instanceof DataDescriptor))
			throw new NoSuchObjectException("Invalid TimeSeriesIdentifier for "
				+ "Tempest -- must be DataDescriptor");
		createDataDescriptor((DataDescriptor)newTsid);
		return newTsid.getKey();
	}

	public String getDefaultUnits(DataType dt)
	{
		// Uses the unit abbreviation from the presentation group named tsdb. Any failure or
		// missing row yields "unknown" instead of an exception.
		String q = "SELECT unitabbr from DataPresentation, PresentationGroup "
			+ "WHERE DataTypeId = " + dt.getId() + " AND "
			+ "DataPresentation.groupid = PresentationGroup.id AND "
			+ "PresentationGroup.name = 'tsdb'";
		try
		{
			ResultSet rs = doQuery(q);
			if (rs != null && rs.next())
				return rs.getString(1);
			else
				return "unknown";
		}
		catch(Exception ex)
		{
			String msg = "getDefaultUnits: " + ex;
			logger.warning(msg);
			return "unknown";
		}
	}
	
	@Override
	public ArrayList<String[]> getDataTypesForSite(int siteId)
		throws DbIoException
	{
		// siteId -1 drops the site condition and lists the series of every site. Both variants end
		// with the join on data type and sort by data type code.
		String q = 
			 (siteId != -1 ?
			 "SELECT DISTINCT datatype.code, tsdb_data_desc.ts_name, "
				+ "tsdb_data_desc.interval_code, "
				+ "tsdb_data_desc.statistics_code "
				+ "FROM tsdb_data_desc, datatype WHERE "
				+ "tsdb_data_desc.site_id = " + siteId + " AND "
				: "SELECT DISTINCT datatype.code, tsdb_data_desc.ts_name, "
				+ "tsdb_data_desc.interval_code, "
				+ "tsdb_data_desc.statistics_code "
				+ "FROM tsdb_data_desc, datatype WHERE ")
			+ "tsdb_data_desc.data_type_id = datatype.id ORDER BY datatype.code"; 

		
		// The first row is a header of column labels, so the result always has at least one
		// element.
		String rval[] = new String[4];
		rval[0] = "DataType";
		rval[1] = "Name";
		rval[2] = "Interval";
		rval[3] = getTableSelectorLabel();
		
		ArrayList<String[]> ret = new ArrayList<String[]>();
		ret.add(rval);

		
		
		try
		{
			ResultSet rs = doQuery(q);
			while (rs != null && rs.next())
			{
				rval = new String[4];
				rval[0] = rs.getString(1);
				rval[1] = rs.getString(2);
				rval[2] = rs.getString(3);
				rval[3] = rs.getString(4);
				ret.add(rval);
			}
			return ret;
		}
		catch(SQLException ex)
		{
	System.out.println(ex);	
	ex.printStackTrace();		
			throw new DbIoException("getDataTypesForSite(" + siteId + "): " + ex);
		}
	}

	@Override
	public String[] getDataTypesByStandard(String standard)
	{
		// Compares the standard case-insensitively and returns the codes sorted. A SQL error is
		// only logged, and whatever was read before it is returned.
		ArrayList<String> dts = new ArrayList<String>();
		
		String q = "SELECT code FROM DataType "
			+ "where lower(standard) = lower(" + sqlString(standard) + ")";
		
		Statement st = null;
		try
		{
			// Uses its own Statement, closed in the finally block, rather than doQuery.
			st = conn.createStatement();
			debug("getDataTypesByStandard '" + q + "'");
			ResultSet rs = st.executeQuery(q);
			while (rs != null && rs.next())
				dts.add(rs.getString(1));
		}
		catch(SQLException ex)
		{
			warning("SQL Error in query '" + q + "': " + ex);
		}
		finally
		{
			if (st != null) try { st.close(); } catch(Exception ex) {}
		}
		
		String ret[] = new String[dts.size()];
		int n = 0;
		for(String s : dts)
			ret[n++] = s;
		Arrays.sort(ret);
		return ret;
	}

	/**
	 * Computes the number of values in the current data table for this
	 * data descriptor.
	 * @param dd the data descriptor
	 * @return the number of values.
	 */
	public int getNumValues(DataDescriptor dd)
	{
		return tsDefinitionHelper.getNumValues(dd);
	}

	/**
	 * @param dd
	 * @return earliest data date in the db
	 */
	public Date getEarliestDataDate(DataDescriptor dd)
	{
		return tsDefinitionHelper.getEarliestDataDate(dd);
	}

	/**
	 * @param dd
	 * @return the latest data date in db
	 */
	public Date getLatestDataDate(DataDescriptor dd)
	{
		return tsDefinitionHelper.getLatestDataDate(dd);
	}

	/**
	 * @param dd the data descriptor
	 * @param tm the time
	 * @return sourceId at or before the passed time-date.
	 */
	public int getSourceIdAt(DataDescriptor dd, Date tm)
	{
		return tsDefinitionHelper.getSourceIdAt(dd, tm);
	}
	
	/**
	 * Deletes the specified data descriptor from the database including
	 * actual data values.
	 * @param dd the data descriptor to delete
	 * @throws DbIoException on SQL error
	 */
	public void deleteDataDescriptor(DataDescriptor dd)
		throws DbIoException
	{
		// Removes the descriptor and its data through the helper, then its CP_COMP_DEPENDS rows.
		// This method itself does not commit.
		tsDefinitionHelper.deleteDataDescriptor(dd);
		
		doModify("DELETE FROM CP_COMP_DEPENDS WHERE SITE_DATATYPE_ID = " 
			+ dd.getDataId());
	}

	/**
	 * @param dd
	 * @return a string representing the computed-from attributes of this
	 * time series.
	 */
	public String getComputedFrom(DataDescriptor dd)
	{
		return tsDefinitionHelper.getComputedFrom(dd);
	}

	public void convertEngUnits(DataDescriptor dd, String fromAbbr)
		throws DbIoException
	{
		tsDefinitionHelper.convertEngUnits(dd, fromAbbr);
	}
	
	public ArrayList<String> getSeverityNames()
	{
		return tsDefinitionHelper.getSeverityNames();
	}
	
	public String getSeverityNameById(int id)
	{
		return tsDefinitionHelper.getSeverityNameById(id);
	}

	public int getSeverityIdByName(String sn)
	{
		return tsDefinitionHelper.getSeverityIdByName(sn);
	}

	public Limits readLimits(int dataId)
		throws DbIoException
	{
		return limitsHelper.readLimits(dataId);
	}

	public ArrayList<Limits> readAllLimits(int dataId)
		throws DbIoException
	{
		return limitsHelper.readAllLimits(dataId);
	}

	public Properties readSeasonProperty()
		throws DbIoException
	{
		return limitsHelper.readSeasonProperty();
	}

	public void writeSeasonProperty(Properties p)
		throws DbIoException
	{
		limitsHelper.writeSeasonProperty(p);
	}

	public void writeLimits(ArrayList<Limits> lims, DataDescriptor dd)
		throws DbIoException
	{
		limitsHelper.writeLimits(lims, dd);
	}
	
	public void deleteLimits(int dataId)
		throws DbIoException
	{
		limitsHelper.deleteLimits(dataId);
	}
	
	@Override
	public ArrayList<TimeSeriesIdentifier> expandTsGroup(TsGroup expandedGroup)
		throws DbIoException
	{
		// The helper is created on first use and then kept. The expanded list is returned from the
		// group object itself.
		if (tempestGroupHelper == null)
			tempestGroupHelper = new TempestGroupHelper(this);
		tempestGroupHelper.expandTsGroupDescriptors(expandedGroup);
		return expandedGroup.getExpandedList();		
	}
	
	/**
	Gets the appNameMethodCode from the source ID.
	 
	@param sourceId source table key
	@return appNameMethodCode
	*/
	public String getDisplaySource(int sourceId)
	{
		// Returns a single space when the id is -1, when no source exists, or when the read fails.
		String displaySource = " ";
		if (sourceId != -1)
		{
			try
			{
				TsdbDataSource source = readTsdbDataSource(sourceId);
				if (source != null)
				{
					displaySource = source.getAppNameMethodCode();
				}
			}
			catch (TsdbException e)
			{
				warning("Error getting source value for source id = " 
					+ sourceId + ": " + e);
			}
		}
		return displaySource;
	}
	
	/**
	 * Obtain the application ID by reading the database. Throws
	 * a BadConnectException if the application does not exist in the database.
	 * @param appName the application name
	 * @return the application ID, or zero if no name is given.
	 * @throws BadConnectException
	 */
	public int getAppIdByName(String appName)
		throws BadConnectException
	{
		// A null or blank name gives 0 without a query. An unknown name or any read error is
		// raised as BadConnectException. Unlike setAppName, this neither stores the id nor creates
		// missing applications.
		if (appName == null || appName.trim().length() == 0)
			return 0;
	
		String q = "SELECT LOADING_APPLICATION_ID "
			+ "FROM HDB_LOADING_APPLICATION "
			+ "WHERE LOADING_APPLICATION_NAME = "
			+ sqlString(appName);
	
		try
		{
			ResultSet rs = doQuery(q);
			if (!rs.next())
			{
				String msg = "Invalid application name '" + appName
					+ "'";
				throw new BadConnectException(msg);
			}
			int appId = rs.getInt(1);
			info("Get Id for app name '" + appName + "' appId=" + appId);
			return appId;
		}
		catch (SQLException ex)
		{
			String msg = " Cannot determine app ID: " + ex;
			warning(msg);
			throw new BadConnectException(msg);
		}
		catch (DbIoException ex)
		{
			warning(" Cannot determine app ID: " + ex);
			throw new BadConnectException("" + ex);
		}
	}
	
	/**
	Returns the list of auto-create exclusions.
	*/
	public ArrayList<AutoCreateExclude> getAutoCreateExcludeList()
		throws DbIoException
	{
		return autoCreateHelper.getAutoCreateExcludeList();
	}

	/**
	 Insert or update a single auto-create exclusion.
	 */
	public void saveAutoCreteExclude (AutoCreateExclude aae)
			throws DbIoException
	{
		autoCreateHelper.saveAutoCreteExclude(aae);
	}
	
	/**
	 Delete an auto-create exclusion.
	 @param id the ID of the exclusion
	 */
	public void deleteAutoCreateExclude(int id)
		throws DbIoException
	{
		autoCreateHelper.deleteAutoCreateExclude(id);
	}
	
	/**
	 * @param flags to interrogate
	 * @return short string code for human reading the limit display.
	 */
	@Override
	public String flags2LimitCodes(int flags)
	{
		return DataFlag.getLimitToDisplay(flags);
	}
	
	/**
	 * @param flags to interrogate
	 * @return short string code for human reading the revision level display.
	 */
	@Override
	public String flags2RevisionCodes(int flags)
	{
		return DataFlag.getRevisionToDisplay(flags);
	}
	
	@Override
	public TempestCompFilter getCompFilter()
	{
		// Creates a new filter object on each call; all of them share the same limits helper.
		return new TempestCompFilter(limitsHelper);
	}
	
	/**
	 * List alarm actions
	 */
	public ArrayList<AlarmAction> getAlarmActionList() throws DbIoException
	{
		return alarmsHelper.getAlarmActionList();
	}
	
	public AlarmAction getAlarmActionById(int id)
		throws DbIoException
	{
		return alarmsHelper.getAlarmActionById(id);
	}
	
	public void writeAlarmAction(AlarmAction action)
		throws DbIoException
	{
		alarmsHelper.writeAlarmAction(action);
	}
	
	public void deleteAlarmAction(int id)
		throws DbIoException
	{
		alarmsHelper.deleteAlarmAction(id);
	}
	
	
	public ArrayList<Severity> getSeverityList()
		throws DbIoException
	{
		return severityHelper.getSeverityList();
	}
	
	public Severity getSeverityById(int id)
		throws DbIoException
	{
		return severityHelper.getSeverityById(id);
	}
	
	public void writeSeverity(Severity sev)
		throws DbIoException
	{
		severityHelper.writeSeverity(sev);
	}
	
	public void deleteSeverity(int id)
		throws DbIoException
	{
		severityHelper.deleteSeverity(id);
	}

	public String findTSUsingSeverityId(int seid)
	{
		return severityHelper.findTSUsingSeverityId(seid);
	}

	
	public ArrayList<AlarmAssertion> getAlarmAssertionList(
		Date fromDateTime, Date untilDateTime, boolean status)
		throws DbIoException
	{
		return alarmAssertionHelper.getAlarmAssertionList(fromDateTime, untilDateTime, status);
	}
	
	public void updateAlarmAssertion(int dataId, int sev, String userName)
		throws DbIoException
	{
		alarmAssertionHelper.updateAlarmAssertion(dataId, sev, userName);
	}
	
	public void updateAlarmHistory(int dataId, int sec, String userName)
		throws DbIoException
	{
		alarmAssertionHelper.updateAlarmHistory(dataId, sec, userName);
	}
	
	public void writeAlarmAssertion(AlarmAssertion aa) throws DbIoException
	{
		alarmAssertionHelper.writeAlarmAssertion(aa);
	}
	
	public void writeAlarmHistory(AlarmAssertion aa) throws DbIoException
	{
		alarmAssertionHelper.writeAlarmHistory(aa);
	}
	
	public AlarmAssertion readAlarmAssertion(int dataId, int sec)
		throws DbIoException, SQLException
	{
		return alarmAssertionHelper.readAlarmAssertion(dataId, sec);
	}
	
	public AlarmAssertion readAlarmHistory(int dataId, int sec)
		throws DbIoException, SQLException
	{
		return alarmAssertionHelper.readAlarmHistory(dataId, sec);
	}

	public void deleteAlarmAssertion(int dataId, int sec)
		throws DbIoException
	{
		alarmAssertionHelper.deleteAlarmAssertion(dataId, sec);
	}
	
	public boolean findAlarmAssertionByDataId(int dataId)
	{
		return alarmAssertionHelper.findAlarmAssertionByDataId(dataId);
	}
	
	public String findAlarmAssertionBySeverityId(int seid)
	{
		return alarmAssertionHelper.findAlarmAssertionBySeverityId(seid);
	}

	public DbEnum readDbEnum(String enumName)
	{
		// Returns null when the enum is missing or any error occurs. Errors go to standard error
		// rather than to the log.
		String q = "SELECT id, defaultvalue FROM Enum WHERE name = " + sqlString(enumName);
		try
		{
			ResultSet rs = doQuery(q);
			if (rs == null || !rs.next())
				return null;
			DbEnum ret = new DbEnum(enumName);
			int enumId = rs.getInt(1);
			ret.setId(enumId);
			ret.setDefault(rs.getString(2));
			q = "SELECT enumValue, description, execClass, editClass, sortNumber"
					+ " FROM EnumValue WHERE EnumID = " + enumId;
			rs = doQuery(q);
			while (rs != null && rs.next())
			{
				String v = rs.getString(1);
				String d = rs.getString(2);
				String ec = rs.getString(3);
				String ed = rs.getString(4);
				int sn = rs.getInt(5);
				try
				{
					// A duplicate value is skipped, so the first occurrence and its sort number
					// are kept.
					ret.addValue(v, d, ec, ed).sortNumber = sn;
				}
				catch (ValueAlreadyDefinedException e)
				{
				}
			}
			return ret;
		}
		catch (Exception ex)
		{
			String msg = "readDbEnum: " + ex;
			System.err.println(msg);
			ex.printStackTrace(System.err);
			return null;
		}
	}

	@Override
	public String getTableSelectorLabel()
	{
		return "Statistics Code";
	}
	
	public int getPlatformId(DataDescriptor dd)
		throws DbIoException
	{
		// Each platform accessor creates the helper on first use, and all of them then share it.
		if (platformHelper == null)
			platformHelper = new PlatformHelper(this);
		return platformHelper.getPlatformIdBySite(
			dd.getSiteId(), dd.getPlatformDesignator());
	}
	
	public int getPlatformIdBySite(int siteId, String designator)
		throws DbIoException
	{
		if (platformHelper == null)
			platformHelper = new PlatformHelper(this);
		return platformHelper.getPlatformIdBySite(siteId, designator);
	}

	public String getDcpAddress(int platformId)
		throws DbIoException
	{
		if (platformHelper == null)
			platformHelper = new PlatformHelper(this);
		return platformHelper.getDcpAddress(platformId);
	}
	
	public String getMediumId(int platformId, String mediumType)
		throws DbIoException
	{
		if (platformHelper == null)
			platformHelper = new PlatformHelper(this);
		return platformHelper.getMediumId(platformId, mediumType);
	}
	
	public HashMap<String,String> getMediumId(int platformId)
		throws DbIoException
	{
		if (platformHelper == null)
			platformHelper = new PlatformHelper(this);
		return platformHelper.getMediumId(platformId);
	}
	
	/**
	 * Return true because Tempest can actually create a new time series.
	 */
	@Override
	public boolean canCreateTimeSeries()
	{
		return true;
	}

	public void update2LatestRev()
	{
	}

	/**
	 * List computations satisfying filter criteria.
	 * This overrides the TimeSeriesDb implementation and adds checks
	 * for site ID, Interval, and DataType
	 * @return list of matching computations.
	 */
	@Override
	public ArrayList<DbComputation> listComputations(CompFilter filter)
		throws DbIoException
	{
		// Filters the base class list further by site, data type and interval; for each criterion,
		// at least one parameter must match. Before schema version 5, or with none of these
		// criteria set, the base result is returned unfiltered.
		int site_id = filter.getSiteId();
		int dt_id = filter.getDataTypeId();
		String compinterval = filter.getIntervalCode();
		ArrayList<DbComputation> rval = super.listComputations(filter);
		
		if (tsdbVersion < 5
		 || (site_id == -1
			&& dt_id == -1
			&& (compinterval == null || compinterval.length() == 0)))
			return rval;
		
		
		for(Iterator<DbComputation> cit = rval.iterator(); cit.hasNext(); )
		{
			DbComputation dbc = cit.next();
			if (site_id != -1)
			{
				// at least one parm must match this site ID.
				boolean sfound = false;
				// Parameters without a site datatype cannot match and are passed over.
				for(Iterator<DbCompParm> pit = dbc.getParms(); pit.hasNext(); )
				{
					DbCompParm parm = pit.next();
					SiteDatatype sdt = parm.getSiteDatatype();
					if (sdt == null)
						continue;
					if (site_id == sdt.getSiteId())
					{
						sfound = true;
						break;
					}
				}
				if (!sfound)
				{
					cit.remove();
					continue; // no need to check other criteria
				}
			}

			if (dt_id != -1)
			{
				// at least one parm must match this data type.
				boolean dfound = false;
				for(Iterator<DbCompParm> pit = dbc.getParms(); pit.hasNext(); )
				{
					DbCompParm parm = pit.next();
					SiteDatatype sdt = parm.getSiteDatatype();
					if (sdt == null)
						continue;
					if (sdt.getDataType().getId() == dt_id)
					{
						dfound = true;
						break;
					}
				}
				if (!dfound)
				{
					cit.remove();
					continue; // no need to check other criteria
				}
			}

			// The interval comparison ignores case, so "Hour" matches "hour".
			if (compinterval != null && compinterval.length() > 0)
			{
				// at least one parm must match this interval.
				boolean ifound = false;
				for(Iterator<DbCompParm> pit = dbc.getParms(); pit.hasNext(); )
				{
					DbCompParm parm = pit.next();
					String intv = parm.getInterval();
					if (intv == null)
						continue;
					if (intv.equalsIgnoreCase(compinterval))
					{
						ifound = true;
						break;
					}
				}
				if (!ifound)
				{
					cit.remove();
				}
			}
		}
		return rval;
	}
	
	/**
	 * Apply filter criteria to list of computations.
	 * Overrides implementation in TimeSeriesDb by selecting the matching
	 * time series IDs with a single query.
	 * @param comps
	 * @param filter
	 */
	@Override
	public void applyComputationFilter(ArrayList<DbComputation> comps, 
		CompFilter filter)
		throws DbIoException
	{
		// Perform easy filter critiera that does not need to crack
		// component parms.
		for(int i=0; i<comps.size(); )
			if (filter.passes(comps.get(i)))
				i++;
			else
				comps.remove(i);
		
		// List of matching time series data IDs.
		int site_id = filter.getSiteId();
		// After filter.passes, site and data type are matched through one query for the data ids
		// that satisfy them, rather than by checking each parameter's descriptor.
		int dt_id = filter.getDataTypeId();
		// With nothing left, or with neither site nor data type set, the list stays as
		// filter.passes left it.
		if (comps.size() == 0 || (site_id == -1 && dt_id == -1))
			return;
		
		// Read time series data IDs satisfying site and dataType stage.
		String q = "SELECT data_id FROM tsdb_data_desc";
		if (site_id != -1)
			q = "SELECT data_id FROM tsdb_data_desc WHERE site_id = " + site_id;
		// Example: site 12 with data type 5 gives "... WHERE site_id = 12 AND  data_type_id = 5";
		// data type alone gives "... WHERE  data_type_id = 5".
		if (dt_id != -1)
			q = (site_id != -1 ? q + " AND " : q + " WHERE ") 
				+ " data_type_id = " + dt_id;
		
		ArrayList<Integer> txslist = new ArrayList<Integer>();
		try
		{
			ResultSet rs = doQuery(q);
			while(rs.next())
				txslist.add(new Integer(rs.getInt(1)));
		}
		catch(SQLException ex)
		{
			Logger.instance().warning("Error applying filter: " + ex);
			return;
		}
		// When the query fails, the list stays as filter.passes left it. When no data id
		// matches, no comp can remain.
		if (txslist.size() == 0)
		{
			comps.clear();
			return;
		}

		// A computation stays if any parameter's SDI is in the list; the scan is linear in
		// parameters times ids. The index advances only when nothing is removed.
		for(int i=0; i<comps.size(); )
		{
			// For each computation, see if any parms SDI matches my list
			// of time series ID's, if not, remove the comp.
			boolean match = false;
			DbComputation dbc = comps.get(i);
			for(Iterator<DbCompParm> pit = dbc.getParms(); pit.hasNext(); )
			{
				DbCompParm dcp = pit.next();
				int sdi = dcp.getSiteDataTypeId();
				for(Integer id : txslist)
				{
					if (id.intValue() == sdi)
					{
						match = true;
						break;
					}
				}
			}
			if (match)
				i++;
			else
				comps.remove(i);
		}
	}

	public void fillTimeSeriesProps(CTimeSeries ts) 
		throws DbIoException
    {
		// CTimeSeries variant, keyed by SDI. It uses doQuery where the DataDescriptor variant uses
		// doQuery2.
		StringBuilder sb = new StringBuilder("Select prop_name, prop_value ");
		sb.append("from tsdb_data_desc_property where data_id = ");
		sb.append(ts.getSDI());
		
		try 
		{
			ResultSet rs = doQuery(sb.toString());
			if (rs == null)
				return;
			while (rs.next())
				ts.setProperty(rs.getString(1), rs.getString(2));
		}
		catch (SQLException ex)
		{
			String msg = "fillTimeSeriesProps: Cannot get alarm time series properties: " 
				+ ex;
			throw new DbIoException(msg);
		}
    }
	
	public Limits readLimitsObj(int dataId)
	{
		// Returns null instead of throwing when limits cannot be read, and logs a warning.
		Limits limits = null;
		try
		{
			limits = readLimits(dataId);
		}
		catch (DbIoException e)
		{
			String msg = "tsdb Can not read limits data from the Database for data id = " + dataId + " " + e.getMessage();
			Logger.instance().log(Logger.E_WARNING, msg);
			limits = null;
		}
		return limits;
	}
	
	@Override
	public String[] getTsIdParts() { return tsIdParts; }

	@Override
	public TimeSeriesIdentifier 
		getTimeSeriesIdentifier(String uniqueString)
			throws DbIoException, NoSuchObjectException
	{
		// Accepts "site:tsName" or the four-part "site.dataType.interval.statisticsCode". The
		// colon form is tried first, so a colon anywhere selects it. The site name is the text
		// before the first separator.
		int colon = uniqueString.indexOf(":");
		if (colon == -1)
		{
			colon = uniqueString.indexOf(".");
			if (colon == -1)
				throw new NoSuchObjectException("Badly formed unique string "
					+ "'" + uniqueString + "' -- cannot determine site name.");
		}
		String siteName = uniqueString.substring(0, colon);
		int siteId = lookupSiteID(siteName);
		if (siteId == -1)
			throw new NoSuchObjectException("No such site '" + siteName
				+ "' for unique string '" + uniqueString + "'");
		// Example: "ABC:stage-raw" looks up site ABC and ts name stage-raw.
		if (uniqueString.charAt(colon) == ':') // site name + data name
		{
			String tsname = uniqueString.substring(colon+1);
			int dataId = lookupDataId(siteId, tsname);
			if (dataId == -1)
				throw new NoSuchObjectException("No such time series "
					+ "'" + tsname + "' at site '" + siteName + "'");
			return readDataDescriptor(dataId);
		}
		// else 4-part identifier
		String parts[] = uniqueString.split("\\.");
		// Splitting is on every dot, so a site name containing a dot gives more than four parts
		// and is rejected.
		if (parts.length != 4)
			throw new NoSuchObjectException("No such time series "
				+ "'" + uniqueString + "' at site '" + siteName + "' -- "
				+ "lookup requires 4 parts, only " + parts.length
				+ " provided.");
		DataType dt = null;
		try { dt = lookupDataType(parts[1]); }
		catch(NoSuchObjectException ex)
		{
			throw new NoSuchObjectException("Invalid data type '" + parts[1] 
				+ "" + "' -- cannot lookup time series for '" + uniqueString 
				+ "'");
		}
		// Interval and statistics code are passed as given, with no check against the lists of
		// valid codes.
		int dataId = lookupDataId(siteId, dt.getId(), parts[2], parts[3]);
		if (dataId == -1)
			throw new NoSuchObjectException("No time series matching '" 
				+ uniqueString + "'.");
		return readDataDescriptor(dataId);
	}
	
	@Override
	public TimeSeriesIdentifier 
		getTimeSeriesIdentifier(int dataId)
			throws DbIoException, NoSuchObjectException
	{
		return readDataDescriptor(dataId);
	}

	@Override
	public TimeSeriesIdentifier transformTsidByCompParm(
		TimeSeriesIdentifier tsid, DbCompParm parm, boolean autoCreate, 
		boolean fillTsParms, String tsTemplate)
			throws DbIoException, NoSuchObjectException
	{
		// Copies tsid without its key, applies the parameter's fields, and only when something
		// changed resolves the result by unique string, creating it when autoCreate is set. When
		// nothing changed, the tsid passed in (or a new empty DataDescriptor for null) is
		// returned.
		if (tsid == null)
			tsid = new DataDescriptor();
		else if (!(tsid instanceof DataDescriptor))
			throw new DbIoException("TSID is not a DataDescriptor Object!");
		
		TimeSeriesIdentifier newTsid = tsid.copyNoKey();
		boolean anyChange = transformUniqueString(newTsid, parm);
		// The site object is refetched only when the parameter names a site id.
		if (anyChange && parm.getSiteId() != -1)
			((DataDescriptor)newTsid).setSite(getSiteById(parm.getSiteId()));
		
		if (anyChange)
			try
			{
				tsid = getTimeSeriesIdentifier(newTsid.getUniqueString());
			}
			catch(NoSuchObjectException ex)
			{
				// Without autoCreate, a missing series propagates as NoSuchObjectException.
				if (!autoCreate)
					throw ex;
				else
				{
					// The template becomes the display name of the series created by the base
					// class createTimeSeries.
					if (tsTemplate != null)
						newTsid.setDisplayName(tsTemplate);
					createTimeSeries(newTsid);
					tsid = newTsid;
				}				
			}
		// Copies the resolved series' key, interval, statistics code and data type into parm. It
		// also adds a site name under the preferred data type standard from DecodesSettings.
		if (fillTsParms)
		{
			parm.setSiteDataTypeId(tsid.getKey());
			parm.setInterval(tsid.getInterval());
			parm.setTableSelector(tsid.getPart("StatisticsCode"));
			parm.setDataTypeId(tsid.getDataTypeId());
			parm.setDataType(tsid.getDataType());
			parm.addSiteName(new SiteName(null, 
				DecodesSettings.instance().dataTypeStdPreference,
				tsid.getSiteName()));
		}
				
		
		return tsid;
	}

	/**
	 * Replaces fields in a time series identifier with fields from a
	 * computation parm. Does not get any info from DB.
	 * @param tsid the time series identifier to modify
	 * @param parm the computation parm to fill from
	 * @return true if any changes were made, false otherwise.
	 */
	@Override
	protected boolean transformUniqueString(
		TimeSeriesIdentifier tsid, DbCompParm parm)
	{
		// Each non-empty field of parm overwrites the matching part of tsid, and the method
		// returns whether any field was set. Nothing is read from the database, and a set field
		// counts as a change even when it equals the old value.
		boolean changed = false;
		SiteName sn = parm.getSiteName();
		if (sn != null)
		{
			tsid.setSiteName(sn.getNameValue());
			changed = true;
		}
		int siteId = parm.getSiteId();
		if (siteId != -1)
		{
			((DataDescriptor)tsid).setSiteId(siteId);
			changed = true;
		}
		
		DataType dt = parm.getDataType();
		if (dt != null)
		{
			tsid.setDataType(dt);
			changed = true;
		}
		String intv = parm.getInterval();
		if (intv != null && intv.length() > 0)
		{
			tsid.setInterval(intv);
			changed = true;
		}
		
		String tsel = parm.getTableSelector();
		if (tsel != null && tsel.length() > 0)
		{
			tsid.setPart("StatisticsCode", tsel);
			changed = true;
		}

		return changed;
	}

	@Override
	public int connect(String appName, Properties opts)
			throws BadConnectException
	{

		// Connection settings come from DbCompConfig first. Only when DecodesSettings has
		// editDatabaseTypeCode 2 do its values fill in those still null. The key generator class
		// finally falls back to the sequence generator.
		DbCompConfig compConfig = DbCompConfig.instance();
		String dbDriver = compConfig.JdbcDriverClass;
		String databaseUrl = compConfig.DbUri;
		keyGenClass = compConfig.keyGeneratorClass;

		DecodesSettings settings = DecodesSettings.instance();
		if (settings.editDatabaseTypeCode == 2)
		{
			if (databaseUrl == null)
				databaseUrl = settings.editDatabaseLocation;
			if (dbDriver == null)
				dbDriver = settings.jdbcDriverClass;
			if (keyGenClass == null)
				keyGenClass = settings.sqlKeyGenerator;
		}
		if (keyGenClass == null)
			keyGenClass = "decodes.sql.SequenceKeyGenerator";

		String user = opts.getProperty("username");
		String password = opts.getProperty("password");
		Connection newConn = null;
		try
		{
			Class.forName(dbDriver);
			newConn = DriverManager.getConnection(databaseUrl, user, password);
			// setConnection builds the key generator, resolves the application id and picks the
			// DBMS functions. A failure in any of these is caught below.
			setConnection(newConn, appName);
			this.dbUser = user;
			final String msg = "Connected to DB at '" + databaseUrl + "' as user '" + user
				+ "', appId=" + appId;
			Logger.instance().info(msg);
		}
		catch (Exception ex)
		{
			String msg =
				"Error getting JDBC connection using driver '" + dbDriver
				+ "' to database at '" + databaseUrl + "' for user '" + user
				+ "': " + ex.toString();
			System.err.println(msg);
			// On failure the new connection is closed and conn is cleared, so the object is left
			// without a connection.
			if (newConn != null)
				try { newConn.close(); } catch(SQLException ex2) {}
			conn = null;
			throw new BadConnectException(msg);
		}
		// Returns the id that setAppName set.
		return appId;
	}
	
	public void setConnection(Connection conn, String appName)
		throws BadConnectException
	{
		// The connection is installed first because the key generator and the application lookup
		// both use it.
		super.setConnection(conn);
		makeKeyGenerator();
		setAppName(appName);
		try
		{
			String dbDriver = conn.getMetaData().getDriverName();
			// The schema version is read here, before any versioned query such as getNewDataSince.
			determineTsdbVersion();
			
			// The DBMS helper is chosen by a substring of the driver name. Any other driver
			// leaves it null, and then no session time zone is set.
			if (dbDriver.toLowerCase().contains("postgres"))
				this.dbmsSpecificFunctions = new PgDbmsSpecificFunctions(this);
			else if (dbDriver.toLowerCase().contains("oracle"))
				this.dbmsSpecificFunctions = new OracleDbmsSpecificFunctions(this);
			else
			{
				failure("Unknown database driver type '" + dbDriver 
					+ "' -- Cannot do DB specific functions!");
				this.dbmsSpecificFunctions = null;
			}
			if (dbmsSpecificFunctions != null)
				dbmsSpecificFunctions.setSessionTimeZone(DbCompConfig.instance().getSqlTimeZone());
		}
		catch (Exception ex)
		{
			throw new BadConnectException("Cannot set up the connection: " + ex);
		}
	}
	
	
	public void makeKeyGenerator()
		throws BadConnectException
	{
		// A failure clears conn before throwing, leaving the object unconnected.
		try { keyGenerator = KeyGeneratorFactory.makeKeyGenerator(keyGenClass, conn); }
		catch(Exception ex)
		{
			conn = null;
			throw new BadConnectException("Cannot initialize key generator from class '"
				+ keyGenClass + "' :" + ex.toString());
		}
	}
	
	private int setAppName(String appName)
			throws BadConnectException
	{
		// Stores the name, then sets appId from HDB_LOADING_APPLICATION. A blank name returns 0
		// without changing appId. An unknown name is an error, except "utility" and "compedit",
		// which get an application row created automatically.
		this.appName = appName;
	
		if (appName == null || appName.trim().length() == 0) {
			return 0;
		}
		String q = "SELECT LOADING_APPLICATION_ID "
					+ "FROM HDB_LOADING_APPLICATION "
					+ "WHERE LOADING_APPLICATION_NAME = "
					+ sqlString(appName);
	
		try
		{
			ResultSet rs = doQuery(q);
			if(rs.next())
				appId = rs.getInt(1);
			else
			{
				String msg = "Invalid application name '" + appName
					+ "'";
				String utilAppNames[] = { "utility","compedit" };
				boolean needCreate = false;
				for(String tn : utilAppNames)
					if (appName.equals(tn))
					{
						needCreate = true;
						break;
					}
				if (!needCreate)
					throw new BadConnectException(msg);
				CompAppInfo cai = new CompAppInfo();
				cai.setAppName(appName);
				cai.setComment(appName + " - automatically generated");
				try
				{
					writeComputationApp(cai);
					appId = cai.getAppId();
				}
				catch(DbIoException ex)
				{
					// If creating that row fails, appId becomes 0 and connecting continues.
					appId = 0;
				}
			}
			
			Logger.instance().info("Connected to TSDB with app name '" + appName + "' appId=" + appId);
	
			return appId;
	
		}
		catch (SQLException ex)
		{
			String msg = "Cannot determine app ID: " + ex;
			logger.warning(msg);
			// Query errors close the connection before throwing.
			closeConnection();
			throw new BadConnectException(msg);
	
		}
		catch (DbIoException ex)
		{
			closeConnection();
			throw new BadConnectException("" + ex);
	
		}
	}
	
	@Override
	protected void deleteTimeSeriesFromDb(TimeSeriesIdentifier tsid)
		throws DbIoException
	{
		deleteDataDescriptor((DataDescriptor)tsid);
	}
	
	public Properties readTsdbProperty() throws DbIoException
	{
		// Errors are logged, and whatever was read is returned, possibly an empty set.
		Properties properties = new Properties();
		try
		{
			String query = "SELECT  prop_name , prop_value "
				+ "FROM tsdb_property ORDER BY prop_name";
			ResultSet rs = doQuery2(query);
			while (rs != null && rs.next())
				properties.put(rs.getString(1),rs.getString(2));
		}
		catch(Exception e) 
		{
			warning("read TSDB Properties: Cannot read properties: " + e);
		}
		return properties;
	}
	
	public void writeTsdbProperty(Properties props)
		throws DbIoException
	{
		if(props != null)
		{
			try
			{
				// Deletes only the names present in props, then inserts each one, so other stored
				// properties are kept. Each insert is committed separately, so a failure part way
				// leaves the earlier inserts saved.
				deleteTsdbPropreties(props);
				for(Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
				{
					String name =(String)e.nextElement();
					String query = "INSERT INTO TSDB_PROPERTY VALUES ("
						+ sqlString(name) 
						+ ", " +
						sqlString(props.getProperty(name)) + 
						")";
					doModify(query, true);
					commit();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new DbIoException(" Cannot write TSDB properties : " + e);
			}
		}
	}
	
	public void deleteTsdbPropreties(Properties prop)
		throws DbIoException
	{
		try
		{
			// One DELETE per name, committed once after all of them.
			for(Enumeration<?> e = prop.propertyNames(); e.hasMoreElements();)
			{
				String query ="DELETE FROM tsdb_property " +
				"where prop_name =" + sqlString((String)e.nextElement());
				debug(query);
				doModify(query);
			}
			commit();
		}
		catch(Exception ex)
		{
			throw new DbIoException("Delete property: Cannot delete property. " + ex);
		}
	}
	
	public void deleteTsdbProprety(String propName)
		throws DbIoException
	{
		if(propName != null)
		{
			try
			{
				String query ="DELETE FROM tsdb_property " +
				"where prop_name =" + sqlString(propName);
				doModify(query);
				commit();
			}
			catch(Exception ex)
			{
				throw new DbIoException("Delete property: Cannot delete property. " + ex);
			}
		}
	}
	
	public void updateTsdbProprety(String propName, String propVal)
		throws DbIoException
	{
		if(propName != null)
		{
			try
			{
				// Updates only an existing row. A name not present in tsdb_property changes
				// nothing.
				String query ="Update tsdb_property set prop_value =" + sqlString(propVal) + 
					" where prop_name =" + sqlString(propName);
				doModify(query);
				commit();
			}
			catch(Exception ex)
			{
				throw new DbIoException("Delete property: Cannot update property. " + ex);
			}
		}
	}
	
	public AlarmAction getAlarmActionByName(String actionName)
		throws DbIoException
	{
		return alarmsHelper.getAlarmActionByName(actionName);
	}
	
	public Severity getSeverityByName(String seName)
		throws DbIoException
	{
		return severityHelper.getSeverityByName(seName);	
	}
	
	public ArrayList<Season> readSeasons(String prefix)
		throws DbIoException
	{
		// Reads properties named prefix-something; the season name is the text after "prefix-".
		// Each value holds a start and an end, split at fixed positions.
		String key = "";
		String val = "";
		ArrayList<Season> seasons = new ArrayList<Season>();
		try
		{
			String query = "SELECT  prop_name , prop_value "
				+ "FROM tsdb_property where prop_name like  " 
				+ sqlString(prefix + "-%") + "ORDER BY prop_name";
			
			ResultSet rs = doQuery2(query);
			while (rs != null && rs.next())
			{
				key = rs.getString(1);
				val = rs.getString(2);
				if(key != null)
				{
					Season season = new Season(key.substring((prefix + "-").length()));
					if(val != null)
					{
						// Characters 0 to 14 are the start and 16 onward the end; character 15 is
						// the separator that saveNewSeasons writes. Example: a 31-character value
						// gives a 15-character start and a 15-character end. A value shorter than
						// 15 characters sets neither.
						if(val.length() >= 15)
							season.setStartDate(val.substring(0,15));
						if(val.length() > 15)
							season.setEndDate(val.substring(16));
					}
					seasons.add(season);
				}
			}
		}
		catch(Exception e) 
		{
			warning("read TSDB Properties: Cannot read properties: " + e);
		}
		return seasons;
	}
	
	public void saveNewSeasons(ArrayList<Season> newSeasons)
		throws DbIoException
	{
		// Writes each named season as start, space, end through writeTsdbProperty, which replaces
		// rows of the same names. Seasons with no name are skipped.
		Properties properties = new Properties();
		for (Season season : newSeasons)
		{
			if(season.getSeasonName() != null)
			{
			properties.put(season.getSeasonName(), 
				season.getStartDate() + " " + season.getEndDate());
			}
		}
		writeTsdbProperty(properties);
	}

	public void updateExistingSeasons(ArrayList<Season> seasons)
		throws DbIoException
	{
		// Updates rows by season name; a season whose row does not exist yet is not created here.
		for (Season season : seasons)
		{
			if(season.getSeasonName() != null)
				updateTsdbProprety(season.getSeasonName(), 
					season.getStartDate() + " " + season.getEndDate());
		}
	}
	
	public String getEarliestData(DataDescriptor dd)
	{
		return tsDefinitionHelper.getEarliestData(dd);
	}
	
	public String getLatestData(DataDescriptor dd)
	{
		return tsDefinitionHelper.getLatestData(dd);
	}
	
	public boolean isGalroRioAdmininstrator(String userName, String password)
		throws DbIoException
	{
		// The user helper is created on first use by whichever of these methods runs first.
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.isGalroRioAdmininstrator(userName, password);
	}
	
	public GalroRioUser getGalroRioUser(String userName, String password)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.getGalroRioUser(userName, password);
	}
	
	public GalroRioUser getGalroRioUserByEmail(String userEmail)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.getGalroRioUserByEmail(userEmail);
	}
	
	public GalroRioUser getGalroRioUserByName(String userName)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.getGalroRioUserByName(userName);
	}
	
	public boolean updateSwUserPasswd (String userName, String password)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.updateSwUserPasswd(userName, password);
	}
	
	public boolean updateSwClientInfo (String clientName, String code,
	    String version, int id)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.updateSwClientInfo(clientName, code, version, id);
	}
	
	public boolean updateSwUserInfo (int userId, String password)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.updateSwUserInfo(userId, password);
	}
	
	public boolean isSeasonUsedInLimits(String seasonName)
		throws DbIoException
	{
		// True when any computation name ends with the season name, matched with LIKE. Errors are
		// logged and treated as false.
		String query = "SELECT  * FROM cp_computation where computation_name " +
				"like  " + sqlString("%" + seasonName);
		
		try
		{
			ResultSet rs = doQuery(query);
			if (rs != null && rs.next())
				return true;
		}
		catch(Exception e)
		{
			warning("read TSDB Properties: Cannot read properties: " + e);
		}
		return false;
	}
	
	public GalroRioClient getGalroRioClientById(int computationId)
		throws DbIoException
	{
		if (galroRioHelper == null)
			galroRioHelper = new GalroRioHelper(this);
		return galroRioHelper.getGalroRioClient(computationId);
	}
	
	public void writeTimeSeriesProps(DataDescriptor ts)
		throws DbIoException
	{
		// Replaces all properties of the descriptor: one delete of every existing row, then one
		// insert per property. Nothing is committed here.
		StringBuilder sb = new StringBuilder("DELETE from tsdb_data_desc_property"
			+ " WHERE data_id = " + ts.getDataId());
		doModify(sb.toString());

		Properties props = ts.getProperties();
		for(Enumeration<?> names = props.propertyNames(); 
			names.hasMoreElements();)
		{
			String propName = (String)names.nextElement();
			sb = new StringBuilder("INSERT INTO tsdb_data_desc_property VALUES (");
			sb.append(ts.getDataId());
			sb.append(", " + sqlString(propName));
			sb.append(", " + sqlString(ts.getProperties().getProperty(propName)));
			sb.append(")");
			doModify(sb.toString());
		}
	}
	
	public void fillTimeSeriesProps(DataDescriptor ts) 
		throws DbIoException
    {
		// Property rows for the descriptor's data id are added to its properties.
		StringBuilder sb = new StringBuilder("Select prop_name, prop_value ");
		sb.append("from tsdb_data_desc_property where data_id = ");
		sb.append(ts.getDataId());
		
		try 
		{
			ResultSet rs = doQuery2(sb.toString());
			if (rs == null)
				return;
			while (rs.next())
				ts.setProperty(rs.getString(1), rs.getString(2));
		}
		catch (SQLException ex)
		{
			String msg = "fillTimeSeriesProps: Cannot get time series properties: " 
				+ ex;
			throw new DbIoException(msg);
		}
    }
	
	public ArrayList<TimeSeriesIdentifier> 
		getAllTimeSeriesIdentifierFor(String siteName)
		throws DbIoException, NoSuchObjectException
	{
		// An unknown site name throws. Each data id of the site is then read into a full
		// descriptor.
		int siteId = lookupSiteID(siteName);
		if (siteId == -1)
			throw new NoSuchObjectException("No such site '" + siteName);
		String q = "SELECT data_id FROM tsdb_data_desc WHERE site_id = "
			+ siteId;
		Statement st = null;
		try
		{
			// This result set stays open on its own Statement while readDataDescriptor runs
			// further queries for each row.
			st = conn.createStatement();
			
			Logger.instance().debug3("Query '" + q + "'");
			ResultSet rs = st.executeQuery(q);
			ArrayList<TimeSeriesIdentifier> ret = 
				new ArrayList<TimeSeriesIdentifier>();
			// readDataDescriptor can return null, and a null is then added to the list as an
			// element.
			while (rs != null && rs.next())
				ret.add(readDataDescriptor(rs.getInt(1)));
			return ret;
		}
		catch(SQLException ex)
		{
			String msg = "Error: " + ex;
			logger.warning(msg);
			throw new DbIoException(msg);
		}
		finally
		{
			if (st != null) try { st.close(); } catch(Exception ex) {}
		}
	}

	@Override
	public boolean isTempest()
	{
		return true;
	}
	
	@Override
	public void validateParm(
		int siteId, String dataType, String interval,
		String tableSelector, int modelRunId)
		throws ConstraintException, DbIoException
	{
		// Tempest does not restrict anything.
	}
}
