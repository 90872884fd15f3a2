/*
 * Starts the status application: it loads the localized label bundles, opens
 * TimeSeriesStatusFrame, and attaches the database from the app template. It then runs a check,
 * and on failure logs it, shows an error dialog, waits three seconds and disposes the frame. The
 * bundles are static so the frame can read them through the getters.
 */
package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.li.Sn;

import decodes.util.DecodesSettings;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class TimeSeriesStatusFrameTester extends TempestTsdbAppTemplate
{
	/**
	 * Both bundles stay null until getMyLabelDescriptions runs, and the frame constructor needs
	 * them.
	 */
	private static ResourceBundle genericLabels;
	private static ResourceBundle labelDescriptions;
	private TimeSeriesStatusFrame myframe;
	private String frameTitle;
	private String softwareLicMsgPart1, softwareLicMsgPart2, softwareLicMsgPart3,
		softwareLicMsgPart4, softwareLicMsgPart5, softwareLicMsgPart6;

	public TimeSeriesStatusFrameTester()
	{
		super(null);
	}

	public void runApp()
	{
		getMyLabelDescriptions();
		myframe = new TimeSeriesStatusFrame();
		myframe.setVisible(true);
		frameTitle = labelDescriptions.getString("TimeSeriesStatusFrame.frameTitle");
		softwareLicMsgPart1 = genericLabels.getString("softwareLicMsgPart1");
		softwareLicMsgPart2 = genericLabels.getString("softwareLicMsgPart2");
		softwareLicMsgPart3 = genericLabels.getString("softwareLicMsgPart3");
		softwareLicMsgPart4 = genericLabels.getString("softwareLicMsgPart4");
		softwareLicMsgPart5 = genericLabels.getString("softwareLicMsgPart5");
		softwareLicMsgPart6 = genericLabels.getString("softwareLicMsgPart6");
		// The database is attached, which loads groups and fills the table, before the check runs.
		myframe.setDb(getTsdb());
		int licResponse = DtkL.check();
		if (licResponse < 0 || !Sn.tsdbOK())
		{
			// The middle part depends on the code: -3 gives part 2, -1 part 3, -2 part 4, and any
			// other value (including a non-negative one when Sn.tsdbOK() is false) gives part 5.
			String msg = softwareLicMsgPart1 + " "
				+ (licResponse == -3
					? softwareLicMsgPart2
					: licResponse == -1
					? softwareLicMsgPart3
					: licResponse == -2
					? softwareLicMsgPart4
					: softwareLicMsgPart5)
				+ softwareLicMsgPart6;

			Logger.instance().failure(msg);
			JOptionPane.showMessageDialog(null, AsciiUtil.wrapString(msg,60),
				frameTitle, JOptionPane.ERROR_MESSAGE);
			try {Thread.sleep(3000L);} catch(InterruptedException ie){}
			myframe.dispose();
			myframe = null;
			return;
		}
		// Reached only when the response is non-negative and Sn.tsdbOK() is true.
		Logger.instance().info("Valid TSDB Software License, Serial Number " + licResponse);
	}

	public TimeSeriesStatusFrame getFrame()
	{
		return myframe;
	}

	public void getMyLabelDescriptions()
	{
		DecodesSettings settings = DecodesSettings.instance();
		genericLabels = LoadResourceBundle.getLabelDescriptions
			("com/pelrifen/resources/generic", settings.language);
		labelDescriptions =LoadResourceBundle.getLabelDescriptions
			("com/pelrifen/resources/limitstatus", settings.language);
	}

	public static void main(String[] args)
	{
		TimeSeriesStatusFrameTester myTester = new TimeSeriesStatusFrameTester();
		try
		{
			// execute comes from TempestTsdbAppTemplate; any exception it throws is logged as a
			// failure by its message only.
			myTester.execute(args);
		}
		catch (Exception e)
		{
			Logger.instance().failure(e.getMessage());
		}
	}
	public static ResourceBundle getGenericLabels()
	{
		return genericLabels;
	}

	public static ResourceBundle getLabelDesc()
	{
		return labelDescriptions;
	}
}
