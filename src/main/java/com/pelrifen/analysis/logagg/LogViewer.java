package com.pelrifen.analysis.logagg;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * Application class for the Log Viewer.
 */
public class LogViewer extends TempestTsdbAppTemplate
{
	// User label descriptions
	private static ResourceBundle genericLabels;
	private static ResourceBundle labelDescriptions;
	LogViewerFrame logViewerFrame;

	// Sole User labels
	private String logViewertitle;
	private String softwareLicMsgPart1 ;
    private String softwareLicMsgPart2;
    private String softwareLicMsgPart3;
    private String softwareLicMsgPart4;
    private String softwareLicMsgPart5;
    private String softwareLicMsgPart6;
    
	/**
	 * Construct empty LogViewer application.
	 */
	public LogViewer()
	{
		super("LogViewer");
	}

	public void runApp()
	{
		// Configure generic_labels
		DecodesSettings settings = DecodesSettings.instance();
		
		// The bundles are static and set only here, so getLabelDesc and getGenericLabels return
		// null until runApp has run.
		genericLabels = LoadResourceBundle.getLabelDescriptions(
				"com/pelrifen/resources/generic", settings.language);
		labelDescriptions = LoadResourceBundle.getLabelDescriptions(
        		"com/pelrifen/resources/logviewer", settings.language);
		
		// ResourceBundle.getString throws MissingResourceException for an absent key, which ends
		// runApp before any frame is built.
		logViewertitle = labelDescriptions.getString("LogViewer.logViewertitle");
	    softwareLicMsgPart1 = genericLabels.getString("softwareLicMsgPart1");
	    softwareLicMsgPart2 = genericLabels.getString("softwareLicMsgPart2");
	    softwareLicMsgPart3 = genericLabels.getString("softwareLicMsgPart3");
	    softwareLicMsgPart4= genericLabels.getString("softwareLicMsgPart4");
	    softwareLicMsgPart5 = genericLabels.getString("softwareLicMsgPart5");
	    softwareLicMsgPart6 = genericLabels.getString("softwareLicMsgPart6");
	   
	    try
	    {
	    	logViewerFrame = new LogViewerFrame(null);
	    	System.out.println("Making log viewer frame visible.");
	    	logViewerFrame.setVisible(true);
	    }
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot create LogViewerFrame: " + ex);
			// On failure nothing is started and getFrame returns null.
			return;
		}
		// The frame is already visible when it receives the database, and start is called only
		// after setDb.
		logViewerFrame.setDb(this.theDb);
		logViewerFrame.start();
	}
	
	/**
	 * @return the main LogViewerFrame
	 */
	public LogViewerFrame getFrame()
	{
		return logViewerFrame;
	}
	
	/**
	 * @return the sole/singleton instance of Label descriptions bundle.
	 */
	public static ResourceBundle getLabelDesc()
	{
		return labelDescriptions;
	}
	
	/**
	 * @return the sole/singleton instance of Generic Label descriptions bundle.
	 */
	public static ResourceBundle getGenericLabels()
	{
		return genericLabels;
	}
	
	/**
	 * Main method for starting the Log Viewer
	 * @param args command line arguments.
	 */
	public static void main( String[] args )
		throws Exception
	{
		new LogViewer().execute(args);
	}
	
	
}
