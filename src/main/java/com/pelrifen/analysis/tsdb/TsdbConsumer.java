/*
 * Receives decoded messages and stores each sensor's time series in a time-series database. open
 * checks the licence, builds the inner helper that reads the config and connects, and caches a
 * "tsdb" presentation group. startMessage then locks the helper's shared database object and
 * passes each message to processMsg. processMsg resolves the data source, finds the data id for
 * each series or creates a descriptor for it, saves the samples, and may raise a diagnostic alarm.
 * open must run before startMessage or close, because tsdbAppHelper stays null until then.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.DataType;
import decodes.db.Database;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.PresentationGroup;
import decodes.db.Site;
import decodes.decoder.DecodedMessage;
import decodes.decoder.Sensor;
import decodes.decoder.TimeSeries;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompConfig;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TimeSeriesHelper;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Consumer for Tempest TSDB
 */
public class TsdbConsumer extends DataConsumer
{
	  /**
	   * Static, so every instance shares it; when true, close logs that it is leaving the
	   * connection open instead of closing it.
	   */
	  public static boolean kludgeToLeaveConnOpen;
	  private String module = "TsdbConsumer";
	  
	  /**
	   * Created in open and used by every later call for the database handle and appId.
	   */
	  private TsdbAppHelper tsdbAppHelper = null;
	  /**
	   * Nothing in this class reassigns it, so auto-creation stays on; when false, processMsg
	   * discards series that have no descriptor.
	   */
	  private boolean autoCreateTs = true;		// Boolean value for whether to autocreate time-series
	  /**
	   * Stays null if the DECODES database has no "tsdb" group, and then samples keep their
	   * existing formatting.
	   */
	  private PresentationGroup tsdbPresGrp = null;
	  /**
	   * Replaced only when a message's data source name differs from the cached sub-name, so a run
	   * of messages from one source costs one lookup.
	   */
	  private TsdbDataSource currentDataSource = null;
	  /**
	   * Refilled from the database on every checkAutoCreate call.
	   */
	  private ArrayList<AutoCreateExclude> aceList = null;
	  /**
	   * Selects which of a sensor's data types is used for the second data id lookup and for new
	   * descriptors.
	   */
	  private String dataTypeStandard = "SHEF-PE";		// Overridden by the DECODES data type preference if set.

  /**
   * Public constructor.
   */
  public TsdbConsumer()
  {
  }

