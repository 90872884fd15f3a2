package com.pelrifen.lrgs.dcpcom;

import ilex.util.PropertiesUtil;

import java.util.Properties;

/**
 * For relatively static configuration that applies to ALL platforms.
 */
public class GlobalProperties {
	private static GlobalProperties _instance = null;

	/** Number of concurrent sessions with DCP stations that can be serviced. */
	public int numDcpPollThreads = 4;

	/**
	 * Specifies the time limit (in seconds) to consider a message that is first
	 * received to be an old one used for last time received
	 */
	public int lastDataTimeLimit = 172800;
	
	/** tz to use for time in com scheduler. */
	public String schedulerTimeZone = "UTC";
	
	private Properties setFrom = null;

	public static GlobalProperties instance() {
		if (_instance == null) {
			_instance = new GlobalProperties();
		}
		return _instance;
	}

	public void loadFromProperties(Properties props) {
		PropertiesUtil.loadFromProps(this, props);
		setFrom = props;
	}

	public int getNumDcpPollThreads() {
		return numDcpPollThreads;
	}

	public int getLastDataTimeLimit() {
		return lastDataTimeLimit;
	}

	public String getProperty(String name) {
		return setFrom != null ? PropertiesUtil.getIgnoreCase(setFrom, name)
				: null;
	}

}
