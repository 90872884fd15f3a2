/* Stand-in for OpenDCS decodes.dbeditor.SiteSelectDialog: written from this project's callers. */
package decodes.dbeditor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDialog;

import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.Site;
import ilex.util.Logger;

/** A modal dialog to pick sites from the current database's site list. */
public class SiteSelectDialog extends ListSelectDialog<Site>
{
	public SiteSelectDialog()
	{
		this(null);
	}

	public SiteSelectDialog(JDialog owner)
	{
		super(owner, "Select Site", new String[] { "Name", "Description" }, loadSites());
	}

	private static List<Site> loadSites()
	{
		ArrayList<Site> ret = new ArrayList<Site>();
		Database db = Database.getDb();
		if (db == null)
			return ret;
		try
		{
			if (db.siteList.size() == 0)
				db.siteList.read();
		}
		catch(DatabaseException ex)
		{
			Logger.instance().warning("Cannot read site list: " + ex);
		}
		ret.addAll(db.siteList.getList());
		ret.sort(Comparator.comparing(s -> s.getDisplayName().toLowerCase()));
		return ret;
	}

	@Override
	protected Object cell(Site s, int c)
	{
		return c == 0 ? s.getDisplayName() : s.getBriefDescription();
	}

	/** @return the site picked, or null if cancelled. */
	public Site getSelectedSite()
	{
		return getSelected();
	}
}
