/*
 * Holds the log aggregator settings in one lazily created shared instance: a backlog in seconds, a
 * server port, and a list of file specs. Each spec is a path and a program label separated by a
 * space. The constructor seeds four default specs. tryRead replaces the backlog, port and spec
 * list from a properties file, and callers walk the specs by index with numFiles and getSpec.
 */
package com.pelrifen.analysis.logagg;

import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class LogAggConfig
{
private LogAggConfig()
{
	fileSpecs = new ArrayList<String>();
	fileSpecs.add("$DCSTOOL_HOME/compproc.log CompProc");
	fileSpecs.add("$DCSTOOL_HOME/limitchk.log LimitChk");
	fileSpecs.add("$DCSTOOL_HOME/RetProcScheduler.log RetProcs");
	fileSpecs.add("$DCSTOOL_HOME/alarms.log AlarmChk");
}
public String configFileName = null;

// Backlog time in seconds:
public int backlogSeconds = 600;

public int serverPort = 16007;

private ArrayList<String> fileSpecs;

private long lastLoadTime = 0L;

private static LogAggConfig _instance = null;
public static LogAggConfig instance()
{
	if (_instance == null)
		_instance = new LogAggConfig();
	return _instance;
}

private String module = "LogAggConfig ";
/**
 * Try to read configuration from the file. If problem, return false.
 * @param configFileName
 * @return success flag
 */
public boolean tryRead(String configFileName)
{
	File filepath = new File(configFileName);
	// Recorded before the file is opened, so the name is kept even when the read fails.
	this.configFileName = configFileName;

	Properties props = new Properties();
	FileInputStream fis = null;
	try
 { fis = new FileInputStream(filepath);
} catch (FileNotFoundException ex) {
String msg = " Can not find the config file : " + ex;
		Logger.instance().failure(module+msg);
		return false;
	}
	try
 { props.load(fis);
} catch (IOException ex) {
String msg = " Can not read the config file : " + ex;
		Logger.instance().failure(module+msg);
		return false;
	}


	// Both keys must be present and integral; else tryRead returns false and changes nothing.
	int backlog, port;
	try
	{
		backlog = Integer.valueOf(props.getProperty("backlogSeconds"));
		port = Integer.valueOf(props.getProperty("serverPort"));
	}
	catch (NumberFormatException ex)
	{
		Logger.instance().failure(module + " Bad backlogSeconds or serverPort : " + ex);
		return false;
	}
	backlogSeconds = backlog;
	serverPort = port;
	// The default specs are dropped only after both integers parse. Every key beginning with
	// "file", such as "file1", contributes its value in the Properties key order. If there are no
	// such keys, the list is left empty.
	fileSpecs = new ArrayList<String>();
	for(Enumeration e = props.keys(); e.hasMoreElements(); )
	{
		String name = (String) e.nextElement();
		
		if (name.startsWith("file"))
			fileSpecs.add(props.getProperty(name));
	}
	
	return true;
}

public int numFiles()
{
	return fileSpecs.size();
}

public String getSpec(int idx)
{
	return fileSpecs.get(idx);
}

}
