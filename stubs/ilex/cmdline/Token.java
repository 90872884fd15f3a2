/* Part of the stand-in for OpenDCS ilex.cmdline: the common base of the command-line tokens, written from this project's callers. */
package ilex.cmdline;

import java.util.ArrayList;

/**
 * One command-line switch or positional argument and the values given for it. Subclasses check
 * and convert the values.
 */
public abstract class Token
	implements TokenOptions
{
	protected String flag;
	protected String description;
	protected String type;
	protected int options;
	protected ArrayList<String> values = new ArrayList<String>();

	protected Token(String flag, String description, String type, int options)
	{
		this.flag = flag == null ? "" : flag;
		this.description = description;
		this.type = type;
		this.options = options;
	}

	public String getFlag()
	{
		return flag;
	}

	public String getDescription()
	{
		return description;
	}

	/** @return true for a switch ("-flag"), false for a positional argument. */
	public boolean isSwitch()
	{
		return flag.length() > 0;
	}

	public boolean isRequired()
	{
		return (options & optRequired) != 0;
	}

	public boolean allowsMultiple()
	{
		return (options & optMultiple) != 0;
	}

	/** @return true if the switch takes a value after it (false for booleans). */
	public boolean takesValue()
	{
		return true;
	}

	/** Adds one value as given on the command line. @throws IllegalArgumentException if bad */
	public void addValue(String v)
	{
		check(v);
		values.add(v);
	}

	/** Throws IllegalArgumentException if v is not a valid value. */
	protected void check(String v)
	{
	}

	/** @return how many values were given; 1 if none was given but there is a default. */
	public int NumberOfValues()
	{
		if (values.size() > 0)
			return values.size();
		return hasDefault() ? 1 : 0;
	}

	/** @return the number of values actually given. */
	public int numGiven()
	{
		return values.size();
	}

	protected abstract boolean hasDefault();

	/** Forgets the values given. */
	public void reset()
	{
		values.clear();
	}

	/** @return the usage form, e.g. "[-f config file]" or "data-id...". */
	public String usage()
	{
		String s = isSwitch() ? ("-" + flag + (takesValue() ? " <" + description + ">" : ""))
			: ("<" + description + ">" + (allowsMultiple() ? "..." : ""));
		return isRequired() ? s : "[" + s + "]";
	}
}
