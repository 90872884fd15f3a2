package com.pelrifen.lrgs.dcpcom.db;

import com.pelrifen.lrgs.dcpcom.dao.OperationListDao;
import com.pelrifen.lrgs.dcpcom.dao.PlatformListDao;
import com.pelrifen.lrgs.dcpcom.dao.ScheduleEntryDao;
import com.pelrifen.lrgs.dcpcom.dao.ScheduleEntryPropertyDao;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import ilex.util.PropertiesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.exception.ConstraintViolationException;

/**
 * A schedule entry, also used as the action for editing schedule entries.
 */
public class ScheduleEntry extends ActionSupport implements Preparable{

    
    private int scheduleEntryId;
    /**
     * Schedule Name
     */
    private String scheduleEntryName = null;
    /**
     * Kept in step with strFirstRun. setFirstRun formats into it, and setStrFirstRun parses from
     * it.
     */
    private Date firstRun = null;
    private String strFirstRun = "";
    /**
     * The default applies only to a new instance. clear() sets it to null.
     */
    private String interval = "1 hour";
    /**
     * Priority of the schedule entry
     */
    private int priority = 0;
    /**
     * ID of the selected platform list
     */
    private int platformListId;
    /**
     * ID of the selected operation list
     */
    private int operationId;
    /**
     * Scheduled property list
     */
    private Map<String,ScheduleEntryProperty> schedularPropMap;
    
    /**
     * True if this schedule entry is enabled
     */
    private boolean enabled;
    private boolean dedicatedThread;
    private Date lastModified;
    private boolean oneTimeOnly;
    private ScheduleStats scheduleStat;

    /**
     * Filled from scheduleEntryProperties by getProperty and setProperty. Until one of them runs,
     * it may not match the set.
     */
    public Properties seProperties = new Properties();

    /* Raw Date format */
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm:ss");
    /**
     * Minute precision with no seconds, and month abbreviations in the default locale. The same
     * pattern is used to format and to parse strFirstRun.
     */
    SimpleDateFormat firstRunSdf = new SimpleDateFormat( "dd-MMM-yyyy HH:mm" );
    /* Formatted last modified date */
    private String lastModifiedDate = "";

    private ArrayList<String> seNamesList = new ArrayList<String>();
    private ArrayList<PlatformList> platList = new ArrayList<PlatformList>();
    private PlatformList platformList = null;
    private OperationList operationList = new OperationList();
    private transient String platformListName;
    private ArrayList<ScheduleEntryProperty> seProp = new ArrayList<ScheduleEntryProperty>();
    private Set<ScheduleEntryProperty> scheduleEntryProperties = new HashSet<ScheduleEntryProperty>(0);
    private Set<ScheduleStats> scheduleStats = new HashSet<ScheduleStats>(0);
    private ScheduleEntryPropertyDao schedulePropDao = new ScheduleEntryPropertyDao();
    private ScheduleEntryDao schedularDao = new ScheduleEntryDao();
    private ArrayList<ScheduleEntry> seList = new ArrayList<ScheduleEntry>();
    private HashMap<Integer, String> platformNamesList = new HashMap<Integer, String>();
    private ArrayList<String> scheduleEntryNamesList = new ArrayList<String>();
    private HashMap<Integer, String> operationNamesList = new HashMap<Integer, String>();
    private HashMap<Integer, OperationList> operationMap = new HashMap<Integer, OperationList>();
    private HashMap<Integer, PlatformList> platListMap = new HashMap<Integer, PlatformList>();


    public ScheduleEntry()
    {
    }

    public ScheduleEntry(String name )
    {
        this.scheduleEntryName = name;
    }

    public OperationList getOperationList() {
        return operationList;
    }

    public void setOperationList(OperationList operationList) {
        this.operationList = operationList;
    }
 

