/*
 * Holds one method, readGlobalProps, which always returns null.
 */
package com.pelrifen.lrgs.dcpcom.dao;

import java.util.Properties;

public class GlobalPropsDao {

	public GlobalPropsDao() {

	}

	public Properties readGlobalProps()
	{
		return null;
	}
}
