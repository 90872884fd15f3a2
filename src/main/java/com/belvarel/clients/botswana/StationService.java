/*
 * Answers station queries for a named time-series group by packaging time-series data and site
 * metadata as SensorData or StationData arrays. The constructor takes the shared TempestTsdb
 * connection and installs a DECODES Database over it before any query runs. The data methods
 * expand the group into its series, then either fill each series over a period or read the latest
 * date and value. The summary variants keep at most one series per requested data-type code.
 * Errors are printed and the partly built result is returned.
 */
package com.belvarel.clients.botswana;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.web.WebPageException;
import com.pelrifen.analysis.webgen.TempestDbCon;

import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.Platform;
import decodes.db.Site;
import decodes.db.TransportMedium;
import decodes.sql.SqlDatabaseIO;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;

public class StationService {
  
  
  
  /**
   * The seconds field is unpadded, so 12:03:05 formats as "12:03:5".
   */
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
  
  TempestTsdb tsdb;
  
  /**
   * If getting the connection throws, tsdb stays null and DECODES initialisation is skipped.
   */
  public StationService(){
    try {
        tsdb = TempestDbCon.getTempestDbCon();
        try
        {
            // Init decodes w/exising connection.
            initDecodes();      
        }
        catch(Exception ex)
        {
            // A DECODES failure is only logged, so construction still completes.
            Logger.instance().failure("Error initializing " +
                "decodes database. " + ex.getMessage());
        }
    } catch (ServletException e) {
        e.printStackTrace();
    }
  }
  
  /**
   * Returns one entry per series in group order, or an empty array if the group lookup fails.
   */
  public SensorData[] getAllStationDataByPeriod(String tsGroupName,Calendar start, Calendar end){
	  
	  ArrayList<TimeSeriesIdentifier> tsids = new ArrayList<TimeSeriesIdentifier>();
	  
	  try {
		  tsids = getAllTimeSeriesIdentifierFor(tsGroupName);
	  } catch (DbIoException e) {
		  e.printStackTrace();
	  } catch (NoSuchObjectException e) {
		  e.printStackTrace();
	  }
	  
	  SensorData[] sensors = new SensorData[tsids.size()];
	  
	  int i = 0;
	  for(TimeSeriesIdentifier tsid : tsids){
		   
		  SensorData sd = new SensorData();
		  sd.setSensorName(tsid.getDisplayName());
		  sd.setDataType(tsid.getDataType().getDisplayName());
		  
		  // Suck in the data.
		  CTimeSeries belvarelTS = new CTimeSeries(tsid.getKey(), "", "");
		  
		  try {
		      
			  // If filling throws, dataList stays null for this sensor and the sensor is still
			  // added.
			  tsdb.fillTimeSeries(belvarelTS, start.getTime(), end.getTime());
			  
			  // Slot j matches sample j, so with three samples where the middle one is after end
			  // the result is [a, null, c].
			  sd.dataList = new String[belvarelTS.size()];
			  for(int j=0; j<belvarelTS.size(); j++){
				  
				  TimedVariable tv = belvarelTS.sampleAt(j);
				  
					if(tv != null){
					  try {
						  Date d = tv.getTime();
						  // Both bounds are inclusive.
						  if(d.compareTo(start.getTime()) >= 0
							  && d.compareTo(end.getTime()) <=0){
							  
						  		sd.dataList[j] = 
						  			sdf.format(tv.getTime())+";"+tv.getDoubleValue();
						  }
					  } catch (NoConversionException e) {
						  e.printStackTrace();
					  }
				  }
			  }
			  
			  
		  } catch (DbIoException e) {
			  e.printStackTrace();
		  } catch (BadTimeSeriesException e) {
			  e.printStackTrace();
		  }
		  
		  
		  
		  
		  sensors[i]= sd;
		  i++;
	  }
	  
	  return sensors;
  }
  
