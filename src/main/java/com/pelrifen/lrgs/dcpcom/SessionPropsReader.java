package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.ListenSocketConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import ilex.util.BeanUtil;
import ilex.util.HasProperties;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads a data-collection session configuration from a flat-file whose name
 * is specified by the passed java.io.File. The property file is a standard Java
 * properties file using 'simple flat key names':
 *  device.deviceName         -- new device config object is named by the value.
 *  device.property.x         -- The X property is set on the device config object.
 *  schedule.enable           -- A schedule entry is created, enabled or not.
 *  platform.platformRefName  -- The platformRef is named by the value.
 *  platform.property.x       -- The X property is set on the platform ref object.
 *  listen.listenSocketName   -- This session config is for a listening socket.
 *  listen.property.x         -- The X property is set on the listening socket.
 *  op.N.x                    -- The X parameter of queued operation number N.
 */
public class SessionPropsReader
{
	/**
	 * Properties file holding exactly one session config.
	 */
	private File file;

	public SessionPropsReader(File file)
	{
		this.file = file;
	}
	/**
	 * Read properties from file and return a Platform Session Config.
	 * @return the session config, or null if the file cannot be read
	 */
	public PlatformSessionConfig read()
	{
		// Returns null on any I/O error; a failure to close the stream is ignored.
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			Properties props = new Properties();
			props.load(fis);
			return props2config(props);
		}
		catch(IOException ex)
		{
			Logger.instance().warning("SessionPropsReader error reading: " + file.getPath() + ": " + ex);
			return null;
		}
		finally
		{
			if (fis != null)
				try { fis.close(); } catch(Exception ex) {}
		}
	}
	
	private void warning(String message)
	{
		Logger.instance().warning("SessionProps file '" + file.getName() + "': " + message);
	}

	public PlatformSessionConfig props2config(Properties props)
	{
		// Create the device, schedule-entry, platform ref, and listen socket objs
		String deviceName = PropertiesUtil.getIgnoreCase(props, "device.deviceName");
		DeviceConfig deviceConfig = null;
		if (deviceName != null)
		{
			deviceConfig = new DeviceConfig();
			deviceConfig.setDeviceName(deviceName);
		}

		String platformRefName = PropertiesUtil.getIgnoreCase(props, "platform.platformRefName");
		PlatformRef platformRef = null;
		if (platformRefName != null)
		{
			platformRef = new PlatformRef(platformRefName);
			// The device config is attached even when null, i.e. when no device name was given.
			platformRef.setDeviceConfig(deviceConfig);
		}
		
		ArrayList<QueuedOperation> operations = new ArrayList<QueuedOperation>();

		String scheduleEnable = PropertiesUtil.getIgnoreCase(props, "schedule.enable");
		ScheduleEntry scheduleEntry = null;
		if (scheduleEnable != null)
		{
			// Only an enable flag is read, so the entry is created with an empty name.
			scheduleEntry = new ScheduleEntry("");
			scheduleEntry.setEnabled(TextUtil.str2boolean(scheduleEnable));
		}

		String listenSocketName = PropertiesUtil.getIgnoreCase(props, "listen.listenSocketName");
		ListenSocketConfig listenConfig = null;
		if (listenSocketName != null)
		{
			listenConfig = new ListenSocketConfig();
			listenConfig.setListenSocketName(listenSocketName);
		}
		
		// A listen socket config is built without schedule entry or platform ref.
		PlatformSessionConfig config = listenConfig != null ? new PlatformSessionConfig(listenConfig) :
			new PlatformSessionConfig(scheduleEntry, platformRef,
				platformRef == null ? null : new PlatformStats(platformRef));

		for(Enumeration ex = props.propertyNames(); ex.hasMoreElements(); )
		{
			String key = (String)ex.nextElement();
			String value = props.getProperty(key);
			// The name key itself also lands here and is set again by setParam.
			if (TextUtil.startsWithIgnoreCase(key, "device."))
			{
				if (deviceConfig == null)
					warning("File contains '" + key + "' but no required " +
						"key 'device.deviceName'");
				else
					setParam(deviceConfig, key.substring(7), value);
			}
			else if (TextUtil.startsWithIgnoreCase(key,"platform."))
			{
				if (platformRef == null)
					warning("File contains '" + key + "' but no required " +
						"key 'platform.platformRefName'");
				else
					setParam(platformRef, key.substring(9), value);
			}
			else if (TextUtil.startsWithIgnoreCase(key,"listen."))
			{
				if (listenConfig == null)
					warning("File contains '" + key + "' but no required " +
						"key 'listen.listenSocketName'");
				else
					setParam(listenConfig, key.substring(7), value);
			}
			else if (TextUtil.startsWithIgnoreCase(key, "op.") && key.length() > 3
				&& Character.isDigit(key.charAt(3)))
			{
				// Starts at 4 because the character at index 3 is already known to be a digit.
				int i = 4;
				try
				{
					while(i < key.length() && Character.isDigit(key.charAt(i)))
						i++;
					int opNum = Integer.parseInt(key.substring(3,i));
					// Pads with nulls so index opNum-1 exists; for 'op.3.x' on an empty list three
					// nulls go in and slot 2 is used.
					if (opNum >= operations.size())
						while(operations.size() < opNum)
							operations.add((QueuedOperation)null);
					opNum--; // adjust for 0-based array.
					// 'op.0.x' gives index -1; the exception is caught and logged below.
					QueuedOperation op = operations.get(opNum);
					if (op == null)
					{
						op = new QueuedOperation();
						operations.set(opNum, op);
						warning("Created operation["+opNum+"]");
					}
					// Any single character is skipped here, not only a dot.
					i++; // skip the separator after the number
					if (i >= key.length())
						warning("invalid op param '" + key + "' -- ignored");
					else
					{
						String nm = key.substring(i);
						// The name 'opType' sets the operation type, any other name becomes a
						// property.
						if (nm.equalsIgnoreCase("opType"))
							op.setOpType(value);
						else
							op.setProperty(nm, value);
					}
				}
				catch(Exception e)
				{
					Logger.instance().warning("Cannot set op key='" + key + "' value='" + value + "': " + e);
				}
			}
		}
		
		// Drop unused operation slots, then attach the parsed operations to the listen socket or the platform.
		while(operations.remove((QueuedOperation)null))
			;
		if (listenConfig != null)
			listenConfig.getQueuedOperations().addAll(operations);
		else if (platformRef != null)
			platformRef.getQueuedOperations().addAll(operations);
		return config;
	}
	
	private void setParam(Object obj, String key, String value)
	{
		// 'property.' keys go to objects that hold properties, other keys to the bean's setter.
		if (TextUtil.startsWithIgnoreCase(key, "property.") 
		 && obj instanceof HasProperties)
		{
			// For example 'property.baud' sets the property 'baud'.
			String propName = key.substring(9);
			((HasProperties)obj).setProperty(propName, value);
		}
		else if (!BeanUtil.callSetMethod(obj, key, value))
			warning("unknown key '" + key + "' -- ignored");
	}
}
