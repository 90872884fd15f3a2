/* Stand-in for OpenDCS ilex.cmdline.BooleanToken: written from this project's callers. */
package ilex.cmdline;

/** A switch without a value: giving it reverses its default. */
public class BooleanToken extends Token
{
	private boolean defaultValue;

	public BooleanToken(String flag, String description, String type, int options,
		boolean defaultValue)
	{
		super(flag, description, type, options);
		this.defaultValue = defaultValue;
	}

	public boolean takesValue()
	{
		return false;
	}

	/** @return the default, reversed if the switch was given. */
	public boolean getValue()
	{
		return values.size() > 0 ? !defaultValue : defaultValue;
	}

	protected boolean hasDefault()
	{
		return true;
	}
}