  public SensorData[] getAllStationDataLatest(String tsGroupName){
	ArrayList<TimeSeriesIdentifier> tsids = new ArrayList<TimeSeriesIdentifier>();
	  
	  try {
		  tsids = getAllTimeSeriesIdentifierFor(tsGroupName);
	  } catch (DbIoException e) {
		  e.printStackTrace();
	  } catch (NoSuchObjectException e) {
		  e.printStackTrace();
	  }
	  
	  SensorData[] sensors = new SensorData[tsids.size()];
	  
	  int i = 0;
	  for(TimeSeriesIdentifier tsid : tsids){
		   
		  SensorData sd = new SensorData();
		  sd.setSensorName(tsid.getDisplayName());
		  sd.setDataType(tsid.getDataType().getDisplayName());
		
		  // Formats the latest date and value as "date;value" using the same pattern as the period
		  // queries.
		  sd.setMostRecentValue(sdf.format(tsdb.getLatestDataDate((DataDescriptor)tsid)) +";"+ tsdb.getLatestData((DataDescriptor)tsid));
		  
		  sensors[i]= sd;
		  i++;
	  }
	  return sensors;
	  
  }

  /**
   * Output slots are filled in request order only when a series matches, so for types
   * {"HG","XX","Q"} with no XX series the result is [HG, Q, null]. Codes are compared ignoring
   * case.
   */
  public SensorData[] getSummaryStationDataByPeriod(String tsGroupName, String[] dataTypes, Calendar start, Calendar end){
    
    ArrayList<TimeSeriesIdentifier> tsids = null;
    
    try {
        tsids = getAllTimeSeriesIdentifierFor(tsGroupName);
    } catch (DbIoException e) {
        e.printStackTrace();
    } catch (NoSuchObjectException e) {
        e.printStackTrace();
    }
    
    SensorData[] sensors = new SensorData[dataTypes.length];
    
    // If the group lookup fails, the result is an array of nulls as long as dataTypes.
    if (tsids == null)
      return sensors;
    int i = 0;
    
    for(String dataType : dataTypes){
      
      for(TimeSeriesIdentifier tsid : tsids){
        if(dataType.equalsIgnoreCase(tsid.getDataType().getCode())){
           
          SensorData sd = new SensorData();
          sd.setSensorName(tsid.getDisplayName());
          sd.setDataType(tsid.getDataType().getCode());
          
          // Suck in the data.
          CTimeSeries belvarelTS = new CTimeSeries(tsid.getKey(), "", "");
          
          try {
              
              tsdb.fillTimeSeries(belvarelTS, start.getTime(), end.getTime());
              
              sd.dataList = new String[belvarelTS.size()];
              
              for(int j=0; j<belvarelTS.size(); j++){
                
                TimedVariable tv = belvarelTS.sampleAt(j);
                
                if(tv != null){
                    Date d = tv.getTime();
                    if(d.compareTo(start.getTime()) >= 0
                        && d.compareTo(end.getTime()) <=0){
                        try {
                          sd.dataList[j] = 
                            sdf.format(tv.getTime())+";"+tv.getDoubleValue();
                          
                        } catch (NoConversionException e) {
                          e.printStackTrace();
                        }
                    }
                }
              } 
              
          } catch (DbIoException e) {
              e.printStackTrace();
          } catch (BadTimeSeriesException e) {
              e.printStackTrace();
          }
          
          sensors[i]= sd;
          i++;
          // Only the first series whose code matches the requested type is used.
          break;
        }
      
      }
    }
    
    return sensors;
  }
  
  
  public SensorData[] getSummaryStationDataLatest(String tsGroupName, String[] dataTypes){
    // Starting from an empty list means a failed lookup yields an array of nulls.
    ArrayList<TimeSeriesIdentifier> tsids = new ArrayList<TimeSeriesIdentifier>();
      
      try {
          tsids = getAllTimeSeriesIdentifierFor(tsGroupName);
      } catch (DbIoException e) {
          e.printStackTrace();
      } catch (NoSuchObjectException e) {
          e.printStackTrace();
      }
      
      SensorData[] sensors = new SensorData[dataTypes.length];
      
      int i = 0;
      
      for(String dataType : dataTypes){
        
        for(TimeSeriesIdentifier tsid : tsids){
          if(dataType.equalsIgnoreCase(tsid.getDataType().getCode())){
             
            SensorData sd = new SensorData();
             
            sd.setSensorName(tsid.getDisplayName());
            sd.setDataType(tsid.getDataType().getCode());
          
            sd.setMostRecentValue(sdf.format(tsdb.getLatestDataDate((DataDescriptor)tsid)) +";"+ tsdb.getLatestData((DataDescriptor)tsid));
            
            sensors[i]= sd;
            i++;
            break;
          }
        
        }
      }
      return sensors;
      
  }
  
