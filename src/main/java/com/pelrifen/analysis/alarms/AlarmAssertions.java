package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.util.ResourceBundle;

/**
 * Application that opens the alarm assertion viewer on the time-series database.
 */
public class AlarmAssertions extends TempestTsdbAppTemplate
{
	private static ResourceBundle genericLabels;
	private AlarmAssertionsFrame frame;

	public AlarmAssertions()
	{
		super("AlarmAssertions");
	}

	public void runApp()
	{
		genericLabels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/generic", DecodesSettings.instance().language);
		frame = new AlarmAssertionsFrame(getTsdb(), getLabelDescriptions());
		frame.setVisible(true);
	}

	/** @return the frame opened by runApp, or null before it ran */
	public AlarmAssertionsFrame getFrame()
	{
		return frame;
	}

	/**
	 * @return the generic labels bundle, loaded by runApp
	 */
	public static ResourceBundle getGenericLabels()
	{
		return genericLabels;
	}

	public static void main(String[] args)
		throws Exception
	{
		new AlarmAssertions().execute(args);
	}
}
