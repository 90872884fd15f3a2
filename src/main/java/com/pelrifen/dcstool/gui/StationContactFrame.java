/*
 * Swing frame that lets a user pick a platform and a contact medium, load, edit and save a command
 * text, and e-mail it as an .sbd attachment through JavaMail. The constructor loads the label
 * bundles, then jbInit lays out the panels, using lazy getters that create each widget once and
 * wire its buttons to the *_actionPerformed handlers. On Send, sendMessage_actionPerformed takes
 * the medium id of the platform's transport medium as the subject. prepareForExec then builds the
 * mail properties, session and addresses from DecodesSettings and an auth file, and send attaches
 * the file. The handlers share the file, platform, emailSubject, isDocChanged and isSaved fields,
 * and prepareForExec must run before send.
 */
package com.pelrifen.dcstool.gui;

import decodes.db.Platform;
import decodes.db.TransportMedium;
import decodes.dbeditor.PlatformSelectDialog;
import decodes.gui.EnumComboBox;
import decodes.gui.TopFrame;
import decodes.util.DecodesSettings;

import ilex.gui.EventsPanel;
import ilex.gui.GuiApp;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;
import ilex.util.StderrLogger;
import ilex.util.UserAuthFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This application enables a user to send a command message to a station
 * by e-mail.
 * 
 * The WindowListener inner class shuts down the application when the window is closing.
 * 
 */

@SuppressWarnings("serial")
public class StationContactFrame extends TopFrame 
{
	public static final int DEFAULT_PORT_NUM = 16003;
	/**
	 * Fallback height for startup when the MessageBrowser.height property is absent; StartWidth
	 * below plays the same role for width.
	 */
	public static final int StartHeight = 620;
	public static final int StartWidth = 950;
	/**
	 * Both bundles are filled by getMyLabelDescriptions and must be loaded before jbInit, which
	 * reads titles from labels.
	 */
	private static ResourceBundle genericLabels;
	private static ResourceBundle labels;
	
	/**
	 * Appended after every line that load_actionPerformed reads, so the text area always ends with
	 * a newline.
	 */
	private static final String newline = "\n"; 
	
	/**
	 * Shared by main, which parses the real command-line args, and by each constructor, which
	 * parses statContArgs again; getDebugLevel drives the log priority.
	 */
	static IridiumCmdLineArgs settings = new IridiumCmdLineArgs("Station Contact");
	
	/**
	 * Medium id of the selected platform's transport medium, used as the mail subject; it keeps
	 * its last value while platform is null.
	 */
	private String emailSubject;
	
	private JPanel mainPanel;
	/**
	 * Checked by doClose: when true, closing the window also ends the JVM through System.exit.
	 */
	private boolean exitOnClose = true;
	private JLabel platNameLbl = null;
	private JLabel cmdEditLbl = null;
	/**
	 * Read-only display of the chosen platform's name, written only by
	 * selectPlatform_actionPerformed.
	 */
	private JTextField platformTextFld = null;
	private JButton platChooseBtn = null;
	private JLabel contactLbl = null;
	/**
	 * Its selection picks the platform's transport medium at send time, and all of its items are
	 * handed to the platform select dialog.
	 */
	private EnumComboBox contactmedCombo = null;
	private JLabel cmdFileLbl = null;
	/**
	 * Path of the command file; load reads from it and save writes to it when it is non-empty.
	 */
	private JTextField cmdFileTxtFld = null;
	private JButton cmdFileChooseBtn = null;

	private JButton loadButton = null;
	private JButton saveButton = null;
	private JButton saveAsButton = null;
	private JButton sendButton = null;
	private JButton getRplyBtn = null;

	private JTextArea sentMsgTxtArea = null;
	private JTextArea cmdTxtArea = null;

	private JPanel sndMsgPanel = null;
	private JPanel getRplyPanel = null;
	private JPanel stationDetailPnl = null;
	/**
	 * Progress log that load, save, prepareForExec and send write their status and error lines to.
	 */
	private EventsPanel eventsPanel = null;
	private JScrollPane cmdTxtScrollPane = null;
	private DecodesSettings decodesSettings = DecodesSettings.instance();

	/**
	 * One chooser reused by select, save and save-as, so each of them resets its title and start
	 * directory before showing it.
	 */
	JFileChooser myFileChooser = new JFileChooser();
	/**
	 * Current command file, set by select, load and both saves; sendMessage_actionPerformed sends
	 * it when the text was not edited, or was saved after editing.
	 */
	File file = null;

	/**
	 * The six SMTP fields are refilled by each prepareForExec call from DecodesSettings and the
	 * auth file.
	 */
	private String iridiumSmtpHost = null;
	private String iridiumSmtpFrom = null;
	private String iridiumSmtpPort = null;
	private String iridiumSmtpTo = null;
	private String iridiumSmtpUser = null;
	private String iridiumSmtpPasswd = null;
	
