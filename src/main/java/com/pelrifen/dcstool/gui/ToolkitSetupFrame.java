/*
 * Presents a tabbed Swing window for setting up the toolkit. The configuration tab is backed by
 * the DcsToolConfig singleton, and the license tab is driven by the integer codes from DtkL.check.
 * The update tab receives checker output through this frame's println, and the DECODES tab moves a
 * properties file through DecodesSettings into DecodesPropsPanel and back. main parses arguments
 * and loads the static resource bundles before it constructs and centers the frame, because jbInit
 * reads the labels field directly. Save buttons write widget values to disk, and Abandon buttons
 * rerun the matching populate method to reload what is stored.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.dcstool.update.DcsToolUpdateChecker;
import com.pelrifen.dcstool.update.DcsToolUpdater;
import com.pelrifen.dcstool.update.UpdateMonitor;
import com.pelrifen.util.DcsCmdLineArgs;

import decodes.util.DecodesSettings;

import ilex.gui.LoginDialog;
import ilex.util.AsciiUtil;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;
import ilex.util.UserAuthFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
* ToolkitSetupFrame contains the main GUI interface to the user.
* It consists of tabs for Configuration, License, Updates, and DECODES
* Properties.
*/
public class ToolkitSetupFrame 
	extends JFrame
	implements UpdateMonitor
{
	/**
	 * Static and shared by every instance; main fills it through parseArgs before any frame is
	 * built.
	 */
	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("gui");
	/**
	 * Cached by getLabels. The constructor and jbInit read this field directly instead of calling
	 * getLabels, so it must be non-null before construction. Otherwise the exception is caught by
	 * the constructor and only printed.
	 */
	private static ResourceBundle labels = null;
	private static ResourceBundle genericLabels = null;
	
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	JLabel jLabel1 = new JLabel();
	JPanel statusBar = new JPanel();
	JLabel appStatusText = new JLabel();
	JLabel licenseStatusText = new JLabel();
	JLabel versionStatusText = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JPanel configTab = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel3 = new JPanel();
	FlowLayout flowLayout2 = new FlowLayout();
	JButton saveChangesButton = new JButton();
	JButton abandonChangesButton = new JButton();
	JCheckBox useEditableCheck = new JCheckBox();
	JPanel configParamPanel = new JPanel();
	JTextField webBrowserCmdField = new JTextField();
	JTextField netlistDirField = new JTextField();
	JTextField textEditorCmdField = new JTextField();
	JTextField retProcField = new JTextField();
	JLabel jLabel8 = new JLabel();
	/**
	 * Read-only in the UI, and saveChangesButton_actionPerformed does not copy it back, so the
	 * home directory shown here is never changed from this tab.
	 */
	JTextField dcsToolHomeField = new JTextField();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel statContlbl = new JLabel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JButton activateButton = new JButton();
	JTextField activationKeyField = new JTextField();
	JLabel jLabel10 = new JLabel();
	JTextArea licenseResultsArea = new JTextArea();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	JPanel licenseTab = new JPanel();
	JLabel jLabel9 = new JLabel();
	JPanel updateTab = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel12 = new JLabel();
	JButton checkUpdateButton = new JButton();
	JPanel updateInternalTab = new JPanel();
	JTextField currentVersionField = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Target of println. The update checker's messages accumulate here, and the area is cleared at
	 * the start of each check.
	 */
	JTextArea updateStatusArea = new JTextArea();
	JCheckBox verboseCheck = new JCheckBox();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	JPanel jPanel2 = new JPanel();
	FlowLayout flowLayout3 = new FlowLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	JPanel decodesPropsTab = new JPanel();
	JPanel jPanel4 = new JPanel();
	JButton saveDecodesPropsButton = new JButton();
	JButton abandonDecodesPropsButton = new JButton();
	JButton editSMTPButton = new JButton();

	/**
	 * Decides whether closing the window ends the JVM. It starts false and main sets it true, so a
	 * frame opened without main's call just disposes.
	 */
	boolean exitOnClose;
	DcsToolUpdater updater;
	/**
	 * Shown in the DECODES tab. populateDecodesPropsTab loads it from DecodesSettings, and
	 * saveDecodesPropsButton_actionPerformed reads it back.
	 */
	DecodesPropsPanel decodesPropsPanel;
	
	/** Construct the set-up frame. */
	public ToolkitSetupFrame()
	{
		Logger.instance().log(2, "ToolkitSetupFrame starting");
		exitOnClose = false;
		
		DcsToolConfig.instance();
		
		updater = null;
		try
		{
			// Must be created before jbInit, because jbInit adds it to decodesPropsTab and adding
			// a null component to a container throws.
			decodesPropsPanel = new DecodesPropsPanel(this);
			jbInit();
			this.setTitle(labels.getString("ToolKitSetupFrame.frameTitle"));
			setSize(new Dimension(770, 600));

			// With DISPOSE_ON_CLOSE, windowClosed fires after disposal, so the listener below can
			// run cleanup and then decide whether to exit, instead of always exiting.
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
			// Captured as a final local so the anonymous listener can call the frame's methods.
			final ToolkitSetupFrame myframe = this;
			addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					myframe.cleanupBeforeExit();
					// exitOnClose is read when the window closes, not when it is built, so main's
					// setExitOnClose(true) after construction still takes effect.
					if (myframe.getExitOnClose())
						System.exit(0);
				}
			});
			
			// These calls come after jbInit so stored values replace the initial texts set there;
			// for example, populateLicenseTab overwrites jbInit's licenseStatusText.
			populateConfigTab();
			populateUpdateTab();
			populateLicenseTab();
			populateDecodesPropsTab();
			
			new File(DcsToolConfig.instance().getDcsToolHome());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		cmdLineArgs.parseArgs(args);
		// Both bundles are loaded before the constructor runs because jbInit dereferences the
		// static labels field.
		labels = ToolkitSetupFrame.getLabels();
		genericLabels = ToolkitSetupFrame.getGenericLabels();
		ToolkitSetupFrame tmf = new ToolkitSetupFrame();
		tmf.setExitOnClose(true);
		// Centers the frame on the screen. A 1280x1024 screen and a 770x600 frame give the
		// location (255, 212). getSize returns a copy, so the clamps below only change the
		// position computation: a frame wider than the screen is placed at x 0 but keeps its size.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = tmf.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		tmf.setLocation((screenSize.width - frameSize.width) / 2,
			(screenSize.height - frameSize.height) / 2);
		tmf.setVisible(true);
	}

	/*------------------ UpdateMonitor interface ------------------*/
	/** Prints a string to some output. */
	public void println(String s)
	{
		// Moving the caret to the end of the text makes the scroll pane follow the newest line.
		// The frame is handed to the update checker in checkUpdateButton_actionPerformed, which is
		// how checker output reaches this method.
		this.updateStatusArea.append(s + "\n");
		updateStatusArea.setCaretPosition(updateStatusArea.getText().length());
	}

	/*------------------------------------------------------------------*/
	public static ResourceBundle getLabels()
	{
		// Loaded once with the language from DecodesSettings at first call; later calls return the
		// cached bundle even if the language setting changes.
		if (labels == null)
			labels = LoadResourceBundle.getLabelDescriptions(
				"com/pelrifen/resources/toolkitset",
				DecodesSettings.instance().language);
		return labels;
	}
	
	/*------------------------------------------------------------------*/
	public static ResourceBundle getGenericLabels()
	{
		// Same load-once pattern as getLabels, but for the generic DECODES bundle.
		if (genericLabels == null)
			genericLabels = LoadResourceBundle.getLabelDescriptions(
				"decodes/resources/generic", 
					DecodesSettings.instance().language);
		return genericLabels;
	}

	public void setExitOnClose(boolean exitOnClose) 
	{
		this.exitOnClose = exitOnClose;
	}

	public boolean getExitOnClose() {
		return exitOnClose;
	}

	//Component initialization
	private void jbInit() throws Exception  
	{
		// Builds and lays out every widget. The field texts set here are only initial values,
		// because the constructor calls the populate methods right after this method.
		this.getContentPane().setLayout(borderLayout1);
		jPanel1.setLayout(flowLayout1);
		jLabel1.setText(labels.getString("ToolKitSetupFrame.frameTitle"));
		appStatusText.setBorder(BorderFactory.createLoweredBevelBorder());
		appStatusText.setText(labels.getString("ToolKitSetupFrame.frameTitle"));
		statusBar.setLayout(gridBagLayout1);
		licenseStatusText.setBorder(BorderFactory.createLoweredBevelBorder());
		licenseStatusText.setText(labels.getString(
			"ToolKitSetupFrame.licenseStatus"));
		versionStatusText.setBorder(BorderFactory.createLoweredBevelBorder());
		versionStatusText.setText(labels.getString("ToolKitSetupFrame.version"));
		configTab.setLayout(borderLayout2);
		jPanel3.setLayout(flowLayout2);
		flowLayout2.setHgap(40);
		saveChangesButton.setText(labels.getString(
			"ToolKitSetupFrame.saveChanges"));
		saveChangesButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveChangesButton_actionPerformed(e);
			}
		});
		abandonChangesButton.setText(labels.getString(
			"ToolKitSetupFrame.abandonChanges"));
		abandonChangesButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					abandonChangesButton_actionPerformed(e);
				}
			});
		useEditableCheck.setText(labels.getString(
			"ToolKitSetupFrame.useEditDecodesDB"));
		configParamPanel.setLayout(gridBagLayout2);
		// These defaults appear only until populateConfigTab fills the fields from DcsToolConfig.
		webBrowserCmdField.setText("mozilla");
		netlistDirField.setText("$DCSTOOL_HOME/netlist");
		textEditorCmdField.setText("gnotepad");
		retProcField.setText("$DCSTOOL_HOME/procs");
		jLabel8.setText(labels.getString("ToolKitSetupFrame.dirForLrgsNL"));
		dcsToolHomeField.setEditable(false);
		dcsToolHomeField.setText("$DCSTOOL_HOME");
		jLabel7.setText(labels.getString("ToolKitSetupFrame.decodesDBCheckBox"));
		jLabel6.setText(labels.getString(
			"ToolKitSetupFrame.commandWebBrowser"));
		jLabel5.setText(labels.getString(
			"ToolKitSetupFrame.commandTextEditor"));
		jLabel4.setText(labels.getString("ToolKitSetupFrame.dirForRPConfig"));
		jLabel3.setText(labels.getString("ToolKitSetupFrame.dcstoolHome"));
		statContlbl.setText(labels.getString("ToolKitSetupFrame.stationContact"));
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setText(labels.getString("ToolKitSetupFrame.dcstoolConfig"));
		activateButton.setText(labels.getString("ToolKitSetupFrame.activateButton"));
		activateButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				activateButton_actionPerformed(e);
			}
		});
		activationKeyField.setText(labels.getString("ToolKitSetupFrame.keyField"));
		jLabel10.setText(labels.getString("ToolKitSetupFrame.enterActivationKey"));
		licenseResultsArea.setText(labels.getString(
			"ToolKitSetupFrame.licenseResultsField"));
		licenseResultsArea.setEditable(false);
		licenseTab.setLayout(gridBagLayout3);
		jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel9.setText(labels.getString("ToolKitSetupFrame.toolkitSoftwareLic"));
		updateTab.setLayout(borderLayout3);
		jLabel11.setPreferredSize(new Dimension(166, 24));
		jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel11.setText(labels.getString("ToolKitSetupFrame.toolkitUpdates"));
		jLabel12.setText(labels.getString("ToolKitSetupFrame.currentlyRunning"));
		checkUpdateButton.setText(labels.getString(
			"ToolKitSetupFrame.checkForUpdates"));
		checkUpdateButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkUpdateButton_actionPerformed(e);
			}
		});
		updateInternalTab.setLayout(gridBagLayout4);
		currentVersionField.setEditable(false);
		currentVersionField.setText(labels.getString(
			"ToolKitSetupFrame.currentVersion"));
		updateStatusArea.setText(labels.getString(
			"ToolKitSetupFrame.checkUpdates"));
		updateStatusArea.setEditable(false);
		verboseCheck.setText(labels.getString(
			"ToolKitSetupFrame.verboseMessages"));
		flowLayout3.setHgap(20);
		decodesPropsTab.setLayout(borderLayout4);
		jPanel4.setLayout(flowLayout3);
		saveDecodesPropsButton.setText(labels.getString(
			"ToolKitSetupFrame.saveChanges"));
		saveDecodesPropsButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					saveDecodesPropsButton_actionPerformed(e);
				}
			});
		abandonDecodesPropsButton.setText(labels.getString(
			"ToolKitSetupFrame.abandonChanges"));
		abandonDecodesPropsButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					abandonDecodesPropsButton_actionPerformed(e);
				}
			});
		// Unlike the other labels, this button text is a literal, so it is not taken from the
		// resource bundle.
		editSMTPButton.setText("SMTP Password");
		editSMTPButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SMTPPasswordButtonPressed();
				}
			});

		this.getContentPane().add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jLabel1, null);
		this.getContentPane().add(statusBar,  BorderLayout.SOUTH);
		// The status bar is one row of three cells: app status at x 0, license at x 1 and version
		// at x 2. Weights of 0.34, 0.33 and 0.33 split the extra width almost equally.
		statusBar.add(versionStatusText,
			new GridBagConstraints(2, 0, 1, 1, 0.33, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 120, 0));
		statusBar.add(appStatusText,
			new GridBagConstraints(0, 0, 1, 1, 0.34, 0.0 ,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 200, 0));
		statusBar.add(licenseStatusText,
			new GridBagConstraints(1, 0, 1, 1, 0.33, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 55, 0));
		this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(configTab, labels.getString(
			"ToolKitSetupFrame.configurationTab"));
		configTab.add(jPanel3,  BorderLayout.SOUTH);
		jPanel3.add(saveChangesButton, null);
		jPanel3.add(abandonChangesButton, null);
		configTab.add(configParamPanel, BorderLayout.CENTER);
		// The config panel stacks everything in column 0 from row 0 to row 15, with row 10 left
		// empty. Labels get large right insets and fields get ipadx, which widens their minimum
		// sizes.
		configParamPanel.add(jLabel2,
			new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(8, 15, 0, 12), 385, 0));
		configParamPanel.add(jLabel3,
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(14, 15, 0, 140), 0, 0));
		configParamPanel.add(dcsToolHomeField,
			new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(9, 15, 0, 0), 310, 0));
		configParamPanel.add(jLabel4,
			new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(9, 15, 0, 97), 0, 0));
		configParamPanel.add(retProcField,
			new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL  ,
				new Insets(10, 15, 0, 0), 276, 0));
		configParamPanel.add(jLabel5,
			new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(9, 15, 0, 221), 0, 0));
		configParamPanel.add(textEditorCmdField,
			new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL  ,
				new Insets(9, 15, 0, 0), 365, 0));
		configParamPanel.add(jLabel6,
			new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE ,
				new Insets(9, 15, 0, 162), 0, 0));
		configParamPanel.add(webBrowserCmdField,
			new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL  ,
				new Insets(9, 15, 0, 0), 378, 0));
		configParamPanel.add(jLabel7,
			new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE ,
				new Insets(9, 15, 0, 0), 0, 0));
		configParamPanel.add(useEditableCheck,
			new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE ,
				new Insets(5, 15, 0, 203), 0, 0));
		// Added before its label but placed in row 13, below jLabel8 in row 12; GridBagLayout
		// positions components by gridy, not by the order they are added.
		configParamPanel.add(netlistDirField,
			new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ,
				new Insets(9, 15, 0, 0), 274, 0));
		configParamPanel.add(jLabel8,
			new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE ,
				new Insets(9, 15, 0, 187), 0, 0));
		configParamPanel.add(statContlbl,
			new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE ,
				new Insets(9, 15, 0, 187), 0, 0));
		configParamPanel.add(editSMTPButton, 
			new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE ,
				new Insets(9, 15, 26, 187), 0, 0));
		jTabbedPane1.add(licenseTab, labels.getString(
			"ToolKitSetupFrame.licenseTab"));
		// In the license tab, the key field and the activate button share row 2 in columns 0 and
		// 1. The results area in row 3 takes all extra space through its 1.0 weights.
		licenseTab.add(jLabel9, new GridBagConstraints(0, 0, 2, 1, 
			0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(12, 6, 0, 7), 334, 0));
		licenseTab.add(jLabel10, new GridBagConstraints(0, 1, 2, 1, 
			0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(30, 84, 0, 77), 0, 0));
		licenseTab.add(licenseResultsArea, new GridBagConstraints(0, 3, 2, 1, 
			1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(39, 32, 149, 44), 380, 96));
		licenseTab.add(activateButton, new GridBagConstraints(1, 2, 1, 1, 
			0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(11, 10, 0, 183), 16, 0));
		licenseTab.add(activationKeyField, new GridBagConstraints(0, 2, 1, 1, 
			1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			new Insets(14, 156, 0, 0), 51, 0));
		jTabbedPane1.add(updateTab, labels.getString(
			"ToolKitSetupFrame.softwareUpdateTab"));
		updateTab.add(jLabel11,  BorderLayout.NORTH);
		updateTab.add(updateInternalTab,  BorderLayout.CENTER);
		updateInternalTab.add(currentVersionField, new GridBagConstraints(
			1, 0, 1, 1, 1.0, 0.0 ,GridBagConstraints.WEST, 
			GridBagConstraints.HORIZONTAL, new Insets(24, 0, 0, 20), 256, 0));
		// The scroll pane spans five rows beside the version label, check box and button, and
		// takes the remaining space. jPanel2's weighty of 1.0 in column 0 pushes those controls
		// toward the top.
		updateInternalTab.add(jScrollPane1, new GridBagConstraints(1, 1, 1, 5,
			1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(24, 0, 12, 20), 107, 346));
		updateInternalTab.add(jLabel12, new GridBagConstraints(0, 0, 1, 1, 0.0, 
			0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(24, 34, 0, 0), 0, 0));
		updateInternalTab.add(verboseCheck, new GridBagConstraints(0, 1, 1, 1, 
			0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(27, 18, 0, 26), 0, 0));
		updateInternalTab.add(checkUpdateButton, new GridBagConstraints(0, 2, 1,
			1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(14, 18, 0, 17), 0, 0));
		updateInternalTab.add(jPanel2, new GridBagConstraints(0, 4, 1, 1, 
			0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
		jTabbedPane1.add(decodesPropsTab, labels.getString(
			"ToolKitSetupFrame.DECODESPropertiesTab"));
		decodesPropsTab.add(jPanel4,  BorderLayout.SOUTH);
		jPanel4.add(saveDecodesPropsButton, null);
		jPanel4.add(abandonDecodesPropsButton, null);
		decodesPropsTab.add(decodesPropsPanel,  BorderLayout.CENTER);
		// The status area is placed in the scroll pane's viewport so it scrolls as checker output
		// grows.
		jScrollPane1.getViewport().add(updateStatusArea, null);
		jPanel4.add(saveDecodesPropsButton, null);
		jPanel4.add(abandonDecodesPropsButton, null);
	}

	private void populateConfigTab()
	{
		// Also run by the Abandon button, which discards unsaved edits on this tab by reloading
		// every field from DcsToolConfig.
		DcsToolConfig config = DcsToolConfig.instance();
		dcsToolHomeField.setText(config.getDcsToolHome());
		retProcField.setText(config.getRetProcDir(false));
		useEditableCheck.setSelected(config.getUseEditDb());
		textEditorCmdField.setText(config.getTextEditor(false));
		webBrowserCmdField.setText(config.getWebBrowser(false));
		netlistDirField.setText(config.getNetListDir(false));
	}

	private void populateUpdateTab()
	{
		DcsToolConfig.instance();
		// The version field shows ToolkitVersion.startTag(), while the status bar version text is
		// a fixed literal.
		currentVersionField.setText(ToolkitVersion.startTag());
		versionStatusText.setText("Ver. 5.1(beta) - Jun 29, 2011");
	}

	private void populateLicenseTab()
	{
		// Clearing first keeps repeated calls, such as the one after activation, from stacking
		// messages.
		licenseResultsArea.setText("");
		// Branches on the return code. -1 selects the expired messages, -2 the invalid-key
		// messages and -3 the not-activated messages; any other value is treated as the platform
		// count. For example, 25 with a null expiration appends systemActivatedMsg formatted with
		// 25, then permanentLicMsg.
		int maxPlatforms = DtkL.check();
		// Used only for the short status bar text; the longer results text passes the Date to
		// sprintf as is.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		if (maxPlatforms == -1)
		{
			Date expDate = DtkL.getExpiration();
			activationKeyField.setText(DtkL.ks);
			licenseResultsArea.append(LoadResourceBundle.sprintf(
				ToolkitSetupFrame.getLabels().getString(
					"ToolKitSetupFrame.activationKeyExpMsg"), expDate));
			licenseStatusText.setText(LoadResourceBundle.sprintf(
				ToolkitSetupFrame.getLabels().getString(
					"ToolKitSetupFrame.expiredMsg"), sdf.format(expDate)));
		}
		else if (maxPlatforms == -2)
		{
			activationKeyField.setText(DtkL.ks);
			licenseResultsArea.append(ToolkitSetupFrame.getLabels().getString(
				"ToolKitSetupFrame.notValidActKeyMsg"));
			licenseStatusText.setText(ToolkitSetupFrame.getLabels().getString(
				"ToolKitSetupFrame.invalidLicenseMsg"));
		}
		else if (maxPlatforms == -3)
		{
			// Unlike the other branches, this one leaves the activation key field unchanged.
			licenseResultsArea.append(ToolkitSetupFrame.getLabels().getString(
				"ToolKitSetupFrame.systemNotActMsg"));
			licenseStatusText.setText(ToolkitSetupFrame.getLabels().getString(
				"ToolKitSetupFrame.notActivatedMsg"));
		}
		else
		{
			activationKeyField.setText(DtkL.ks);
			Date expDate = DtkL.getExpiration();
			licenseResultsArea.append(LoadResourceBundle.sprintf(
				ToolkitSetupFrame.getLabels().getString(
					"ToolKitSetupFrame.systemActivatedMsg"), maxPlatforms));
			// In the valid branch, a null expiration is shown as a permanent license.
			if (expDate == null)
			{
				licenseResultsArea.append(ToolkitSetupFrame.getLabels()
					.getString("ToolKitSetupFrame.permanentLicMsg"));
				licenseStatusText.setText(ToolkitSetupFrame.getLabels()
					.getString("ToolKitSetupFrame.perLicMsg"));
			}
			else
			{
				licenseResultsArea.append(LoadResourceBundle.sprintf(
					ToolkitSetupFrame.getLabels().getString(
						"ToolKitSetupFrame.willExpOnLicMsg"), expDate));
				licenseStatusText.setText(LoadResourceBundle.sprintf(
					ToolkitSetupFrame.getLabels().getString(
						"ToolKitSetupFrame.expiresMsg"), sdf.format(expDate)));
			}
		}
		// The contact text is appended in every branch.
		licenseResultsArea.append(ToolkitSetupFrame.getLabels().getString(
			"ToolKitSetupFrame.ilexContactInfoMsg"));
	}

	/**
	 * Reads the properties file named by DcsToolConfig into DecodesSettings, then shows those
	 * settings in the panel. The Abandon button reuses this method to throw away edits.
	 */
	void populateDecodesPropsTab()
	{
		DcsToolConfig config = DcsToolConfig.instance();
		String dpf = config.getDecodesPropFile();
		DecodesSettings settings = DecodesSettings.instance();
		
		Properties props = new Properties();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(dpf);
			props.load(fis);
		} catch (IOException ex) {
			// A missing or unreadable file is only logged at priority 5. Processing continues with
			// an empty Properties, so loadFromProperties and the panel refresh still run.
			Logger.instance().log(5, 
				"Cannot open DECODES Properties File '" + dpf + "': " + ex);
		} finally {
			// Closing in finally releases the stream even when load throws; an error from close is
			// ignored.
			if (fis != null)
				try { fis.close(); } catch (IOException ex) {}
		}
		settings.loadFromProperties(props);
		decodesPropsPanel.loadFromSettings(settings);
	}

	/**
	 * Copies the five editable widgets into DcsToolConfig, saves it, and then rewrites two
	 * environment scripts in the toolkit home directory.
	 */
	void saveChangesButton_actionPerformed(ActionEvent e)
	{
		DcsToolConfig config = DcsToolConfig.instance();
		config.setRetProcDir(retProcField.getText());
		config.setUseEditDb(useEditableCheck.isSelected());
		config.setTextEditor(textEditorCmdField.getText());
		config.setWebBrowser(webBrowserCmdField.getText());
		config.setNetListDir(netlistDirField.getText());
		try
		{
			// save runs first, so if it throws, neither script is written. If the .sh file is
			// written and the .bat file then fails, the .sh file stays rewritten.
			config.save();
			// For a home of /opt/dcstool, the files are /opt/dcstool/decodes-env.sh, holding an
			// export line for DECODES_INSTALL_DIR, and /opt/dcstool/decodes-env.bat, holding the
			// equivalent set line.
			String dth = config.getDcsToolHome() + File.separator;
			PrintWriter pw = new PrintWriter(new FileWriter(
				dth + "decodes-env.sh"));
			pw.println("export DECODES_INSTALL_DIR=" + config.getDecodesHome());
			pw.close();
			
			pw = new PrintWriter(new FileWriter(dth + "decodes-env.bat"));
			pw.println("set DECODES_INSTALL_DIR=" + config.getDecodesHome());
			pw.close();
		}
		catch (IOException ex)
		{
			// The dialog names the config file path, adds the exception text and wraps the result
			// at 60 columns.
			JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(
				LoadResourceBundle.sprintf(ToolkitSetupFrame.getLabels()
						.getString("ToolKitSetupFrame.savingConfigErr"),
						config.getConfigFilePath()) + ex, 60),
						"Error!",
						JOptionPane.ERROR_MESSAGE);
		}
	}

	void abandonChangesButton_actionPerformed(ActionEvent e)
	{
		populateConfigTab();
	}

	void checkUpdateButton_actionPerformed(ActionEvent e)
	{
		// A new checker is made on each click, with this frame as its output target. The status
		// area is cleared so each run's output stands alone, and the verbose choice is read at
		// click time.
		DcsToolUpdateChecker checker = new DcsToolUpdateChecker(this);
		updateStatusArea.setText("");
		checker.setVerbose(verboseCheck.isSelected());
		checker.checkForUpdates();
	}

	void activateButton_actionPerformed(ActionEvent e)
	{
		// After trimming, the key must be exactly 12 characters; 11 or 13 show the error and write
		// nothing.
		String key = activationKeyField.getText().trim();
		if (key.length() != 12)
		{
			showError(ToolkitSetupFrame.getLabels().getString(
				"ToolKitSetupFrame.validationKeyErr"));
			return;
		}
		
		String fn = DtkL.mkfn();
		try
		{
			// The key is written as the platform default encoding's bytes, replacing any earlier
			// contents of the file.
			FileOutputStream fos = new FileOutputStream(new File(fn));
			fos.write(key.getBytes());
			fos.close();
			DtkL.forceNextCheck();
			int rv = DtkL.check();
			// Return codes are mapped to messages the same way populateLicenseTab maps them; any
			// value not -1, -2 or -3 is reported as the activated count.
			if (rv == -3)
				showError(ToolkitSetupFrame.getLabels().getString(
					"ToolKitSetupFrame.readingKeyErr"));
			else if (rv == -2)
				showError(ToolkitSetupFrame.getLabels().getString(
					"ToolKitSetupFrame.notValidKeyErr"));
			else if (rv == -1)
				showError(ToolkitSetupFrame.getLabels().getString(
					"ToolKitSetupFrame.keyExpiredErr"));
			else
				JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(
					LoadResourceBundle.sprintf(
						ToolkitSetupFrame.getLabels().getString(
							"ToolKitSetupFrame.productActivatedMsg"), rv), 60),
					ToolkitSetupFrame.getLabels().getString(
						"ToolKitSetupFrame.activatedTitle"),
					JOptionPane.INFORMATION_MESSAGE);
			// The tab is refreshed whatever the return code, so it reflects the file just written
			// even when the key is rejected; an IOException skips the refresh.
			populateLicenseTab();
		}
		catch(IOException ex)
		{
			JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(
				LoadResourceBundle.sprintf(
					ToolkitSetupFrame.getLabels().getString(
						"ToolKitSetupFrame.writeLicFileErr"), fn) + ex, 60),
					"Error!",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Data flows from the panel into DecodesSettings, then into a Properties object, then into the
	 * file named by DcsToolConfig.
	 */
	void saveDecodesPropsButton_actionPerformed(ActionEvent e)
	{
		DcsToolConfig config = DcsToolConfig.instance();
		DecodesSettings settings = DecodesSettings.instance();
		decodesPropsPanel.saveToSettings(settings);
		Properties props = new Properties();
		settings.saveToProps(props);
		FileOutputStream fos = null;
		String dpf = config.getDecodesPropFile();
		try
		{
			fos = new FileOutputStream(dpf);
			// store writes the given text as a comment header before the entries.
			props.store(fos, "Tempest DCS Internet Toolkit DECODES " + 
				"Properties");
			fos.close();
		}
		catch (IOException ex)
		{
			// A write failure goes only to Logger.failure; no dialog is shown to the user.
			Logger.instance().failure(
				"Cannot save DECODES Properties File '" + dpf + "': " + ex);
		}
		finally
		{
			if (fos != null)
				try { fos.close(); } catch (IOException ex) {}
		}
	}

	void abandonDecodesPropsButton_actionPerformed(ActionEvent e)
	{
		populateDecodesPropsTab();
	}

	public void showError(String err)
	{
		// Wraps the message at 60 columns and shows it relative to this frame.
		JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(err, 60),
			"Error!", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Centers the dialog over this frame. With the frame at (100, 50), a size of 770x600 and a
	 * dialog of 300x200, the location is (335, 250). A dialog larger than the frame gets a
	 * position left of or above the frame.
	 */
	public void launchDialog(JDialog dlg)
	{
		Point p = getLocation();
		Dimension d = getSize();
		Dimension dd = dlg.getPreferredSize();
		dlg.setLocation((d.width - dd.width)/2 + p.x,
						(d.height - dd.height)/2 + p.y);
		dlg.setVisible(true);
	}

	private void SMTPPasswordButtonPressed()
	{
		LoginDialog dlg = new LoginDialog(this, 
			"Enter SMTP user info");
		launchDialog(dlg);
		// isOK is read right after launchDialog returns, so this branch sees the user's choice
		// only if setVisible blocks until the dialog closes.
		if (dlg.isOK())
		{
			String userAuthPath = "$DCSTOOL_HOME/.icc-smtp.auth";
			// $DCSTOOL_HOME is expanded before use, so the auth file is created in the toolkit
			// home directory.
			userAuthPath = EnvExpander.expand(userAuthPath);			
			UserAuthFile smtpAuth = new UserAuthFile(userAuthPath);
			try {
				// The password char array is turned into a String before UserAuthFile writes it
				// together with the user name.
				smtpAuth.write(dlg.getUserName(), new String(dlg.getPassword()));
			} catch(Exception ex) {
				// Uses a DecodesPropsPanel message key from this class's labels bundle, with the
				// file path filled in.
				showError(LoadResourceBundle.sprintf(
					getLabels().getString(
					"DecodesPropsPanel.cannotSavePassErr"), userAuthPath) + ex);
			}
		}
	}

	/**
	 * Called by the window-closed listener before any System.exit, so shutdown work placed here
	 * runs before the JVM ends.
	 */
	public void cleanupBeforeExit()
	{
	}
}
