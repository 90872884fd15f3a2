package com.pelrifen.dcstool.exec;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
  RetProcStatus represents the state of a retrieval process.
*/
public class RetProcStatus
{
    /** Name of proc this is a status for. */
    private String name;
    /** True if this status was found during the last list load. */
    private boolean _checked;
    /** True if status file is valid. */
    private boolean _isValid;
    /** True if status file exists. */
    private boolean _hasStatusFile;
    /** True if this process is currently scheduled to run.
    */
    private boolean isRunning;
    /** The File this status is associated with */
    private File myFile;
    /** String representing current status of process. */
    public String status;
    /** Time of last retrieval. */
    public long lastRetrieval;
    /** Num msgs retrieved during current or last run. */
    public long msgsThisRun;
    /** Num errors so far in this run. */
    public long errsThisRun;
    /** Num messages retrieved today. */
    public long msgsToday;
    /** Num errors today so far. */
    public long errsToday;
    /** Num messages retrieved YESTERDAY. */
    public long msgsYesterday;
    /** Num messages in this current hour. */
    public long msgsThisHour;
    /** Num messages in the last complete hour. */
    public long msgsLastHour;
    /** Time of next scheduled retrieval, if isRunning=true */
    public long nextRun;
    /** Name of data source, or "(none)" */
    public String dataSourceName;

    /** The time of my last disk update */
    private long lastModified;
    /** The current line separator */
    private String lineSep;

  /** Default extension for the retrieval status file in disk */
  public static final String STAT_FILE_EXTENSION = ".stat";

  /** Starting time tag of Write operation. */
  private static final String startTimeTagLabel = "startTimeTag";
  /** Ending time tag of Write operation. */
  private static final String endTimeTagLabel = "endTimeTag";

  /**
    Construct an empty status.
  <p>
    @param statFilePathName the path of the status file.
    @param procName the procName of the process the status is for
  */
  public RetProcStatus(String statFilePathName, String procName)
  {
    // Fields start cleared. lastModified 0 makes the first loadFromFile read any existing file.
    clear();
    myFile = new File(statFilePathName);
    Logger.instance().debug3("Created new file with path '"
        + myFile.getPath() + "'");

    // Used for the time-tag lines that writeToFile writes by hand.
    lineSep = System.getProperty("line.separator");
    if (lineSep == null) lineSep = "\n";

    name = procName;
    lastModified = 0L;
  }

  /** Return the file associated with this status. */
  public File getFile() { return myFile; }

    /**
      Clears all data fields.
    */
    public void clear()
    {
        _isValid = false;
        _hasStatusFile = false;
        isRunning = false;
        status = "unknown";
        lastRetrieval = 0L;
        msgsThisRun = 0L;
        errsThisRun = 0L;
        msgsToday = 0L;
        errsToday = 0L;
        msgsYesterday = 0L;
        msgsThisHour = 0L;
        msgsLastHour = 0L;
        dataSourceName = "(none)";
        nextRun = 0L;
    }

