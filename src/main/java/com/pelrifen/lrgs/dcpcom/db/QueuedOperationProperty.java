package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;

/**
 * One name/value pair of a QueuedOperation. It inherits identity equals and hashCode from Object,
 * so a set holds two objects with the same name and value as separate elements.
 */
public class QueuedOperationProperty implements Serializable{

    /**
     * ID of this property
     */
    private int opPropId;
    /**
     * ID of the operation type
     */
    private int opTypeId;
    /**
     * Property name of the Opetation property
     */
    private String propName;
    /**
     * Property value of the Operation property
     */
    private String propValue;
    /**
     * The QueuedOperation this property belongs to
     */
    private QueuedOperation operation;

    /**
     * Default Constructor
     */
    public QueuedOperationProperty() {

    }

    
    /**
     * Constructor which takes parameters to initialize the object
     * @param propName Peroperty name
     * @param propValue Property value
     */
    public QueuedOperationProperty( String propName, String propValue) {
        // Leaves operation null; the owner must be set later with setOperation.
        this.propName = propName;
        this.propValue = propValue;
    }

    /**
     * Links the property back to its owner. QueuedOperation.setProperty uses this form.
     */
    public QueuedOperationProperty(QueuedOperation operation, String propName, String propValue )
    {
        this.propName = propName;
        this.propValue = propValue;
        this.operation = operation;
    }

    /** @return ID of this property. */
    public int getOpPropId() {
        return opPropId;
    }

    /** Set ID of this property. */
    public void setOpPropId(int opPropId) {
        this.opPropId = opPropId;
    }

    /** @return ID of this operation type. */
    public int getOpTypeId() {
        return opTypeId;
    }

    /** Set ID of operation type. */
    public void setOpTypeId(int opTypeId) {
        this.opTypeId = opTypeId;
    }

    /** @return property name of this property. */
    public String getPropName() {
        return propName;
    }

    /** Set property name of this property. */
    public void setPropName(String propName) {
        this.propName = propName;
    }

    /** @return property value of this property. */
    public String getPropValue() {
        return propValue;
    }

    /** Set property value of this property. */
    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    /** @return the operation */
    public QueuedOperation getOperation() {
        return operation;
    }

    /** @param operation the operation to set */
    public void setOperation(QueuedOperation operation) {
        this.operation = operation;
    }

    


}