  /**
   * Get Site Info
   * @param tsGroupName
   * @return the stations of the named time series group
   */
  public StationData[] getStationInfo(String tsGroupName){
      StationData[] stationDataArray;
      ArrayList<StationData> stations = new ArrayList<StationData>();
      TsGroup tsGroup = null;
      
      // Get the TsGroup from the name.
      try {
          // A group that is not found leaves tsGroup null, and an empty array is returned.
          tsGroup = tsdb.getTsGroupByName(tsGroupName);
      } catch (DbIoException e) {
          e.printStackTrace();
          Logger.instance().failure("No TSGroup found for : "+tsGroupName+". " +
              e.getMessage());
      }
      if(tsGroup != null)
      {
          // Get the Site list for this tsgroup.
          for (Integer siteId : tsGroup.getSiteIdList())
          {
              Site site;
              try {
                  // Find the platform for this site, then traverse to the
                  // site using getSite().
                  tsdb.getPlatformIdBySite(siteId, null);
                  int platformId = tsdb.getPlatformIdBySite(siteId, null);
                  // A non-positive id raises WebPageException, which is caught below, so that site
                  // is skipped.
                  if (platformId > 0)
                  {
                      Platform p = new Platform(platformId);
                      p.read();
                      site = p.getSite();
                      // Sites whose platform has no site object are left out.
                      if (site != null)
                      {
		                  StationData stationData =  new StationData();
		                  stationData.siteName = site.getDisplayName();
		                  stationData.description = site.getDescription();
		                  stationData.latitude = site.latitude;
		                  stationData.longitude = site.longitude;
		                  stationData.timezone = site.timeZoneAbbr;
		                  TransportMedium tm = 
		                      p.getTransportMedium("data-logger");
		                  // siteId is set only when the platform has a "data-logger" transport
		                  // medium.
		                  if (tm != null)
		                      stationData.siteId = tm.getMediumId();
		                  stations.add(stationData);
                      }
                  }
                  else
                      throw new WebPageException (
                          " No platform object found for site id:" + siteId);

              } catch (DbIoException e) {
                  e.printStackTrace();
              }
              catch(DatabaseException e) {
                  e.printStackTrace();                
              } catch(WebPageException e) {
                  e.printStackTrace();
            }
          }
      }
      
      // The array keeps the order of the group's site id list.
      stationDataArray = new StationData[stations.size()];
      
      for(int i=0; i<stations.size(); i++){
          stationDataArray[i] = stations.get(i);
      }
      return stationDataArray;
  }

    /** The series of the named time-series group. */
    private ArrayList<TimeSeriesIdentifier> getAllTimeSeriesIdentifierFor(String tsGroupName)
        throws DbIoException, NoSuchObjectException
    {
        TsGroup tsGroup = tsdb.getTsGroupByName(tsGroupName);
        // A missing group is turned into NoSuchObjectException, which every caller prints.
        if (tsGroup == null)
            throw new NoSuchObjectException("No such time-series group '" + tsGroupName + "'");
        return tsGroup.getExpandedList();
    }

    /**
     * Creates an empty Database object, then 'injects' it with the external
     * connection from TempestDB, and then calls all the 'read'
     * methods that are required.
     * @throws Exception
     */
    private void initDecodes() throws Exception
    {
        // Each construction replaces the global DECODES Database. Only the enum, data type, unit
        // and site lists are preloaded here, while other objects, such as the Platform in
        // getStationInfo, are read individually.
        Database db = new Database();
        Database.setDb(db);
        SqlDatabaseIO sqldbio = new SqlDatabaseIO();
        sqldbio.useExternalConnection(tsdb.getConnection(), 
                tsdb.getKeyGenerator(), "TSDB");
        db.setDbIo(sqldbio);
        
        db.enumList.read();
        db.dataTypeSet.read();
        db.engineeringUnitList.read();
        db.siteList.read();
    }
}
