/*
 * Holds one chart's configuration: type, name, titles, size, time range, group and its
 * refinements, download options, predefined axes, sort order and free-form properties.
 * ChartRefElement.init reads type, size and multiple to set up a ChartExec. getTsPlotParms reads
 * the time range, group and refinements, and the chart classes pass getProperties on to their plot
 * objects. The getters for the lists and properties return the stored objects themselves, so
 * callers who change them change this spec.
 */
package com.pelrifen.analysis.web;

import decodes.db.EngineeringUnit;

import java.util.ArrayList;
import java.util.Properties;

public class ChartSpec
{
	private String chartType = null;
	private String chartName = null;
	private String title = null;
	private ArrayList<RefineGroupElement> groupRefines = new ArrayList<RefineGroupElement>();
	private String subtitle = null;
	private String downloadFormat;
	private TimeRangeElement timeRange = null;
	private SetGroupElement setGroupElement = null;
	private boolean downloadButton = false;
	/**
	 * -1 marks height and width as unset; ChartRefElement.init only applies values above zero.
	 */
	private int height = -1;
	private int width = -1;
	private boolean multiple;
	private String columnizer = null;
	private ArrayList<ChartAxis> predefinedAxes;
	
	public static final char SORT_ASCENDING = 'A';
	public static final char SORT_DESCENDING = 'D';
	/**
	 * Defaults to ascending; only the 'A' and 'D' constants are defined as values, though
	 * setSortOrder accepts any char.
	 */
	private char sortOrder = SORT_ASCENDING;
	
	private Properties props = new Properties();
	
	public ChartSpec()
	{
		columnizer = null;
		predefinedAxes = new ArrayList<ChartAxis>();
	}
	
	public void setChartType(String chartType)
	{
		this.chartType = chartType;
	}

	public String getChartType()
	{
		return chartType;
	}

	public void setChartName(String chartName)
	{
		this.chartName = chartName;
	}

	public String getChartName()
	{
		return chartName;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setTimeRange(TimeRangeElement timeSpecElement)
	{
		this.timeRange = timeSpecElement;
	}
	
	public TimeRangeElement getTimeRange()
	{
		return timeRange;
	}

	public void setDownloadButton(boolean downloadButton)
	{
		this.downloadButton = downloadButton;
	}

	public boolean isDownloadButton()
	{
		return downloadButton;
	}

	public void setGroup(SetGroupElement setGroupElement)
	{
		this.setGroupElement = setGroupElement;
	}
	
	/**
	 * Returns null when no group element has been set; a context group property can still supply
	 * the name in getTsPlotParms.
	 */
	public String getGroupSet()
	{
		String ret = null;
		if (setGroupElement != null)
			ret = setGroupElement.getGroupName();
		return ret;
	}

	/**
	 * Adds a refinement to apply to this chart's group.
	 * @param refGroup the refine element
	 */
	public void refineGroup(RefineGroupElement refGroup)
	{
		// Refinements are kept in insertion order, and getTsPlotParms applies them in that order,
		// each to the previous result.
		groupRefines.add(refGroup);
	}

	public ArrayList<RefineGroupElement> getGroupRefines()
	{
		return groupRefines;
	}

	public void setDownloadFormat(String downloadFormat)
	{
		this.downloadFormat = downloadFormat;
	}

	public String getDownloadFormat()
	{
		return downloadFormat;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getHeight()
	{
		return height;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public String getColumnizer()
	{
		return columnizer;
	}

	public void setColumnizer(String columnizer)
	{
		this.columnizer = columnizer;
	}
	
	/**
	 * Axes keep the order in which they are added.
	 */
	public void addAxis(EngineeringUnit unit, char axisOnRight, double min, double max)
	{
		predefinedAxes.add(new ChartAxis(unit, axisOnRight, min, max));
	}
	
	public ArrayList<ChartAxis> getPredefinedAxes()
	{
		return predefinedAxes;
	}

	public char getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(char sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public boolean isMultiple()
	{
		return multiple;
	}

	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}

	public Properties getProperties()
	{
		return props;
	}

	/**
	 * Sets one entry in the same properties object that getProperties returns.
	 */
	public void setProperty(String name, String value)
	{
		props.setProperty(name, value);
	}

}
