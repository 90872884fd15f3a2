/* Stand-in for OpenDCS ilex.cmdline.IntegerToken: written from this project's callers. */
package ilex.cmdline;

/** A token with integer values. */
public class IntegerToken extends Token
{
	private int defaultValue;

	public IntegerToken(String flag, String description, String type, int options,
		int defaultValue)
	{
		super(flag, description, type, options);
		this.defaultValue = defaultValue;
	}

	protected void check(String v)
	{
		try
		{
			Integer.parseInt(v.trim());
		}
		catch(NumberFormatException ex)
		{
			throw new IllegalArgumentException("'" + v + "' is not an integer for "
				+ (flag.length() > 0 ? "-" + flag : description));
		}
	}

	/** @return the first value given, else the default. */
	public int getValue()
	{
		return getValue(0);
	}

	/** @return the i'th value given, else the default. */
	public int getValue(int i)
	{
		if (i < values.size())
			return Integer.parseInt(values.get(i).trim());
		return defaultValue;
	}

	protected boolean hasDefault()
	{
		return true;
	}
}