  /**
   * Runs in a fixed order: licence, app name, config path, helper, config read, database object,
   * connect, revision level, presentation group. Every failure after the helper exists closes the
   * DB before it throws.
   */
  @Override
  public void open(String destination, Properties props)
    throws DataConsumerException
  {
	//Check the licence string.
      int goodLic = DtkL.check();
      // A negative check result or a missing capability ends the whole JVM rather than throwing.
      if(goodLic < 0 || !Sn.tsdbOK())
      { 
          // Chooses the wording from the check code: -3, -1 and -2 each have their own text. Any
          // other case, including a non-negative code with the capability missing, is reported as
          // the capability being absent.
          Logger.instance().failure("Your Software License "
          	+ (goodLic == -3 ? "cannot be read" :
          	   goodLic == -1 ? "has expired" :
          	   goodLic == -2 ? "is invalid for this machine" : "does not include the Tempest Analysis System")
          	+ ". Please contact Northwind Data Co. (www.northwind.example)");
          // Gives the failure message time to reach the log before exit; an interrupt only
          // shortens the pause.
          try { Thread.sleep(5000L); } catch(InterruptedException ex) {}
          System.exit(0);
      }

      // Used when the "appName" property is missing or blank; a value that is set is trimmed
      // first.
      String appName = "decodes";
      String s = PropertiesUtil.getIgnoreCase(props, "appName");
      if (s != null && s.trim().length() > 0)
          appName = s.trim();

      // The property lookup ignores case; a blank value falls back to the default path under the
      // install-directory variable.
      String cfgfile = PropertiesUtil.getIgnoreCase(props, "tsdbConfig");
      if (cfgfile == null || cfgfile.trim().length() <= 0)
    	  cfgfile = "$DECODES_INSTALL_DIR/tsdb.conf";

      // Create the helper here; the DB is set up by initConfig and createDatabase below.
      tsdbAppHelper = new TsdbAppHelper(this, appName);
      
      try
      {
		  // Must come before createDatabase, which builds the database object from the settings
		  // read here.
		  tsdbAppHelper.initConfig(cfgfile);
		  tsdbAppHelper.createDatabase();
		  
		  // Make sure the computation config singleton exists.
		  DbCompConfig.instance();

		  // Check if we want a non-default data type standard.
		  String dtstd = DecodesSettings.instance().dataTypeStdPreference;
		  // A null preference keeps the default "SHEF-PE".
		  if (dtstd != null)
			  dataTypeStandard = dtstd;
      }
      catch (IOException ex)
      {
          String msg = "Cannot init TSDB config '" + cfgfile + "': " + ex;
          Logger.instance().failure(msg);
          tsdbAppHelper.closeDb();
          throw new DataConsumerException(msg);
      }
      catch (Exception ex) {
		   String msg = "Cannot create TSDB object: "+ex;
		   Logger.instance().failure(msg);
		   tsdbAppHelper.closeDb();
		   throw new DataConsumerException(msg);
	  }

      // Connection is tried only after the config read and database creation have both succeeded.
      if (!tsdbAppHelper.tryConnect())
      {
          Logger.instance().failure("Cannot connect to TSDB.");
          tsdbAppHelper.closeDb();
          throw new DataConsumerException("Cannot connect to TSDB.");
      }

      // Optional. When set, the trimmed value must parse as an int: " 3 " gives 3, while "3a"
      // closes the DB and fails open.
      s = PropertiesUtil.getIgnoreCase(props, "revisionLevel");
      if (s != null && s.trim().length() > 0)
      {
          try 
          { 
              int revLevel = Integer.parseInt(s.trim());
              tsdbAppHelper.getTsdb().setRevisionLevel(revLevel);
          }
          catch(NumberFormatException ex)
          {
              tsdbAppHelper.closeDb();
              throw new DataConsumerException(
                "Invalid revisionLevel property '" + s + "' - must be integer.");
          }
      }
      // Runs only when every earlier step succeeded.
      tsdbPresGrp = Database.getDb().presentationGroupList.find("tsdb");
  }

  @Override
  public void close()
  {
      try
      {
          // Any exception, including one raised if open never ran, is swallowed, so close never
          // throws.
          if (!kludgeToLeaveConnOpen)
          {
              Logger.instance().info("Closing database connection.");
              tsdbAppHelper.getTsdb().closeConnection();
          }
          else
              Logger.instance().info("Leaving DB Connection open.");
      }
      catch (Exception ex) {}
  }

  @Override
  public void startMessage(DecodedMessage msg) throws DataConsumerException
  {
      // Access to the TSDB must be synchronized because our database
      // code is not thread-safe.
      synchronized(TsdbAppHelper.theDb)
      {
          // The lock is a static field of the helper class, so every consumer instance waits on
          // the same object.
          processMsg(msg);
      }
  }

