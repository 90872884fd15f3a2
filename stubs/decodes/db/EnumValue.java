/* Stand-in for OpenDCS decodes.db.EnumValue: written from this project's callers. */
package decodes.db;

/** One value of a DECODES enumeration, with the class that implements it. */
public class EnumValue
{
	public DbEnum dbenum;
	public String value;
	public String description;
	public String execClassName;
	public String editClassName;
	public int sortNumber = 0;

	public EnumValue(DbEnum dbenum, String value, String description,
		String execClassName, String editClassName)
	{
		this.dbenum = dbenum;
		this.value = value;
		this.description = description;
		this.execClassName = execClassName;
		this.editClassName = editClassName;
	}

	/** Loads the class named by execClassName. */
	public Class<?> getExecClass()
		throws ClassNotFoundException
	{
		if (execClassName == null || execClassName.trim().length() == 0)
			throw new ClassNotFoundException("No exec class for enum value '" + value + "'");
		return Class.forName(execClassName.trim());
	}

	@Override
	public String toString()
	{
		return value;
	}
}
