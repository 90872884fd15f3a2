/* Stand-in for OpenDCS ilex.cmdline.StringToken: written from this project's callers. */
package ilex.cmdline;

/** A token with string values. */
public class StringToken extends Token
{
	private String defaultValue;

	public StringToken(String flag, String description, String type, int options,
		String defaultValue)
	{
		super(flag, description, type, options);
		this.defaultValue = defaultValue;
	}

	/** @return the first value given, else the default. */
	public String getValue()
	{
		return getValue(0);
	}

	/** @return the i'th value given; for i = 0 with none given, the default. */
	public String getValue(int i)
	{
		if (i < values.size())
			return values.get(i);
		return i == 0 ? defaultValue : null;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	protected boolean hasDefault()
	{
		return defaultValue != null;
	}
}
