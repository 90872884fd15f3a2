package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.util.DcsCmdLineArgs;

import decodes.util.DecodesException;
import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import lrgs.gui.DecodesInterface;

/**
The retrieval process monitor and control GUI: opens RetProcMCFrame. Also
holds the label bundles of the retrieval process screens.
*/
public class RetProcMC
{
	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("RetProcMC");
	private static ResourceBundle labels = null;
	private static ResourceBundle genericLabels = null;

	public static ResourceBundle getLabels()
	{
		if (labels == null)
			labels = LoadResourceBundle.getLabelDescriptions(
				"com/pelrifen/resources/retprocmc",
				DecodesSettings.instance().language);
		return labels;
	}

	public static ResourceBundle getGenericLabels()
	{
		if (genericLabels == null)
			genericLabels = LoadResourceBundle.getLabelDescriptions(
				"decodes/resources/generic",
				DecodesSettings.instance().language);
		return genericLabels;
	}

	public static void main(String[] args)
	{
		cmdLineArgs.parseArgs(args);
		DcsToolConfig tc = DcsToolConfig.instance();
		// The DECODES database fills the editor's pick lists; without it the
		// monitor still runs.
		try
		{
			DecodesInterface.initDecodes(tc.getDecodesPropFile(), tc.getUseEditDb());
		}
		catch(DecodesException ex)
		{
			Logger.instance().failure("Cannot initialize DECODES database: " + ex);
		}

		// Built and shown on the event thread, which the scheduler events also reach.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				RetProcMCFrame frame = new RetProcMCFrame();
				frame.setExitOnClose(true);
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension frameSize = frame.getSize();
				if (frameSize.height > screenSize.height)
					frameSize.height = screenSize.height;
				if (frameSize.width > screenSize.width)
					frameSize.width = screenSize.width;
				frame.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
				frame.setVisible(true);
			}
		});
	}
}
