/*
 * Builds the main window that lists process status rows in a sortable table, lets the user create,
 * edit, start, stop and delete them, and starts or stops the scheduler. Start and stop work
 * through the shared RunList: the name is added or removed and the list saved, and on start the
 * scheduler is signalled through a signal file sender. Edit windows are RetProcTabFrame instances
 * kept in myEditFrames, so editing an already open name raises that window, and one shared
 * childReaper listener drops each window when it closes. The scheduler's state is read from a lock
 * file in the tool home; doSchedulerStartup mirrors it and decides whether the scheduler button
 * runs the start command or deletes that lock file. A SchedUIClient started in the constructor is
 * bound to the events panel and is shut down by cleanupBeforeExit on close or exit.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.dcstool.exec.RetProcStatus;
import com.pelrifen.dcstool.exec.RunList;
import com.pelrifen.gui.EventsPanel;
import com.pelrifen.util.SignalFileSender;
import com.pelrifen.util.osUtil;

import decodes.gui.SortingListTable;
import decodes.gui.TopFrame;

import ilex.util.AsciiUtil;
import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;
import ilex.util.ProcWaiterThread;
import ilex.util.ServerLock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;

/**
 * This is the main frame. It extends TopFrame and eventually inherits
 * from Frame.
 */
public class RetProcMCFrame
	extends TopFrame
{
	// Resource Bundles
	private static ResourceBundle genericLabels = null;
	/**
	 * Both bundles are static, so the constructor's assignment is shared by every frame, and the
	 * static getters at the end of the class load them lazily when no frame has been built yet.
	 */
	private static ResourceBundle labels = null;

	JPanel contentPane;
	SortingListTable retProcTable;
	RetProcTableModel retProcTableModel ;
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	TitledBorder titledBorder1;
	/**
	 * Placed in the lower half of the split pane; the constructor hands this same panel to the
	 * SchedUIClient it starts.
	 */
	EventsPanel eventsPanel = new EventsPanel();
	FlowLayout flowLayout1 = new FlowLayout();
	FlowLayout flowLayout2 = new FlowLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	JButton deleteButton = new JButton();
	JButton editButton = new JButton();
	JButton newButton = new JButton();
	JButton schedulerButton = new JButton();
	JButton startButton = new JButton();
	JButton stopButton = new JButton();
	JButton viewSchedLogButton = new JButton();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel statusBar = new JLabel();
	JMenuBar jMenuBar1 = new JMenuBar();
	JMenuItem miFileDelete = new JMenuItem();
	JMenuItem miFileEdit = new JMenuItem();
	JMenuItem miFileExit = new JMenuItem();
	JMenuItem miFileNew = new JMenuItem();
	JMenuItem miFileStart = new JMenuItem();
	JMenuItem miFileStop = new JMenuItem();
	JMenuItem miHelpAbout = new JMenuItem();
	JMenuItem miHelpIlex = new JMenuItem();
	JMenuItem miHelpThisScreen = new JMenuItem();
	JMenuItem miHelpTOC = new JMenuItem();
	JMenu jMenuFile = new JMenu();
	JMenu jMenuHelp = new JMenu();
	JPanel actionsPanel = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	JPanel statusPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JSplitPane jSplitPane1 = new JSplitPane();
	JTextField schedStatusField = new JTextField();
	JTextField utcField = new JTextField();
	BorderLayout borderLayout3 = new BorderLayout();

	/**
	 * DDD is the day of the year and HH the 24-hour hour; updateTime sets the zone to UTC before
	 * each use, so 14:05:09 UTC on 1 February formats as 032/14:05:09.
	 */
	SimpleDateFormat myDateFormat = new SimpleDateFormat("DDD/HH:mm:ss");
	/**
	 * True when the scheduler is judged not running, so the scheduler button starts it; the
	 * constructor and updateTime derive it from schedulerLock, and schedulerButton_actionPerformed
	 * flips it when it starts or stops the scheduler.
	 */
	boolean doSchedulerStartup = true;
	TitledBorder titledBorder2;
	/**
	 * Holds RetProcTabFrame instances; the new and edit actions add them, and only childReaper
	 * removes them, when a window closes.
	 */
	Vector myEditFrames;	// Other windows with files being edited.
	/**
	 * When true, closing the window or choosing Exit ends the JVM with System.exit(0); it starts
	 * false and is changed only by setExitOnClose.
	 */
	boolean exitOnClose ;
	/**
	 * Lock named scheduler.lock in the tool home; its locked state is what this frame takes as the
	 * scheduler running.
	 */
	private ServerLock schedulerLock;
	/**
	 * One listener shared by every edit window, so a closed window leaves myEditFrames and a later
	 * edit of the same name opens a fresh window.
	 */
	WindowAdapter childReaper;
	/**
	 * Bound to the tool home and the name scheduler; miFileStart_actionPerformed sends signal 1
	 * through it after saving the run list.
	 */
	SignalFileSender schedulerSignaler;
	SignalFileSender retProcSignaler;
	/**
	 * Started at the end of the constructor and set to null by cleanupBeforeExit, so a second
	 * cleanup call does nothing.
	 */
	SchedUIClient schedUIClient;

    /**Construct the frame*/
	public RetProcMCFrame()
	{
		// Fills the static bundle fields before jbInit runs, since jbInit reads them for almost
		// every label.
		labels = RetProcMC.getLabels();
		genericLabels = RetProcMC.getGenericLabels();
		myEditFrames = new Vector();
		exitOnClose = false;
		try
		{
			schedulerLock =
				new ServerLock(
					DcsToolConfig.instance().getDcsToolHome()
						+ File.separator
						+ "scheduler.lock");
			// The lock is checked once here to choose the starting state; updateTime rechecks it
			// on each call.
			doSchedulerStartup = !schedulerLock.isLocked();

			jbInit();
			// DISPOSE_ON_CLOSE lets the window close fire windowClosed, which the listener below
			// needs in order to run cleanup and the optional exit.
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			final RetProcMCFrame myframe = this;
			addWindowListener(
				new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						myframe.cleanupBeforeExit();
						if (myframe.getExitOnClose())
						{
							System.exit(0);
						}
					}
				});

			// Vector.remove returns false for a window not in the list, so only tracked edit
			// windows are removed and logged.
			childReaper = new WindowAdapter()
			{
				public void windowClosed(WindowEvent ev)
				{
					Window w = ev.getWindow();
					if (myEditFrames.remove(w))
					{
						Logger.instance().log(2, "RetProcEditFrame closed");
					}
				}
			};

			schedulerSignaler =
				new SignalFileSender(
					DcsToolConfig.instance().getDcsToolHome(),
					"scheduler");
			retProcSignaler =
				new SignalFileSender(
					DcsToolConfig.instance().getRetProcDir()
					);
		}
		catch (Exception e)
		{
				// A setup failure is only printed, so construction goes on to the selection mode
				// and client start below.
				e.printStackTrace();
		}
		// Single selection keeps getSelection unambiguous, since it reads only getSelectedRow.
		retProcTable.getSelectionModel().
				setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Started after jbInit so the events panel it receives is already laid out; it runs until
		// cleanupBeforeExit shuts it down.
		schedUIClient = new SchedUIClient(eventsPanel);
		schedUIClient.start();
	}

	/** Sets whether closing this frame exits the application. */
	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}

	/**
	 * Read by both the windowClosed listener and miFileExit_actionPerformed to decide whether to
	 * end the JVM.
	 */
	public boolean getExitOnClose()
	{
		return exitOnClose;
	}

	/**
	 * Called on exit.
	 * Shuts down the scheduler UI client.
	 */
	public void cleanupBeforeExit()
	{
		// The null check lets this run twice without effect: Exit calls it, then dispose fires
		// windowClosed, which calls it again and finds schedUIClient already null.
		if (schedUIClient != null)
			schedUIClient.shutdown();
		schedUIClient = null;
	}

	/**Component initialization*/
	private void jbInit() throws Exception
	{
		// The model is given this frame, and the table is built over it with the model's column
		// widths.
		retProcTableModel = new RetProcTableModel(this);
		retProcTable = new SortingListTable(retProcTableModel,
			RetProcTableModel.columnWidths)
		{
			// Keep the selected row selected when the table data changes.
			public void tableChanged(TableModelEvent ev)
			{
				// The selected index is saved before the refresh and restored only if that row
				// still exists; with row 5 selected and 4 rows left after the change, it is not
				// restored.
				int irow = getSelectedRow();
				super.tableChanged(ev);
				if (irow != -1 && irow < getRowCount()) setRowSelectionInterval(irow,irow);
			}
		};

		contentPane = (JPanel) getContentPane();
		// Two etched titled borders: the first frames the action buttons, the second the events
		// panel.
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),labels.getString("RetProcMCFrame.actionsSelectedProcTitle"));
		titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),labels.getString("RetProcMCFrame.currentScheEventsTitle"));
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(1000, 650));
		setTitle(labels.getString("RetProcMCFrame.frameTitle"));
		statusBar.setText(" ");
		jMenuFile.setText(genericLabels.getString("file"));
		// New, Edit, Start, Stop and Delete each have a menu item and a button that call the same
		// handler, so behaviour changes belong in the handler, not in the listeners.
		miFileNew.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileNew_actionPerformed(e);
			}
		});
		jMenuHelp.setText(genericLabels.getString("help"));
		miHelpThisScreen.setText(labels.getString("RetProcMCFrame.thisScreenMenu"));
		miHelpThisScreen.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miHelpThisScreen_actionPerformed(e);
			}
		});
		statusPanel.setLayout(borderLayout2);
		actionsPanel.setBorder(titledBorder1);
		actionsPanel.setLayout(gridBagLayout1);
		newButton.setMaximumSize(new Dimension(90, 27));
		newButton.setMinimumSize(new Dimension(90, 27));
		newButton.setPreferredSize(new Dimension(90, 27));
		newButton.setText(genericLabels.getString("new"));
		newButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileNew_actionPerformed(e);
			}
		});
		editButton.setMaximumSize(new Dimension(90, 27));
		editButton.setMinimumSize(new Dimension(90, 27));
		editButton.setPreferredSize(new Dimension(90, 27));
		editButton.setText(genericLabels.getString("edit"));
		editButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileEdit_actionPerformed(e);
			}
		});
		startButton.setMaximumSize(new Dimension(90, 27));
		startButton.setMinimumSize(new Dimension(90, 27));
		startButton.setPreferredSize(new Dimension(90, 27));
		startButton.setText(labels.getString("RetProcMCFrame.enableButton"));
		startButton.setToolTipText(labels.getString("RetProcMCFrame.enableButtonTT"));
		startButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileStart_actionPerformed(e);
			}
		});
		stopButton.setMaximumSize(new Dimension(90, 27));
		stopButton.setMinimumSize(new Dimension(90, 27));
		stopButton.setPreferredSize(new Dimension(90, 27));
		stopButton.setText(labels.getString("RetProcMCFrame.disableButton"));
		stopButton.setToolTipText(labels.getString("RetProcMCFrame.disableButtonTT"));
		stopButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileStop_actionPerformed(e);
			}
		});
		deleteButton.setMaximumSize(new Dimension(90, 27));
		deleteButton.setMinimumSize(new Dimension(90, 27));
		deleteButton.setPreferredSize(new Dimension(90, 27));
		deleteButton.setText(genericLabels.getString("delete"));
		deleteButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileDelete_actionPerformed(e);
			}
		});
		miFileEdit.setText(genericLabels.getString("edit"));
		miFileEdit.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileEdit_actionPerformed(e);
			}
		});
		miFileNew.setText(genericLabels.getString("new"));
		miFileStart.setText(labels.getString("RetProcMCFrame.startMenu"));
		miFileStart.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileStart_actionPerformed(e);
			}
		});
		miFileStop.setText(labels.getString("RetProcMCFrame.stopMenu"));
		miFileStop.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileStop_actionPerformed(e);
			}
		});
		miFileDelete.setText(genericLabels.getString("delete"));
		miFileDelete.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileDelete_actionPerformed(e);
			}
		});
		miFileExit.setText(genericLabels.getString("exit"));
		miFileExit.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miFileExit_actionPerformed(e);
			}
		});
		miHelpTOC.setText(labels.getString("RetProcMCFrame.tableContentsMenu"));
		miHelpTOC.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miHelpTOC_actionPerformed(e);
			}
		});
		miHelpIlex.setText(labels.getString("RetProcMCFrame.pelriFenIncMenu"));
		miHelpIlex.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miHelpIlex_actionPerformed(e);
			}
		});
		miHelpAbout.setText(labels.getString("RetProcMCFrame.aboutDCSToolKitMenu"));
		miHelpAbout.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				miHelpAbout_actionPerformed(e);
			}
		});
		jPanel2.setLayout(borderLayout3);
		utcField.setBackground(Color.black);
		utcField.setFont(new java.awt.Font("SansSerif", 1, 12));
		utcField.setForeground(Color.green);
		utcField.setMinimumSize(new Dimension(100, 21));
		utcField.setPreferredSize(new Dimension(100, 21));
		utcField.setEditable(false);
		// Placeholder text until the first updateTime call writes the formatted clock.
		utcField.setText("DDD/HH:MM:SS");
		jLabel1.setText(Logger.instance().getTz().getID() + ": ");
		retProcTable.setToolTipText("");
		jPanel3.setLayout(flowLayout1);
		jPanel4.setLayout(flowLayout2);
		flowLayout2.setAlignment(FlowLayout.LEFT);
		borderLayout3.setHgap(10);
		schedulerButton.setMaximumSize(new Dimension(165, 27));
		schedulerButton.setMinimumSize(new Dimension(165, 27));
		schedulerButton.setPreferredSize(new Dimension(165, 27));
		schedulerButton.setText(labels.getString("RetProcMCFrame.startSchedulerButton"));
		schedulerButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				schedulerButton_actionPerformed(e);
			}
		});
		jLabel2.setText(labels.getString("RetProcMCFrame.schedulerLabel"));
		schedStatusField.setBackground(Color.black);
		schedStatusField.setFont(new java.awt.Font("SansSerif", 1, 12));
		schedStatusField.setForeground(Color.green);
		schedStatusField.setMaximumSize(new Dimension(80, Integer.MAX_VALUE));
		schedStatusField.setMinimumSize(new Dimension(80, 21));
		schedStatusField.setPreferredSize(new Dimension(80, 21));
		schedStatusField.setEditable(false);
		// Starts showing the running label regardless of the lock; updateTime replaces it with the
		// lock-based status.
		schedStatusField.setText(labels.getString("RetProcMCFrame.runningStatusLabel"));
		viewSchedLogButton.setText(labels.getString("RetProcMCFrame.viewScheLogButton"));
		viewSchedLogButton.addActionListener(new java.awt.event.ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				viewSchedLogButton_actionPerformed(e);
			}
		});
		jMenuFile.add(miFileNew);
		jMenuFile.add(miFileEdit);
		jMenuFile.add(miFileStart);
		jMenuFile.add(miFileStop);
		jMenuFile.add(miFileDelete);
		jMenuFile.addSeparator();
		jMenuFile.add(miFileExit);
		jMenuHelp.add(miHelpThisScreen);
		jMenuHelp.add(miHelpTOC);
		jMenuHelp.add(miHelpIlex);
		jMenuHelp.addSeparator();
		jMenuHelp.add(miHelpAbout);
		jMenuBar1.add(jMenuFile);
		jMenuBar1.add(jMenuHelp);
		this.setJMenuBar(jMenuBar1);
		// The status bar sits at the bottom; statusPanel holds the clock and scheduler row on top,
		// the table in the centre and the action buttons below, and fills the upper half of a
		// vertical split whose lower half is the events panel.
		contentPane.add(statusBar, BorderLayout.SOUTH);
		statusPanel.add(actionsPanel, BorderLayout.SOUTH);
		// Buttons use grid columns 0, 1, 3, 4 and 5; column 2 has no component, and each button
		// gets equal weight 0.2 and 20 pixels of extra width.
		actionsPanel.add(newButton,
			new GridBagConstraints(0, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(4, 10, 4, 0), 20, 0));
		actionsPanel.add(editButton,
			new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 14, 0, 0), 20, 0));
		actionsPanel.add(startButton,
				new GridBagConstraints(3, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 15, 0, 0), 20, 0));
		actionsPanel.add(stopButton,
				new GridBagConstraints(4, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 14, 0, 0), 20, 0));
		actionsPanel.add(deleteButton,
				new GridBagConstraints(5, 0, 1, 1, 0.2, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 14, 0, 13), 20, 0));
		statusPanel.add(jPanel2, BorderLayout.NORTH);
		jPanel2.add(jPanel3, BorderLayout.EAST);
		jPanel3.add(jLabel1, null);
		jPanel3.add(utcField, null);
		jPanel2.add(jPanel4, BorderLayout.WEST);
		jPanel4.add(jLabel2, null);
		jPanel4.add(schedStatusField, null);
		jPanel4.add(schedulerButton, null);
		jPanel4.add(viewSchedLogButton, null);
		statusPanel.add(jScrollPane1, BorderLayout.CENTER);
		eventsPanel.setBorder(titledBorder2);
		eventsPanel.setMinimumSize(new Dimension(22, 100));
		eventsPanel.setPreferredSize(new Dimension(22, 100));
		jScrollPane1.getViewport().add(retProcTable, null);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setLastDividerLocation(127);
		contentPane.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.add(statusPanel, "top");
		jSplitPane1.add(eventsPanel, "bottom");
		// Places the divider 220 pixels down, giving the table section that height when the window
		// first opens.
		jSplitPane1.setDividerLocation(220);
	}

	/** Updates the clock and scheduler status widgets. */
	public void updateTime()
	{
		// Reads the lock on the calling thread and sets the widgets at once, then queues the same
		// texts plus the clock on the event thread, so both updates agree with the state captured
		// in schedRunning.
		if (schedulerLock.isLocked()) {
			schedulerButton.setText(labels.getString("RetProcMCFrame.stopSchedulerButton"));
			schedStatusField.setText(labels.getString("RetProcMCFrame.runningStatusLabel"));
			doSchedulerStartup = false;
		}
		else {
			schedStatusField.setText(labels.getString("RetProcMCFrame.stoppedStatusLabel"));
			schedulerButton.setText(labels.getString("RetProcMCFrame.startSchedulerButton"));
			doSchedulerStartup = true;
		}
		final JTextField utc = utcField;
		// Copied into finals because the Runnable must see one fixed value; doSchedulerStartup can
		// change again before the queued task runs.
		final boolean schedRunning = !doSchedulerStartup;
		final JTextField schedStatusField = this.schedStatusField;
		final JButton schedulerButton = this.schedulerButton;
		// Set on every call so the clock field always shows UTC, whatever the JVM's default zone.
		this.myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					utc.setText(myDateFormat.format(new Date()));
					schedulerButton.setText(schedRunning ?
						labels.getString("RetProcMCFrame.stopSchedulerButton") :
						labels.getString("RetProcMCFrame.startSchedulerButton"));
					schedStatusField.setText(schedRunning ?
						labels.getString("RetProcMCFrame.runningStatusLabel") :
						labels.getString("RetProcMCFrame.stoppedStatusLabel"));
				}
			});
	}

	/**
	 * @param cmd the action description for the error message.
	 * @return the current process status for the selected process.
	 */
	RetProcStatus getSelection(String cmd)
	{
		// getSelectedRow gives -1 when nothing is selected; cmd is substituted into the message so
		// the user is told which action needs a selection.
		int row = retProcTable.getSelectedRow();
		if (row == -1) {
			showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.selectRetProcErr"),
				cmd));
			return null;
		}
		// Callers treat null as already reported and return without doing anything further.
		return (RetProcStatus)retProcTableModel.getRowObject(row);
	}

	/**
	 * Pop up an error message to the user:
	 * @param msg the message text.
	 */
	public void showError(String msg)
	{
		// Logged at priority 4 before the modal dialog, and the text is wrapped at 60 columns so
		// long paths stay readable.
		Logger.instance().log(4, msg);
		JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(msg, 60),
			"Error!", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Checks my vector of edit frames.
	 * @return edit frame corresponding to proc name, null if not found.
	 */
	RetProcTabFrame findEditFrame(String name)
	{
		RetProcTabFrame retval = null;
		// Compares name with each frame's file name minus its .proc part: a frame editing
		// /data/alpha.proc matches alpha. Frames with no file are skipped, and the first match
		// wins.
		for(Iterator i = myEditFrames.iterator(); i.hasNext();)
		{
			RetProcTabFrame f = (RetProcTabFrame)i.next();
			File file = f.getFile();
			if (file == null)
				continue;
			String fnm = file.getName();
			// Everything from the last occurrence of .proc is dropped; a name beginning with .proc
			// (index 0) is kept whole, as dot must be above 0.
			int dot = fnm.lastIndexOf(".proc");
			if (dot > 0)
				fnm = fnm.substring(0, dot);
			if (name.equals(fnm))
			{
				retval = f;
				break;
			}
		}
		return retval;
	}

	void miFileEdit_actionPerformed(ActionEvent e)
	{
		RetProcStatus s = getSelection(labels.getString("RetProcMCFrame.editErr"));
		if (s == null)
			return;

		String name = s.getName();
		// An edit window already open for this name is brought to the front instead of opening a
		// second copy.
		RetProcTabFrame frame = findEditFrame(name);
		if (frame != null) {
			frame.toFront();
			return;
		}

		frame = new RetProcTabFrame();
		frame.setExitOnClose(false);
		// The new window sits 30 pixels right and 140 pixels up from this frame, with y clamped to
		// 0; a frame at y=100 gives y=0.
		Point thispt = getLocation();
		int y = thispt.y - 140;
		frame.setLocation(thispt.x + 30, y >= 0 ? y : 0);
		// Registered in myEditFrames and with childReaper before it is shown and its file opened,
		// so the close listener covers it from the start.
		myEditFrames.add(frame);
		frame.addWindowListener(childReaper);
		frame.setVisible(true);

		// The path is the expanded process directory, the name and .proc, the same suffix
		// findEditFrame strips when matching.
		String fileNm = EnvExpander.expand(
			DcsToolConfig.instance().getRetProcDir())
			+ File.separator + name + ".proc";
		Logger.instance().log(2, "Opening edit window for '" + fileNm + "'");
		frame.openFile(new File(fileNm));
	}

	public void miFileNew_actionPerformed(ActionEvent e)
	{
		// Opens an empty edit window 30 pixels right and up from this frame and tracks it like
		// edit windows, so childReaper removes it on close.
		RetProcTabFrame frame = new RetProcTabFrame();
		frame.setExitOnClose(false);
		Point thispt = getLocation();
		frame.setLocation(thispt.x + 30, thispt.y - 30);
		myEditFrames.add(frame);
		frame.addWindowListener(childReaper);
		frame.setVisible(true);
	}

	void miFileStart_actionPerformed(ActionEvent e)
	{
		RetProcStatus s =
			getSelection(labels.getString("RetProcMCFrame.startProcessErr"));
		if (s == null)
			return;

		String name = s.getName();
		RunList runlist = RunList.instance();
		// Each action refreshes the shared RunList before reading it and saves it after changing
		// it.
		runlist.refresh();
		if (runlist.isRunning(name))
		{
			showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.procAlreadyRunningErr"), name));
			return;
		}

		// The list is saved before signal 1 is sent; if sending fails the error is shown, but the
		// name stays in the saved list.
		runlist.add(name);
		runlist.save();

		try {
			schedulerSignaler.sendSignal(1);
		} catch(Exception ex) {
			showError(ex.toString());
		}
	}

	void miFileStop_actionPerformed(ActionEvent e)
	{
		RetProcStatus s = 
			getSelection(labels.getString("RetProcMCFrame.stopProcessErr"));
		if (s == null)
			return;

		String name = s.getName();
		RunList runlist = RunList.instance();
		runlist.refresh();
		// A name not in the list is left alone and no save happens.
		if (runlist.isRunning(name))
		{
			runlist.remove(name);
			runlist.save();
		}
		
		try {
			// The process's .lock file in the process directory is removed whether or not the name
			// was in the run list.
			File lockFile = new File(DcsToolConfig.instance().getRetProcDir()
				+ File.separator + s.getName() + ".lock");

			if (lockFile.exists())
				lockFile.delete();
		} catch(Exception ex) {
			showError(ex.toString());
		}
	}

	void miFileDelete_actionPerformed(ActionEvent e)
	{
		RetProcStatus s = 
			getSelection(labels.getString("RetProcMCFrame.deleteProcessErr"));
		if (s == null)
			return;
		String name = s.getName();

		RunList runlist = RunList.instance();
		runlist.refresh();
		// A process in the run list cannot be deleted; the user must stop it first.
		if (runlist.isRunning(name))
		{
			showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.procCurretlyRunningErr"), name));
			return;
		}

		int yn = JOptionPane.showConfirmDialog(this,
			LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.deleteInfoMsg"), name),
			labels.getString("RetProcMCFrame.confirmLabel"), JOptionPane.YES_NO_OPTION);
		// On yes, four files named after the process are removed from the process directory:
		// .stat, .proc, .lock and .sc. Each has its own try block, so a failure on one still lets
		// the rest be tried.
		if ( yn == JOptionPane.YES_OPTION )
		{
			retProcTable.clearSelection();
			File f = new File(DcsToolConfig.instance().getRetProcDir()
				+ File.separator + name + ".stat");
			// An error shows only when delete returns false and the file still exists, so a file
			// that was never there is not reported.
			try { if (!f.delete() && f.exists()) showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"), f.getPath())); }
			catch (Exception ex)
			{
				showError(
					LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"), f.getPath()) + ex);
			}

			f = new File(DcsToolConfig.instance().getRetProcDir()
				+ File.separator + name + ".proc");
			try { if (!f.delete() && f.exists()) showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"), f.getPath())); }
			catch (Exception ex)
			{
				showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath()) + ex);
			}
			
			f = new File(DcsToolConfig.instance().getRetProcDir()
				+ File.separator + name + ".lock");
			try { if (!f.delete() && f.exists()) showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"), f.getPath())); }
			catch (Exception ex)
			{
				showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath()) + ex);
			}
			
			f = new File(DcsToolConfig.instance().getRetProcDir()
				+ File.separator + name + ".sc");
			try { if (!f.delete() && f.exists()) showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"), f.getPath())); }
			catch (Exception ex)
			{
				showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.cannotDeleteErr"),
					f.getPath()) + ex);
			}
		}
	}

	void miFileExit_actionPerformed(ActionEvent e)
	{
		// Cleanup and dispose run even when exitOnClose is false, closing only this window;
		// dispose also fires the windowClosed listener, whose repeat cleanup finds schedUIClient
		// null.
		cleanupBeforeExit();
		dispose();
		if (getExitOnClose())
			System.exit(0);
	}

	void miHelpTOC_actionPerformed(ActionEvent e)
	{
	}

	void miHelpIlex_actionPerformed(ActionEvent e)
	{
	}
	void miHelpAbout_actionPerformed(ActionEvent e)
	{
		AboutDialog.show(this);
	}

	void schedulerButton_actionPerformed(ActionEvent e)
	{
		// The same button starts or stops the scheduler, chosen by doSchedulerStartup.
		if (doSchedulerStartup)
		{
			// Starting requires DtkL.check() to return zero or more; -1, -3 and -2 each pick a
			// message key, and any other negative value uses a fixed text, so -2 gives
			// licenseInvalid.
			int chk = DtkL.check();
			if (chk < 0)
			{
				String reason;
				if (chk == -1)
				{
					reason = genericLabels.getString("licenseExpired"); 
				}
				else if (chk == -3)
				{
					reason = genericLabels.getString("licenseCantRead"); 
				}
				else if (chk == -2)
				{
					reason = genericLabels.getString("licenseInvalid"); 
				}
				else
				{
					reason = "Error during license check";						
				}
				
				String msg = genericLabels.getString("licenseCheckFailed")
					+ " " + reason + ". " + genericLabels.getString("contactIlex");

				Logger.instance().failure(msg);
				showError(msg);
				return;
			}

			// Button and flag switch before the command runs, so a failed launch still leaves them
			// showing running until updateTime rereads the lock.
			schedulerButton.setText(labels.getString("RetProcMCFrame.stopSchedulerButton"));
			doSchedulerStartup = false;
			StringBuffer cmd = new StringBuffer(EnvExpander.expand("$DCSTOOL_HOME/bin/sched_start"));
			// On Windows every slash becomes a backslash and .bat is appended, so an expanded
			// C:/dcs/bin/sched_start becomes C:\dcs\bin\sched_start.bat.
			if (osUtil.isWindows())
			{
				for(int i=0; i<cmd.length(); i++)
					if (cmd.charAt(i) == '/')
						cmd.setCharAt(i, '\\');
				cmd.append(".bat");
			}
			// Logger priority picks the debug flag: 0 gives -d3, 1 gives -d2, 2 gives -d1, and any
			// other level adds nothing.
			int minPriority = Logger.instance().getMinLogPriority(); 
			cmd.append(
				minPriority == 0 ? " -d3" :		// DEBUG3
				minPriority == 1 ? " -d2" :		// DEBUG2
				minPriority == 2 ? " -d1" : ""	// DEBUG1
				);
			// Passes the Logger's time-zone ID, so with UTC the command ends in -Y UTC.
			cmd.append(" -Y " + Logger.instance().getTz().getID());
			
			String c = cmd.toString();
			try
			{
				// Runs the command in the background; a launch failure is only logged at priority
				// 5, with no dialog.
				ProcWaiterThread.runBackground(c, "Scheduler");
			}
			catch(IOException ex)
			{
				Logger.instance().log(5,
					"Cannot execute command '" + c + "': " + ex);
			}
		}
		else
		{
			int yn = JOptionPane.showConfirmDialog(this,
				AsciiUtil.wrapString(
					labels.getString("RetProcMCFrame.stoppingWarningMsg"), 60),
				labels.getString("RetProcMCFrame.confirmLabel"), JOptionPane.YES_NO_OPTION);
			if ( yn == JOptionPane.YES_OPTION )
			{
				// After confirmation the scheduler lock file is deleted, and the button and flag
				// switch to the stopped state at once.
				schedulerLock.deleteLockFile();
				schedulerButton.setText(labels.getString("RetProcMCFrame.startSchedulerButton"));
				doSchedulerStartup = true;
			}
		}
	}

	void viewSchedLogButton_actionPerformed(ActionEvent e)
	{
		// The log is RetProcScheduler.log in the expanded tool home; a missing file is reported
		// instead of starting the editor.
		String logFile = EnvExpander.expand(
			DcsToolConfig.instance().getDcsToolHome()) + File.separator
				+ "RetProcScheduler.log";

		File f = new File(logFile);
		if (!f.exists())
		{
			showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.schedNoLogFileErr"), logFile));
			return;
		}

		// The command is the expanded editor setting, a space and the log path, such as edit
		// /opt/dcs/RetProcScheduler.log.
		String cmd = EnvExpander.expand(
			DcsToolConfig.instance().getTextEditor()) + " " + logFile;
		try
		{
			ProcWaiterThread.runBackground(cmd, "Editor");
		}
		catch(Exception ex)
		{
			showError(LoadResourceBundle.sprintf(labels.getString("RetProcMCFrame.errorRunningCmdErr"), cmd) + ex);
		}
	}

	/**
	 * Lets other code read the bundles before any frame exists; once loaded, the static value is
	 * reused.
	 */
	public static ResourceBundle getLabels() {
		if (labels == null)
			labels = RetProcMC.getLabels();
		return labels;
	}

	public static ResourceBundle getGenericLabels() {
		if(genericLabels == null)
			genericLabels = RetProcMC.getGenericLabels();
		return genericLabels;
	}

	/**
	 * Help|This Screen Menu item has been selected
	 */
	public void miHelpThisScreen_actionPerformed(ActionEvent e) {
	}

}
