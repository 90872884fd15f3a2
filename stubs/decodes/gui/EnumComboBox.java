/* Stand-in for OpenDCS decodes.gui.EnumComboBox: written from this project's callers. */
package decodes.gui;

import java.util.ArrayList;

import javax.swing.JComboBox;

import decodes.db.Database;
import decodes.db.DbEnum;
import decodes.db.EnumValue;

/** A combo box of the values of a DECODES enumeration. */
public class EnumComboBox extends JComboBox<String>
{
	/**
	 * @param enumName the enumeration in the current database
	 * @param dflt the value selected first; added when the enumeration lacks it
	 */
	public EnumComboBox(String enumName, String dflt)
	{
		super();
		Database db = Database.getDb();
		DbEnum dbEnum = db != null ? db.enumList.getEnum(enumName) : null;
		if (dbEnum != null)
			for(int i = 0; i < dbEnum.size(); i++)
				addItem(dbEnum.valueAt(i).value);
		if (dflt != null)
		{
			EnumValue ev = dbEnum != null ? dbEnum.findEnumValue(dflt) : null;
			if (ev == null)
				addItem(dflt);
			setSelectedItem(ev != null ? ev.value : dflt);
		}
	}

	/** @return the selected value, or null. */
	public String getSelection()
	{
		return (String)getSelectedItem();
	}

	/** @return every value in the box, in order. */
	public String[] getAllItems()
	{
		ArrayList<String> ret = new ArrayList<String>();
		for(int i = 0; i < getItemCount(); i++)
			ret.add(getItemAt(i));
		return ret.toArray(new String[0]);
	}
}
