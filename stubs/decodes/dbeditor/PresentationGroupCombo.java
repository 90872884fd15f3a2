/* Stand-in for OpenDCS decodes.dbeditor.PresentationGroupCombo: written from this project's callers. */
package decodes.dbeditor;

import javax.swing.JComboBox;

import decodes.db.Database;
import decodes.db.PresentationGroup;

/** A combo box of the presentation group names of the current database, with "(none)" as the first item. */
public class PresentationGroupCombo extends JComboBox<String>
{
	public PresentationGroupCombo()
	{
		super();
		addItem("(none)");
		Database db = Database.getDb();
		if (db != null)
			for(PresentationGroup pg : db.getPresentationGroupList())
				addItem(pg.groupName);
	}

	/** Selects the group by name (ignoring case); a name not listed is added. Null selects "(none)". */
	public void setSelection(String name)
	{
		if (name == null)
			name = "(none)";
		for(int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).equalsIgnoreCase(name))
			{
				setSelectedIndex(i);
				return;
			}
		addItem(name);
		setSelectedItem(name);
	}
}
