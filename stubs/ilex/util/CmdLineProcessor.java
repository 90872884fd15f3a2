/* Stand-in for OpenDCS ilex.util.CmdLineProcessor: written from this project's callers. */
package ilex.util;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A simple console: reads lines from standard input (through TTYEcho, so commands may read
 * further lines), and runs the command whose keyword (matched ignoring case) is the first word.
 */
public class CmdLineProcessor
{
	private ArrayList<CmdLine> cmds = new ArrayList<CmdLine>();
	private boolean quit = false;
	private String prompt = "> ";

	public CmdLineProcessor()
	{
	}

	public void addCmd(CmdLine cmd)
	{
		cmds.add(cmd);
	}

	/** Adds "help", which lists the commands, and "quit"/"exit", which end processInput. */
	public void addHelpAndQuitCommands()
	{
		addCmd(new CmdLine("help", " - Lists the commands.")
		{
			public void execute(String[] tokens)
			{
				for(CmdLine c : cmds)
					System.out.println(c.getName() + " " + c.getHelp());
			}
		});
		CmdLine q = new CmdLine("quit", " - Ends the session.")
		{
			public void execute(String[] tokens)
			{
				quit = true;
			}
		};
		addCmd(q);
		addCmd(new CmdLine("exit", " - Ends the session.")
		{
			public void execute(String[] tokens)
			{
				quit = true;
			}
		});
	}

	/**
	 * Reads and runs commands until quit.
	 * @throws EOFException at the end of input
	 */
	public void processInput()
		throws IOException
	{
		quit = false;
		while(!quit)
		{
			System.out.print(prompt);
			System.out.flush();
			String line = TTYEcho.readLn();
			if (line == null)
				throw new EOFException("End of input.");
			String[] tokens = line.trim().split("\\s+");
			if (tokens.length == 0 || tokens[0].length() == 0)
				continue;
			CmdLine cmd = null;
			for(CmdLine c : cmds)
				if (c.getName().equalsIgnoreCase(tokens[0]))
					cmd = c;
			if (cmd == null)
				System.out.println("Unknown command '" + tokens[0] + "' -- type 'help'.");
			else
				cmd.execute(tokens);
		}
	}
}