  /**
   * For each non-empty series with a sensor and a site, the data id is looked up by platform
   * designator and sensor name. If that fails, it is looked up by data type, interval and
   * statistics. If both fail, a descriptor is created. Database IO errors close the DB and become
   * DataConsumerException.
   */
  private void processMsg(DecodedMessage msg) throws DataConsumerException
  {
      RawMessage rm;
      Platform platform;
      try
      {
          rm = msg.getRawMessage();

          // Null on the first message; the -1 passed with the lookup is used unchanged.
          if (currentDataSource == null
           || !currentDataSource.getSubName().equals(rm.dataSourceName))
          {
             currentDataSource = tsdbAppHelper.getTsdb().getTsdbDataSource(
                 tsdbAppHelper.appId, MethodCode.Observed.getCode(), rm.dataSourceName, -1);
          }

          platform = rm.getPlatform();
      }
      catch (UnknownPlatformException ex)
      {
          Logger.instance().warning(module + " Skipping TSDB ingest for data from "
        		  + "unknown platform: " + ex);
          // An unknown platform skips this message with a warning but does not stop the consumer.
          return;
      }
      catch (DbIoException ex)
      {
          String msgs = module + " Database IO Exception: " + ex;
          Logger.instance().warning(msgs);
          // The DB is closed before rethrowing, so the consumer must be reopened before it can be
          // used again.
          tsdbAppHelper.closeDb();
          throw new DataConsumerException(msgs);
      }

      // Reformat the samples with the "tsdb" presentation group, if there is one.
      if (tsdbPresGrp != null 
       && msg.getPresentationGroup() != tsdbPresGrp)
          msg.formatSamples(tsdbPresGrp);
      DbCompConfig.instance();

      Iterator<TimeSeries> tsit;
      try
      {
          tsit = msg.getAllTimeSeries();
            while(tsit.hasNext())
            {
                TimeSeries ts = tsit.next();
                // Empty series and those without a sensor are dropped without any log line.
                if (ts.size() == 0)
                    continue;
                Sensor sensor = ts.getSensor();
                if (sensor == null)
                {
                    continue;
                }

                EngineeringUnit eu = ts.getEU();
                // Falls back to "unknown" when the series has no engineering unit; the value is
                // only used for a newly created descriptor.
                String units = eu != null ? eu.abbr : "unknown";
                Site tssite = sensor.getSite();

                if (tssite == null)
                {
                    Logger.instance().warning(module 
                        + " Skipping TSDB ingest for data from "
                        + "unknown site, platform: " + platform.makeFileName());
                    continue;
                }

                // The first lookup keys on site, platform designator and sensor name, so it needs
                // no data type.
                int dataId = tsdbAppHelper.getTsdb().lookupDataId(
                    tssite.getId(), platform.getPlatformDesignator(), sensor.getName());

                // -1 means no match, and only then is a data type required.
                if (dataId == -1)
                {
                    // Skip time series for which we don't have a data type.
                    DataType dt = sensor.getDataType(dataTypeStandard);
                    if (dt == null)
                    {
                        Logger.instance().warning(module + " Time series for "
                            + platform.makeFileName() + " sensor "
                            + sensor.getName() + " has no data type with standard '"
                            + dataTypeStandard + "' -- skipped");
                        continue;
                    }

                    // For example, a sensor with a 900 s interval gives "15min"; the statistics
                    // code is always Observed.
                    String interval = recordingInt2Code(sensor);
                    String statistics = StatisticsCode.Observed.toString();
                    
                    // The second lookup ignores platform and sensor name and matches on site, data
                    // type, interval and statistics.
                    dataId = tsdbAppHelper.getTsdb().lookupDataId(
                        tssite.getId(), dt.getId(), interval, statistics);

                    if (dataId == -1)
                    {
                        // Checked before the exclude list, so the table is not read when
                        // auto-create is off.
                        if (!autoCreateTs)
                        {
                        	Logger.instance().info(module + " Discarding data for "
                                    + tssite.getDisplayName() + "-" + sensor.getName()
                                    + " because no data descriptor and auto-create is false.");
                            continue;
                        }
                    	
                        // A matching exclude row skips this series at debug level only.
                        if (!checkAutoCreate(tssite.getId(), dt.getId()))
						{
							Logger.instance().debug1(
									module + " No time series for " + platform.makeFileName()
											+ " sensor " + sensor.getName() + " and autoCreateTs==false.");
							continue;
						}

                        // Need to create the time series for this sensor.
                        DataDescriptor dd = new DataDescriptor();
                        dd.setSiteId( tssite.getId() );
                        dd.setSite( tssite );
                        dd.setTsName(sensor.getName());


                        dd.setIntervalCode(interval);
                        // Duration is always "instant", whatever the recording interval is.
                        dd.setDurationCode("instant");
                        dd.setStatisticsCode(statistics);
                        dd.setPlatformDesignator(platform.getPlatformDesignator());
                        dd.setDecodesSensorName(sensor.getName());
                        dd.setUnitsAbbr(units);
                        
                         
                        dd.setDescription(
                          sensor.getName() + " at " + platform.makeFileName() + " (DECODES)");
                        
                        dd.setFlags(0);
                        
                        dd.setDataTypeId(dt.getId());
                        dd.setDataType(dt);

                        dd.setIsNumeric(true);
                        try
                        {
                            // A NoSuchObjectException skips only this series; the other series in
                            // the message are still processed.
                            TempestTsdbAppTemplate.getTsdb().createTimeSeries(dd);
                        }
                        catch (NoSuchObjectException ex1)
                        {
                            Logger.instance().warning(module + " Cannot create time series "
                                + "for " + platform.makeFileName() + " sensor "
                                +  sensor.getName() + ": " + ex1);
                            continue;
                        }
                        // The id is read back from the same descriptor that createTimeSeries was
                        // given.
                        dataId = dd.getDataId();
                    }
                }

                // Tags the samples with the cached data source's id; the empty strings and true
                // are passed through as they are.
                CTimeSeries its = TimeSeriesHelper.convert2CTimeSeries(
                    ts, dataId, "", "", true, currentDataSource.getSourceId());
                try
                {
                    // A bad series is logged and the loop goes on; a DbIoException instead aborts
                    // the rest of the message.
                    tsdbAppHelper.getTsdb().saveTimeSeries(its);
                }
                catch (BadTimeSeriesException ex)
                {
                    Logger.instance().warning(module + " Bad time series for "
                        + platform.makeFileName() + " sensor "
                        + sensor.getName() + ": " + ex);
                }
            }

            // Runs once, after every series, and only if the loop ended without a database error.
            sendDiagnosticNotification(platform, msg);
        }
        catch (DbIoException ex)
        {
            String msgs = module + " Database IO Exception: " + ex;
            Logger.instance().warning(msgs);
            tsdbAppHelper.closeDb();
            throw new DataConsumerException(msgs);
        }
  }

