/* Stand-in for OpenDCS decodes.db.DbEnum: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/** A named enumeration (table Enum) and its values (table EnumValue), kept in sort order. */
public class DbEnum
{
	public String enumName;
	private int id = Constants.undefinedId;
	private String defaultValue;
	private ArrayList<EnumValue> values = new ArrayList<EnumValue>();

	public DbEnum(String enumName)
	{
		this.enumName = enumName;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getDefault() { return defaultValue; }
	public void setDefault(String dflt) { defaultValue = dflt; }

	/** Adds a value; a value already present (ignoring case) is refused. */
	public EnumValue addValue(String value, String description, String execClass, String editClass)
		throws ValueAlreadyDefinedException
	{
		if (findEnumValue(value) != null)
			throw new ValueAlreadyDefinedException("Enum '" + enumName + "' already has value '"
				+ value + "'");
		EnumValue ev = new EnumValue(this, value, description, execClass, editClass);
		ev.sortNumber = values.size() + 1;
		values.add(ev);
		return ev;
	}

	/** @return the value matching ignoring case, or null. */
	public EnumValue findEnumValue(String value)
	{
		if (value == null)
			return null;
		for(EnumValue ev : values)
			if (value.equalsIgnoreCase(ev.value))
				return ev;
		return null;
	}

	/** Orders the values by sort number, then by value. */
	public void sort()
	{
		Collections.sort(values, (a, b) -> a.sortNumber != b.sortNumber
			? Integer.compare(a.sortNumber, b.sortNumber)
			: String.valueOf(a.value).compareToIgnoreCase(String.valueOf(b.value)));
	}

	public int size() { return values.size(); }
	public EnumValue valueAt(int idx) { return values.get(idx); }
	public Iterator<EnumValue> iterator() { return values.iterator(); }
	public ArrayList<EnumValue> getValues() { return values; }
}
