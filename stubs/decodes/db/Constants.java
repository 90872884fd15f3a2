/* Stand-in for OpenDCS decodes.db.Constants: written from this project's callers. */
package decodes.db;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Constants shared by the DECODES database classes. */
public class Constants
{
	/** Date format used to show dates to the user, in UTC. */
	public static final SimpleDateFormat defaultDateFormat =
		new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
	static
	{
		defaultDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Key value of an object not yet stored in the database. */
	public static final int undefinedId = -1;
}