  /** Checks the AutoCreateExclude Table for entries that previously did not exist
   * in the data base. Returns true if its ok to autocreate this time-series,
   * false if the time-series should not be created. */
  private boolean checkAutoCreate(int siteid, int dataTypeId) throws DataConsumerException {
	  // A -1 in either column acts as a wildcard. The four tests mean: site matches or is -1, and
	  // data type matches or is -1. For site 12 and type 5, a row (-1, 5) blocks creation but (12,
	  // 7) does not. A null list or null rows are logged and then ignored, so creation is allowed.
	  try {
		   aceList = tsdbAppHelper.getTsdb().getAutoCreateExcludeList();
		   if(aceList != null){
			   for(AutoCreateExclude ace : aceList) {
				   if(ace == null){
					   Logger.instance().warning(module + " AutoCreateExclude Record is null");
					   continue;
				   }
				   
				   if( ( (ace.getSiteId() == -1) && (ace.getDataTypeId() == -1) ) ||
					   ( (ace.getSiteId() == siteid) && (ace.getDataTypeId() == dataTypeId) ) ||
					   ( (ace.getSiteId() == -1) && (ace.getDataTypeId() == dataTypeId) ) ||
					   ( (ace.getSiteId() == siteid) && (ace.getDataTypeId() == -1) )
					   ) return false;
			   }
		   } else{
			   Logger.instance().warning(module + " AutoCreateExclude List is null");
		   }
	   } catch (DbIoException ex) {
		   String s = "Cannot read the Auto Create Exclude table from TSDB. " + ex.getMessage();
           Logger.instance().failure(s);
           tsdbAppHelper.closeDb();
           throw new DataConsumerException(s);
	  }
	  return true;
  }
  
