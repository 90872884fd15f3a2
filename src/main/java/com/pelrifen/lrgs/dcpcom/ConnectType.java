/*
 * Maps connector names to implementation class names, loading a class only on request through the
 * system class loader.
 */
package com.pelrifen.lrgs.dcpcom;

import ilex.util.Logger;

public enum ConnectType
{
	NullConnector("com.pelrifen.lrgs.dcpcom.NullConnector"),
	ModemDialer("com.pelrifen.lrgs.dcpcom.ModemDialer"),
	DialInModem("com.pelrifen.lrgs.dcpcom.DialInModem");
	
	private String classname;
	
	ConnectType(String cn)
	{
		classname = cn;
	}
	
	public Class getExecClass()
	{
		try
		{
			// A missing class logs a warning and returns null, so callers must check for null.
			return ClassLoader.getSystemClassLoader().
				loadClass(classname);
		}
		catch (ClassNotFoundException ex)
		{
			Logger.instance().warning( 
				"Cannot load class for '" + classname + "': " + ex);
			return null;
		}
	}

	/**
	 * Matches constant names ignoring case; an unknown name or null gives null.
	 */
	public static ConnectType getByName(String name)
	{
		for(ConnectType ct : ConnectType.values())
		{
			if(ct.toString().equalsIgnoreCase(name))
				return ct;
		}
		return null;
	}

}
