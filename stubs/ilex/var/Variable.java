/* Stand-in for OpenDCS ilex.var.Variable: written from this project's callers. */
package ilex.var;

/**
 * A value of type double, integer or string, with flag bits. Numeric text converts to a
 * number on request; a number prints without a trailing ".0" when it is whole.
 */
public class Variable
{
	private Object value;
	protected int flags;

	public Variable()
	{
		value = null;
	}

	public Variable(double v) { value = Double.valueOf(v); }

	public Variable(int v) { value = Long.valueOf(v); }

	public Variable(String v) { value = v; }

	public void setValue(double v) { value = Double.valueOf(v); }

	public void setValue(int v) { value = Long.valueOf(v); }

	public void setValue(String v) { value = v; }

	public double getDoubleValue()
		throws NoConversionException
	{
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		if (value instanceof String)
		{
			try { return Double.parseDouble(((String)value).trim()); }
			catch(NumberFormatException ex) { }
		}
		throw new NoConversionException("Cannot convert '" + value + "' to a number");
	}

	public String getStringValue()
	{
		return toString();
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public String toString()
	{
		if (value == null)
			return "";
		if (value instanceof Double)
		{
			double d = (Double)value;
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long)d);
		}
		return value.toString();
	}
}
