/* Stand-in for OpenDCS ilex.var.NamedVariable: written from this project's callers. */
package ilex.var;

/** A variable known by name, such as an algorithm's output role. */
public class NamedVariable extends Variable
{
	private String name;

	public NamedVariable(String name, double v)
	{
		super(v);
		this.name = name;
	}

	public NamedVariable(String name, int v)
	{
		super(v);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
