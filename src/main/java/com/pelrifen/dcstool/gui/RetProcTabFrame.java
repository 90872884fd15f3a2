/*
 * Edits one retrieval process configuration in a window with three tabs (general, search criteria
 * and advanced) above a three-part status bar. Each configuration is kept in two files: a .proc
 * file written from a RetProcConfig, and a sibling .sc file holding SearchCriteria whose path is
 * derived from the .proc path. Opening a file reads both files into fields and pushes them into
 * the panels, and saving pulls the panels back into fresh objects and writes both files. New,
 * Open, Exit and closing the window all go through okToAbandon first, which compares the panels
 * against the loaded object and may offer to save.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.exec.DtkL;
import com.pelrifen.dcstool.exec.RetProcConfig;
import com.pelrifen.li.ck;
import com.pelrifen.lrgs.gui.SearchCritEditPanel;

import ilex.util.AsciiUtil;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import lrgs.common.SearchCriteria;
import lrgs.common.SearchSyntaxException;

public class RetProcTabFrame extends JFrame
{
	private static ResourceBundle genericLabels;
	private static ResourceBundle labels;
	private String module = "RetProcTabFrame";

	private RetProcGeneralPanel retProcGeneralPanel = new RetProcGeneralPanel();
	private SearchCritEditPanel retProcSearchCriteriaPanel = 
		new SearchCritEditPanel(this);
	private JTabbedPane mainTabbedPane = new JTabbedPane();
	private JMenuBar jMenuBar1 = new JMenuBar();
	private JMenu jMenu1 = new JMenu();
	private JMenuItem menuFileNew = new JMenuItem();
	private JMenuItem menuFileOpen = new JMenuItem();
	private JMenuItem menuFileSave = new JMenuItem();
	private JMenuItem menuFileSaveAs = new JMenuItem();
	private JMenu jMenu2 = new JMenu();
	private JMenuItem menuHelpThisScreen = new JMenuItem();
	private JMenuItem menuHelpTOC = new JMenuItem();
	private JMenuItem menuHelpIlex = new JMenuItem();
	private JMenuItem menuHelpAbout = new JMenuItem();
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout6 = new GridBagLayout();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel statusBarPanel = new JPanel();
	private JLabel appStatus = new JLabel();
	private JLabel licenseStatus = new JLabel();
	private JLabel versionStatus = new JLabel();
	private GridBagLayout gridBagLayout7 = new GridBagLayout();
	private JMenuItem menuFileExit = new JMenuItem();
	/**
	 * Set by doSave: cleared on entry and set true only after both the .proc and .sc files were
	 * written; okToAbandon reads it right after triggering a save to decide whether to go on.
	 */
	private boolean wasSaved = false;
	private boolean firstRun = true;
	private RetProcAdvancedPanel retProcAdvancedPanel = 
		new RetProcAdvancedPanel(this);
	/**
	 * The last configuration loaded or saved; okToAbandon compares what the panels produce against
	 * it to detect edits.
	 */
	private RetProcConfig retProcConfig;
	/**
	 * Null until a file is opened or saved under a name; while it is null, Save falls through to
	 * Save As, and createSCFile must not be called.
	 */
	private File retProcConfigFile;

	private SearchCriteria searchCriteria;
	/**
	 * Search criteria file paired with retProcConfigFile, recomputed by createSCFile before every
	 * read or write.
	 */
	private File scfile;

	/**
	 * When true, closing this frame ends the JVM; the constructor sets it false.
	 */
	public boolean exitOnClose;
	
	private JFileChooser myFileChooser;

	public RetProcTabFrame()
	{
		labels = RetProcMC.getLabels();
		genericLabels = RetProcMC.getGenericLabels();
		retProcConfig = new RetProcConfig();
		retProcConfigFile = null;
		searchCriteria = new SearchCriteria();
		scfile = null;
		exitOnClose = false;
		try
		{
			jbInit();
			// The chooser starts in the configured retrieval process directory and keeps its
			// folder between dialogs, because one instance serves both Open and Save As.
			myFileChooser = new JFileChooser(
				DcsToolConfig.instance().getRetProcDir());
			myFileChooser.setFileFilter(new RetProcFileFilter1());

			// Closing is routed through the listener below, so the unsaved-changes prompt can keep
			// the window open; with the default close operation the frame would be hidden before
			// any prompt.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

			final RetProcTabFrame myframe = this;
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Takes the same path as File > Exit, so a Cancel or a failed save leaves the
					// window open.
					menuFileExit_actionPerformed(null);
				}
				
				// Runs after dispose(), which happens only once okToAbandon has allowed the exit.
				public void windowClosed(WindowEvent e)
				{
					myframe.cleanupBeforeExit();
					if (myframe.getExitOnClose())
						System.exit(0);
				}
			});
			
			// Shows the freshly created, empty config and criteria in the panels, then fills in
			// the status bar.
			populateControlsFromObject();
			fillStatusBar();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.instance().fatal(
				module + "Unable to start up. " + e.getMessage());
		}
	}

	
	public void setExitOnClose(boolean tf)
	{
		exitOnClose = tf;
	}

	public boolean getExitOnClose()
	{
		return exitOnClose;
	}

	/**
	 * Builds the menus with Alt+N, Alt+O and Alt+S accelerators for New, Open and Save, and wires
	 * each item to its handler. It also places the tab pane in the centre panel and the status bar
	 * along the south edge.
	 */
	private void jbInit() throws Exception
	{
		jMenu1.setText(genericLabels.getString("file"));
		menuFileNew.setText(genericLabels.getString("new"));
		menuFileNew.setAccelerator(
			javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_MASK,
			false));
		menuFileNew.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuFileNew_actionPerformed(e);
			}
		});
		menuFileOpen.setText(genericLabels.getString("open"));
		menuFileOpen.setAccelerator(
			javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_MASK,
			false));
		menuFileOpen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuFileOpen_actionPerformed(e);
			}
		});
		menuFileSave.setText(labels.getString("RetProcTabFrame.save"));
		menuFileSave.setAccelerator(
			javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK,
			false));
		menuFileSave.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuFileSave_actionPerformed(e);
			}
		});
		menuFileSaveAs.setText(labels.getString("RetProcTabFrame.saveAs"));
		menuFileSaveAs.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuFileSaveAs_actionPerformed(e);
			}
		});
		jMenu2.setText(genericLabels.getString("help"));
		menuHelpThisScreen.setText(labels.getString("RetProcMCFrame.thisScreenMenu"));
		menuHelpThisScreen.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuHelpThisScreen_actionPerformed(e);
			}
		});
		menuHelpTOC.setText(labels.getString("RetProcMCFrame.tableContentsMenu"));
		menuHelpTOC.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuHelpTOC_actionPerformed(e);
			}
		});
		menuHelpIlex.setText(labels.getString("RetProcMCFrame.pelriFenIncMenu"));
		menuHelpIlex.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuHelpIlex_actionPerformed(e);
			}
		});
		menuHelpAbout.setText(labels.getString("RetProcMCFrame.aboutDCSToolKitMenu"));
		menuHelpAbout.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuHelpAbout_actionPerformed(e);
			}
		});
		jPanel1.setLayout(gridBagLayout6);
		jPanel1.setMinimumSize(new Dimension(400, 600));
		jPanel1.setPreferredSize(new Dimension(400, 600));
		this.setTitle(labels.getString("RetProcTabFrame.title"));
		this.getContentPane().setLayout(borderLayout1);
		statusBarPanel.setLayout(gridBagLayout7);
		appStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		appStatus.setText(labels.getString("RetProcTabFrame.appStatusLabel"));
		licenseStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		licenseStatus.setText(labels.getString("RetProcTabFrame.licenseStatusLabel"));
		versionStatus.setBorder(BorderFactory.createLoweredBevelBorder());
		versionStatus.setText(labels.getString("RetProcTabFrame.versionStatusLabel"));
		menuFileExit.setText(genericLabels.getString("exit"));
		menuFileExit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				menuFileExit_actionPerformed(e);
			}
		});
		jMenuBar1.add(jMenu1);
		jMenuBar1.add(jMenu2);
		jMenu1.add(menuFileNew);
		jMenu1.add(menuFileOpen);
		jMenu1.addSeparator();
		jMenu1.add(menuFileSave);
		jMenu1.add(menuFileSaveAs);
		jMenu1.addSeparator();
		jMenu1.add(menuFileExit);
		jMenu2.add(menuHelpThisScreen);
		jMenu2.add(menuHelpTOC);
		jMenu2.add(menuHelpIlex);
		jMenu2.addSeparator();
		jMenu2.add(menuHelpAbout);
		this.setJMenuBar(jMenuBar1);
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		mainTabbedPane.addTab(labels.getString("RetProcTabFrame.generalTab"), 
			retProcGeneralPanel);
		mainTabbedPane.addTab(labels.getString("RetProcTabFrame.searchCriteriaTab"),
			retProcSearchCriteriaPanel);
		mainTabbedPane.addTab(labels.getString("RetProcTabFrame.advancedTab"),
			retProcAdvancedPanel);
		// Weights of 1.0 in both directions with fill BOTH let the tab pane take all spare room in
		// the 400x600 centre panel.
		jPanel1.add(mainTabbedPane, 
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 55, 1));
		this.getContentPane().add(statusBarPanel, BorderLayout.SOUTH);
		// The status bar splits spare width 0.5/0.25/0.25, and appStatus also gets 150 pixels of
		// extra internal width.
		statusBarPanel.add(appStatus, 
			new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 150,
				0));
		statusBarPanel.add(licenseStatus, 
			new GridBagConstraints(1, 0, 1, 1, 0.25, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		statusBarPanel.add(versionStatus, 
			new GridBagConstraints(2, 0, 1, 1, 0.25, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.setSize(new Dimension(650, 700));
	}

	/**
	 * Populates controls from the retProcConfig object. 
	 */
	public void populateControlsFromObject()
	{
		// clearToDefaults runs first, so fields the config leaves unset show defaults rather than
		// values from the previous file; it also resets the title to untitled, which openFile then
		// replaces with the file name.
		if (retProcConfig == null)
			return;
		clearToDefaults();
		retProcGeneralPanel.populateControlsFromObject(retProcConfig);
		retProcAdvancedPanel.populateControlsFromObject(retProcConfig);

		// A null searchCriteria leaves the search panel as it was.
		if (searchCriteria == null)
			return;

		// Clearing before filling stops criteria from the previous file from lingering in fields
		// the new criteria leave empty.
		retProcSearchCriteriaPanel.clearFields();
		retProcSearchCriteriaPanel.fillFields(searchCriteria);
	}

	/**
	 * Clears all control fields to reasonable default values.
	 */
	public void clearToDefaults()
	{
		this.setTitle(labels.getString("RetProcTabFrame.title") + 
			labels.getString("RetProcTabFrame.untitledLabel"));
		retProcGeneralPanel.clearToDefaults();
		retProcAdvancedPanel.clearToDefaults();
	}

	/**
	 * Receive updates from all sub-panels. 
	 * Throw BadFieldException for the first one that doesn't parse.
	 * @return RetProcConfig
	 * @exception BadFieldException
	 */
	public RetProcConfig populateObjectFromControls()
		throws BadFieldException
	{
		// The general panel fills a fresh object, and the advanced panel completes the object it
		// returns. A BadFieldException from the general tab stops the chain, so its errors are
		// reported before any advanced-tab error.
		RetProcConfig rpc = new RetProcConfig();
		RetProcConfig tmp;
		tmp = retProcGeneralPanel.populateObjectFromControls(rpc);
		return retProcAdvancedPanel.populateObjectFromControls(tmp);
	}

	void menuFileNew_actionPerformed(ActionEvent e)
	{
		if (!okToAbandon())
			return;
		retProcConfig = new RetProcConfig();
		retProcConfigFile = null;
		searchCriteria = new SearchCriteria();
		populateControlsFromObject();
		// The first tab is selected again so the user starts from the general settings.
		mainTabbedPane.setSelectedIndex(0);
		setTitle(labels.getString("RetProcTabFrame.title") + 
			labels.getString("RetProcTabFrame.untitledLabel"));
	}

	void menuFileOpen_actionPerformed(ActionEvent e)
	{
		if (!okToAbandon())
			return;

		if (myFileChooser.showOpenDialog(this) 
				== JFileChooser.APPROVE_OPTION)
		{
			openFile(myFileChooser.getSelectedFile());
			mainTabbedPane.setSelectedIndex(0);
		}
	}

	public File getFile()
	{
		return retProcConfigFile;
	}

	/**
	 * Loads a .proc file and its .sc file into the fields and panels, then revalidates the panels
	 * and puts the file name in the title.
	 */
	void openFile(File f)
	{
		RetProcConfig rpc = new RetProcConfig();
		searchCriteria = new SearchCriteria();

		try
		{
			// retProcConfigFile and retProcConfig are replaced only after this read succeeds; on
			// an IOException both keep their previous values.
			rpc.read(f);
			retProcConfigFile = f;
		}
		catch (IOException ex)
		{
			showError(
				LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.cannotOpenFileErr"), f.getPath()) + ex);
			return;
		}
		retProcConfig = rpc;
		// Read warnings go to the log only and do not stop loading.
		if (retProcConfig.hasReadWarnings())
			showReadWarnings();

		try
		{
			// Problems with the .sc file are not fatal: the criteria fall back to an empty
			// SearchCriteria and loading continues with the .proc settings.
			createSCFile();
			searchCriteria.parseFile(scfile);
		}
		catch (IOException ex)
		{
			showError(LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.cannotOpenFileErr"), 
				scfile.getPath()) + ex);
			searchCriteria = new SearchCriteria();
		}
		catch (SearchSyntaxException ex)
		{
			showError(
				LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.syntaxErrOnFile"), scfile.getPath()) +
				ex);
			searchCriteria = new SearchCriteria();
		}
		populateControlsFromObject();

		// Validate the GUI controls; the resulting object is not used.
		try
		{
			populateObjectFromControls();
		}
		catch (BadFieldException ex)
		{
			showError(ex.getMessage());
			// BadFieldException carries the offending component, so focus lands where the user
			// must correct the value.
			ex.badField.requestFocus();
		}

		setTitle(labels.getString("RetProcTabFrame.title") + retProcConfigFile.getName());
	}

	public void showError(String msg)
	{
		// Logged at level 4, then shown in a modal dialog with the text wrapped at 60 characters
		// per line.
		Logger.instance().log(4, module + " " + msg);
		JOptionPane.showMessageDialog(this, 
			AsciiUtil.wrapString(msg, 60), "Error!",
			JOptionPane.ERROR_MESSAGE);
	}

	public void showReadWarnings()
	{
		for(String w: (Vector<String>)retProcConfig.getReadWarnings())
			Logger.instance().log(4, w);
	}

	/**
	 * Returns true when nothing changed or the user answers No, returns wasSaved after a Yes, and
	 * returns false on Cancel or when the dialog is closed. An invalid panel field also returns
	 * false, after showing the error.
	 */
	public boolean okToAbandon()
	{
		RetProcConfig y;
		try
		{
			y = populateObjectFromControls();
		}
		catch(BadFieldException ex)
		{
			showError(ex.getMessage());
			ex.badField.requestFocus();
			return false;
		}

		// Comparing 2 Retrieval Process Config objects won't tell you if 
		// there are changes in search criteria because this is handled
		// in an associated file. Consequently, have retProcSearchCriteriaPanel
		// tell us if it has changed.
		boolean x = retProcSearchCriteriaPanel.isChanged();

		// Both checks are needed because the .sc contents are not part of RetProcConfig.
		if (retProcConfig.equals(y) && !x)
			return true;

		// Returns 0 for yes, 1 for no, and 2 for cancel
		int ret = JOptionPane.showConfirmDialog(this,
			genericLabels.getString("saveChanges"), 
			labels.getString("RetProcMCFrame.confirmLabel"),
			JOptionPane.YES_NO_CANCEL_OPTION);
		if (ret == JOptionPane.YES_OPTION)
		{
			// With no file chosen yet this opens Save As first.
			menuFileSave_actionPerformed(null);
			return wasSaved;
		}
		return (ret == JOptionPane.NO_OPTION);
	}

	void menuFileSave_actionPerformed(ActionEvent e)
	{
		if (retProcConfigFile == null)
		{
			// Save As does the saving itself, or nothing when cancelled.
			menuFileSaveAs_actionPerformed(e);
			return;
		}
		
		doSave();
	}
	
	/**
	 * Writes the .proc file first and the .sc file second, so a failure while writing the config
	 * leaves the criteria file untouched. wasSaved becomes true only if both writes finish.
	 */
	private void doSave()
	{
		wasSaved = false;

		try
		{
			// Update config from entries in the GUI.
			retProcConfig = populateObjectFromControls();
			retProcConfig.writeToFile(retProcConfigFile);
			
			// Get our search criteria from the panel and write it
			// to the filesystem.
			searchCriteria = new SearchCriteria();
			// A new SearchCriteria is filled from the panel, so nothing from the previously loaded
			// criteria carries over.
			retProcSearchCriteriaPanel.fillSearchCrit(searchCriteria);
			createSCFile();
			searchCriteria.saveFile(scfile);
			
			// Clear the changed flag in the search criteria panel.
			retProcSearchCriteriaPanel.isChanged();
			wasSaved = true;
		}
		catch (BadFieldException ex)
		{
			showError(ex.getMessage());
			ex.badField.requestFocus();
		}
		catch (IOException ex)
		{
			showError(ex.toString());
		}
	}

	/**
	 * Builds the search criteria file name from the config file path.
	 */
	private void createSCFile()
	{
		// The .sc path replaces everything from the last ".proc" onward: "/data/daily.proc" gives
		// "/data/daily.sc", "x.proc.old" gives "x.sc", and a name without ".proc" such as "daily"
		// gives "daily.sc".
		String name = retProcConfigFile.getPath();
		int index = name.lastIndexOf(".proc");
		if (index != -1)
			name = name.substring(0, index);
		name += ".sc";
		scfile = new File(name);
	}
	
	void menuFileSaveAs_actionPerformed(ActionEvent e)
	{
		if (myFileChooser.showSaveDialog(this) 
				== JFileChooser.APPROVE_OPTION)
		{
			String name = myFileChooser.getSelectedFile().getPath();
			// The extension is added when missing, so "daily" is saved as "daily.proc" and its
			// criteria as "daily.sc".
			if (!name.endsWith(".proc"))
				name += ".proc";
			retProcConfigFile = new File(name);
			doSave();
			setTitle(labels.getString("RetProcTabFrame.title") + 
				retProcConfigFile.getName());
			repaint();
		}
		else
			repaint();
	}

	/**
	 * dispose() also fires windowClosed, which runs the same cleanup and exit check.
	 */
	void menuFileExit_actionPerformed(ActionEvent e)
	{
		if (!okToAbandon())
			return;
		cleanupBeforeExit();
		dispose();
		if (getExitOnClose())
			System.exit(0);
	}

	void fillStatusBar()
	{
		appStatus.setText(labels.getString("RetProcTabFrame.retrievalProcEditTitle"));
		// The value from DtkL.check picks the text: -1, -2 and -3 each have their own label, and
		// any other value shows either the expiring-key label when ck.exptime is set or the
		// permanent label formatted with the value itself. Dates use the abbreviated-month, day,
		// year pattern.
		int err = DtkL.check();
		SimpleDateFormat mdy = new SimpleDateFormat("MMM dd, yyyy");
		if (err == -1)
			licenseStatus.setText(
				LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.expireOn"), mdy.format(ck.exptime)));
		else if (err == -2)
			licenseStatus.setText(labels.getString("RetProcTabFrame.badActivationKey"));
		else if (err == -3)
			licenseStatus.setText(labels.getString("RetProcTabFrame.noActivationKey"));
		else if (ck.exptime != null)
			licenseStatus.setText(
				LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.keyExpires"), mdy.format(ck.exptime)));
		else
			licenseStatus.setText(
				LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.permanentKey"), err));
		// The version label is filled from fixed strings, not read at run time.
		versionStatus.setText(LoadResourceBundle.sprintf(labels.getString("RetProcTabFrame.version"), 
			"5.1(beta)", "Jun 29, 2011"));
	}

	void menuHelpThisScreen_actionPerformed(ActionEvent e)
	{
	}

	void menuHelpTOC_actionPerformed(ActionEvent e)
	{
	}

	void menuHelpIlex_actionPerformed(ActionEvent e)
	{
	}

	void menuHelpAbout_actionPerformed(ActionEvent e)
	{
		AboutDialog.show(this);
	}

	/**
	 * Hook called by both exit paths, just before the process may exit.
	 */
	public void cleanupBeforeExit()
	{
	}
}
