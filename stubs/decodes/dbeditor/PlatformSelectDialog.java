/* Stand-in for OpenDCS decodes.dbeditor.PlatformSelectDialog: written from this project's callers. */
package decodes.dbeditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.Platform;
import decodes.db.TransportMedium;
import ilex.util.Logger;

/** A modal dialog to pick platforms that have a transport medium of one of the given types. */
public class PlatformSelectDialog extends ListSelectDialog<Platform>
{
	/** @param mediumTypes the medium types shown; null or empty shows every platform */
	public PlatformSelectDialog(String[] mediumTypes)
	{
		super(null, "Select Platform", new String[] { "Platform", "Transport Media", "Config",
			"Description" }, loadPlatforms(mediumTypes));
	}

	private static List<Platform> loadPlatforms(String[] types)
	{
		ArrayList<Platform> ret = new ArrayList<Platform>();
		Database db = Database.getDb();
		if (db == null)
			return ret;
		try
		{
			db.platformList.read();
		}
		catch(DatabaseException ex)
		{
			Logger.instance().warning("Cannot read platform list: " + ex);
		}
		for(Platform p : db.platformList)
		{
			boolean ok = types == null || types.length == 0;
			for(int i = 0; !ok && i < types.length; i++)
				ok = p.getTransportMedium(types[i]) != null;
			if (ok)
				ret.add(p);
		}
		return ret;
	}

	@Override
	protected Object cell(Platform p, int c)
	{
		switch(c)
		{
		case 0: return p.getDisplayName();
		case 1:
			StringBuilder sb = new StringBuilder();
			for(Iterator<TransportMedium> it = p.getTransportMedia(); it.hasNext(); )
				sb.append(sb.length() > 0 ? ", " : "").append(it.next());
			return sb.toString();
		case 2: return p.getConfigName();
		default: return p.description;
		}
	}

	/** @return the platform picked, or null if cancelled. */
	public Platform getSelectedPlatform()
	{
		return getSelected();
	}
}
