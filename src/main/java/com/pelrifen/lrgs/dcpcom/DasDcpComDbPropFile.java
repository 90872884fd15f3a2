/*
 * Stores DCP communication session configuration and statistics as Java properties files under a
 * session config directory taken from the LRGS config, with one subdirectory per kind of record
 * and one file per named record. The constructor creates the directories; if any fails, the root
 * is cleared and isOk() returns false, after which the file-based methods return null or false, or
 * do nothing. Readers load a file through loadFromFile and dispatch each key: "op." keys become
 * numbered queued operations through setOp, "prop." keys become free-form properties, and the rest
 * go to bean setters of the same name, with unknown keys logged and ignored. Schedule entries,
 * users and platforms are tied together by platform list files, which hold one platform name per
 * line and are resolved against the platform directory.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbInterface;
import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.ListenSocketConfig;
import com.pelrifen.lrgs.dcpcom.db.OperationList;
import com.pelrifen.lrgs.dcpcom.db.PlatformList;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;
import com.pelrifen.lrgs.dcpcom.db.ScheduleStats;
import com.pelrifen.lrgs.dcpcom.db.XTermUser;

import decodes.db.Site;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TsGroup;

import ilex.util.BeanUtil;
import ilex.util.EnvExpander;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;
import ilex.var.TimedVariable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import lrgs.lrgsmain.LrgsConfig;

/**
This is our default implementation of the DasDcpComDbInterface based on 
properties files.
**/
public class DasDcpComDbPropFile 
	implements DasDcpComDbInterface
{
	/**
	 * Prefix used on most log messages written by this class.
	 */
	public static final String module = "DasDcpComDbPropFile";
	
	/** Session Config Directory */
	private File sesCfgDir = null;
	/** Device Subdirectory name */
	private File devCfgDir = null;
	/** Listen Subdirectory */
	private File listenCfgDir = null;
	/** XTerm Subdirectory */
	private File xtermCfgDir = null;
	/** PlatList Subdirectory */
	private File platlistCfgDir = null;
	/** Schedule Subdirectory */
	private File scheduleCfgDir = null;
	/** Platform Subdirectory */
	private File platformCfgDir = null;
	/** Platform Stats Subdirectory */
	private File platstatDir = null;
	/** Schedule Stats Subdirectory */
	private File schedstatDir = null;

	/**
	 * Expands environment references in LrgsConfig's sessionCfgDir to find the root, then makes
	 * sure each of the eight subdirectories exists, creating missing ones. Any failure sets
	 * sesCfgDir to null, which makes isOk() false. The remaining subdirectories are still
	 * attempted, so every failure gets its own log line.
	 */
	public DasDcpComDbPropFile()
	{
		String dir = EnvExpander.expand(LrgsConfig.instance().sessionCfgDir);
		sesCfgDir = new File(dir);
		if (!sesCfgDir.isDirectory())
		{
			// mkdirs returns false when the directory cannot be created, including when a plain
			// file already has that name.
			if (!sesCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create session config directory '"
					+ dir + "'");
				sesCfgDir = null;
			}
		}
		
		devCfgDir = new File(sesCfgDir, "device");
		if (!devCfgDir.isDirectory())
		{
			if (!devCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create device config directory '"
					+ devCfgDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
		
		listenCfgDir = new File(sesCfgDir, "listen");
		if (!listenCfgDir.isDirectory())
		{
			if (!listenCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create listen config directory '"
					+ listenCfgDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
		
		xtermCfgDir = new File(sesCfgDir, "xterm");
		if (!xtermCfgDir.isDirectory())
		{
			if (!xtermCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create xterm config directory '"
					+ xtermCfgDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
		
		platlistCfgDir = new File(sesCfgDir, "platlist");
		if (!platlistCfgDir.isDirectory())
		{
			if (!platlistCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create platlist config directory '"
					+ platlistCfgDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
		
		scheduleCfgDir = new File(sesCfgDir, "schedule");
		if (!scheduleCfgDir.isDirectory())
		{
			if (!scheduleCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create schedule config directory '"
					+ scheduleCfgDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
		
		platformCfgDir = new File(sesCfgDir, "platform");
		if (!platformCfgDir.isDirectory())
		{
			if (!platformCfgDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create platform config directory '"
					+ platformCfgDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
	
		platstatDir = new File(sesCfgDir, "platstat");
		if (!platstatDir.isDirectory())
		{
			if (!platstatDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create platform status directory '"
					+ platstatDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
	
		schedstatDir = new File(sesCfgDir, "schedstat");
		if (!schedstatDir.isDirectory())
		{
			if (!schedstatDir.mkdirs())
			{
				Logger.instance().failure(module 
					+ " Cannot access or create schedule status directory '"
					+ schedstatDir.getPath() + "'");
				sesCfgDir = null;
			}
		}
	}

	/**
	 * Indicates whether this class has been properly initialized.
	 * @return true if this class has been properly initialized.
	 */
	public boolean isOk() { return sesCfgDir != null; }
		
	/**
	 * Reads and initializes automatic scheduling configuration directory.
	 * Upon return, the passed schedule entry will be filled with the
	 * equivalent config properties.
	 * @param entry the schedule entry to fill.
	 */
	public void fillScheduleEntry(ScheduleEntry entry)
			throws NoSuchEntryException
	{
		// Reads the schedule file named after the entry, then loads the platform list file it
		// names. Each name-only PlatformRef from that list is then swapped for the full record
		// read from the platform directory.
		if (!isOk())
			return;

		String name = entry.getScheduleEntryName();
		if ( name == null || name.trim().length() == 0 )
		{
			Logger.instance().warning(module + 
				" Schedule Entry with no name -- cannot fill.");
			return;
		}

		File propFile = new File(scheduleCfgDir, name);
		readScheduleFile(propFile, entry);

		//filling/creating platform list
		String platListName = entry.getPlatformListName();
		if(platListName != null)
		{
			// readPlatformList never returns null: a missing or unreadable list file gives an
			// empty or partial list and a warning.
			entry.setPlatformList(readPlatformList(platListName));
		}
		else{
			Logger.instance().warning("ScheduleEntry " + name +"' has no platform list name!");
			// Without a list name the entry gets an empty placeholder list, so the resolution loop
			// below has nothing to replace.
			entry.setPlatformList(new PlatformList("unnamed"));
		}

		// Fill platformRefs w/proper PlatformRef objects
		PlatformList plist = entry.getPlatformList();
		if (plist == null)
		{
			Logger.instance().failure("getPlatformList(" + platListName
				+ ") returned null!");

			plist = new PlatformList(platListName);
		}
		

		Logger.instance().debug1("fillScheduleEntry: Reading platforms for list '"
				+ plist.getPlatformListName() + "' with " + 
				plist.getPlatformRefs().size() + " platformRefs.");
		if (plist != null)
		{
			// Entries are replaced in place by index. A name with no readable platform file
			// becomes a null slot, because getByPlatformRefName returns null in that case.
			ArrayList<PlatformRef> pl = plist.getPlatformRefs();
			for (int i=0; i<pl.size(); i++)
			{
				PlatformRef pr = pl.get(i);
				PlatformRef realPr =
                    getByPlatformRefName(pr.getPlatformRefName());
				pl.set(i, realPr);
			}

		}
	}
	
	/**
	 * Sets the Enabled property to false for the passed schedule entry.
	 * @param entry the schedule entry to disable.
	 */
	public void disableScheduleEntry(ScheduleEntry entry)
	{
		if (!isOk())
			return;

		String name = entry.getScheduleEntryName();
		if ( name == null || name.trim().length() == 0 )
		{
			Logger.instance().warning(module + 
				" Schedule Entry with no name -- cannot fill.");
			return;
		}

		File propFile = new File(scheduleCfgDir, name);
		Properties props = loadFromFile(propFile);
		if (props == null)
			return;
		// Every letter-case variant of the key is removed first, so a stray "Enabled" cannot
		// survive beside the new value. storeInFile then rewrites the whole file and stamps
		// lastModified.
		PropertiesUtil.rmIgnoreCase(props, "enabled");
		props.setProperty("enabled", "false");
		storeInFile(props, propFile);
	}
	
	/**
	 * Reads the DCP transmit ID and returns the equivalent PlatformRef.
	 * @param id the medium ID to lookup
	 * @return the PlatformRef thats currently assigned to that DCP or null.
	 */
	public PlatformRef getByMediumId(String id)
	{
		if (!isOk())
			return null;

		// listFiles returns null when the directory cannot be read, which is why that case is
		// checked separately.
		File files[] = platformCfgDir.listFiles();
		if (files == null)
		{
			Logger.instance().warning(module + 
				" Cannot list platform-configs from '" 
				+ platformCfgDir.getPath() + "'");
			return null;
		}

		// Returns the first platform file whose mediumId matches case-insensitively, e.g. a file
		// with mediumId=dcp01 matches id "DCP01". listFiles gives no ordering guarantee, so if
		// medium IDs are duplicated, which file wins is not fixed. The matching file is then read
		// again by name to build the full PlatformRef.
		for (int i=0; i<files.length; i++)
		{
			File f = files[i];
			if (!f.isFile())
				continue;
			Properties props = loadFromFile(f);
			if (props == null)
				continue;

			String mid = PropertiesUtil.getIgnoreCase(props, "mediumId");
			if (mid != null && mid.equalsIgnoreCase(id))
			{
				// This is the one!!
				// build PlatformRef from this config sub-object
				return getByPlatformRefName(f.getName());
			}
		}
		return null;
	}

	/**
	 * Returns the Platform Ref for the given Platform Ref Name or null
	 * if it is not found in the database.
	 * @param name Platform Ref Name
	 * @return PlatformRef object or null
	 */
	public PlatformRef getByPlatformRefName( String name )
	{
		if (!isOk())
			return null;

		// The platform ref name is used directly as the file name in the platform directory.
		File propFile = new File(platformCfgDir, name);
		Properties props = loadFromFile(propFile);
		if (props == null)
			return null;

		PlatformRef ref = new PlatformRef();
		String deviceName = null;

		// Keys are matched by prefix, ignoring case. "op.N.attr" builds queued operations, and
		// "prop.x" sets property x with the five-character prefix cut off. Any key starting with
		// deviceName records the device name, and everything else goes to a setter of the same
		// name.
		for(Enumeration<?> pn = props.propertyNames(); 
					pn.hasMoreElements(); )
		{
			String pname = (String)pn.nextElement();
			String pval = props.getProperty(pname);
			if (TextUtil.startsWithIgnoreCase(pname, "op."))
				setOp(ref.getQueuedOperations(), pname, pval, propFile);
			else if (TextUtil.startsWithIgnoreCase(pname, "prop."))
				ref.setProperty(pname.substring(5), pval);
			else if (TextUtil.startsWithIgnoreCase(pname, "deviceName"))
				deviceName = pval;
			else
				if (!BeanUtil.callSetMethod(ref, pname, pval) )
					Logger.instance().warning(module 
						+ " Schedule file '" + propFile.getName()
						+ "' contains unknown property '" 
						+ pname + "' -- ignored");
		}
		// setOp pads the list with nulls up to the highest op number, so gaps leave null slots.
		// With op.1 and op.3 but no op.2, removing the nulls leaves the op numbered 3 in second
		// place. After that, the device named by deviceName, if any, is read from the device
		// directory; an unreadable device file gives a null DeviceConfig.
		ref.getQueuedOperations().removeAll(Collections.singleton(null));
		
		// If deviceName given, fill in DeviceConfig
		if (deviceName != null)
			ref.setDeviceConfig(getDeviceConfig(deviceName));

		return ref;
	}

	/**
	 * @param ref the platform that we're trying to retrieve the stats for..
	 * @returns the statistics info and status for latest operations or null
	 */
	public PlatformStats getStats(PlatformRef ref) 
	{
		if (!isOk())
			return null;

		String name = ref.getPlatformRefName();
		File pf = new File(platstatDir, name);
		// A missing or unreadable stats file means no stats are on record, so null is returned.
		if (!pf.canRead())
			return null;

		Properties props = loadFromFile(pf);
		PlatformStats ps = new PlatformStats(ref);

		// Each key is applied through the bean setter of the same name, so the keys written by
		// saveStats(PlatformStats) must match PlatformStats setter names.
		for(Enumeration<?> pn = props.propertyNames(); 
					pn.hasMoreElements(); )
		{
			String pname = (String)pn.nextElement();
			String pval = props.getProperty(pname);
			if (!BeanUtil.callSetMethod(ps, pname, pval) )
				Logger.instance().warning(module + " PlatformStat file '"
					+ name + "' contains unknown property '" 
					+ pname + "' -- ignored");
		}
		return ps;
	}

	/**
	 * Save the statistics for the last operation with this platform.
	 */
	public void saveStats(PlatformStats ps)
	{
		if (!isOk())
			return;

		PlatformRef ref = ps.getPlatformRef();
		String name = ref.getPlatformRefName();

		File pf = new File(platstatDir, name);

		// A fresh Properties object replaces the whole file, so only the three keys set here are
		// kept. An absent date or empty failure codes simply leaves that key out.
		Properties props = new Properties();

		Date d = ps.getLastContact();
		if (d != null)
			props.setProperty("lastContact", BeanUtil.sdf.format(d));
		else
			Logger.instance().debug1("lastContact was null");

		d = ps.getLastDataCollection();
		if (d != null)
			props.setProperty("lastDataCollection", 
				BeanUtil.sdf.format(d));
		else
			Logger.instance().debug1("lastDataCollection was null");

		String s = ps.failureCodes();
		if (s != null && s.length() > 0)
			props.setProperty("lastFailureCodes", ps.failureCodes());
	
		FileWriter fw = null;
		try
		{
			// FileWriter truncates any existing stats file. On an IO error the write is abandoned
			// with a warning and no exception reaches the caller.
			fw = new FileWriter(pf);
			props.store(fw, " Platform Stats saved on "
				+ new Date());
		}
		catch (IOException e)
		{
			Logger.instance().warning(module + " Exception writing to '"
				+ pf.getPath() + "': " + e);
		}
		finally
		{
			if (fw != null)
				try { fw.close(); } 
				catch (Exception ex) {}
		}
	}

	/**
	 * @returns the XTermUser info or null if no such user.
	 */
	public XTermUser getXTermUser(String username)
	{
		if (!isOk())
			return null;

		File propFile = new File(xtermCfgDir, username);
		// The file is named by the user name; an unreadable or absent file means there is no such
		// user.
		if (!propFile.canRead())
			return null;

		Properties props = loadFromFile(propFile);
		XTermUser xtu = new XTermUser();

		for(Enumeration<?> pn = props.propertyNames(); 
					pn.hasMoreElements(); )
		{
			String pname = (String)pn.nextElement();
			String pval = props.getProperty(pname);
			if (!BeanUtil.callSetMethod(xtu, pname, pval) )
				Logger.instance().warning(module 
					+ " XTermUser file '" + username
					+ "' contains unknown property '" 
					+ pname + "' -- ignored");
		}

		return xtu;
	}

	/**
	 * Check the database to see whether the specified user has authority
	 * to perform operations on the specified platform.
	 * @param user the user
	 * @param platformRef the platform
	 * @return true if the user is authorized, false otherwise.
	 */
	public boolean isAuthorizedFor(XTermUser user, PlatformRef platformRef)
		throws NoSuchEntryException
	{
		if (!isOk())
			return false;

		// Authorization is by platform list membership. The user's platlist file is read, and the
		// platform name is compared case-insensitively with each listed name, so a list line
		// "Pump7" authorizes platform "PUMP7".
		String platListName = user.getPlatformListName();
		if (platListName == null || platListName.trim().length() == 0)
		{
			Logger.instance().warning(module + 
				" XTermUser '" + user.getUsername() 
				+ "' has no platlist.");
			return false;
		}

		// Read the platlist file.
		PlatformList plist = readPlatformList(platListName);
		String platformName = platformRef.getPlatformRefName();

		// An unreadable list yields no entries, so the user is refused rather than an exception
		// being thrown.
		for(PlatformRef pr : plist.getPlatformRefs())
			if (pr.getPlatformRefName().equalsIgnoreCase(platformName))
				return true;
				
		return false;
	}

	/**
	 * Return a list of schedule entries that should be run.
	 * @return a list of all schedule entries in the config directory.
	 */
	public List<ScheduleEntry> listScheduleEntries()
	{
		if (!isOk())
			return null;

		// An empty list, not null, is returned when the directory cannot be listed; null comes
		// only from the not-initialized case.
		ArrayList<ScheduleEntry> ret = new ArrayList<ScheduleEntry>();
		File files[] = scheduleCfgDir.listFiles();
		if (files == null)
		{
			Logger.instance().warning(module + 
				" Cannot list schedule-configs from '" 
				+ scheduleCfgDir.getPath() + "'");
			return ret;
		}

		for (int i=0; i<files.length; i++)
		{
			File f = files[i];
			if (!f.isFile())
				continue;
			Logger.instance().debug1(module + " Loading schedule entry from '"
				+ f.getPath() + "'");
			// This load only screens out unreadable files; readScheduleFile reads the same file
			// again to fill the entry.
			Properties props = loadFromFile(f);
			if (props == null)
				continue;
			// Entries built here have their platform list name set but the list file is not read;
			// fillScheduleEntry does that resolution.
			ScheduleEntry se = new ScheduleEntry("");
			readScheduleFile(f, se);
			String name = se.getScheduleEntryName();
			// The name comes from the scheduleEntryName property inside the file, not from the
			// file name. fillScheduleEntry and disableScheduleEntry later find the file by this
			// name, so the two are expected to agree.
			if (name == null || name.trim().length() == 0)
			{
				Logger.instance().warning(module + " Schedule file '"
					+ f.getName() + "' missing required 'scheduleEntryName' "
					+ "property -- ignored.");
				continue;
			}
			ret.add(se);
		}
		return ret;
	}

	/**
	 * Fills an existing ScheduleEntry from one schedule file. Op keys are gathered into a local
	 * list, other keys go to bean setters, and the cleaned list replaces the entry's queued
	 * operations. An unreadable file leaves the entry untouched.
	 */
	private void readScheduleFile(File propFile, ScheduleEntry se)
	{
		Properties props = loadFromFile(propFile);
		if (props == null)
			return;

		// Will resolve reference ids to PlatfomRefs in caller.
		ArrayList<QueuedOperation> ops = new ArrayList<QueuedOperation>();
		for(Enumeration<?> pn = props.propertyNames(); 
					pn.hasMoreElements(); )
		{
			String pname = (String)pn.nextElement();
			String pval = props.getProperty(pname);
			if (TextUtil.startsWithIgnoreCase(pname, "op."))
				setOp(ops, pname, pval, propFile);
			else
				if (!BeanUtil.callSetMethod(se, pname, pval) )
					Logger.instance().warning(module 
						+ " Schedule file '" + propFile.getName()
						+ "' contains unknown property '" 
						+ pname + "' -- ignored");
		}
		ops.removeAll(Collections.singleton(null));
		// LinkedHashSet keeps op-number order and drops any operation that QueuedOperation's
		// equals treats as a duplicate of an earlier one.
		se.getOperationList().setQueuedOperationEntries(new LinkedHashSet<QueuedOperation>(ops));
	}

	/**
	 * Loads global properties from global.prop file in the config dir.
	 *@return Properties object read from the file, or empty properties.
	 */
	public Properties readGlobalProps()
	{
		if (!isOk())
			return null;

		// A missing global.prop is allowed: loadFromFile logs a warning and returns null, which
		// becomes an empty Properties.
		File propFile = new File(sesCfgDir, "global.prop");

		// If there is no global.prop defined, return empty props.
		Properties ret = loadFromFile(propFile);
		if (ret == null)
			ret = new Properties();
		return ret;
	}
	
	/**
	 * Builds one ListenSocketConfig per readable file in the listen directory. Op keys become its
	 * queued operations and the other keys are set through bean setters. Files lacking
	 * listenSocketName are skipped. An unlistable directory gives an empty list, and null comes
	 * only when the object is not initialized.
	 */
	public List<ListenSocketConfig> readListenSockets()
	{
		if (!isOk())
			return null;

		ArrayList<ListenSocketConfig> ret = new ArrayList<ListenSocketConfig>();

		File files[] = listenCfgDir.listFiles();
		if (files == null)
		{
			Logger.instance().warning(module + 
				" Cannot list listen-configs from '" 
				+ listenCfgDir.getPath() + "'");
			return ret;
		}

		for (int i=0; i<files.length; i++)
		{
			File f = files[i];
			if (!f.isFile())
				continue;

			Properties props = loadFromFile(f);
			if (props == null)
				continue;
			ListenSocketConfig lsc = new ListenSocketConfig();
			for(Enumeration<?> pn = props.propertyNames(); 
						pn.hasMoreElements(); )
			{
				String pname = (String)pn.nextElement();
				String pval = props.getProperty(pname);
				if (TextUtil.startsWithIgnoreCase(pname, "op."))
					setOp(lsc.getQueuedOperations(), pname, pval, f);
				else
					if (!BeanUtil.callSetMethod(lsc, pname, pval) )
						Logger.instance().warning(module 
							+ " Listen file '" + f.getName()
							+ "' contains unknown property '" 
							+ pname + "' -- ignored");
			}
			lsc.getQueuedOperations().removeAll(Collections.singleton(null));
			String name = lsc.getListenSocketName();
			if (name == null || name.trim().length() == 0)
			{
				Logger.instance().warning(module + " Listen file '"
					+ f.getName() + "' missing required 'listenSocketName' "
					+ "property -- ignored.");
				continue;
			}
			ret.add(lsc);
		}
		return ret;
	}

	/**
	 * Reads the device file of that name. "prop." keys become free-form device properties with the
	 * prefix removed, and other keys go to DeviceConfig setters. Returns null when the file cannot
	 * be read.
	 */
	private DeviceConfig getDeviceConfig(String deviceName)
	{
		if (!isOk())
			return null;

		File deviceFile = new File(devCfgDir, deviceName);
		if (!deviceFile.canRead())
			return null;
		Properties props = loadFromFile(deviceFile);
		DeviceConfig dc = new DeviceConfig();
		for(Enumeration<?> pn = props.propertyNames(); 
					pn.hasMoreElements(); )
		{
			String pname = (String)pn.nextElement();
			String pval = props.getProperty(pname);
			if (TextUtil.startsWithIgnoreCase(pname, "prop."))
				dc.setProperty(pname.substring(5), pval);
			else
				if (!BeanUtil.callSetMethod(dc, pname, pval) )
					Logger.instance().warning(module 
						+ " Device file '" + deviceName
						+ "' contains unknown property '" 
						+ pname + "' -- ignored");
		}
		return dc;
	}

	/**
	 * Shared loader for the properties readers. It returns the parsed properties, or logs a
	 * warning and returns null on any IO error, including a missing file; callers treat null as
	 * skip or not found. The reader is closed on both paths.
	 */
	private Properties loadFromFile(File file)
	{
		FileReader fr = null;
		try
		{
			fr = new FileReader(file);
			Properties p = new Properties();
			p.load(fr);
			return p;
		}
		catch(IOException ex)
		{
			Logger.instance().warning(module 
				+ " Cannot load props from '" + file.getPath() 
				+ "': " + ex);
			return null;
		}
		finally
		{
			if (fr != null)
				try { fr.close(); } catch(Exception ex) {}
		}
	}

	/**
	 * Stores a properties in a file.
	 */
	private void storeInFile(Properties props, File file)
	{
		FileWriter fw = null;
		Date now = new Date();
		// Any existing lastModified key, in any letter case, is replaced with the current time in
		// BeanUtil.sdf format. The write therefore also changes the Properties object the caller
		// passed in.
		PropertiesUtil.rmIgnoreCase(props, "lastModified");
		props.setProperty("lastModified", BeanUtil.sdf.format(now));
		try
		{
			fw = new FileWriter(file);
			props.store(fw, " Saved at " + now);
		}
		catch(IOException ex)
		{
			Logger.instance().warning(module 
				+ " Cannot save props to '" + file.getPath() + "': " + ex);
		}
		finally
		{
			if (fw != null)
				try { fw.close(); } catch(Exception ex) {}
		}
	}

	/**
	 * Applies one "op.N.attr" key to the 1-based operation N, growing the list with nulls and
	 * creating the QueuedOperation on first use, so keys can arrive in any enumeration order. For
	 * "op.12.host", the digit scan stops at the dot at index 5 and "12" is parsed. The list is
	 * padded to 12 slots, slot 11 is filled, and property "host" is set. Any parse or index error
	 * is caught and logged, so one bad key does not stop the rest of the file.
	 */
	private void setOp(ArrayList<QueuedOperation> list, String pname, 
		String pval, File f)
	{
		Logger.instance().info("Settion operation property '" + pname + "'='"
			+ pval + "'");
		// these names look like: "op.<operationNumber>.<property>"
		try
		{
			// Index 3 is taken as the first digit without being tested. A non-digit there, as in
			// "op.x.y", makes parseInt throw and the catch logs it.
			int i = 4;
			while(i < pname.length() && Character.isDigit(pname.charAt(i)))
				i++;
			int idx = Integer.parseInt(pname.substring(3, i));
			// Rejecting op number 0 keeps the 1-based to 0-based conversion below from producing
			// index -1.
			if (idx < 1)
			{
				Logger.instance().warning(module + " invalid op num '"
					+ idx + "' in file '" + f.getPath()
					+ "' (must be >=1) -- ignored");
				return;
			}
			if (idx >= list.size()) // need to create new objects
				while(list.size() < idx)
					list.add(null);

			idx -= 1;  // Convert from 1-based to 0-based.

			QueuedOperation op = list.get(idx);
			if (op == null)
			{
				op = new QueuedOperation();
				list.set(idx, op);
			}

			// A key with nothing after the number, such as "op.3" or "op.3.", names no attribute.
			// The slot for operation 3 has already been created by this point; only the key itself
			// is dropped.
			if (i+1 >= pname.length())
			{
				Logger.instance().warning(module + " invalid op param '"
					+ pname + "' in file '" + f.getPath()
					+ "' -- ignored");
				return;
			}

			String attr = pname.substring(i+1);
			// opType is matched ignoring case and goes to its own setter; every other attribute is
			// stored as a named property of the operation.
			if(attr.equalsIgnoreCase("opType"))
			{
				op.setOpType(pval);
			}
			else
			{
				op.setProperty(attr,pval);
			}
		}
		catch(Exception ex)
		{
			Logger.instance().warning("Cannot set op key='"
				+ pname + "' value='" + pval + "': " + ex);
		}
	}

	/**
	 * Reads a platform list file with one platform ref name per line. Lines are trimmed, blank
	 * lines skipped, and each name becomes a PlatformRef carrying only that name. An IO error,
	 * including a missing file, is logged and whatever was read so far is returned, so the result
	 * is never null.
	 */
	private PlatformList readPlatformList(String name)
	{
		PlatformList ret = new PlatformList();
		ret.setPlatformListName(name);
		File file = new File(platlistCfgDir, name);
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(file));
			String line = null;
			while( (line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.length() > 0)
					ret.getPlatformRefs().add(new PlatformRef(line));
			}
		}
		catch(IOException ex)
		{
			Logger.instance().warning(module 
				+ " IO Error reading platform list '" + name + "': " + ex);
		}
		finally
		{
			if (br != null)
				try { br.close(); } catch(Exception ex) {}
		}
		
		return ret;
	}
	
	/**
	* Get statistics for the given schedule entry.
	* @param se The schedule entry for which stats are requested.
	* @return A populated schedule stats object.
	*/
	@Override
	public ScheduleStats getStats(ScheduleEntry se)
	{
		if (!isOk())
			return null;

		// Works like the platform stats reader, using the schedule entry name as the file name in
		// the schedstat directory. Null means nothing has been saved or the file is unreadable.
		String name = se.getScheduleEntryName();
		File pf = new File(schedstatDir, name);
		if (!pf.canRead())
			return null;
			
		Properties props = loadFromFile(pf);
		ScheduleStats es = new ScheduleStats(se);

		for(Enumeration<?> pn = props.propertyNames(); 
				pn.hasMoreElements(); )
		{
			String pname = (String)pn.nextElement();
			String pval = props.getProperty(pname);
			if (!BeanUtil.callSetMethod(es, pname, pval) )
				Logger.instance().warning(module + 
					" ScheduleStats file '" + name 
					+ "' contains unknown property '" 
					+ pname + "' -- ignored");
		}
		return es;
	}
	
 /*
	* Write a schedule stats object to the database.
	* @param es The schedule stats object.
	*/
	@Override
	public void saveStats(ScheduleStats es)
	{
		if (!isOk())
			return;

		// Overwrites the entry's stats file with lastRun, when set, and the two counters as
		// decimal text, e.g. numErrors=0 when nothing failed.
		String name = es.getScheduleEntry().getScheduleEntryName();
		File pf = new File(schedstatDir, name);

		Properties props = new Properties();

		Date d = es.getLastRun();
		if (d != null)
			props.setProperty("lastRun", BeanUtil.sdf.format(d));
		props.setProperty("numPlatsContacted", "" +es.getNumPlatsContacted());
		props.setProperty("numErrors", "" + es.getNumErrors());
	
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(pf);
			props.store(fw, " Schedule Entry Stats saved on "
				+ new Date());
		}
		catch (IOException e)
		{
			Logger.instance().warning(module + " Exception writing to '"
				+ pf.getPath() + "': " + e);
		}
		finally
		{
			if (fw != null)
				try { fw.close(); } 
				catch (Exception ex) {}
		}
	}
	
	/**
	 * The time-series and group members from here on have empty bodies or return null; this file
	 * store implements only the session-config reads, schedule disabling and stats shown above.
	 */
	@Override
	public void fillTimeSeries(int id, Date startTime, Date endTime) throws DbIoException {
	}

	@Override
	public void fillTimeSeries(CTimeSeries timeSeries, Date startTime, Date endTime) throws DbIoException {
	}

	@Override
	public TimedVariable getMostRecentValue(DataDescriptor dd) throws DbIoException {
		return null;
	}

	@Override
	public ArrayList<Site> getSitesInGroup(String _groupName) throws Exception {
		return null;
	}

	@Override
	public TsGroup getByGroupName(String _groupName) throws Exception {
		return null;
	}

	@Override
	public void saveTimeSeries(CTimeSeries ts) {
	}

	/**
	 * Removing and saving schedule entries and operation lists do nothing, so changes made through
	 * these calls are not persisted. disableScheduleEntry is the only method that writes a
	 * schedule file.
	 */
	@Override
	public void removeOperationList(PlatformRef ref) {
	}

	@Override
	public void saveScheduleEntry(ScheduleEntry ros) {
	}

	@Override
	public void removeScheduleEntry(ScheduleEntry ros) {
	}

	/**
	 * Lookups by name return null. Within this class, schedule entries come from
	 * listScheduleEntries and fillScheduleEntry, and platform lists from the private
	 * readPlatformList.
	 */
	@Override
	public OperationList getOperationListbyName(String name) {
		return null;
	}

	@Override
	public ArrayList<QueuedOperation> getQueuedOperations(String perOpList) {
		return null;
	}

	@Override
	public void saveOperationList(OperationList ol) {
	}

	@Override
	public PlatformList getPlatformListbyName(String platListName) {
		return null;
	}

	@Override
	public ScheduleEntry getSchedEntryByName(String schedEntryName) {
		return null;
	}
}
