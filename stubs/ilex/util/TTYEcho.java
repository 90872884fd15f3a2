/* Stand-in for OpenDCS ilex.util.TTYEcho: written from this project's callers. */
package ilex.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/** Reads lines from the terminal, with or without echo. */
public class TTYEcho
{
	private static BufferedReader stdin = null;

	/** @return the next line of standard input, or null at its end. */
	public static synchronized String readLn()
	{
		try
		{
			if (stdin == null)
				stdin = new BufferedReader(new InputStreamReader(System.in));
			return stdin.readLine();
		}
		catch(IOException ex)
		{
			return null;
		}
	}

	/** Prompts and reads a line without echo when a console is attached. */
	public static String readPassword(String prompt)
	{
		Console c = System.console();
		if (c != null)
		{
			char[] pw = c.readPassword("%s", prompt);
			return pw == null ? null : new String(pw);
		}
		System.out.print(prompt);
		System.out.flush();
		return readLn();
	}
}
