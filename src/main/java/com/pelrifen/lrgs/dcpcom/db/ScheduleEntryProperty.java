package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;

/**	
 * Each schedule entry can have any number of submission-specific 
 * properties associated with it. A property is simply a name/value pair.
 */
public class ScheduleEntryProperty
	implements Serializable
{
    /** Serial ID */
    private static final long serialVersionUID = 1L;
    
	private Integer scheduleEntryPropId;
    /** Reference to the parent. */
	private ScheduleEntry scheduleEntry;
	/** Foreign key of parent (needed for DB access) */
	private int scheduleEntryId;
    /** Property name. */
    private String propName;
    /** Property value. */
    private String propValue;

    /**
     * Constructor. Creates a new, empty ScheduleEntryProperty.
     */
    public ScheduleEntryProperty()
    {
    	super();
    }
    
    /** 
     * Constructor.
     * @param parent the schedule entry this property belongs to.
     */
    public ScheduleEntryProperty(ScheduleEntry parent)
    {
    	super();
    	this.scheduleEntry = parent;
    }

    /** 
     * Constructor.
     * @param parent the schedule entry this property belongs to
     * @param name the property name
     * @param value the property value
     */
    public ScheduleEntryProperty(ScheduleEntry parent, String name,
            String value)
    {
        super();
        this.propName = name;
        this.propValue = value;
        this.scheduleEntry = parent;
    }
    
	public Integer getScheduleEntryPropId() {
		return scheduleEntryPropId;
	}

	public void setScheduleEntryPropId(Integer scheduleEntryPropId) {
		this.scheduleEntryPropId = scheduleEntryPropId;
	}

	public ScheduleEntry getScheduleEntry(){
        return scheduleEntry;
    }

    public void setScheduleEntry(ScheduleEntry ScheduleEntry){
        this.scheduleEntry = ScheduleEntry;
    }
    
    public int getScheduleEntryId()
    {
		return scheduleEntryId;
	}

	public void setScheduleEntryId(int scheduleEntryId)
	{
		this.scheduleEntryId = scheduleEntryId;
	}


    /**
     * @return the property name.
     */
    public String getPropName()
    {
        return propName;
    }

    /**
     * Sets the property name.
     * @param propName the name to set
     */
    public void setPropName(String propName)
    {
        this.propName = propName;
    }

    /**
     * @return the property value.
     */
    public String getPropValue()
    {
        return propValue;
    }

    /**
     * Sets the property value.
     * @param propValue the value to set.
     */
    public void setPropValue(String propValue)
    {
        this.propValue = propValue;
    }
}
