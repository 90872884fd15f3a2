package com.pelrifen.lrgs.dcpcom;

import ilex.util.Logger;

/**
 * This enum maps a string to a protocol type object, which is then used
 * to instantiate the correct class
 *
 */
public enum ProtocolType {
    
	/**
	 * getByName matches these constant names case-insensitively. The class names are loaded by
	 * reflection, so renaming a class requires updating its string.
	 */
	ReadOnly("com.pelrifen.lrgs.dcpcom.ReadOnlyProtocol"),
	SSP("com.pelrifen.lrgs.dcpcom.SspSession"),
	CommandLine("com.pelrifen.lrgs.dcpcom.CommandLineProtocol"),
	IridiumMobileTerminated("com.pelrifen.lrgs.dcpcom.IridiumMtMessage"),
	ReadDump("com.pelrifen.lrgs.dcpcom.ReadDumpProtocol"),
	;

    private String classname;

    ProtocolType(String classname) {
        this.classname = classname;
    }
    
    /**
     * Return the class in which this type is implemented.
     * @return the implementing class, or null if it cannot be loaded
     */
    public Class<?> getExecClass()
    {
    	Class<?> cls = null;
		try
		{
			// Only the system class loader is searched. A class it cannot find logs a warning and
			// yields null.
			cls = ClassLoader.getSystemClassLoader().loadClass(classname);
		}
		catch(ClassNotFoundException ex)
		{
			Logger.instance().warning("Cannot load class for '" + classname + "': " + ex);
		}
    	return cls;
    }
    
    public static ProtocolType getByName(String s)
    {
    	for(ProtocolType pt : ProtocolType.values())
    	{
    		// A null name matches nothing and returns null.
    		if (pt.toString().equalsIgnoreCase(s))
    			return pt;
    	}
    	return null;
    }
}
