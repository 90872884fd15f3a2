/*
 * Builds and shows a window for correcting one time series. The constructor stores the database
 * and descriptor, loads localized labels, and names the series from the site and series name. It
 * then creates a TsCorrectionsPanel, lays the panel out, centers the frame on screen and makes it
 * visible. The database and generic labels sit in static fields read through static getters, so
 * they hold whatever the most recently built frame supplied. Pressing the window's close button
 * does not dispose the frame directly; it hands the event to the panel.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TsCorrectionsFrame extends JFrame
{
	private static ResourceBundle genericLabels;
	static Frame theFrame;
	/**
	 * TimeSeriesTableModel reads this through getTsDb when it is created, so a frame must be
	 * constructed before such a model or it gets null.
	 */
	private static TempestTsdb tsDb;
	private JPanel contentPane;
	boolean packFrame = false;
  private boolean exitOnClose = true;
	private BorderLayout mainBorderLayout = new BorderLayout();
	private DataDescriptor dataDescriptor;
	private String timeSeriesName;
	private String frameTitle;
	private TsCorrectionsPanel tsCorrectionsPanel;
	
	public TsCorrectionsFrame(TempestTsdb tsDataBase, DataDescriptor dd)
	{

		// Replaces the static database for every reader, including models belonging to earlier
		// frames.
		tsDb = tsDataBase;
		dataDescriptor = dd;
		// For example, display name "A" and series name "B" give "A-B", which is also appended to
		// the frame title.
		timeSeriesName = dataDescriptor.getSite().getDisplayName()
			+ "-" + dataDescriptor.getTsName();
		DecodesSettings settings = DecodesSettings.instance();
		ResourceBundle labels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/tsedit", settings.language);
		genericLabels = LoadResourceBundle.getLabelDescriptions(
			"com/pelrifen/resources/generic", settings.language);
		frameTitle = labels.getString("TsCorrectionsFrame.FrameTitle");
		frameTitle += " " + timeSeriesName;
    // The panel must exist before jbInit, which adds it to the content pane.
    tsCorrectionsPanel = new TsCorrectionsPanel(labels, this);

		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		//Validate frames that have prefetched sizes
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame)
		{
			pack();
		}
		else
		{
			validate();
		}

		//Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// Clamps the size used for centering. For example, on a 1366x768 screen the 763x860 frame
		// gives height 768 and location (301, 0).
		if (frameSize.height > screenSize.height) 
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width) 
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width)/2, 
						(screenSize.height - frameSize.height)/2);
		
		setVisible(true);
		// With DO_NOTHING_ON_CLOSE, the listener below is the only thing that reacts to the close
		// button.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{xpressed();}
			}
		);
	}

  /**
  Sets the exit-on-close flag.
  @param x the new state
  */
  public void setExitOnClose(boolean x)
  {
      exitOnClose = x;
  }
	
	public void setTsCorrectionsFromDate(Date fromDate)
	{
		if(tsCorrectionsPanel != null)
			tsCorrectionsPanel.setFromDate(fromDate);
	}
	
	public void setTsCorrectionsToDate(Date toDate)
	{
		if(tsCorrectionsPanel != null)
			tsCorrectionsPanel.setToDate(toDate);
	}
	
	private void jbInit() throws Exception
	{
		this.contentPane = (JPanel)this.getContentPane();
		this.contentPane.setLayout(mainBorderLayout);
		this.setSize(new Dimension(763, 860));
		this.setTitle(frameTitle);
		contentPane.add(tsCorrectionsPanel,BorderLayout.CENTER);
	}
	
	/**
	 * Only disposes this frame and does not end the application.
	 */
	public void closePressed()
	{
		exitFrame();
	}
	
	private void xpressed()
	{
		tsCorrectionsPanel.closePressed();
	}
	
	private void exitFrame()
	{
		dispose();
	}

	public String getTimeSeriesName()
	{
		return timeSeriesName;
	}	
	
	public void setTimeSeriesName(String newTimeSeriesName)
	{
		timeSeriesName = newTimeSeriesName;		
	}
	
	public DataDescriptor getDataDescriptor()
	{
		return dataDescriptor;
	}
	
	public void setDataDescriptor(DataDescriptor newDataDescriptor)
	{
		dataDescriptor = newDataDescriptor;
	}
	
	public static TempestTsdb getTsDb() 
	{
		return tsDb;
	}

	public static ResourceBundle getGenericLabels() 
	{
		return genericLabels;
	}
	
}