	/**
	 * Built by prepareForExec and used by send for the MimeMessage and the transport.
	 */
	private Session session = null;
	/**
	 * One Properties object reused across calls, so a property set once stays when a later setting
	 * is null.
	 */
	private Properties mailProps = new Properties();
	
	/**
	 * Recipients parsed by prepareForExec from the semicolon-separated iridiumSmtpTo setting.
	 */
	InternetAddress[] toAddrs = null;
	InternetAddress ccAddrs = null;
	
	InternetAddress fromAddr = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/**
	 * Set by keyTyped and cleared at the start of send; it decides whether
	 * sendMessage_actionPerformed must ask about saving.
	 */
	private boolean isDocChanged = false;
	/**
	 * Set false by keyTyped and true by a successful save_FileAs; loading text does not change it.
	 */
	private boolean isSaved = false;
	/**
	 * Whatever the platform dialog returned last, null included.
	 */
	private Platform platform = null;
	
	/**
	 * Empty argument list that the constructor hands to settings.parseArgs.
	 */
	String[] statContArgs = new String[0];


	/** Constructor. */
	public StationContactFrame() 
	{
		// Must be called before adding any components
		getMyLabelDescriptions();

		// Setup the frame.
		setTitle(labels.getString("StationContactFrame.frameTitle"));
		// Initial size only; startup reads geometry properties but does not apply them.
		setSize(new Dimension(650, 700));

		// Let the WindowListener handle closing
		jbInit();
		// Closing is handled by the listener below, so doClose decides whether to exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		});
		
		// Runs after main has parsed the arguments, so the debug level from the command line is
		// already set.
		initLogFile();
		settings.parseArgs(statContArgs);
	}

	/**
	 * Builds the station-detail grid (north) and the send panel (center) and makes them the
	 * content pane; every widget comes from its lazy getter, so labels must be loaded first.
	 */
	public void jbInit() 
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		
		
		stationDetailPnl = new JPanel();
		stationDetailPnl.setBorder(new TitledBorder(labels
				.getString("StationContactFrame.stationDetailTitle")));
		stationDetailPnl.setLayout(new GridBagLayout());
		stationDetailPnl.setPreferredSize(new Dimension(300, 300));

		platNameLbl = new JLabel();
		platNameLbl.setText("Platform :");
		platNameLbl.setPreferredSize(new Dimension(20, 20));
		
		cmdFileLbl = new JLabel();
		cmdFileLbl.setText("Command File : ");
		cmdFileLbl.setPreferredSize(new Dimension(20, 20));
		
		contactLbl = new JLabel();
		contactLbl.setText("Contact Medium : ");
		contactLbl.setPreferredSize(new Dimension(20, 20));
		
		cmdEditLbl = new JLabel();
		cmdEditLbl.setText("Command :");
		cmdEditLbl.setPreferredSize(new Dimension(20, 20));
		
