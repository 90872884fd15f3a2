/* Part of the stand-in for OpenDCS decodes.datasource: the running data source, made by type, written from this project's callers. */
package decodes.datasource;

import decodes.db.Database;
import decodes.db.DataSource;
import decodes.db.DbEnum;
import decodes.db.EnumValue;
import decodes.db.Platform;

import ilex.util.IDateFormat;
import ilex.util.Logger;

import java.util.Date;
import java.util.Properties;

/**
 * The running form of a DECODES data source record. makeDataSourceExec picks the class by the
 * record's type: "hotbackupgroup" and "file" are built in; other types are looked up in the
 * DataSourceType enumeration of the DECODES database (the exec class takes the record in its
 * constructor).
 */
public abstract class DataSourceExec
{
	protected DataSource dbDataSource;
	protected volatile boolean aborted = false;

	protected DataSourceExec(DataSource dbDataSource)
	{
		this.dbDataSource = dbDataSource;
	}

	/**
	 * Prepares to deliver messages sent between since and until (IDateFormat texts; null for no
	 * limit).
	 * @param rsProps the routing spec's properties
	 */
	public abstract void init(Properties rsProps, String since, String until)
		throws DataSourceException;

	/**
	 * @return the next message, or null if none is there yet (the caller waits and asks again)
	 * @throws DataSourceEndException when all messages of the time range were delivered
	 */
	public abstract RawMessage getRawMessage()
		throws DataSourceException;

	public abstract void close();

	/** @return the name of the data source delivering messages. */
	public String getActiveSource()
	{
		return dbDataSource.getName();
	}

	/** Makes a getRawMessage in progress, or the next one, return null at once. */
	public void abortGetRawMessage()
	{
		aborted = true;
	}

	public static DataSourceExec makeDataSourceExec(DataSource rec)
		throws DataSourceException
	{
		if (rec == null)
			throw new DataSourceException("No data source record (unknown data source name?)");
		String type = rec.dataSourceType == null ? "" : rec.dataSourceType.trim();
		if (type.equalsIgnoreCase("hotbackupgroup"))
			return new HotBackupGroup(rec);
		if (type.equalsIgnoreCase("file"))
			return new FileDataSource(rec);
		Database db = Database.getDb();
		DbEnum en = db == null ? null : db.enumList.getEnum("DataSourceType");
		EnumValue ev = en == null ? null : en.findEnumValue(type);
		if (ev == null)
			throw new DataSourceException("Unknown data source type '" + type + "' of '"
				+ rec.getName() + "'");
		try
		{
			return (DataSourceExec)ev.getExecClass().getConstructor(DataSource.class)
				.newInstance(rec);
		}
		catch(Exception ex)
		{
			throw new DataSourceException("Cannot make data source of type '" + type + "': " + ex);
		}
	}

	/** @return the record's argument "a=b, c=d" as properties. */
	protected Properties argProps()
	{
		Properties p = new Properties();
		String arg = dbDataSource.dataSourceArg;
		if (arg == null)
			return p;
		for(String item : arg.split(","))
		{
			int eq = item.indexOf('=');
			if (eq > 0)
				p.setProperty(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
		}
		return p;
	}

	/** @return the IDateFormat text as a date, null if empty; bad text is an error. */
	protected static Date parseTime(String s)
		throws DataSourceException
	{
		if (s == null || s.trim().length() == 0)
			return null;
		Date d = IDateFormat.parse(s);
		if (d == null)
			throw new DataSourceException("Bad time '" + s + "'");
		return d;
	}

	/** Sets the platform and transport medium of the message from the DECODES database. */
	protected void resolvePlatform(RawMessage rm, String mediumType)
	{
		rm.dataSourceName = dbDataSource.getName();
		Database db = Database.getDb();
		if (db == null || rm.getMediumId() == null)
			return;
		Platform p = db.platformList.getPlatform(mediumType, rm.getMediumId());
		if (p == null)
		{
			Logger.instance().debug1("No platform for " + mediumType + " '" + rm.getMediumId() + "'");
			return;
		}
		rm.setPlatform(p);
		rm.setTransportMedium(p.getTransportMedium(mediumType));
	}
}
