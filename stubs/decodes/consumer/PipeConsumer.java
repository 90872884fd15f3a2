/* Part of the stand-in for OpenDCS decodes.consumer: the "pipe" consumer type, written from this project's callers. */
package decodes.consumer;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Writes the output to the standard input of a command (the consumer argument, run by the
 * shell), or to standard output when there is no command.
 */
public class PipeConsumer extends FileConsumer
{
	private Process proc = null;

	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		this.props = props == null ? new Properties() : props;
		if (consumerArg == null || consumerArg.trim().length() == 0)
		{
			out = System.out;
			return;
		}
		String cmd = EnvExpander.expand(consumerArg.trim(), this.props);
		boolean win = File.separatorChar == '\\';
		ProcessBuilder pb = win ? new ProcessBuilder("cmd", "/c", cmd)
			: new ProcessBuilder("/bin/sh", "-c", cmd);
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		try
		{
			proc = pb.start();
		}
		catch(IOException ex)
		{
			throw new DataConsumerException("Cannot start '" + cmd + "': " + ex);
		}
		out = proc.getOutputStream();
	}

	/** Closes the pipe and waits for the command to finish. */
	public void close()
	{
		if (proc == null)
		{
			if (out != null)
				System.out.flush();
			out = null;
			return;
		}
		try { out.close(); } catch(IOException ex) { }
		out = null;
		try
		{
			int rc = proc.waitFor();
			Logger.instance().debug1("Pipe command exited with code " + rc);
		}
		catch(InterruptedException ex) { }
		proc = null;
	}

	public String getActiveOutput()
	{
		return proc == null ? "stdout" : "pipe";
	}
}
