/* Stand-in for OpenDCS decodes.util.DecodesSettings: written from this project's callers. */
package decodes.util;

import ilex.util.PropertiesUtil;

import java.util.Properties;

/**
 * The settings of decodes.properties, one public field per key (the key is the field name,
 * matched ignoring case). The database types are given as names ("XML", "SQL") and kept as codes
 * too.
 */
public class DecodesSettings
{
	public static final int DB_NONE = 0;
	public static final int DB_XML = 1;
	public static final int DB_SQL = 2;

	private static DecodesSettings _instance = null;

	/** Type of the DECODES database: "SQL" (PostgreSQL) or "XML". */
	public String editDatabaseType = "SQL";
	/** Code of editDatabaseType: DB_SQL or DB_XML. */
	public int editDatabaseTypeCode = DB_SQL;
	/** JDBC URL of an SQL database, or directory of an XML one. */
	public String editDatabaseLocation = "jdbc:postgresql://localhost/decodes";
	public String jdbcDriverClass = "org.postgresql.Driver";
	public String sqlKeyGenerator = "decodes.sql.SequenceKeyGenerator";
	/** Data-type standard preferred when a sensor has several codes. */
	public String dataTypeStdPreference = "SHEF-PE";
	/** Language of the GUI label bundles ("en"). */
	public String language = "en";

	/** Loopback port of the retrieval-process scheduler's event socket. */
	public int schedulerUiPort = 16004;
	/** Directory of Iridium command files for Station Contact. */
	public String iridiumCommandDir = System.getProperty("user.home");
	public String iridiumSmtpHost = "localhost";
	public String iridiumSmtpPort = "25";
	public String iridiumSmtpFrom = null;
	/** Recipients, separated by ';'. */
	public String iridiumSmtpTo = null;
	/** True to send new limits to the stations. */
	public boolean sendLimits = false;
	/** True to offer seasonal limits in the editor. */
	public boolean enableSeasonalLimits = false;
	/** Voice-call service: access token, URL and the caller id shown. */
	public String voxeoTokenId = null;
	public String voxeoUrl = null;
	public String callerId = null;

	public static synchronized DecodesSettings instance()
	{
		if (_instance == null)
			_instance = new DecodesSettings();
		return _instance;
	}

	/** Sets the fields from the properties; keys that name no field are ignored. */
	public void loadFromProperties(Properties props)
	{
		PropertiesUtil.loadFromProps(this, props);
		String t = PropertiesUtil.getIgnoreCase(props, "editDatabaseType");
		if (t != null)
			editDatabaseTypeCode = t.trim().equalsIgnoreCase("SQL") ? DB_SQL
				: t.trim().equalsIgnoreCase("XML") ? DB_XML : DB_NONE;
		editDatabaseType = editDatabaseTypeCode == DB_SQL ? "SQL"
			: editDatabaseTypeCode == DB_XML ? "XML" : "NONE";
	}

	/** Writes every field with a value into the properties. */
	public void saveToProps(Properties props)
	{
		PropertiesUtil.storeInProps(this, props, null);
	}
}
