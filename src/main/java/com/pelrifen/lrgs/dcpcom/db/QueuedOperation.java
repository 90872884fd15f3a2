package com.pelrifen.lrgs.dcpcom.db;

import ilex.util.HasProperties;
import ilex.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A queued DCP operation with its properties.
 */
public class QueuedOperation implements HasProperties {

    /**
     * List ID
     */
    private int listId;
    /**
     * The operation list this operation belongs to
     */
    private OperationList operationList;
    private int listTypeId;
    /**
     * The operation type.
     */
    private String opType;
    /**
     * A list of operation types
     */
    private ArrayList<String> opTypeList = new ArrayList<String>();
    /**
     * Help message for the operation.
     */
    private String helpMsg = "";
    /**
     * A Hash map of Enumvalue objects
     */
    private HashMap<String, Enumvalue> enumValueMap = new HashMap<String, Enumvalue>();
    /**
     * A set of QueuedOperationProperties
     */
    private Set<QueuedOperationProperty> queuedOperationProperties = new HashSet<QueuedOperationProperty>(0);
    /**
     * A list of operation type properties
     */
    private ArrayList<QueuedOperationProperty> opTypeProp = new ArrayList<QueuedOperationProperty>();
    /**
     * A map of operation type properties
     */
    private Map<String,QueuedOperationProperty> opTypePropMap;


    /**
     * Name/value view of queuedOperationProperties. setProperty and rmProperty update both, and
     * getProperty reads only this one.
     */
    private Properties opProperties = new Properties();

    /**
     * Default constructor
     */
    public QueuedOperation() {
    }

    /**
     * Constructs an operation of the given type.
     * @param arg the operation type
     */
    public QueuedOperation(String arg) {
        opType = arg;
    }

    /**
     * Return the type and props of this operation as a Properties io fomatted
     * String.
     */
    @Override
    public String toString() {
        // No separator is added between the type and the properties string.
        return opType + PropertiesUtil.props2string(opProperties);
    }

    /**
     * @return the OperationList
     */
    public OperationList getOperationList() {
        return operationList;
    }

    
    /** Reset the operation list field */
    public void setOperationList(OperationList ol) { 
        operationList=ol; 
    }
    
    /** @return list type ID */
    public int getListTypeId() { 
        return listTypeId; 
    }
    
    /** Set the list type ID */
    public void setListTypeId(int ltid) { 
        listTypeId = ltid; 
    }
    
    /** @return list ID */
    public int getListId() { 
        return listId; 
    }
    
    /** Set list ID */
    public void setListId(int lid) { 
        listId = lid; 
    }
    
    /** @return operation type string */
    public String getOpType() { 
        return opType; 
    }
    
    /** Set operation type */
    public void setOpType(String s) { 
        opType = s; 
    }

    /** @return Array of operation types */
    public ArrayList<String> getOpTypeList() {
        return opTypeList;
    }

    /** Set the operation type list */
    public void setOpTypeList(ArrayList<String> opTypeList) {
        this.opTypeList = opTypeList;
    }

    /** @return msg for help operation */
    public String getHelpMsg() {
        return helpMsg;
    }

    /** Set the help message */
    public void setHelpMsg(String helpMsg) {
        this.helpMsg = helpMsg;
    }

    /** @return the enum value map */
    public HashMap<String, Enumvalue> getEnumValueMap() {
        return enumValueMap;
    }

    /** Set the enum value map */
    public void setEnumValueMap(HashMap<String, Enumvalue> enumValueMap) {
        this.enumValueMap = enumValueMap;
    }

    /** @return Set of queued operation properties */
    public Set<QueuedOperationProperty> getQueuedOperationProperties() {
        return queuedOperationProperties;
    }

    /** Set the queued operation properties set and also
     * set the in memory Properties */
    public void setQueuedOperationProperties(Set<QueuedOperationProperty> queuedOperationProperties) {
        // Keeps the caller's set itself, so later setProperty and rmProperty calls change that
        // set. Entries already in opProperties are not cleared first. Names from earlier calls
        // remain, and a repeated name takes the value seen last in iteration order.
        this.queuedOperationProperties = queuedOperationProperties;

        // Set properties to Properties HashMap
        Iterator<QueuedOperationProperty> i = queuedOperationProperties.iterator();
        while ( i.hasNext() ){
            QueuedOperationProperty qop = i.next();

            // Properties.setProperty throws NullPointerException on a null name or value.
            this.opProperties.setProperty(qop.getPropName(), qop.getPropValue() );
        }

    }

    /** @return Get list of Operationproperties */
    public ArrayList<QueuedOperationProperty> getOpTypeProp() {
        return opTypeProp;
    }

    /** Set list of Operationproperties */
    public void setOpTypeProp(ArrayList<QueuedOperationProperty> opTypeProp) {
        this.opTypeProp = opTypeProp;
    }

    /** @return the map of operation type properties */
    public Map<String, QueuedOperationProperty> getOpTypePropMap() {
        return opTypePropMap;
    }

    /** Set the map of operation type properties */
    public void setOpTypePropMap(Map<String, QueuedOperationProperty> opTypePropMap) {
        this.opTypePropMap = opTypePropMap;
    }

    /**
     * @return the value of the runtime property with specified name, or null if
     *   there is no such property.
     * @param name the property name
     */
    public String getProperty( String name )
    {
        // The name is matched without regard to case.
        return PropertiesUtil.getIgnoreCase( opProperties, name );
    }

    /**
     * @return an enumeration of the operation's properties.
     */
    public Enumeration getPropertyNames()
    {
        return opProperties.propertyNames();
    }

    /**
     * Removes a property
     * @param name the property name.
     */
    public void rmProperty( String name )
    {
        QueuedOperationProperty pr = null;
        // Breaking right after remove is required. Calling next on this HashSet iterator after
        // Set.remove would throw ConcurrentModificationException. Only the first case-insensitive
        // match is removed.
        for( Iterator<QueuedOperationProperty> i = this.queuedOperationProperties.iterator(); i.hasNext(); )
        {
            pr = i.next();
            // Compare stored name with passed name
            if( pr.getPropName().equalsIgnoreCase( name ) )
            {
                // Remove this instance of queuedOperationProperty
                this.queuedOperationProperties.remove( pr );
                break;
            }
        }
        // Also case-insensitive, so "Foo" removes a stored "foo".
        PropertiesUtil.rmIgnoreCase( opProperties, name );
    }

    /**
     * Sets a single configuration property.
     * @param name the name of the property
     * @param value the value of the property
     */
    public void setProperty( String name, String value )
    {

        rmProperty( name );
        opProperties.setProperty( name, value );
        // QueuedOperationProperty does not override equals or hashCode, so each call adds a new
        // element to the set. Any earlier element with the same name is removed first, so the set
        // and opProperties both hold only the latest value.
        this.queuedOperationProperties.add( new QueuedOperationProperty( this, name,value) );
    }

    /**
     * @return the operation properties
     */
    public Properties getOperationProperties() {
        return opProperties;
    }

    
    /** Set the operation properties */
    public void setDeviceProperties(Properties props) { 
        // Replaces only the Properties view. queuedOperationProperties is left as it was, so the
        // two can differ afterwards.
        this.opProperties = props; 
    }
    

    
}
