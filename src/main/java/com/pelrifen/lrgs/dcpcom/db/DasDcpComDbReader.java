/*
 * Serves as the database front end for DCP communication. Schedule, platform, operation-list,
 * device and stats calls are handed to DAO objects held in fields. Time-series, group, site,
 * computation-app and alarm calls go to one TempestTsdb kept in a static field that every instance
 * shares. The constructor creates the Hibernate session factory before it calls getTempestDbCon,
 * because that method takes its JDBC connection from a Hibernate session. Several save methods
 * delete child rows such as properties or list entries before saving the parent, so the stored set
 * is replaced rather than added to.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.tsdb.AlarmAssertionHelper;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.lrgs.dcpcom.NoSuchEntryException;
import com.pelrifen.lrgs.dcpcom.dao.DeviceConfigDao;
import com.pelrifen.lrgs.dcpcom.dao.DeviceConfigPropertyDao;
import com.pelrifen.lrgs.dcpcom.dao.ListenSocketDao;
import com.pelrifen.lrgs.dcpcom.dao.OperationListDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformListDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformListEntryDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformRefDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformStatsDao;
import com.pelrifen.lrgs.dcpcom.dao.ScheduleEntryDao;
import com.pelrifen.lrgs.dcpcom.dao.ScheduleEntryPropertyDao;
import com.pelrifen.lrgs.dcpcom.dao.ScheduleStatsDao;
import com.pelrifen.lrgs.dcpcom.dao.XTermUserDao;
import com.pelrifen.lrgs.dcpcom.util.HibernateUtil;

import decodes.db.Site;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.CompAppInfo;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.TsGroup;
import decodes.tsdb.TsdbCompLock;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.hibernate.exception.ConstraintViolationException;

/**
 * Database access for DCP communication schedules, platforms and time series.
 */
public class DasDcpComDbReader implements DasDcpComDbInterface {
	private static final String module = "DasDcpComDbReader";
	/**
	 * Static, so one connection object is shared by every reader. It is set by getTempestDbCon or
	 * setTempestTsdb, and the time-series methods use it directly without a null check.
	 */
	private static TempestTsdb tsdb = null;
  /**
   * Created lazily by getDataSet. It holds the series that fillTimeSeries(int, ...) loads, so
   * repeated reads of the same data id reuse one CTimeSeries.
   */
  private DataCollection dataSet;

	private PlatformStatsDao platstatDao = new PlatformStatsDao();
	private ScheduleStatsDao schedStatsDao = new ScheduleStatsDao();
	private ScheduleEntryDao seDao = new ScheduleEntryDao();
	private PlatformRefDao prDao = new PlatformRefDao();
	private PlatformListDao prListDao = new PlatformListDao();
	private OperationListDao opListDao = new OperationListDao();
	private DeviceConfigDao devDao = new DeviceConfigDao();
	private DeviceConfigPropertyDao devPropDao = new DeviceConfigPropertyDao();
	private PlatformListEntryDao listEntryDao = new PlatformListEntryDao();
	private ScheduleEntryPropertyDao schedulePropDao = new ScheduleEntryPropertyDao();
	
