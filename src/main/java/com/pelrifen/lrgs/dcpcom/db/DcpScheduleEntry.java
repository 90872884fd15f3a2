/*
 * Holds one DCP schedule entry's fields and also acts as an XWork action. Data enters only through
 * the constructors and setters and leaves through the getters, and nothing links the fields to one
 * another. Under the Preparable contract, prepare runs before execute and fills priorityList with
 * three localized labels. The page text getters read message keys through getText, and execute
 * does no work and always returns SUCCESS.
 */
package com.pelrifen.lrgs.dcpcom.db;

import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Bean and action for a DCP schedule entry.
 *
 */
@SuppressWarnings("serial")
public class DcpScheduleEntry extends ActionSupport 
	implements Preparable, Serializable{
	
	private String scheduleEntryName = null;
	private Date firstRun = null;
	private String interval = null;
	/**
	 * A primitive int sits behind Integer accessors. setPriority unboxes its argument, so a null
	 * throws NullPointerException, while getPriority always returns a non-null boxed value, which
	 * is 0 until set.
	 */
	private int priority = 0;
	
	private PlatformList platformList = null;
	private ArrayList<QueuedOperation> queuedOperations = new ArrayList<QueuedOperation>();
	/**
	 * Localized priority labels in the fixed order low, normal, high. Only setPriorityList fills
	 * this list.
	 */
	private ArrayList<String> priorityList = new ArrayList<String>();
	
	private int dcpScheduleEntryId;
	private QueuedOperation queuedOperation;
	private String dcpScheduleEntryName;
	private Integer intervalSeconds;
	private Character enabled;
	private Character dedicatedThread;
	private Character oneTimeOnly;
	private Date lastModified;

    /**
     * Constructor
     */
    public DcpScheduleEntry() {
	}
    
    public DcpScheduleEntry(int dcpScheduleEntryId) {
		this.dcpScheduleEntryId = dcpScheduleEntryId;
	}

	/**
	 * Assigns each argument unchanged. The Integer priority is unboxed into the int field, so
	 * passing null throws NullPointerException.
	 */
	public DcpScheduleEntry(int dcpScheduleEntryId, PlatformList platformList,
			QueuedOperation queuedOperation, String dcpScheduleEntryName,
			Date firstRun, Integer intervalSeconds, Integer priority,
			Character enabled, Character dedicatedThread,
			Character oneTimeOnly, Date lastModified) {
		this.dcpScheduleEntryId = dcpScheduleEntryId;
		this.platformList = platformList;
		this.queuedOperation = queuedOperation;
		this.dcpScheduleEntryName = dcpScheduleEntryName;
		this.firstRun = firstRun;
		this.intervalSeconds = intervalSeconds;
		this.priority = priority;
		this.enabled = enabled;
		this.dedicatedThread = dedicatedThread;
		this.oneTimeOnly = oneTimeOnly;
		this.lastModified = lastModified;
	}

	public int getDcpScheduleEntryId() {
		return this.dcpScheduleEntryId;
	}

	public void setDcpScheduleEntryId(int dcpScheduleEntryId) {
		this.dcpScheduleEntryId = dcpScheduleEntryId;
	}

	public PlatformList getPlatformList() {
		return this.platformList;
	}

	public void setPlatformList(PlatformList platformList) {
		this.platformList = platformList;
	}

	public QueuedOperation getQueuedOperation() {
		return this.queuedOperation;
	}

	public void setQueuedOperation(QueuedOperation queuedOperation) {
		this.queuedOperation = queuedOperation;
	}

	public String getDcpScheduleEntryName() {
		return this.dcpScheduleEntryName;
	}

	public void setDcpScheduleEntryName(String dcpScheduleEntryName) {
		this.dcpScheduleEntryName = dcpScheduleEntryName;
	}
	
	public Date getFirstRun() {
		return this.firstRun;
	}
	
	public void setFirstRun(Date firstRun) {
		this.firstRun = firstRun;
	}

	public Integer getIntervalSeconds() {
		return this.intervalSeconds;
	}

	public void setIntervalSeconds(Integer intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}

	public Integer getPriority() {
		return this.priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Character getEnabled() {
		return this.enabled;
	}

	public void setEnabled(Character enabled) {
		this.enabled = enabled;
	}

	public Character getDedicatedThread() {
		return this.dedicatedThread;
	}

	public void setDedicatedThread(Character dedicatedThread) {
		this.dedicatedThread = dedicatedThread;
	}

	public Character getOneTimeOnly() {
		return this.oneTimeOnly;
	}

	public void setOneTimeOnly(Character oneTimeOnly) {
		this.oneTimeOnly = oneTimeOnly;
	}

	public Date getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

    public ArrayList<String> getPriorityList() {
    	return priorityList;
    }
    
    /**
     * Appends rather than replaces, so each call adds three more entries. An instance prepared
     * once holds exactly the low, normal and high labels in that order, and a second call would
     * leave six.
     */
    public void setPriorityList() {
    	priorityList.add(getText("Schedule_Entry.low"));
    	priorityList.add(getText("Schedule_Entry.normal"));
    	priorityList.add(getText("Schedule_Entry.high"));
    }
    
    /**
     * Return the label for the properties section of the GUI
     */
    public String getPropLabel() {
    	return getText("Schedule_Entry.propLabel");
    }


    /**
     * Runs before the action method, so priorityList is already populated when the page reads
     * getPriorityList.
     */
    public void prepare() throws Exception {
    	setPriorityList();
    }
    
    /**
     *
     * @return an appropriate string for the page title
      */

    public String getTitle() {
        // The hard-coded title is used only when getText yields null for the key; any non-null
        // result is returned as is.
        String t = getText("Schedule_Entry.title");
        if (t != null) return t;
        return "Schedule Entry";
    }
    
    /**
     *
     * @return an appropriate string for the page heading
      */

    public String getHeading() {
        // Uses the same null fallback as getTitle, for the heading key.
        String t = getText("Schedule_Entry.heading");
        if (t != null) return t;
        return "Schedule Entry Details";
    }
    
    public String getPropName() {
    	return getText("Table.name");
    }
    
    public String getPropValue() {
    	return getText("Table.value");
    }

    @Override
    public String execute() throws Exception {

    	// No validation or persistence happens here. The action just reports SUCCESS, so the
    	// result page renders from the prepared fields.
    	return SUCCESS;
    }


}