    /**
     * Same effect as setOperationList.
     */
    public void setQueuedOperation(OperationList operationList) {
        this.operationList = operationList;
    }
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }


    /**
     * @return the scheduleEntryId
     */
    public int getScheduleEntryId() {
        return scheduleEntryId;
    }

    /**
     * @param scheduleEntryId the scheduleEntryId to set
     */
    public void setScheduleEntryId(int scheduleEntryId) {
        this.scheduleEntryId = scheduleEntryId;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @return the platList
     */
    public ArrayList<PlatformList> getPlatList() {
        return platList;
    }

    /**
     * @param platList the platList to set
     */
    public void setPlatList(ArrayList<PlatformList> platList) {
        this.platList = platList;
    }

    /**
     * @return the operationId
     */
    public int getOperationId() {
        return operationId;
    }

    /**
     * @param operationId the operationId to set
     */
    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    /**
     * @return the platformListId
     */
    public int getPlatformListId() {
        return platformListId;
    }

    /**
     * @param platformListId the platformListId to set
     */
    public void setPlatformListId(int platformListId) {
        this.platformListId = platformListId;
    }

    /**
     * @return the seProp
     */
    public ArrayList<ScheduleEntryProperty> getSeProp() {
        return seProp;
    }

    /**
     * @param seProp the seProp to set
     */
    public void setSeProp(ArrayList<ScheduleEntryProperty> seProp) {
        this.seProp = seProp;
    }

    /**
     * @return the schedulePropDao
     */
    public ScheduleEntryPropertyDao getSchedulePropDao() {
        return schedulePropDao;
    }

    /**
     * @param schedulePropDao the schedulePropDao to set
     */
    public void setSchedulePropDao(ScheduleEntryPropertyDao schedulePropDao) {
        this.schedulePropDao = schedulePropDao;
    }

    /**
     * @return the schedularDao
     */
    public ScheduleEntryDao getSchedularDao() {
        return schedularDao;
    }

    /**
     * @param schedularDao the schedularDao to set
     */
    public void setSchedularDao(ScheduleEntryDao schedularDao) {
        this.schedularDao = schedularDao;
    }

    /**
     * @return the seNamesList
     */
    public ArrayList<String> getSeNamesList() {
        return seNamesList;
    }

    /**
     * @param seNamesList the seNamesList to set
     */
    public void setSeNamesList(ArrayList<String> seNamesList) {
        this.seNamesList = seNamesList;
    }

    /**
     * @return the seList
     */
    public ArrayList<ScheduleEntry> getSeList() {
        return seList;
    }

    /**
     * @param seList the seList to set
     */
    public void setSeList(ArrayList<ScheduleEntry> seList) {
        this.seList = seList;
    }

    /**
     * @return the platformList
     */
    public PlatformList getPlatformList() {
        return platformList;
    }

    /**
     * @param platformList the platformList to set
     */
    public void setPlatformList(PlatformList platformList) {
        this.platformList = platformList;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the enabled
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * @return the oneTimeOnly
     */
    public boolean getOneTimeOnly() {
        return oneTimeOnly;
    }

    /**
     * @param oneTimeOnly the oneTimeOnly to set
     */
    public void setOneTimeOnly(boolean oneTimeOnly) {
        this.oneTimeOnly = oneTimeOnly;
    }

    /**
     * @return the dedicatedThread
     */
    public Boolean isDedicatedThread() {
        // Autoboxed from the primitive field. Passing null to setDedicatedThread throws
        // NullPointerException on unboxing.
        return dedicatedThread;
    }

    /**
     * @param dedicatedThread the dedicatedThread to set
     */
    public void setDedicatedThread(Boolean dedicatedThread) {
        this.dedicatedThread = dedicatedThread;
    }

    /**
     * @return the lastModified
     */
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * @param lastModified the lastModified to set
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
        // Formatting a null Date throws NullPointerException, so lastModified must be non-null
        // here, including when copied in loadSchedular.
        this.setLastModifiedDate( sdf.format(lastModified));
    }

    /**
     * @return the firstRun
     */
    public Date getFirstRun() {
        return firstRun;
    }

    /**
     * @param firstRun the firstRun to set
     */
    public void setFirstRun(Date firstRun) {
        this.firstRun = firstRun;
        if( this.firstRun != null )
            setStrFirstRun( firstRunSdf.format( this.firstRun ) );
        else
            this.strFirstRun = "";
    }

    /**
     * @return the interval
     */
    public String getInterval() {
        return interval;
    }

    /**
     * @param interval the interval to set
     */
    public void setInterval(String interval) {
        this.interval = interval;
    }

    /**
     * @return the scheduleEntryName
     */
    public String getScheduleEntryName() {
        return scheduleEntryName;
    }

    /**
     * @param scheduleEntryName the scheduleEntryName to set
     */
    public void setScheduleEntryName(String scheduleEntryName) {
        this.scheduleEntryName = scheduleEntryName;
    }

    /**
     * @return the scheduleStats
     */
    public Set<ScheduleStats> getScheduleStats() {
        return scheduleStats;
    }

    /**
     * @param scheduleStats the scheduleStats to set
     */
    public void setScheduleStats(Set<ScheduleStats> scheduleStats) {
        this.scheduleStats = scheduleStats;
    }

     /**
     * @return the queuedOperations
     */
    public ArrayList<QueuedOperation> getQueuedOperations() {
        return operationList.getQueuedOperations();
    }

    /**
     * @return the UI label for the property panel
     */
    public String getPropLabel() {
        return getText("Schedule_Entry.propLabel");
    }

    /**
     * @return the UI title
     */
    public String getTitle() {
        String title = getText("Schedule_Entry.title");
        if( title != null ) {
            return title;
        }
        return "Schedule Entry";
    }

    /**
     * @return the UI heading
     */
    public String getHeading() {
        String title = getText("Schedule_Entry.heading");
        if( title != null ) {
            return title;
        }
        return "Schedule Entry Details";
    }

    /**
     * @return the UI label for the property name
     */
    public String getPropName() {
        // Returns a UI label text, not the name of a stored property.
        return getText("Table.name");
    }

    /**
     * @return the UI label for the property value
     */
    public String getPropValue() {
        return getText("Table.value");
    }

    /**
     * @return the platformListName
     */
    public String getPlatformListName() {
        return platformListName;
    }

    /**
     * @param platformListName the platformListName to set
     */
    public void setPlatformListName(String platformListName) {
        this.platformListName = platformListName;
    }

    /**
     * @return the platformNamesList
     */
    public HashMap<Integer, String> getPlatformNamesList() {
        return platformNamesList;
    }

    /**
     * @param platformNamesList the platformNamesList to set
     */
    public void setPlatformNamesList(HashMap<Integer, String> platformNamesList) {
        this.platformNamesList = platformNamesList;
    }

    /**
     * @return the scheduleEntryNamesList
     */
    public ArrayList<String> getScheduleEntryNamesList() {
        return scheduleEntryNamesList;
    }

    /**
     * @param scheduleEntryNamesList the scheduleEntryNamesList to set
     */
    public void setScheduleEntryNamesList(ArrayList<String> scheduleEntryNamesList) {
        this.scheduleEntryNamesList = scheduleEntryNamesList;
    }

    /**
     * @return the operationNamesList
     */
    public HashMap<Integer, String> getOperationNamesList() {
        return operationNamesList;
    }

    /**
     * @param operationNamesList the operationNamesList to set
     */
    public void setOperationNamesList(HashMap<Integer, String> operationNamesList) {
        this.operationNamesList = operationNamesList;
    }

    /**
     * @return the operationMap
     */
    public HashMap<Integer, OperationList> getOperationMap() {
        return operationMap;
    }

    /**
     * @param operationMap the operationMap to set
     */
    public void setOperationMap(HashMap<Integer, OperationList> operationMap) {
        this.operationMap = operationMap;
    }

    /**
     * @return the platListMap
     */
    public HashMap<Integer, PlatformList> getPlatListMap() {
        return platListMap;
    }

    /**
     * @param platListMap the platListMap to set
     */
    public void setPlatListMap(HashMap<Integer, PlatformList> platListMap) {
        this.platListMap = platListMap;
    }

    /**
     * @return the scheduledPropMap
     */
    public Map<String,ScheduleEntryProperty> getSchedularPropMap() {
        return schedularPropMap;
    }

    /**
     * @param scheduledPropMap the scheduledPropMap to set
     */
    public void setSchedularPropMap(Map<String,ScheduleEntryProperty> scheduledPropMap) {
        this.schedularPropMap = scheduledPropMap;
    }

    /**
     * @return the scheduleEntryProperties
     */
    public Set<ScheduleEntryProperty> getScheduleEntryProperties() {
        return scheduleEntryProperties;
    }

    /**
     * @param scheduleEntryProperties the scheduleEntryProperties to set
     */
    public void setScheduleEntryProperties(Set<ScheduleEntryProperty> scheduleEntryProperties) {
        this.scheduleEntryProperties = scheduleEntryProperties;
    }



    /**
     * Copies the values of another schedule entry into this object.
     * @param sched schedule Entry Object whose values have to be set in the UI table
     */
    public void loadSchedular(ScheduleEntry sched) {
        // Copies field values, but the properties set is shared with sched by reference. When a
        // list is missing, its id falls back to 0.
        this.scheduleEntryId = sched.getScheduleEntryId();
        this.scheduleEntryName = sched.getScheduleEntryName();
        this.platformListName = sched.getPlatformListName();
        this.setFirstRun(sched.getFirstRun());
        this.setInterval(sched.getInterval());
        this.setPriority(sched.getPriority());
        this.setLastModified(sched.getLastModified());
        this.setEnabled(sched.getEnabled());
        this.setOneTimeOnly(sched.getOneTimeOnly());
        this.setScheduleEntryProperties(sched.getScheduleEntryProperties());
        if (sched.getOperationList()!=null)
            this.setOperationId(sched.getOperationList().getOperationListId());
        else
            this.setOperationId(0);
        if (sched.getPlatformList()!=null)
            this.setPlatformListId(sched.getPlatformList().getPlatformListId());
        else
            this.setPlatformListId(0);
    }

    public String saveOrUpdate() throws Exception {

        // Rows from the form map with a null or empty name are skipped. The rest are attached to
        // this entry before the save.
        if( schedularPropMap != null && schedularPropMap.size() > 0 ) {
            for( String key : schedularPropMap.keySet() ) {

                ScheduleEntryProperty prop = schedularPropMap.get(key);
                if( prop.getPropName() != null && prop.getPropName().length() > 0 ) {
                    prop.setScheduleEntry(this);
                    scheduleEntryProperties.add(prop);
                }
            }
        }
        
        // Runs before the save, using the current id. For a new entry that id is still 0, as set
        // by clear().
        schedulePropDao.deleteSchedularProp(this.getScheduleEntryId());
        this.setLastModified(Calendar.getInstance().getTime());
        try {
            // The maps are filled by prepare(). An id that is not in a map yields null, and the
            // entry is saved with no list.
            setPlatformList(platListMap.get(this.platformListId));
            setQueuedOperation(operationMap.get(this.operationId));
            schedularDao.saveOrUpdateScheduleEntry(this);
        } catch (ConstraintViolationException ex) {
            ex.printStackTrace();
            this.addActionError(getText("Schedule_Entry.constraintError1"));
        }

        // Reloads lists from the database first, so display() can find the saved entry by name.
        // display() then overwrites these fields with the stored copy.
        prepare();
        display();
        return SUCCESS;
    }

    public String display() {
        String nam1 = this.getScheduleEntryName();
        if( nam1 != null && nam1.length() > 0 ) {

            // The match is exact and case-sensitive. Every error path still returns SUCCESS, so
            // the same view is shown with the message.
            if( this.seNamesList.contains(nam1) ) {

                // seNamesList and seList are parallel, filled together in selectScheduleEntryList.
                // If names repeat, the first entry with that name is used.
                int idx = seNamesList.indexOf(nam1);
                loadSchedular(this.seList.get(idx));
            } else {
                this.addActionError(getText("Schedule_Entry.wrongSchedule"));
                return SUCCESS;
            }
        } else {
            this.addActionError(getText("Schedule_Entry.schedularRqd"));
            return SUCCESS;
        }
        ScheduleEntryProperty[] scropArray = new ScheduleEntryProperty[scheduleEntryProperties.size()];
        ScheduleEntryProperty scprop;
        scheduleEntryProperties.toArray(scropArray);
        setSchedularPropMap( new HashMap<String,ScheduleEntryProperty>());
        // Keys are "0", "1", and so on, assigned in the HashSet iteration order, which is not
        // defined.
        int loopval = 0;
        for (int i = 0; i < scropArray.length; i++) {
            scprop = scropArray[i];
            seProp.add(scprop);
            schedularPropMap.put(String.valueOf(loopval), scprop);
            loopval++;
        }
        return SUCCESS;

    }

    @Override
    public String input() throws Exception
    {
        // Resets the form fields before the input view is shown.
        clear();
        return super.input();
    }

    /** Set initial values for schedule dialog. */
    public void clear() {
        
        setScheduleEntryName("");
        setEnabled(false);
        setPlatformListName("");
        setFirstRun(null);
        // Overrides the "" that setFirstRun(null) just stored, so getStrFirstRun returns null
        // after a clear.
        strFirstRun = null;
        setInterval(null);
        setPriority(0);
        setPlatformListId(0);
        setOperationId(0);
        setScheduleEntryId(0);
        setOneTimeOnly(false);
    }

    /**
     * Called after the constructor; loads the schedule entry, platform list
     * and operation list selections.
     * @throws Exception
     */
    public void prepare() throws Exception {
        
        // Each call queries its DAO. saveOrUpdate needs the two maps filled by the later calls,
        // and display needs the lists from the first.
        selectScheduleEntryList();
        selectPlatformList();
        selectOperationList();

        
    }



    /**
     * Seek data from database to populate platform list
     */
    public void selectPlatformList() {
        this.getPlatformNamesList().clear();
        // Throws ClassCastException unless the DAO returns an ArrayList. The name map is cleared
        // first, but platListMap is only overwritten by id.
        this.platList = (ArrayList<PlatformList>)PlatformListDao.listPlatformList();
        for (Iterator<PlatformList> iterator = platList.iterator(); iterator.hasNext();) {
            PlatformList pl = iterator.next();
            this.platformNamesList.put( pl.getPlatformListId(), pl.getPlatformListName() );
            this.platListMap.put(pl.getPlatformListId(), pl);
        }
    }

    /**
     * Pull Operation List from dataase and add them to Operation Name List
     */
    public void selectOperationList() {

        // Neither map is cleared here. Entries are replaced by id, so ids no longer returned keep
        // their old values.
        ArrayList<OperationList> operLst = ( ArrayList<OperationList> ) OperationListDao.listoperations();

        for (Iterator<OperationList> iterator = operLst.iterator(); iterator.hasNext();) {
            OperationList next = iterator.next();
            this.operationNamesList.put(next.getOperationListId(), next.getOperationListName());
            this.operationMap.put(next.getOperationListId(), next);
        }
    }

    /**
     * Populate list box with titles of all the Schedule Entries stored in the db
     */
    public void selectScheduleEntryList() {
        this.seList.clear();
        this.seNamesList.clear();
        ArrayList<ScheduleEntry> scedLst = (ArrayList<ScheduleEntry>)ScheduleEntryDao.listScheduleEntries();
        for (Iterator<ScheduleEntry> iterator = scedLst.iterator(); iterator.hasNext();) {
            ScheduleEntry s = iterator.next();
            seNamesList.add(s.getScheduleEntryName());
            seList.add(s);
        }

      
    }

     /**
     * Delete Schedule Entry
     * @return String returns whether the process was successful or not
     */
    public String delete() {

        String nam = getScheduleEntryName();

        if (nam == null || nam.length() <= 0) {
            addActionError(getText("Schedule_Entry.schedularRqd"));
            return SUCCESS;
        }
        if (this.seNamesList.contains(nam)) {
            int idx = seNamesList.indexOf(nam);
            ScheduleEntry sc = seList.get(idx);
            try {
                // Deletes by the id of the stored entry found by name, not by
                // this.scheduleEntryId.
                schedularDao.deleteScheduleEntry( sc.getScheduleEntryId() );
            } catch (ConstraintViolationException ex) {
                addActionError(getText("Schedule_Entry.constraintError"));
            }
            // Runs even after a constraint error. Reloading means a deleted name no longer
            // matches, and clear() empties the form.
            selectScheduleEntryList();
            clear();

        } else {

            addActionError(getText("Schedule_Entry.wrongSchedule"));           
        }
        return SUCCESS;

    }

    /**
     * @return the scheduleStat
     */
    public ScheduleStats getScheduleStat() {
        return scheduleStat;
    }

    /**
     * @param scheduleStat the scheduleStat to set
     */
    public void setScheduleStat(ScheduleStats scheduleStat) {
        this.scheduleStat = scheduleStat;
    }

    /**
     * @return the strFirstRun
     */
    public String getStrFirstRun() {
        return strFirstRun;
    }

    /**
     * @param strFirstRun the strFirstRun to set
     */
    public void setStrFirstRun(String strFirstRun) {
        this.strFirstRun = strFirstRun;
        try
        {
            // Parsing null throws NullPointerException, not ParseException. Unparseable text sets
            // firstRun to null but keeps the text. Parsing is lenient by default, so out-of-range
            // fields roll over rather than fail.
            firstRun = firstRunSdf.parse( strFirstRun );
        } catch (ParseException ex)
        {
            firstRun = null;
        }
    }

    /**
     * @return the value of the runtime property with specified name, or null if
     *   there is no such property.
     * @param name the property name
     */
    public String getProperty( String name )
    {
        // Copies the set into seProperties on every call. Names that are no longer in the set keep
        // their old entries.
        for (ScheduleEntryProperty pr : scheduleEntryProperties) {
            seProperties.setProperty(pr.getPropName(), pr.getPropValue());
        }
        return PropertiesUtil.getIgnoreCase( seProperties, name );
    }

    /**
     * @return an enumeration of the schedule entry's properties.
     */
    public Enumeration getPropertyNames()
    {
        // Reflects only what setProperty or an earlier getProperty has put into seProperties.
        return seProperties.propertyNames();
    }

    /**
     * Removes a property
     * @param name the property name.
     */
    public void rmProperty( String name )
    {
        PropertiesUtil.rmIgnoreCase( seProperties, name );
        ScheduleEntryProperty sprop = null;
        // Breaking right after remove avoids ConcurrentModificationException from the iterator.
        // Only the first case-insensitive match is removed.
        for( Iterator<ScheduleEntryProperty> i = this.scheduleEntryProperties.iterator(); i.hasNext(); )
        {
            sprop = i.next();
            // Compare stored name with passed name
            if( sprop.getPropName().equalsIgnoreCase( name ) )
            {
                // Remove this instance of scheduleEntryProperty
                this.scheduleEntryProperties.remove( sprop );
                break;
            }
        }
    }

    /**
     * Sets a single configuration property.
     * @param name the name of the property
     * @param value the value of the property
     */
    public void setProperty( String name, String value )
    {
        
        scheduleEntryProperties.add( new ScheduleEntryProperty(this, name, value ) );
        seProperties.setProperty(name, value);
    }

}