    /**
      Read the status file from disk.
      @throws IOException on IO error.
    */
    public void loadFromFile()
        throws IOException
    {
        // Skips only when the file exists and is no newer than the last load. A missing file is
        // not skipped, and opening it throws an IOException.
        if (myFile.exists() && myFile.lastModified() <= lastModified)
        {
            Logger.instance().log(Logger.E_DEBUG3,
                "Skipping reload of '" + myFile.getPath()
                + "' -- no changes.");
            return;
        }

        Logger.instance().log(Logger.E_DEBUG2, 
            "Opening '" + myFile.getPath() + "' for reading.");
        FileInputStream fis = new FileInputStream(myFile);
        Properties prop = new Properties();
        try
        {
            prop.load(fis);
        }
        finally
        {
            fis.close();
        }

        // Fields are cleared before the tags are checked. An invalid file therefore leaves
        // defaults with isValid false, and lastModified is not updated, so the same file is reread
        // next time.
        clear();

        long startT, endT;
        try
        {
            String s = PropertiesUtil.getIgnoreCase(prop, startTimeTagLabel);
            if (s == null)
                return;
            startT = Long.parseLong(s);
            endT = Long.parseLong(
                PropertiesUtil.getIgnoreCase(prop, endTimeTagLabel));
            // writeToFile writes the same timestamp before and after the properties. Unequal tags
            // mean the file was read mid-write. A missing end tag makes parseLong throw and is
            // treated as invalid.
            if (startT != endT)
            {
                _isValid = false;
                Logger.instance().log(Logger.E_DEBUG1,
                    "time tags don't match, skipping");
                return;
            }
        }
        catch(NumberFormatException ex)
        {
            _isValid = false;
            return;
        }

        // Day and hour numbers are counted from the epoch in UTC, so rollover happens at UTC
        // midnight and on UTC hours. Example: endT = 90,000,000 ms gives hour 25 and day 1. nowDay
        // and nowHour come from the write time, sameDay and sameHour from the current clock.
        long nowDay = endT / 3600000L / 24L;
        long nowHour = endT / 3600000L;
        long sameTime = System.currentTimeMillis();
        long sameDay = sameTime / 3600000L / 24L;
        long sameHour = sameTime / 3600000L;

        PropertiesUtil.loadFromProps(this, prop);

        // Roll daily counts over if the file was written on an earlier day.
        if (nowDay != sameDay)
        {
            // The file is exactly one day old, so today's message count becomes yesterday's.
            // Errors are not carried over. A gap of two or more days zeroes all three counts.
            if (nowDay == sameDay-1)
            {
                msgsYesterday = msgsToday;
                msgsToday = 0L;
                errsToday = 0L;
            }
            else
            {
                msgsYesterday = 0L;
                msgsToday = 0L;
                errsToday = 0L;
            }
        }

        if (nowHour != sameHour)
        {
            // The same rollover rule as the daily counts, applied per hour.
            if (nowHour == sameHour-1)
            {
                msgsLastHour = msgsThisHour;
                msgsThisHour = 0L;
            }
            else
            {
                msgsLastHour = 0L;
                msgsThisHour = 0L;
            }
        }
        _isValid = true;
        // Records the file's own modification time, not the current time.
        lastModified = myFile.lastModified();
    }

    /**
      Write the status file to disk.
      @throws IOException on IO error.
    */
    public void writeToFile()
        throws IOException
    {
        toString();
        FileOutputStream fos = new FileOutputStream(myFile);
        try
        {
            long tt = System.currentTimeMillis();
            // "name: value" is a form Properties.load accepts, so the tags read back as ordinary
            // properties.
            fos.write((startTimeTagLabel + ": " + tt
                + lineSep).getBytes());
            Properties p = new Properties();
            PropertiesUtil.storeInProps(this, p, null);
            p.store(fos, null);
            fos.write((endTimeTagLabel + ": " + tt
                + lineSep).getBytes());
        }
        finally
        {
            fos.close();
        }
    }

    /** @return the current last-modified time */
    public long getLastModified() { return lastModified; }

    /** 
      Sets/clears the 'isRunning' flag 
    */
    public void setIsRunning(boolean val) 
    { 
        isRunning = val; 
        // Also stamps lastModified with the current time, so loadFromFile will skip any file no
        // newer than this moment.
        lastModified = System.currentTimeMillis();
    }

  /** Returns the 'isRunning' flag. */
  public boolean getIsRunning() { return isRunning; }

  /** @return true if this process is checked */
  public boolean isChecked() { return _checked; }

  /** @param checked value indicating if this proc is checked */
  public void setChecked(boolean checked) { _checked = checked; }

  /** @return true if this process has a status file */
  public boolean hasStatusFile() { return _hasStatusFile; }

  /** @param hasFile sets this flag */
  public void setHasStatusFile(boolean hasFile)
  {
    _hasStatusFile = hasFile;
  }

  /** @return flag indicating if this status is valid. */
  public boolean isValid() { return _isValid; }

  /** @return the name of the process this status applies to. */
  public String getName() { return name; }

  /** @return name and the values the status lists are sorted by. */
  public String toString()
  {
    return name + ": " + status + ", msgsThisRun=" + msgsThisRun + ", msgsToday=" + msgsToday
      + ", dataSource=" + dataSourceName;
  }
}
