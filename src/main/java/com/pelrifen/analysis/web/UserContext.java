/*
 * Holds one user's state for the web pages. This covers string properties (such as "timezone" and
 * "group"), the database handle, a lazily read cache of time-series groups, and a lazily created
 * DataCollection that series are filled into and read back from. It also tracks the temporary
 * files made for charts. The tsdb must be set before the group, fill or most-recent calls, since
 * they all call through it. Temporary files build up until clearTmpFiles runs, directly or from
 * finalize.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.DatePair;
import ilex.util.HasProperties;
import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

public class UserContext implements HasProperties
{
/**
 * Null means the groups have not been read yet; getGroupList reads them on first use.
 */
ArrayList<TsGroup> groupList = null;
private boolean containsGroupSelect = false;
private TsGroup selectedSitesGroup = null;
private Properties properties = new Properties();
private String sitedefPath = ".";

private TempestTsdb tsdb = null;

private DataCollection dataSet;
private File tmpDir;
HashMap<Integer,ArrayList<DatePair> > fillRanges;

private ArrayList<File> tmpFiles;
	
	public UserContext()
	{
		super();
		groupList = null;
		dataSet = null;
		// Default directory for temporary files until setTmpDir replaces it.
		tmpDir = new File("/tmp");
		fillRanges = null;
		tmpFiles = new ArrayList<File>();
	}

	@Override
	public void finalize()
	{
		clearTmpFiles();
	}
	
	/**
	 * Deletes each recorded file and then starts a new, empty record.
	 */
	protected void clearTmpFiles()
	{
		for(File f : tmpFiles)
			f.delete();
		tmpFiles = new ArrayList<File>();
	}
	
	/**
	 * Resets only the properties and the group-select flag; groups, data set and temporary files
	 * are kept.
	 */
	public void clear()
	{
		properties.clear();
		containsGroupSelect = false;
	}

	public void setContainsGroupSelect(boolean b)
	{
		containsGroupSelect = b;
	}
	
	public boolean getContainsGroupSelect()
	{
		return containsGroupSelect;
	}
	
	@Override
	public void setProperty(String name, String value)
	{
		properties.setProperty(name, value);
	}

	@Override
	public String getProperty(String name)
	{
		return properties.getProperty(name);
	}

	@Override
	public Enumeration getPropertyNames()
	{
		return properties.propertyNames();
	}

	public Properties getProperties()
	{
		return properties;
	}
	
	@Override
	public void rmProperty(String name)
	{
		properties.remove(name);
	}

	public String getSitedefPath()
	{
		return sitedefPath;
	}

	public void setSitedefPath(String sitedefPath)
	{
		this.sitedefPath = sitedefPath;
	}

	public TempestTsdb getTsdb()
	{
		return tsdb;
	}

	public void setTsdb(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}
	
	/**
	 * Reads the group list once and caches it. If the read fails, an empty list is returned
	 * without being cached, so the next call tries the database again.
	 */
	public ArrayList<TsGroup> getGroupList()
	{
		if (groupList == null)
		{
			try
			{
				groupList = tsdb.getTsGroupList(null);
			}
			catch (DbIoException ex)
			{
				Logger.instance().warning("Cannot read group list: " + ex);
				return new ArrayList<TsGroup>();
			}
		}
			
		return groupList;
	}
	
	public void setSelectedSites(TsGroup group)
	{
		selectedSitesGroup = group;
		Logger.instance().info("UserContext.setSelectedSites #sites=" + selectedSitesGroup.getSiteIdList().size());
	}
	
	
	public void addGroup(TsGroup group)
	{
		// Any other group with the same name is replaced.
		ArrayList<TsGroup> groups = getGroupList();
// A group already in the list, as judged by contains, is left as it is.
if (groups.contains(group))
	return;
TsGroup x = getGroup(group.getGroupName());
if (x != null)
	removeGroup(x);		
		groups.add(group);
	}
	
	public void removeGroup(TsGroup group)
	{
		getGroupList().remove(group);
	}
	
	/**
	 * The name "selected_sites" (any case) returns the selection group when one is set. Any other
	 * name returns the first group whose name matches, ignoring case. A group not yet expanded is
	 * expanded through the tsdb, and on failure it is logged and returned unexpanded. The name
	 * must not be null.
	 */
	public TsGroup getGroup(String name)
	{
		TsGroup ret = null;
		if (name.equalsIgnoreCase("selected_sites") && selectedSitesGroup != null)
		{
			ret = selectedSitesGroup;
			Logger.instance().info("getGroup #selectedSites=" + selectedSitesGroup.getSiteIdList().size());
		}
		else
		{
			for(TsGroup g : getGroupList())
			{
				if (name.equalsIgnoreCase(g.getGroupName()))
				{
					ret = g;
					break;
				}
			}
		}
		
		if (ret == null)
			return null;
		if (!ret.getIsExpanded())
		{
			ArrayList<TimeSeriesIdentifier> a = ret.getExpandedList();
			int l1 = a == null ? 0 : ret.getExpandedList().size();
			int n1 = ret.getSiteIdList() == null ? 0 : ret.getSiteIdList().size();
			System.out.println("Before expanding group " + ret.getGroupName() + ", #DDs=" + l1 + ", #sites=" + n1);

			try
			{
				tsdb.expandTsGroup(ret);
				a = ret.getExpandedList();
				int l2 = a == null ? 0 : ret.getExpandedList().size();
				int n2 = ret.getSiteIdList() == null ? 0 : ret.getSiteIdList().size();
				System.out.println("After expanding group " + ret.getGroupName() + ", # DDs=" + l2 + ", #sites=" + n2);
			}
			catch (DbIoException ex)
			{
				Logger.instance().warning("Cannot expand group '" + name + "': " + ex);
			}
		}
		return ret;
	}
	
	public DataCollection getDataSet()
	{
		if (dataSet == null)
			dataSet = new DataCollection();
		return dataSet;
	}

	public void setTmpDir(File tmpDir)
	{
		this.tmpDir = tmpDir;
	}

	public File getTmpDir()
	{
		return tmpDir;
	}
	
	public File makeTmpFile(String prefix, String suffix)
		throws IOException
	{
		File ret = File.createTempFile(prefix, suffix, getTmpDir());
		tmpFiles.add(ret);
		return ret;
	}
	
	/**
	 * Looks up the series by data ID, or creates and registers it with its metadata (metadata
	 * errors are ignored). It then asks the tsdb for the last value before now, rethrowing
	 * BadTimeSeriesException as DbIoException.
	 */
	public TimedVariable getMostRecentValue(DataDescriptor dd)
		throws DbIoException
	{
		CTimeSeries ts = getDataSet().getTimeSeries(dd.getDataId(), "", "");
		if (ts == null)
		{
			try
			{
				ts = new CTimeSeries(dd.getDataId(),"","");
				ts.setTimeSeriesIdentifier(dd);
				try { tsdb.fillTimeSeriesMetadata(ts); }
				catch(BadTimeSeriesException ex) {}
				getDataSet().addTimeSeries(ts);		
			}
			catch (DuplicateTimeSeriesException e) { }
		}
		try { return tsdb.getPreviousValue(ts, new Date()); }
		catch(BadTimeSeriesException ex)
		{
			throw new DbIoException("Bad Time Series: " + ex);
		}
	}

	public TimedVariable getMostRecentValue(CTimeSeries ts)
		throws DbIoException
	{
		try { return tsdb.getPreviousValue(ts, new Date()); }
		catch(BadTimeSeriesException ex)
		{
			throw new DbIoException("Bad Time Series: " + ex);
		}
	
	}
	
	/**
	 * Makes sure a series for the ID exists in the data set. It reads from the database only when
	 * start is strictly before stop, so equal or reversed dates leave the series unread. Errors
	 * for a bad series are swallowed. Both dates must be non-null.
	 */
	public void fillTimeSeries(int dataId, Date startDate, Date stopDate)
		throws WebPageException, DbIoException
	{
		if (fillRanges == null)
			fillRanges = new HashMap<Integer, ArrayList<DatePair> > ();
		
		CTimeSeries ts = getDataSet().getTimeSeries(dataId, "", "");
		if (ts == null)
		{
			try
			{
				ts = new CTimeSeries(dataId,"","");
				getDataSet().addTimeSeries(ts);
			}
			catch (DuplicateTimeSeriesException e) {}
		}
		if (startDate.compareTo(stopDate) < 0)
		{
			System.out.println("Reading did=" + dataId + ", start=" + startDate + ", end=" + stopDate);
			try
			{
				tsdb.fillTimeSeries(ts, startDate, stopDate);
				tsdb.fillTimeSeriesProps(ts);
			}
			catch(BadTimeSeriesException ex)
			{
			}
		}
	}
	
	/**
	 * Returns null when no "timezone" property is set, which WebPage takes to mean the site's
	 * zone.
	 */
	public TimeZone getTimeZone()
	{
		String tz = getProperty("timezone");
		if (tz != null)
			return TimeZone.getTimeZone(tz);
		return null;
	}
}
