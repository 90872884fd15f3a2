/* Part of the stand-in for OpenDCS decodes.datasource: the "file" data source type, written from this project's callers. */
package decodes.datasource;

import decodes.db.DataSource;

import ilex.util.EnvExpander;
import ilex.var.Variable;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Reads GOES DCP messages from a file (argument "filename=path", or the path alone): each message
 * is the 37-character DOMSAT header (DCP address, YYDDDHHMMSS, failure code, signal strength,
 * frequency offset, modulation index, data quality, channel, spacecraft, source code, 5-digit
 * length) followed by that many data bytes; line breaks between messages are skipped. Messages
 * outside since..until are passed over. Without an until time the file is followed: at its end
 * getRawMessage returns null and later reads what was appended.
 */
public class FileDataSource extends DataSourceExec
{
	public static final int HEADER_LENGTH = 37;

	private RandomAccessFile file = null;
	private String fileName;
	private Date since, until;

	public FileDataSource(DataSource rec)
	{
		super(rec);
	}

	public void init(Properties rsProps, String sinceText, String untilText)
		throws DataSourceException
	{
		Properties p = argProps();
		fileName = p.getProperty("filename");
		if (fileName == null)
			fileName = dbDataSource.dataSourceArg;
		if (fileName == null || fileName.trim().length() == 0)
			throw new DataSourceException("No file name for data source '" + dbDataSource.getName() + "'");
		fileName = EnvExpander.expand(fileName.trim());
		since = parseTime(sinceText);
		until = parseTime(untilText);
		try
		{
			file = new RandomAccessFile(fileName, "r");
		}
		catch(IOException ex)
		{
			throw new DataSourceException("Cannot open '" + fileName + "': " + ex);
		}
		aborted = false;
	}

	public RawMessage getRawMessage()
		throws DataSourceException
	{
		if (file == null)
			throw new DataSourceException("Data source '" + dbDataSource.getName() + "' is not open.");
		try
		{
			while(!aborted)
			{
				long start = file.getFilePointer();
				int c;
				while((c = file.read()) == '\n' || c == '\r' || c == ' ')
					start++;
				if (c < 0)
					return atEnd(start);
				byte[] hdr = new byte[HEADER_LENGTH];
				hdr[0] = (byte)c;
				if (file.read(hdr, 1, HEADER_LENGTH - 1) < HEADER_LENGTH - 1)
					return atEnd(start);
				String h = new String(hdr);
				int len;
				try { len = Integer.parseInt(h.substring(32, 37).trim()); }
				catch(NumberFormatException ex)
				{
					throw new DataSourceException("Bad message header '" + h + "' in " + fileName);
				}
				byte[] msg = new byte[HEADER_LENGTH + len];
				System.arraycopy(hdr, 0, msg, 0, HEADER_LENGTH);
				if (len > 0 && file.read(msg, HEADER_LENGTH, len) < len)
					return atEnd(start);
				RawMessage rm = parse(msg, h);
				Date t = rm.getTimeStamp();
				if ((since != null && t.before(since)) || (until != null && t.after(until)))
					continue;
				resolvePlatform(rm, "goes");
				return rm;
			}
			return null;
		}
		catch(IOException ex)
		{
			throw new DataSourceException("Error reading '" + fileName + "': " + ex);
		}
	}

	/** At the end of the data: wait for more when following, else the source is done. */
	private RawMessage atEnd(long start)
		throws IOException, DataSourceEndException
	{
		if (until != null)
			throw new DataSourceEndException("End of file '" + fileName + "'");
		file.seek(start);
		return null;
	}

	private RawMessage parse(byte[] msg, String h)
		throws DataSourceException
	{
		SimpleDateFormat f = new SimpleDateFormat("yyDDDHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date t = f.parse(h.substring(8, 19), new ParsePosition(0));
		if (t == null)
			throw new DataSourceException("Bad message time in header '" + h + "'");
		RawMessage rm = new RawMessage(msg, HEADER_LENGTH);
		rm.setMediumId(h.substring(0, 8));
		rm.setTimeStamp(t);
		rm.setPM("FailureCode", new Variable(h.substring(19, 20)));
		try
		{
			rm.setPM("SignalStrength", new Variable(Integer.parseInt(h.substring(20, 22).trim())));
			rm.setPM("Channel", new Variable(Integer.parseInt(h.substring(26, 29).trim())));
		}
		catch(NumberFormatException ex) { }
		return rm;
	}

	public void close()
	{
		if (file != null)
		{
			try { file.close(); } catch(IOException ex) { }
		}
		file = null;
	}
}