		// Grid rows 0 to 3 put a label in column 0, a field spanning columns 1 and 2, and a Select
		// button in column 3; rows 4 to 6 stack Load, Save and Save As in column 0.
		stationDetailPnl.add(platNameLbl, new GridBagConstraints(0, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 50), 0,
				0));
		stationDetailPnl.add(getPlatformTextFld(), new GridBagConstraints(1,
				0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 40,
				0));
		stationDetailPnl.add(getPlatChooseBtn(),new GridBagConstraints(3,
						0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(5, 0, 5, 40), 0,0));
		stationDetailPnl.add(contactLbl, new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0,
				0));
		stationDetailPnl.add(getContactmedCombo(),
				new GridBagConstraints(1, 1, 1, 1, 0.25, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 0, 5, 20), 40, 0));

		stationDetailPnl.add(cmdFileLbl, new GridBagConstraints(0, 2,
				1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 20), 0,
				0));
		stationDetailPnl.add(getCmdFileTxtFld(),
				new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 0, 5, 20), 40, 0));
		stationDetailPnl.add(getCmdFileChooseBtn(),
				new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 0, 5, 40), 0, 0));
		
		stationDetailPnl.add(cmdEditLbl, new GridBagConstraints(0, 3, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 20), 0,
				0));
		// A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the command area
		// runs to the end of its row and column.
		stationDetailPnl.add(getCommandTxtArea(),
				new GridBagConstraints(1, 3, 0, 0, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 0, 5, 0), 150, 0));

		stationDetailPnl.add(getLoadButton(),
				new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(10, 0, 10, 50), 0, 0));
		stationDetailPnl.add(getSaveButton(),
						new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 10, 50), 0, 0));
		stationDetailPnl.add(getSaveAsButton(),
						new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 30, 50), 0, 0));
	

		// SEND MESSAGE PANEL
		sndMsgPanel = new JPanel();
		sndMsgPanel.setLayout(new GridBagLayout());
		sndMsgPanel.setBorder(new TitledBorder(labels.getString("StationContactFrame.sendMessageTitle")));
		// The right inset of 480 keeps the Send button at the left edge of the panel.
		sndMsgPanel.add(getSendButton(), new GridBagConstraints(0, 0, 1,1, 0.5, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						5, 5, 5, 480), 0, 0));
		// Spans two columns with weights of 2.0 in both directions, so the progress panel takes
		// the panel's spare space.
		sndMsgPanel.add(getSentMsgTxtArea(), new GridBagConstraints(0, 1,2, 1, 2.0, 2.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
						5, 0, 0, 0), 50, 90));

		// GET STATION REPLY PANEL
		getRplyPanel = new JPanel();
		getRplyPanel.setLayout(new GridBagLayout());
		getRplyPanel.setBorder(new TitledBorder(labels
				.getString("StationContactFrame.stationReplyTitle")));

		mainPanel.add(stationDetailPnl, BorderLayout.NORTH);
		mainPanel.add(sndMsgPanel, BorderLayout.CENTER);
		setContentPane(mainPanel);
	}
	
	/**
	 * This method initializes platformTextFld
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPlatformTextFld() 
	{
		// Each getter creates its widget on the first call and returns the same instance
		// afterwards; jbInit makes the first calls.
		if (platformTextFld == null) 
		{
			platformTextFld = new JTextField();
			platformTextFld.setPreferredSize(new Dimension(4, 100));
			// Not editable, so the only way to set a platform is through the Select dialog.
			platformTextFld.setEditable(false);
		}
		return platformTextFld;
	}
	
	/**
	 * This method initializes platChooseBtn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getPlatChooseBtn() 
	{
		if (platChooseBtn == null) 
		{
			platChooseBtn = new JButton();
			platChooseBtn.setPreferredSize(new Dimension(25, 20));
			platChooseBtn.setText("Select");
			// Select opens the platform dialog.
			platChooseBtn.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					selectPlatform_actionPerformed(e);
				}
			});
		}
		return platChooseBtn;
	}

	/**
	 * This method initializes contactmedCombo
	 * 
	 * @return decodes.gui.EnumComboBox
	 */
	private EnumComboBox getContactmedCombo() 
	{
		if (contactmedCombo == null) 
		{
			contactmedCombo = new EnumComboBox("ContactMedium","iridium");
			contactmedCombo.setPreferredSize(new Dimension(31, 40));
		}
		return contactmedCombo;
	}

	/**
	 * This method initializes cmdFileTxtFld
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getCmdFileTxtFld() 
	{
		if (cmdFileTxtFld == null) 
		{
			cmdFileTxtFld = new JTextField();
			cmdFileTxtFld.setPreferredSize(new Dimension(4, 40));
		}
		return cmdFileTxtFld;
	}
	
	/**
	 * This method initializes cmdFileChooseBtn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCmdFileChooseBtn() 
	{
		if (cmdFileChooseBtn == null) 
		{
			cmdFileChooseBtn = new JButton();
			cmdFileChooseBtn.setPreferredSize(new Dimension(25, 20));
			cmdFileChooseBtn.setText("Select");
			// Select here only picks the path; the file is read later by the Load button.
			cmdFileChooseBtn.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) 
						{
							selectFile_actionPerformed(e);
						}
					});
		}
		return cmdFileChooseBtn;
	}

	/**
	 * This method initializes sendButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getSendButton() 
	{
		if (sendButton == null) 
		{
			sendButton = new JButton();
			sendButton.setText("Send Message");
			// The only path into the send logic.
			sendButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					sendMessage_actionPerformed(e);
				}
			});
		}
		return sendButton;
	}

	/**
	 * This method initializes loadButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLoadButton() 
	{
		if (loadButton == null) 
		{
			loadButton = new JButton();
			loadButton.setText("Load");
			loadButton.setPreferredSize(new Dimension(25, 20));
			loadButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					load_actionPerformed(e);
				}
			});

		}
		return loadButton;
	}

	/**
	 * This method initializes saveButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getSaveButton() 
	{
		if (saveButton == null) 
		{
			saveButton = new JButton();
			saveButton.setText("Save");
			saveButton.setPreferredSize(new Dimension(25, 20));
			saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					save_actionPerformed(e);
				}
			});
		}
		return saveButton;
	}

	/**
	 * This method initializes saveAsButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getSaveAsButton() 
	{
		if (saveAsButton == null) 
		{
			saveAsButton = new JButton();
			saveAsButton.setText("Save As");
			saveAsButton.setPreferredSize(new Dimension(25, 20));
			saveAsButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					saveAs_actionPerformed(e);
				}
			});
		}
		return saveAsButton;
	}

	/**
	 * This method initializes getRplyBtn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getGetRplyBtn() 
	{
		if (getRplyBtn == null) 
		{
			getRplyBtn = new JButton();
			getRplyBtn.setText("Get Reply");
			// Created disabled and hidden.
			getRplyBtn.setEnabled(false);
			getRplyBtn.setVisible(false);
		}
		return getRplyBtn;
	}

	/**
	 * This method initializes the progress events panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSentMsgTxtArea() 
	{

		// Despite its name, this getter returns the shared EventsPanel, titled from the progress
		// label.
		if (eventsPanel == null) 
		{
			eventsPanel = new EventsPanel();
			eventsPanel.setBorder(new TitledBorder(labels
					.getString("StationContactFrame.progress")));
		}
		return eventsPanel;
	}

	/**
	 * This method initializes cmdTxtArea and its scroll pane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getCommandTxtArea() 
	{
		if (cmdTxtScrollPane == null) 
		{
			// Keeps the text area in a field for load, save and send, while the layout gets the
			// scroll pane that wraps it.
			cmdTxtArea = new JTextArea();

			cmdTxtArea.setEditable(true);
			cmdTxtArea.setAutoscrolls(true);
			cmdTxtArea.setFont(new Font("Arial", Font.PLAIN, 13));
			cmdTxtArea.setLineWrap(true);
			cmdTxtArea.setWrapStyleWord(true);

			cmdTxtScrollPane = new JScrollPane(cmdTxtArea);
			cmdTxtScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
			cmdTxtScrollPane.setPreferredSize(new Dimension(200, 150));
			cmdTxtScrollPane.getViewport().setBackground(Color.white);
			
			// Only typed keys mark the command as changed and unsaved. Text put in by load or
			// clear does not set the flag.
			cmdTxtArea.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {
					isDocChanged = true;
					isSaved = false;
				}
				public void keyPressed(KeyEvent e) {
				}
				public void keyReleased(KeyEvent e) {
				}
			});
		
		}

		return cmdTxtScrollPane;

	}
	
	/**
	 * Maps debug level 1, 2 or 3 to a minimum log priority of 2, 1 or 0, so a higher level lets
	 * lower-priority messages through; for example, level 2 gives priority 1. Any other level
	 * leaves the logger unchanged.
	 */
	private void initLogFile()
	{
		int debugLevel = settings.getDebugLevel();
		if (debugLevel == 1)
		{
			Logger.instance().setMinLogPriority(2);
			Logger.instance().log(2,"Debugging set to level 1");
		}
		else if (debugLevel == 2)
		{
			Logger.instance().setMinLogPriority(1);
			Logger.instance().log(2,"Debugging set to level 2");
		}
		else if (debugLevel == 3)
		{
			Logger.instance().setMinLogPriority(0);
			Logger.instance().log(2,"Debugging set to level 3");
		}
		Logger.instance().log(2,"Starting Station Contact.");
	}

	/**
	 * Sets up a stderr logger, parses args, loads labels and sets the log level, then builds and
	 * shows the frame; the constructor repeats the label load and the log setup.
	 */
	public static void main(String[] args) throws Exception 
	{
		// Initialize static variables.
		Logger.setLogger(new StderrLogger("MessageBrowser"));
		// Station Contact Code
		settings.parseArgs(args);

		// Loaded here so the bundles exist before the constructor runs.
		getMyLabelDescriptions();
		

		int debugLevel = settings.getDebugLevel();
		if (debugLevel == 1)
		{
			Logger.instance().setMinLogPriority(2);
			Logger.instance().log(2,"Debugging set to level 1");
		}
		else if (debugLevel == 2)
		{
			Logger.instance().setMinLogPriority(1);
			Logger.instance().log(2,"Debugging set to level 2");
		}
		else if (debugLevel == 3)
		{
			Logger.instance().setMinLogPriority(0);
			Logger.instance().log(2,"Debugging set to level 3");
		}
		Logger.instance().log(2,"Starting Station Contact.");
		
		
		
		StationContactFrame f = new StationContactFrame();
		f.setVisible(true);
		
		
		// Passes 100,100 as the fallback x and y position.
		f.startup(100, 100);
	}

	public void startup(int def_x, int def_y) 
	{
		// Reads the MessageBrowser geometry properties into locals, falling back to StartWidth,
		// StartHeight and the given x and y.
		int width = GuiApp.getIntProperty("MessageBrowser.width", StartWidth);
		int height = GuiApp.getIntProperty("MessageBrowser.height", StartHeight);
		int x = GuiApp.getIntProperty("MessageBrowser.x", def_x);
		int y = GuiApp.getIntProperty("MessageBrowser.y", def_y);
	}

	/**
	 * Loads the generic and station contact label descriptions.
	 */
	public static void getMyLabelDescriptions() 
	{
		// The configured language selects which locale of each bundle is loaded.
		DecodesSettings settings = DecodesSettings.instance();
		genericLabels = LoadResourceBundle.getLabelDescriptions(
				"decodes/resources/generic", settings.language);
		labels = LoadResourceBundle.getLabelDescriptions(
				"decodes/resources/stationcontact", settings.language);
	}

	/**
	 * Returns label descriptions to those who need it.
	 * 
	 * @return resource
	 */
	public static ResourceBundle getLabels() 
	{
		// Loads both bundles on first use when no constructor or main has loaded them.
		if (labels == null)
			getMyLabelDescriptions();
		return labels;
	}

	/**
	 * Returns label descriptions to those who need it.
	 * 
	 * @return resource
	 */
	public static ResourceBundle getGenericLabels() 
	{
		if (genericLabels == null)
			getMyLabelDescriptions();
		return genericLabels;
	}
	
	public File getFile() 
	{
		return file;
	}

	public void setFile(File file) 
	{
		this.file = file;
	}
	
	/**
	 * Opens a single-selection platform dialog listing every contact medium in the combo box. The
	 * field is updated only for a non-null result, while platform takes whatever the dialog
	 * returns, and sendMessage_actionPerformed checks it for null.
	 */
	void selectPlatform_actionPerformed(ActionEvent e) 
	{
		PlatformSelectDialog platform_select = new PlatformSelectDialog(contactmedCombo.getAllItems());
		platform_select.setMultipleSelection(false);
		launchDialog(platform_select);

		platform = platform_select.getSelectedPlatform();
		
		if (platform != null)
		{
			String platformString = platform.getDisplayName();
			platformTextFld.setText(platformString);
		}
	}

	void selectFile_actionPerformed(ActionEvent e) 
	{
		
		myFileChooser.setDialogTitle("Select");
		// Opens the chooser in the iridiumCommandDir setting.
		myFileChooser.setCurrentDirectory(new File(decodesSettings.iridiumCommandDir));
				
		if (myFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File f = myFileChooser.getSelectedFile();
			cmdFileTxtFld.setText(f.getAbsolutePath());
			setFile(f);
		}
	}
	
	/**
	 * Load the command file from the specified location
	 * 
	 * @param e
	 */
	void load_actionPerformed(ActionEvent e) 
	{
		// Clears the editor, then loads the file named in the path field; an empty path leaves the
		// editor blank. The load goes through setText and append rather than keys, so isDocChanged
		// and isSaved stay as they were.
		File file;
		FileInputStream fis = null;
		BufferedReader br = null;
		
		cmdTxtArea.setText("");
		String location = cmdFileTxtFld.getText();
		if (location != null && !location.equals(""))
		{
			file = new File(location);
			Logger.instance().info("Loading file : "+file.getAbsolutePath());
			setFile(file);
			
			try
			{
				fis = new FileInputStream(file);
				// Sizes the buffer by available(), the byte count the stream reports, and fills it
				// with a single read.
				int fSize = fis.available();
				byte[] data = new byte[fSize];
				fis.read(data);
				boolean isBinary = false;
				for (int i = 0; i < fSize; i ++)
				{
					if(data[i] == 0) // a null byte marks the file as binary
					{
						// The placeholder text replaces the content, and the loop stops at the
						// first zero byte.
						cmdTxtArea.setText("This file contains binary content which can not be displayed.");
						Logger.instance().info("This file contains binary content which can not be displayed.");
						isBinary = true;
						break;					
					}
				}
				
				if (!isBinary)
				{
					// Closes the byte stream before reopening the file as text.
					fis.close();
					FileReader fr = new FileReader(file);
					br = new BufferedReader(fr);
					String l;
					// readLine strips line terminators, so "A\r\nB" becomes "A\nB\n" in the
					// editor.
					for (l = br.readLine(); l != null; l = br.readLine())
					 	cmdTxtArea.append(l + newline);
						
					fr.close();
					br.close();
					cmdTxtArea.requestFocus();
				}
	
	       } 
	       catch (FileNotFoundException ex)
	       {
	    	   eventsPanel.addLine("File not found. " + ex.getMessage() + ":" + ex.getCause());
	    	   Logger.instance().failure("File not found."+ ex.getMessage() + ":" + ex.getCause());
	       }
	       catch(Exception exception)
	       {
	    	   eventsPanel.addLine("Error !!" + exception.getMessage() + ":" + exception.getCause());
	    	   Logger.instance().failure("Error !!"+ exception.getMessage() + ":" + exception.getCause());
	       }
	       finally
	       {
	    	   // Quietly closes whatever is still open; closing an already closed reader or stream
	    	   // is harmless.
	    	   try
	    	   {
	    		   if (br != null)
	    			   br.close();
	    		   if (fis != null)
	    			   fis.close();
	    	   }
	    	   catch (IOException ioe)
	    	   {
	    	   }
	       }
		}
	}

	/**
	 * Save the current command to the file location that is specified.
	 * 
	 * @param e
	 */
	void save_actionPerformed(ActionEvent e) 
	{
		// With a path in the field it overwrites that file without asking; otherwise it asks
		// through the chooser and puts the chosen path in the field before writing.
		try
		{
			String location = cmdFileTxtFld.getText();
			if (location != null && !location.equals(""))
			{
				File f = new File(location);
				save_FileAs(f);
			}
			else
			{
				myFileChooser.setDialogTitle("Save");
				myFileChooser.setCurrentDirectory(new File(decodesSettings.iridiumCommandDir));
				
				if (myFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					file = myFileChooser.getSelectedFile();
					cmdFileTxtFld.setText(file.getAbsolutePath());
					save_FileAs(file);
				}
			}
		}
		catch(Exception exception)
		{
			eventsPanel.addLine("Error !!" +  exception.getMessage()+":"+exception.getCause());
			Logger.instance().failure("Error !!"+  exception.getMessage()+":"+exception.getCause());
		}
	}

	/**
	 * Writes the editor text with the platform default charset, replacing any existing content.
	 * Only on success does it record f as the current file and set isSaved; isDocChanged stays
	 * true until the next send.
	 */
	void save_FileAs(File f)
	{
			try
			{
				String s = cmdTxtArea.getText();
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(s.getBytes());
				fos.close();
				setFile(f);
				isSaved = true;
			}
			catch (HeadlessException ne)
			{
				eventsPanel.addLine("Error !!" + ne.getMessage() + ":" + ne.getCause());
				Logger.instance().failure("Error !!"+ ne.getMessage() + ":" + ne.getCause());
			}
			catch (FileNotFoundException fe)
			{
				eventsPanel.addLine("File not found." + fe.getMessage() + ":" + fe.getCause());
				Logger.instance().failure("File not found."+ fe.getMessage() + ":" + fe.getCause());
			}
			catch (IOException ioe)
			{
				eventsPanel.addLine("Error !!" + ioe.getMessage() + ":"+ioe.getCause());
				Logger.instance().failure("Error !!"+ ioe.getMessage() + ":"+ioe.getCause());
			}
	}
	
	/**
	 * Save the current command to a file that is selected by the user
	 * 
	 * @param e
	 */
	void saveAs_actionPerformed(ActionEvent e) 
	{
		// Always asks for a target, even when the path field is already filled.
		try
		{
			myFileChooser.setDialogTitle("Save As");
			myFileChooser.setCurrentDirectory(new File(decodesSettings.iridiumCommandDir));
								
			if (myFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				file = myFileChooser.getSelectedFile();
				cmdFileTxtFld.setText(file.getAbsolutePath());
				save_FileAs(file);
			}
		}
		catch(Exception exception)
		{
			eventsPanel.addLine("Error !!" + exception.getMessage()+ ":" + exception.getCause());
			Logger.instance().failure("Error !!"+ exception.getMessage()+ ":" + exception.getCause());
		}
	}

	/**
	 * Empties both the editor and the path field; file and the flags keep their values.
	 */
	void clear() 
	{
		cmdTxtArea.setText("");
		cmdFileTxtFld.setText("");
	}
	
	/** Called to close the app. */
	private void doClose() 
	{
		// Disposes the window first, then ends the JVM when exitOnClose is true.
		dispose();
		if (exitOnClose)
			System.exit(0);
	}

	public void setExitOnClose(boolean val) 
	{
		exitOnClose = val;
	}

	/**
	 * Resolves the subject, loads the mail settings, and picks what to send. If typed edits were
	 * saved, getFile() is sent; if they were not saved, the user is asked. If the text is
	 * untouched, the existing file is sent; if the editor is empty, the existing file is sent, or
	 * else Empty Command is shown. An empty or null subject stops with an error.
	 */
	void sendMessage_actionPerformed(ActionEvent e) 
	{
		if(platform != null)
		{
			// A platform without the selected medium yields a null subject, which is rejected
			// below.
			TransportMedium tm = platform.getTransportMedium(contactmedCombo.getSelection());
			emailSubject = tm == null ? null : tm.getMediumId();
		}
		if (emailSubject != null && emailSubject.length() > 0)
		{
			// Runs on every send so that setting changes are picked up before any message is
			// built.
			prepareForExec();
			String cmd = cmdTxtArea.getText();
			if(cmd != null && cmd.length() > 0)
			{
				// Edited text is sent straight from getFile() only when it was saved after the
				// last key typed.
				if(isDocChanged)
				{
					if (isSaved)
						send(emailSubject, getFile());
					else
					{
						int choice = JOptionPane.showConfirmDialog(this,"The command has not been saved. Would you like to save it now ?", "Save Command", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
						// Yes only runs the Save button's handler, so the message goes out on the
						// next Send; No sends the current text through a temporary file.
						if (choice == JOptionPane.YES_OPTION)
							saveButton.doClick();
						else
							makeTmpFile();
					}
				}
				else if (getFile() != null && getFile().exists())
						send(emailSubject, getFile());
			}
			else if (getFile() != null && getFile().exists())
					send(emailSubject, getFile());
			else
				showError("Empty Command");
		}
		else
		{
			showError("Selected transport medium is not defined for the platform. Message cannot be sent.");
			Logger.instance().info("Selected transport medium is not defined for the platform. Message cannot be sent.");
		}
	}
	
	/**
	 * Writes the editor text to update.sbd in the working directory, sends it, then deletes it;
	 * its name already ends in .sbd, so send makes no extra copy.
	 */
	private void makeTmpFile()
	{
		try 
		{
			File f = new File("update.sbd");
			
			String s = cmdTxtArea.getText();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(s.getBytes());
			fos.close();				
			send(emailSubject,f);
			f.delete();
		} 
		catch (FileNotFoundException fe)
		{
			eventsPanel.addLine("File not found." + fe.getMessage() + ":" + fe.getCause());
			Logger.instance().failure("File not found."+ fe.getMessage() + ":" + fe.getCause());
		}
		catch (IOException ioe)
		{
			eventsPanel.addLine("Error !!" + ioe.getMessage() + ":"+ioe.getCause());
			Logger.instance().failure("Error !!"+ ioe.getMessage() + ":"+ioe.getCause());
		}
	}

	/**
	 * Does nothing unless the subject is non-null and the file exists. It clears isDocChanged
	 * first, so the next Send with no typing goes straight to getFile().
	 */
	private void send(String emailSubject, File file) 
	{
		if (emailSubject != null && file.exists())
		{
			File tmpFile = null;
			try 
			{
				isDocChanged = false;
					String name = file.getName();
					
					// The attachment must carry the .sbd extension
					if (!name.endsWith(".sbd"))
					{
						// Swaps the last extension for .sbd in the working directory: cmd.txt
						// becomes cmd.sbd, a.b.txt becomes a.b.sbd, and cmd becomes cmd.sbd.
						String tmpName = name;
						if (name.lastIndexOf('.') != -1)
							tmpName = name.substring(0, name.lastIndexOf('.'));
						tmpFile  = new File(tmpName+".sbd");
						copy(file, tmpFile);
						tmpFile.deleteOnExit();
						// Both variables now point at the copy, so it is attached and later
						// deleted; deleteOnExit covers a delete that does not happen.
						file = tmpFile;
						tmpFile = file;
					}		
					
					Logger.instance().info("Sending email with subject '" + emailSubject + "'");
					eventsPanel.addLine("Sending email with subject '" + emailSubject+ "'");
					
					// The message carries an empty text part and a second part with the file
					// attached under its own name.
					MimeMessage msg = new MimeMessage(session);
					
					try 
					{
						msg.setFrom(fromAddr);
						msg.setRecipients(Message.RecipientType.TO, toAddrs);						
						Logger.instance().info("Sending email to '" + iridiumSmtpTo + "'");
						eventsPanel.addLine("Sending email to '" + iridiumSmtpTo + "'");
						Logger.instance().info("Sending file: " + file);
						eventsPanel.addLine("Sending file: " + file);
						
						msg.setSubject(emailSubject);
						// This content is replaced by the multipart set below.
						msg.setContent("","text/plain");
					
						msg.setSubject(emailSubject);  
						
				        // create the message part 
				        BodyPart messageBodyPart = new MimeBodyPart();
				        
				        messageBodyPart.setText("");
				       
				        // create a Multipart
				        Multipart multipart = new MimeMultipart();
				        multipart.addBodyPart(messageBodyPart);

				        // add the attachment file
				        messageBodyPart = new MimeBodyPart();
				        FileDataSource source = new FileDataSource(file);
				        messageBodyPart.setDataHandler(new DataHandler(source));
				        messageBodyPart.setFileName(file.getName());
				        multipart.addBodyPart(messageBodyPart);

				        msg.setContent(multipart);
					
				        // With both a password and a host set, it connects explicitly with the
				        // auth-file login and closes the transport even on failure; otherwise the
				        // static send uses the session properties alone.
				        if ((iridiumSmtpPasswd != null) && (iridiumSmtpHost != null))
						{
							Transport transport = session.getTransport("smtp");
							transport.connect(iridiumSmtpHost, iridiumSmtpUser, iridiumSmtpPasswd);
							try
							{
								msg.saveChanges();
								transport.sendMessage(msg, msg.getAllRecipients());
							}
							finally
							{
								transport.close();
							}
							
						}
						else
						{
							Transport.send(msg);
						}
					} 
					catch (SendFailedException sfe) 
					{
						// Only the valid but unsent addresses are retried, through the static
						// Transport.send with the session properties and the SMTP login. A failure
						// of this retry goes to the outer catch.
						msg.setRecipients(Message.RecipientType.TO, sfe.getValidUnsentAddresses());
						eventsPanel.addLine("Invalid Addresses : "+ Arrays.toString(sfe.getInvalidAddresses()));
						Logger.instance().failure("Invalid Addresses : "+ Arrays.toString(sfe.getInvalidAddresses()));
						eventsPanel.addLine("Resending message to valid Addresses : "+ Arrays.toString(sfe.getValidUnsentAddresses()));
						Logger.instance().failure("Resending message to valid Addresses : "+ Arrays.toString(sfe.getValidUnsentAddresses()));
						Transport.send(msg, iridiumSmtpUser, iridiumSmtpPasswd);
					} 
					// Also reached after a successful resend to the valid addresses.
					eventsPanel.addLine("Message sent !!!");
					Logger.instance().info("Message sent !!!");
			}
			catch (Exception ex) 
			{
				eventsPanel.addLine("Error sending Email : "+ ex.getMessage()+" . "+ ex.getCause());
				Logger.instance().failure("Error sending Email : "+ ex.getMessage()+" . "+ ex.getCause());
			}
		
			// Removes the .sbd copy after either success or failure.
			if (tmpFile != null && tmpFile.exists())
			{
				tmpFile.delete();
			}
		}
	}
				

	
	/**
	 * Reads host, port, from and to from DecodesSettings, and the login from an auth file under
	 * DCSTOOL_HOME. It then builds a new session and the addresses. If the auth file cannot be
	 * read, it logs the failure and returns before the session and addresses are rebuilt, so they
	 * keep their values from any earlier call.
	 */
	public void prepareForExec() 
	{
		try 
		{
			iridiumSmtpHost = decodesSettings.iridiumSmtpHost;
			if (iridiumSmtpHost != null)
				mailProps.setProperty("mail.smtp.host", iridiumSmtpHost);
			
			iridiumSmtpPort = decodesSettings.iridiumSmtpPort;
			if (iridiumSmtpPort != null)
				mailProps.setProperty("mail.smtp.port", iridiumSmtpPort);
			
			// SMTP user name and password are read from the auth file.
			File authFile = this.file;
			// EnvExpander fills in the DCSTOOL_HOME variable, giving the full path of the auth
			// file.
			String authFileName = "$DCSTOOL_HOME" + File.separator + ".icc-smtp.auth";
			authFileName = EnvExpander.expand(authFileName);
			UserAuthFile uaf = new UserAuthFile(authFileName);
			try
			{
				uaf.read();
				iridiumSmtpUser = uaf.getUsername();
				iridiumSmtpPasswd = uaf.getPassword();
			}
			catch(Exception ex)
			{
				String msg = " Cannot read SMTP auth from file '" + authFileName + "': " + ex;
				Logger.instance().failure( msg);
				eventsPanel.addLine( msg);
				return;
			}
			
			// Only non-empty login values are stored in the properties.
			if (iridiumSmtpUser != null && iridiumSmtpUser.length() > 0)
				mailProps.setProperty("mail.smtp.user", iridiumSmtpUser);
			
			if (iridiumSmtpPasswd != null &&  iridiumSmtpPasswd.length() > 0)
				mailProps.setProperty("mail.smtp.password", iridiumSmtpPasswd);
			
			iridiumSmtpFrom = decodesSettings.iridiumSmtpFrom;
			if (iridiumSmtpFrom != null)
		    	mailProps.setProperty("mail.smtp.from", iridiumSmtpFrom);
			
			// Recipient addresses are separated by semicolons
			iridiumSmtpTo = decodesSettings.iridiumSmtpTo;
			// Empty tokens are skipped: "a@x;;b@y" yields two addresses. A null setting throws
			// here, and the catch below reports it.
			StringTokenizer st = new StringTokenizer(iridiumSmtpTo, ";"); 
			int toAddrCnt = st.countTokens();
			// Zero recipients is only reported; an empty address array is still built.
			if (toAddrCnt == 0)
			{
				Logger.instance().failure("No recipients for the message ");
				eventsPanel.addLine("No recipients for the message");
			}
			toAddrs = new InternetAddress[toAddrCnt];
			int i = 0; 
			while (st.hasMoreTokens()) 
				toAddrs[i++] = new InternetAddress(st.nextToken());
			
			// A session of its own, built from the settings read just now.
			session = Session.getInstance(mailProps, null);
			session.setDebug(false);

			// Built last, so an invalid from setting is reported by the catch after the session
			// has already been replaced.
			fromAddr = new InternetAddress(iridiumSmtpFrom);
		}
		catch (Exception ex) 
		{
			Logger.instance().failure("Error !!"+ ex.getMessage()+":"+ex.getCause());
			eventsPanel.addLine("Error !!"+ ex.getMessage()+":"+ex.getCause());
		}
	}

	// Small utility method to copy files
	void copy(File src, File dst) throws IOException 
	{
		// Copies the source into dst in 1 KB chunks until read returns -1, overwriting any
		// existing dst.
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
		{
			out.write(buf, 0, len);
		}

		in.close();
		out.close();
	}
}
