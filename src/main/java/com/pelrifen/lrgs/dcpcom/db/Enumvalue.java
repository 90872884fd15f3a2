/*
 * Holds one row of an enum value: its ids, text, description, sort number and the name of a class
 * to run, plus links to its Enum and to another Enumvalue. getExecClass loads the named class on
 * first use and caches it. getFullName labels the value with its enum's name for error messages.
 * equals and hashCode keep Object's identity behaviour.
 */
package com.pelrifen.lrgs.dcpcom.db;

import java.io.Serializable;

/**
 * This is a bean for enumvalue table information.
 *
 */
public class Enumvalue implements Serializable {

  
    private int id;
    private int enumid;
    private String enumvalue;
    private String description;
    private String execClassName;
    private String editclass;
    private Integer sortnumber;
    
    private Enum enumObject;
    private Enumvalue enumvalueObj;
  
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getEnumvalue() {
        return enumvalue;
    }

    public void setEnumvalue(String enumvalue) {
        this.enumvalue = enumvalue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExecClassName() {
        return execClassName;
    }

    public void setExecClassName(String execClassName) {
        this.execClassName = execClassName;
    }

    public String getEditclass() {
        return editclass;
    }

    public void setEditclass(String editclass) {
        this.editclass = editclass;
    }

    public Integer getSortnumber() {
        return sortnumber;
    }

    public void setSortnumber(Integer sortnumber) {
        this.sortnumber = sortnumber;
    }

	public Enum getEnumObject() {
		return this.enumObject;
	}

	public void setEnumObject(Enum enumObject) {
		this.enumObject = enumObject;
	}
	
	public int getEnumid() {
		return this.enumid;
	}

	public void setEnumid(int enumid) {
		this.enumid = enumid;
	}
	
	public Enumvalue getEnumvalueObj() {
		return this.enumvalueObj;
	}

	public void setEnumvalueObj(Enumvalue enumvalueObj) {
		this.enumvalueObj = enumvalueObj;
	}
	
    /**
     * Remember the class obtained by loading the 'execClassName' property.
     */
    public Class execClass;

    /**
     * Returns the cached class when one is set. Otherwise a null or empty name throws
     * ClassNotFoundException naming the full value, and a failed load throws without caching, so a
     * later call tries again.
     */
    public Class getExecClass()
    	throws ClassNotFoundException
    {
    	if (execClass != null)
    		return execClass;
		if (this.execClassName == null || this.execClassName.length() == 0)
			throw new ClassNotFoundException("No exec class defined for '" 
				+ getFullName() + "'");

		// Loads through the JVM's system class loader rather than this class's own loader.
		execClass = getClassLoader().loadClass(execClassName);
		return execClass;
    }
    
    private static ClassLoader getClassLoader()
    {
    	return ClassLoader.getSystemClassLoader();
    }

	/**
	 * Requires enumObject to be set, or this throws NullPointerException. An enum named "E" with
	 * the value "v" gives "E.v".
	 */
	public String getFullName()
	{
		return enumObject.getEnumName() + "." + enumvalue;
	}

    @Override
    public boolean equals(Object obj) {
        // Delegates to Object, so two instances with the same id are still unequal.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
