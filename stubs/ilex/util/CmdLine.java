/* Stand-in for OpenDCS ilex.util.CmdLine: written from this project's callers. */
package ilex.util;

/** One command of a CmdLineProcessor: its keyword, help text and action. */
public abstract class CmdLine
{
	private String name;
	private String help;

	public CmdLine(String name, String help)
	{
		this.name = name;
		this.help = help;
	}

	/** @param tokens the command line split at blanks; tokens[0] is the keyword */
	public abstract void execute(String[] tokens);

	public String getName()
	{
		return name;
	}

	public String getHelp()
	{
		return help;
	}
}
