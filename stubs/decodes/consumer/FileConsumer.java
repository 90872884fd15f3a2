/* Stand-in for OpenDCS decodes.consumer.FileConsumer: written from this project's callers. */
package decodes.consumer;

import decodes.decoder.DecodedMessage;

import ilex.util.EnvExpander;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.ProcWaiterThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes all output to one file, named by the consumer argument: "$DATE(format)" is replaced by
 * the current UTC time, then "$NAME" by routing-spec properties (such as PROCNAME) or the
 * environment. The properties "ConsumerBefore" and "ConsumerAfter" are written before and
 * after each message; "cmdAfterFile" is run when the file is closed, with $FILENAME set.
 */
public class FileConsumer extends DataConsumer
{
	/** True to replace an existing file, false to append to it. */
	public static boolean defaultFileOverwrite = true;

	protected Properties props = new Properties();
	protected OutputStream out = null;
	protected File file = null;

	public void open(String consumerArg, Properties props)
		throws DataConsumerException
	{
		this.props = props == null ? new Properties() : props;
		if (consumerArg == null || consumerArg.trim().length() == 0)
			throw new DataConsumerException("No file name given to the file consumer.");
		openFile(new File(expandName(consumerArg.trim(), this.props)), defaultFileOverwrite);
	}

	protected void openFile(File f, boolean overwrite)
		throws DataConsumerException
	{
		file = f;
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try
		{
			out = new FileOutputStream(f, !overwrite);
		}
		catch(IOException ex)
		{
			throw new DataConsumerException("Cannot open '" + f.getPath() + "': " + ex);
		}
	}

	public void close()
	{
		closeFile();
	}

	/** Closes the current file and runs cmdAfterFile on it. */
	protected void closeFile()
	{
		if (out == null)
			return;
		try { out.close(); } catch(IOException ex) { }
		out = null;
		String cmd = PropertiesUtil.getIgnoreCase(props, "cmdAfterFile");
		if (cmd != null && cmd.trim().length() > 0 && file != null)
		{
			Properties p = new Properties(props);
			p.setProperty("FILENAME", file.getPath());
			try { ProcWaiterThread.runBackground(EnvExpander.expand(cmd, p), "cmdAfterFile"); }
			catch(IOException ex)
			{
				Logger.instance().warning("Cannot run '" + cmd + "': " + ex);
			}
		}
	}

	public void startMessage(DecodedMessage msg)
		throws DataConsumerException
	{
		write(PropertiesUtil.getIgnoreCase(props, "ConsumerBefore"));
	}

	public void println(String line)
	{
		write(line + "\n");
	}

	public void endMessage()
	{
		write(PropertiesUtil.getIgnoreCase(props, "ConsumerAfter"));
		try
		{
			if (out != null)
				out.flush();
		}
		catch(IOException ex) { }
	}

	private void write(String s)
	{
		if (s == null || out == null)
			return;
		try
		{
			out.write(s.getBytes());
		}
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot write to " + getActiveOutput() + ": " + ex);
		}
	}

	public String getActiveOutput()
	{
		return file == null ? "(none)" : file.getPath();
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	/** Expands "$DATE(format)" (current UTC time) and then $NAMEs from props or the environment. */
	public static String expandName(String template, Properties props)
	{
		Matcher m = Pattern.compile("\\$DATE\\(([^)]*)\\)").matcher(template);
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			SimpleDateFormat f = new SimpleDateFormat(m.group(1));
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			m.appendReplacement(sb, Matcher.quoteReplacement(f.format(new Date())));
		}
		m.appendTail(sb);
		return EnvExpander.expand(sb.toString(), props);
	}
}