	/**
	 * Failures are logged, not thrown, so a reader can exist with no working database. In that
	 * case tsdb stays null until getTempestDbCon succeeds on a later call.
	 */
	public DasDcpComDbReader() {
		
		try {
			HibernateUtil.createSessionFactory();
			getTempestDbCon();
			Logger.instance().debug1("DasDcpComDbReader Application DB initialized successfully");
		} catch (Exception e) {
			Logger.instance().warning("DasDcpComDbReader Failed to make connection with db: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * tsdb is assigned only after setConnection succeeds. If getSession or setConnection throws,
	 * tsdb stays null and the next call tries again.
	 */
	public static synchronized TempestTsdb getTempestDbCon() {

		// The check runs under the class lock, so callers that arrive at the same time on first
		// use create at most one TempestTsdb.
		if(tsdb == null) {
			try {
				Connection con = HibernateUtil.getSession().connection();
				TempestTsdb newTsdb = new TempestTsdb();
				newTsdb.setConnection(con, "utility");
				tsdb = newTsdb;
			} catch (Exception e) {
				Logger.instance().warning("DasDcpComDbReader Failed to make connection with db: " + e);
				e.printStackTrace();
			}
		}
		
		return tsdb;
	
	}
	
	/**
	 * Unlike getTempestDbCon, this never tries to connect and can return null.
	 */
	public TempestTsdb getTempestTsdb() {
		
		return tsdb;
	
	}
	
	/**
	 * Not synchronized. It replaces the shared instance for all readers at once.
	 */
	public static void setTempestTsdb(TempestTsdb tsd) {
		
		tsdb = tsd;
	
	}
	
	public DataCollection getDataSet() {
      if (dataSet == null)
        dataSet = new DataCollection();
      return dataSet;
	}
	
	public static void discardTempestDbCon() {
		
		tsdb.closeConnection();
	
	}
	
	public void disableScheduleEntry(ScheduleEntry scheduleEntry) {
		// The flag is changed on the caller's object before it is persisted, so the caller sees it
		// disabled even if the save fails.
		scheduleEntry.setEnabled(false);
		seDao.saveOrUpdateScheduleEntry(scheduleEntry);
	}

	public void fillScheduleEntry(ScheduleEntry se) throws NoSuchEntryException {

		seDao.fillScheduleEntry(se);
	}

	public PlatformRef getByMediumId(String mediumId) {

		return prDao.getByMediumId(mediumId);
	
	}

	public PlatformRef getByPlatformRefName(String platRefName) {

		return prDao.getByPlatformRefName(platRefName);
	
	}

	public PlatformStats getStats(PlatformRef pf) {

		return platstatDao.getStats(pf);
	}

	public ScheduleStats getStats(ScheduleEntry scheduleEntry) {

		return schedStatsDao.getStats(scheduleEntry);
	}

	public XTermUser getXTermUser(String userId) {

		return XTermUserDao.getXTermUser(userId);
	
	}

	public boolean isAuthorizedFor(XTermUser user, PlatformRef platformRef)
			throws NoSuchEntryException {
		// The check runs in memory over the user's own platform list and does not query the
		// database. Names are compared ignoring case, so "abc1" matches "ABC1".
		for (PlatformListEntry ple : user.getPlatformList()
				.getPlatformListEntries()) {
			PlatformRef pr = ple.getPlatformRef();
			if (pr.getPlatformRefName().equalsIgnoreCase(
					platformRef.getPlatformRefName()))
				return true;
		}
	
		return false;
	}

	public List<ScheduleEntry> listScheduleEntries() {

		return ScheduleEntryDao.listScheduleEntries();
	}

	@SuppressWarnings("unchecked")
	public List<ListenSocketConfig> readListenSockets() {

		List<ListenSocketConfig> socks = ListenSocketDao.readListenSockets();
	
		// Copies each socket's operation-list entries onto the socket itself. Sockets with no
		// operation list are left unchanged.
		for (ListenSocketConfig socket : socks) {
			if (socket.getOperationList() != null) {
				socket.setQueuedOperations(socket.getOperationList().getQueuedOperations());
			}
		}

		return socks;
	}

	public void saveStats(PlatformStats stats) {

		platstatDao.saveStats(stats);
	}

	public void saveStats(ScheduleStats stats) {

		schedStatsDao.saveStats(stats);
	}

	public void removeOperationList(PlatformRef platformRef) {

		prDao.removeOperationList(platformRef);
	
	}

	public PlatformList getPlatformListbyName(String listName) {

		return prListDao.getByPlatformListName(listName);
	
	}

	public OperationList getOperationListbyName(String listName) {

		return opListDao.getByOperationListName(listName);
	
	}

	public ArrayList<QueuedOperation> getQueuedOperations(String listName) {

		return opListDao.getByOperationListName(listName)
				.getQueuedOperations();
	
	}

	public void saveScheduleEntry(ScheduleEntry schedulEntry) {
		try {
			Logger.instance().debug1(  "Saving ScheduleEntry '" 
					                     + schedulEntry.getScheduleEntryName() + "' "
					                     + "enabled=" + schedulEntry.isEnabled());
			// Old properties are deleted first so the save writes only the current set. A
			// constraint violation is logged and rethrown.
			schedulePropDao.deleteSchedularProp(schedulEntry
					.getScheduleEntryId());
			seDao.saveOrUpdateScheduleEntry(schedulEntry);
		} catch (org.hibernate.exception.ConstraintViolationException cve) {
			cve.printStackTrace();

			Logger.instance().failure("ERROR: " + cve.getMessage() );
			throw cve;
		}
	}

	public void removeScheduleEntry(ScheduleEntry schedulEntry) {
		// The stats row is removed before the entry is deleted, so no schedule_stats row is left
		// for the deleted id.
		schedStatsDao.rmStats(schedulEntry);
		seDao.deleteScheduleEntry(schedulEntry.getScheduleEntryId());

	}

	public DeviceConfig getDeviceByName(String deviceConfigName) {

		return devDao.getDeviceByName(deviceConfigName);
	
	}

	public ScheduleEntry getSchedEntryByName(String entryName) {

		return seDao.getSchedEntryByName(entryName);
	}

	public void savePlatformList(PlatformList pfList) {
		try {
			// The old list entries are deleted first, so the save writes only the entries now in
			// the list. A constraint violation is logged and rethrown.
			listEntryDao.deletePlatformListEntry(pfList.getPlatformListId());
			prListDao.saveOrUpdate(pfList);
		} catch (org.hibernate.exception.ConstraintViolationException cve) {
			cve.printStackTrace();

			Logger.instance().failure("ERROR: " + cve.getMessage() );
			throw cve;
		}

	}

	public void deletePlatformListEntry(PlatformRef platformRef) {
		try {
			// Unlike the other save and delete methods, this one logs a constraint violation and
			// does not rethrow it. The platform's stats are removed before its list entry.
			platstatDao.rmStats(platformRef.getPlatformRefId());
			listEntryDao.deletePlatformListEntry(platformRef);
		} catch (org.hibernate.exception.ConstraintViolationException cve) {
			cve.printStackTrace();

			Logger.instance().failure("ERROR: " + cve.getMessage() );
		}

	}

	public void saveOperationList(OperationList opList) {
		// The save replaces the stored operations in its transaction. Its violation is logged and
		// rethrown.
		try {
			opListDao.saveOrUpdateOpList(opList);
		} catch (org.hibernate.exception.ConstraintViolationException cve) {
			Logger.instance().failure("ERROR: " + cve.getMessage() );
			throw cve;
		}

	}

	public void saveDevice(DeviceConfig device) {
		// A violation from this delete is not caught.
		devPropDao.deletedeviceProp(device.getDeviceCfgId());
		try {
			devDao.saveOrUpdateDevice(device);
		} catch (org.hibernate.exception.ConstraintViolationException cve) {
			Logger.instance().failure("ERROR: " + cve.getMessage() );
			throw cve;
		}
	}

	public void savePlatform(PlatformRef pRef) {
		prDao.saveOrUpdatePlatform(pRef);
	}

	public synchronized TsGroup getByGroupName(String siteId) throws Exception {
		// Looks up the group by the name given, then loads its members into that same object
		// before returning it.
		TsGroup tsGroup = tsdb.getTsGroupByName(siteId);
		tsdb.readTsGroupMembers(tsGroup);

		return tsGroup;
	}

	public synchronized ArrayList<Site> getSitesInGroup(String groupName) throws Exception {
		ArrayList<Site> sites = new ArrayList<Site>();
	
		TsGroup tsGroup = tsdb.getTsGroupByName(groupName);
		tsdb.readTsGroupMembers(tsGroup);
		
		// An id whose site is already in the list, by Site equality, is skipped. A site that
		// cannot be read is logged and skipped, and the rest are still returned.
		for(Integer s : tsGroup.getSiteIdList()) {
			try {
				Site site = tsdb.getSiteById(s);
	      if (sites.contains(site)) {
	          continue;
	      }
				sites.add(site);
			}
			catch(Exception e) {
				Logger.instance().warning("Cannot read site with id=" + s + ": " + e);
			}
		}
		
		return sites;
	}


	public synchronized TimedVariable getMostRecentValue(DataDescriptor dd) throws DbIoException {
		TimedVariable tv = null;
		// Builds an empty series for the descriptor's data id and fills its metadata, then asks
		// for the last value before the current time.
		CTimeSeries cts = new CTimeSeries(dd.getDataId(),"","");
		cts.setTimeSeriesIdentifier(dd);
		try {
			tsdb.fillTimeSeriesMetadata(cts);
			Date now = new Date();
			tv = tsdb.getPreviousValue(cts, now);
		} catch (BadTimeSeriesException e) {
			throw new DbIoException("Bad Time Series: " + e);
		}
		
		return tv;
	}

	/**
	 * All exceptions are rethrown as unchecked exceptions.
	 */
	public synchronized void saveTimeSeries(CTimeSeries cts) {
		try {
			tsdb.saveTimeSeries(cts);
		} catch (Exception e) {
			Logger.instance().failure("Cannot save time series: " + e);
			throw new RuntimeException("Cannot save time series: " + e, e);
		}
	}

	public synchronized void fillTimeSeries(int did, Date snd, Date rcv) throws DbIoException {
		// The series is looked up in this reader's data collection and created on first use. If
		// adding it throws DuplicateTimeSeriesException, the new series that ts points to is still
		// filled.
		CTimeSeries ts = getDataSet().getTimeSeries(did, "", "");
		if (ts == null) 
		{
			try 
			{
				ts = new CTimeSeries(did,"","");
				getDataSet().addTimeSeries(ts);
			} 
			catch (DuplicateTimeSeriesException e) 
			{/*IGNORE*/}
		}
		Logger.instance().debug1(  "DasDcpComDbReader Reading did=" + did 
				                     + ", start=" + snd 
				                     + ", end=" + rcv );
		try {
			tsdb.fillTimeSeries(ts, snd, rcv);
			tsdb.fillTimeSeriesProps(ts);
		} catch (BadTimeSeriesException e) {
			throw new DbIoException("Bad Time Series: " + e);
		}
	}

	/**
	 * The caller's series is filled directly and is not added to the data collection.
	 */
	public synchronized void fillTimeSeries(CTimeSeries ts, Date snd, Date rcv) throws DbIoException {
		try {
			Logger.instance().debug1(  "DasDcpComDbReader Reading did=" 
					                     + ts.getSDI() 
					                     + ", start=" + snd 
					                     + ", end=" + rcv );
			tsdb.fillTimeSeries(ts, snd, rcv);
			tsdb.fillTimeSeriesProps(ts);
		} catch (BadTimeSeriesException e) {
			throw new DbIoException("Bad Time Series: " + e);
		}
	}
	
	/**
	 * Returns null when no app has this name. When the app exists, the properties hold the port if set,
	 * plus the host of the first lock owned by that app if there is one.
	 */
	public synchronized Properties getConnpropsforComputation(String appname){
		Properties connprops = null;
		 try {
			 for(CompAppInfo app: tsdb.listComputationApps(true)){
	       	// App names are matched exactly and are case-sensitive.
	       	if(app.getAppName().compareTo(appname)==0){
	       		connprops = new Properties();
	       		if (app.getProperty("EventPort") != null)
	       			connprops.put("portnum", app.getProperty("EventPort"));
	       		for(TsdbCompLock lk: tsdb.getAllCompProcLocks()){
	       			// The first lock whose app id matches ends the search. If no lock matches, the
	       			// loop goes on, and a later app with the same name replaces connprops.
	       			if(app.getAppId()==lk.getAppId()){
	       				connprops.put("hostname", lk.getHost());
	       				return connprops;
	       			}
	       		}
	       	}
	       }
		} catch (DbIoException e) {
			// The error is printed and the method returns whatever connprops holds so far, which
			// may still be null.
			e.printStackTrace();
		}
		
	
		return connprops;
	}
	
	/**
	 * Returns the assertions with severity "Alarm" from the past hour that share the newest assert
	 * time, or null when there are none or when reading fails. With times t, t+5 and t+5, both t+5
	 * assertions are returned.
	 */
	public synchronized ArrayList<AlarmAssertion> getLatestAlarm() {
		
		ArrayList<AlarmAssertion> latestAlarm = null;
		ArrayList<AlarmAssertion> alarmAssrtns = null;
		AlarmAssertionHelper alarmAssrtnHelper = null;
		
		try {
			alarmAssrtnHelper = new AlarmAssertionHelper(getTempestTsdb());
			
		    Calendar cal = Calendar.getInstance();
	    	Date end = cal.getTime();
	    	// The window runs from one hour before now up to now, using the default calendar.
	    	cal.add(Calendar.HOUR, -1);
	    	Date start = cal.getTime();
	    	alarmAssrtns = alarmAssrtnHelper.getAlarmAssertionList(start, end, true);
	    	alarmAssrtns = filterAlarms(alarmAssrtns, "Alarm");
	    	
			Date latestTime = null;
	    	// Two passes are made: the first finds the latest time, and the second keeps every
	    	// assertion equal to it, so ties are all returned.
	    	if (alarmAssrtns.size() > 0)
	    	{
	    		latestTime = (alarmAssrtns.get(0)).getAssertTime();
					for (AlarmAssertion aa : alarmAssrtns)
					{
	    			Date compareTime = aa.getAssertTime();
	    			if (compareTime.after(latestTime))
	    			{
	    				latestTime = compareTime;
	    			}
					}
		    	latestAlarm = new ArrayList<AlarmAssertion>();
	    		for (AlarmAssertion aa : alarmAssrtns)
	    		{
	    			Date compareTime = aa.getAssertTime();
	    			if (compareTime.compareTo(latestTime) == 0)
	    			{
	    				AlarmAssertion aaWithLatestTime = aa;
	    				latestAlarm.add(aaWithLatestTime);
	    			}
	    		}
	    	}
			
		} catch (DbIoException e) {
			e.printStackTrace();
		}
		
		return latestAlarm;
	}
	
	public ArrayList<AlarmAssertion> filterAlarms(
			ArrayList<AlarmAssertion> aas, String severity) {
		ArrayList<AlarmAssertion> ret = new ArrayList<AlarmAssertion>();
		// The display severity is compared ignoring case, so "ALARM" matches "Alarm". A new list
		// is returned and the input list is left unchanged.
		for (AlarmAssertion aa : aas) {
			if (aa.getDisplaySeverity().compareToIgnoreCase(severity) == 0)
				ret.add(aa);
		}
		return ret;
	}

	@Override
	public boolean isOk() {
		return false;
	}

	@Override
	public Properties readGlobalProps() {
		return null;
	}

}
