/* Stand-in for OpenDCS decodes.util.CmdLineArgs: written from this project's callers. */
package decodes.util;

import ilex.cmdline.IntegerToken;
import ilex.cmdline.StringToken;
import ilex.cmdline.Token;
import ilex.cmdline.TokenOptions;
import ilex.util.EnvExpander;
import ilex.util.FileLogger;
import ilex.util.Logger;
import ilex.util.StderrLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Command-line arguments of a DECODES program. Besides the program's own tokens it takes
 * -d debug level (0..3), -l log file, -P DECODES properties file and -Y log time zone.
 * parseArgs sets up the Logger: a FileLogger on the log file (named by the constructor, or -l),
 * or a StderrLogger when there is no log file name.
 */
public class CmdLineArgs
{
	private ArrayList<Token> tokens = new ArrayList<Token>();
	private StringToken logFileArg;
	private IntegerToken debugArg;
	private StringToken propFileArg;
	private StringToken logTzArg;
	private String progName = "";

	public CmdLineArgs()
	{
		this(false, null);
	}

	/**
	 * @param logToStderr true to log to standard error unless -l is given
	 * @param logName default log file name (expanded by EnvExpander), null for standard error
	 */
	public CmdLineArgs(boolean logToStderr, String logName)
	{
		logFileArg = new StringToken("l", "log-file", "", TokenOptions.optSwitch,
			logToStderr ? null : logName);
		debugArg = new IntegerToken("d", "debug-level", "", TokenOptions.optSwitch, 0);
		propFileArg = new StringToken("P", "decodes-properties", "", TokenOptions.optSwitch,
			"$DECODES_INSTALL_DIR/decodes.properties");
		logTzArg = new StringToken("Y", "log-time-zone", "", TokenOptions.optSwitch, "UTC");
		addToken(logFileArg);
		addToken(debugArg);
		addToken(propFileArg);
		addToken(logTzArg);
	}

	public void addToken(Token t)
	{
		tokens.add(t);
	}

	public void rmToken(Token t)
	{
		tokens.remove(t);
	}

	/**
	 * Parses the arguments into the tokens and sets up the logger. On a bad argument the usage
	 * is printed and the program exits with status 1.
	 */
	public void parseArgs(String[] args)
	{
		try
		{
			parse(args);
		}
		catch(IllegalArgumentException ex)
		{
			System.err.println(ex.getMessage());
			System.err.println(usage());
			System.exit(1);
		}
		setupLogger();
	}

	/** Fills the tokens from args. @throws IllegalArgumentException on a bad argument */
	private void parse(String[] args)
	{
		for(Token t : tokens)
			t.reset();
		ArrayList<Token> positional = new ArrayList<Token>();
		for(Token t : tokens)
			if (!t.isSwitch())
				positional.add(t);
		int pos = 0;
		for(int i = 0; i < args.length; i++)
		{
			String a = args[i];
			if (a.startsWith("-") && a.length() > 1)
			{
				String flag = a.substring(1);
				String value = null;
				Token t = findSwitch(flag);
				if (t == null && flag.length() > 1)
				{
					// "-d3" is "-d 3".
					t = findSwitch(flag.substring(0, 1));
					if (t != null && t.takesValue())
						value = flag.substring(1);
					else
						t = null;
				}
				if (t == null)
					throw new IllegalArgumentException("Unknown option '" + a + "'");
				if (t.numGiven() > 0 && !t.allowsMultiple() && !t.takesValue())
					continue;
				if (t.takesValue() && value == null)
				{
					if (i + 1 >= args.length)
						throw new IllegalArgumentException("Option '" + a + "' needs a value");
					value = args[++i];
				}
				if (t.numGiven() > 0 && !t.allowsMultiple())
					t.reset();
				t.addValue(t.takesValue() ? value : "true");
			}
			else
			{
				while(pos < positional.size() && positional.get(pos).numGiven() > 0
				 && !positional.get(pos).allowsMultiple())
					pos++;
				if (pos >= positional.size())
					throw new IllegalArgumentException("Unexpected argument '" + a + "'");
				positional.get(pos).addValue(a);
			}
		}
		for(Token t : tokens)
			if (t.isRequired() && t.numGiven() == 0)
				throw new IllegalArgumentException("Missing argument <" + t.getDescription() + ">");
	}

	private Token findSwitch(String flag)
	{
		for(Token t : tokens)
			if (t.isSwitch() && t.getFlag().equals(flag))
				return t;
		return null;
	}

	private void setupLogger()
	{
		String logName = logFileArg.getValue();
		Logger lg = null;
		if (logName != null && logName.trim().length() > 0)
		{
			String fn = EnvExpander.expand(logName.trim());
			progName = new File(fn).getName();
			int dot = progName.lastIndexOf('.');
			if (dot > 0)
				progName = progName.substring(0, dot);
			try
			{
				lg = new FileLogger(progName, fn);
			}
			catch(FileNotFoundException ex)
			{
				System.err.println("Cannot open log file '" + fn + "': " + ex
					+ " -- logging to standard error.");
			}
		}
		if (lg == null)
			lg = new StderrLogger(progName);
		lg.setTimeZone(TimeZone.getTimeZone(logTzArg.getValue()));
		int d = getDebugLevel();
		lg.setMinLogPriority(d <= 0 ? Logger.E_INFORMATION
			: d == 1 ? Logger.E_DEBUG1 : d == 2 ? Logger.E_DEBUG2 : Logger.E_DEBUG3);
		Logger.setLogger(lg);
	}

	/** @return the usage line listing every token. */
	public String usage()
	{
		StringBuilder sb = new StringBuilder("Usage:");
		for(Token t : tokens)
			sb.append(' ').append(t.usage());
		return sb.toString();
	}

	/** @return the -d level, 0 (none) to 3 (most). */
	public int getDebugLevel()
	{
		return debugArg.getValue();
	}

	/** @return the DECODES properties file (-P), with $VARs expanded. */
	public String getPropertiesFile()
	{
		return EnvExpander.expand(propFileArg.getValue());
	}
}