 /**
  * Converts DECODES sensor recording interval to TSDB interval code.
  */
  public String recordingInt2Code(Sensor sensor)
  {
      // Mode 'V' maps to irregular whatever the interval is.
      if (sensor.getRecordingMode() == 'V')
          return "irregular";

      // The interval is in seconds; for example 3600 gives "hour".
      int ri = sensor.getRecordingInterval();
      switch(ri)
      {    
		case    0: return "irregular";
		case  300: return "5min";
		case  600: return "10min";
		case  900: return "15min";
		case 1200: return "20min";
		case 1800: return "30min";
		case 3600: return "hour";
		case 86400: return "day";
      }
      // From 2419200 to 2678400 s (28 to 31 days) gives "month", and from 31536000 to 31622400 s
      // (365 to 366 days) gives "year"; any other value, such as 7200, gives "irregular".
      if (ri >= 28*86400 && ri <= 31*86400)
          return "month";
      else if (ri >= 365*86400 && ri <= 366*86400)
          return "year";
      else
          return "irregular";
   }
  
  /**
   * Acts only for platforms in diagnostic mode that have a non-blank "diagnosticseverity"
   * property; the property name is matched without regard to case. If the severity lookup fails, a
   * warning is logged and no alarm is sent.
   */
  private void sendDiagnosticNotification(Platform platform, DecodedMessage msg) {
      if (platform.isInDiagnosticMode())
      {
          String sevstr = PropertiesUtil.getIgnoreCase(platform.properties, "diagnosticseverity");
          Severity sev;
          if(sevstr != null && !(sevstr.length() <= 0)) {
        	  try {
                  sev = tsdbAppHelper.getTsdb().getSeverityByName(sevstr);
              }
              catch (DbIoException ex)
              {
                  Logger.instance().warning(module + " Cannot find severity with name '" 
                      + sevstr +"'. Severity is null. Can not send Diagnostic Notifications");
                  sev = null;
              }

              RawMessage rm = msg.getRawMessage();
              if (sev != null)
              {
                  // The severity is given the database handle before the alarm is asserted; the
                  // alarm text is the display name, ":::", and the raw message, timed by the
                  // message timer.
                  sev.init(tsdbAppHelper.getTsdb());
                  sev.assertAlarm(null, platform.getDisplayName()
                      + ":::" + rm.toString(), 
                      msg.getTimer().getTime());
              }
          }
          

      }
  }
  
  /**
   * Does nothing, because every sample is already saved during startMessage.
   */
  @Override
  public void endMessage()
  {
  }
  
  @Override
  public void println(String s)
  {
  }
  
  @Override
  public String getActiveOutput()
  {
  	// Always the fixed name "tsdb", since this consumer has no stream output.
  	return "tsdb";
  }

  /** Always returns null. */
  @Override
  public OutputStream getOutputStream()
  {
	  return null;
  }

  /**
  * This class is used to disable the runApp function so that nothing
  * happens in the app helper when it is used.
  */
  class TsdbAppHelper extends TempestTsdbAppTemplate
  {
      /**
       * Back-reference to the owning consumer, set once in the constructor.
       */
      TsdbConsumer parent;
  	  TsdbAppHelper(TsdbConsumer parent, String appname)
  	  {
          super(appname);
          this.parent = parent;
          // Uses the consumer's app name as the default app-name argument, because no command line
          // is parsed.
          appNameArg.setDefaultValue(appname);
      }
      
      /**
       * Left empty so the helper never runs an application loop; the consumer uses only its config
       * reading and database setup.
       */
      @Override
      public void runApp() {}
      
      /**
       * Sets the given config file as the default config file argument
       * and then reads the configuration.
       * @param pathname the path to the config file.
       * @throws IOException 
       */
      public void initConfig(String pathname) throws IOException
      {
          // Must be set before super.initConfig, which reads the config file from this argument's
          // default.
          cfgFileArg.setDefaultValue(pathname);
          super.initConfig();
  	}
  }
}
