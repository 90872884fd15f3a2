/*
 * Maps authentication method names to implementation class names. A class is loaded only when
 * requested, through the system class loader, and a constant can be found by name regardless of
 * case.
 */
package com.pelrifen.lrgs.dcpcom;

import ilex.util.Logger;

public enum AuthenticationType
{
    Implicit("com.pelrifen.lrgs.dcpcom.ImplicitAuthentication"),
    LoginToDcp("com.pelrifen.lrgs.dcpcom.LoginToDcp"),
    LoginFromDcp("com.pelrifen.lrgs.dcpcom.LoginFromDcp"),
    DcpAssertIdentity("com.pelrifen.lrgs.dcpcom.DcpAssertIdentity");
	
	private String classname;
	
	AuthenticationType(String cn)
	{
		classname = cn;
	}
	
	public Class getExecClass()
	{
		try
		{
			// A class that the system class loader cannot find produces a warning and a null
			// return, so callers must check for null.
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
	 * Compares constant names ignoring case, so "logintodcp" gives LoginToDcp; an unknown name or
	 * null gives null.
	 */
	public static AuthenticationType getByName(String name)
	{
		for(AuthenticationType at : AuthenticationType.values())
		{
			if(at.toString().equalsIgnoreCase(name))
				return at;
		}
		return null;
	}
	
}
