/*
 * Runs a receive-only session: it reads whatever the device sends until the stream ends, the
 * connection drops or the timeout passes, then writes the trimmed text to two files. doSession
 * first takes the timeout and file names from the platform session config. It then calls
 * copyStream, which fills the shared buffer baos. The buffered bytes are written once to a daily
 * log that restarts each new day, and once to a log that is opened for append.
 */
package com.pelrifen.lrgs.dcpcom;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/*
 * This is a dumb protocol that simply reads incoming data and writes the text to a file.
 */

public class ReadDumpProtocol implements SessionProtocol
{
    public static final String module = "ReadDumpProtocol";
    PlatformSession session;
    /**
     * Milliseconds; the protocol_timeout property replaces it, and the default 20000 is reported
     * as 20 secs when the session starts.
     */
    private int protocol_timeout = 20000;
    private String daily_log_fname = "output.txt";
    private String log_fname = "output_log.txt";
    ByteArrayOutputStream baos = null;

    public ReadDumpProtocol()
    {
        baos = new ByteArrayOutputStream();
    }

    /* (non-Javadoc)
     * @see com.pelrifen.lrgs.dcpcom.SessionProtocol#doSession(com.pelrifen.lrgs.dcpcom.PlatformSession)
     */
    @SuppressWarnings("resource")
	@Override
    public void doSession(PlatformSession session)
        throws ProtocolFailure, DeviceFailure
    {
        this.session = session;
        Device device = session.getDevice();
        ConnectManager conMan = session.getConnectManager();
        PlatformSessionConfig platconfig = session.getPlatformSessionConfig();

        String timeout = platconfig.getProperty("protocol_timeout");
        // convert string timeout to int timeout
        if (timeout != null)
        {
            try
            {
                protocol_timeout = Integer.parseInt(timeout);
            }
            catch (NumberFormatException e)
            {
                // The catch leaves protocol_timeout unchanged, so the previous value, 20000 by
                // default, is the one passed to copyStream.
                session.failure("Unable to Parse timeout make sure it is an positive integer defaulting to 20 secs ");
            }
        }
        
        String dailyfile = platconfig.getProperty("daily_log");
        if (dailyfile != null)
        {
        	daily_log_fname = dailyfile; 
        }
        String logfile = platconfig.getProperty("log");
        if (logfile != null)
        {
        	log_fname = logfile; 
        }              
        
        
        // Integer division gives whole seconds, so 20000 prints as 20 and 1500 would print as 1.
        session.info("ReadDumpProtocol started with timeout = " + protocol_timeout / 1000 + " secs");
        copyStream(device.getInputStream(), baos, protocol_timeout, conMan);
        byte[] rval = baos.toByteArray();
        session.debug("ReadDumpProtocolStream copying done: " + rval.length + " bytes received.");              
        
		try 
        {
        	// Bytes are decoded as ASCII, and trim strips leading and trailing characters at or
        	// below space, so the only line end written is the one from newLine.
        	String data = new String(rval, "ASCII");
        	
        	data = data.trim();
        	session.info("ReadDumpProtocol: Writing to " + daily_log_fname);
			File daily_log = new File(daily_log_fname);
			BufferedWriter wrlog = null;
        	// createNewFile returns true only when the file did not exist and was just made, so
        	// writing starts from empty.
        	if (daily_log.createNewFile())
        	{
        		wrlog = new BufferedWriter(new FileWriter(daily_log_fname, false));
        	}
        	else
        	{
				// Start the daily log afresh if it was last modified before today.
				Calendar fileModDate = Calendar.getInstance();
				fileModDate.setTime(new Date(daily_log.lastModified()));
				
				// today is set to local midnight of the current day so it can be compared with the
				// file's last modification time.
				Calendar today = new GregorianCalendar(TimeZone.getDefault());
				today.setTime(new Date());				
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);				
				
				// If the file was modified at 23:50 yesterday, midnight today is after it and the
				// file is overwritten. If it was modified at 08:00 today, the check is false and
				// the text is appended.
				if (today.after(fileModDate))
	        	{
	        		wrlog = new BufferedWriter(new FileWriter(daily_log_fname, false));
	        	}
	        	else
	        	{
	        		wrlog = new BufferedWriter(new FileWriter(daily_log_fname, true));
	        	}
        	}			
			try
			{
				wrlog.write(data);
				wrlog.newLine();
			}
			finally
			{
				// Closing in finally flushes the buffered text even when the write throws.
				wrlog.close();
			}
		} 
        catch (IOException e) 
		{
			session.failure("ReadDumpProtocol: Unable to append to the single message log file - Reason : " + e.getLocalizedMessage());
		}		 		
		
        
		try 
        {
        	String data = new String(rval, "ASCII");
        	data = data.trim();
        	session.info("ReadDumpProtocol: Writing to " + log_fname);
			// Opened with append set to true every time, so this log keeps growing across
			// sessions.
			BufferedWriter wrlog = new BufferedWriter(new FileWriter(log_fname, true));		
			try
			{
				wrlog.write(data);
				wrlog.newLine();
			}
			finally
			{
				wrlog.close();
			}
		} 
        catch (IOException e) 
		{
			session.failure("ReadDumpProtocol: Unable to append to the appending message log file - Reason : " + e.getLocalizedMessage());
		}		 			
        session.info("ReadDumpProtocol completed");        

    }

    @SuppressWarnings("deprecation")
	public void copyStream(InputStream is, OutputStream os, long timeout, ConnectManager conMan)
    {
        byte b[] = new byte[4096];
        int len;
        long starttime = System.currentTimeMillis();
        long duration = 0L;

        // duration is updated only after a read returns, so a blocking read is not cut short; the
        // timeout is checked only between reads.
        while (duration < timeout)
        {
            try {           	            
                len = is.read(b);
				// The connection check runs after the read, so bytes from that last read are not
				// written once the connection is down.
				if ((len < 0) || (conMan.isConnected() == false))
				{
				    break;
				}
				os.write(b, 0, len);
				duration = (System.currentTimeMillis() - starttime);
			} 
            catch (IOException e) 
            {
				// The copy stops on a read error, and bytes already written to os are kept.
				session.debug("IOException while copying : ComPort may have closed");
				break;
			}
                        
        } // end while


        session.info("ReadDumpProtocol: Remote modem data session duration = " + duration/1000 + " secs");

    }
    
    /* (non-Javadoc)
     * @see com.pelrifen.lrgs.dcpcom.SessionProtocol#getName()
     */
    @Override
    public String getName()
    {
        return "ReadDumpProtocol";
    }
}
