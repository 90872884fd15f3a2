package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.TopFrame;
import decodes.tsdb.groupedit.TsDbGrpEditorTab;
import decodes.tsdb.groupedit.TsDbGrpEditorTabbedPane;
import decodes.tsdb.groupedit.TsDbGrpListPanel;
import decodes.util.DecodesSettings;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The main frame for the TSDB Time Series Editor tool.
 * The frame has a collection of top-level tabbed panes, each of which represents
 * one functional area of TSDB: time series, time series groups, alarms and
 * exclusions.
 * The strings shown by the frame come from the ResourceBundle passed into the
 * constructor. The open database and the data type standard are kept in static
 * variables, set at startup and accessed via getters when needed.
 * The setExitOnClose method controls whether closing the frame exits the program
 * or only disposes the frame.
 */
public class TsDbEditorFrame extends TopFrame
{
	/**
	 * These label strings are filled from the ResourceBundle in the constructor, and jbInit reads
	 * them, so they must be set before jbInit runs.
	 */
	private String frameTitle;
	private static String dataTypeStandard;
	private String timeSeriesTabLabel;
	private String listTabLabel;
	private String connectionMenuLabel;
	private String fileMenuLabel;
	private String fileMenuLabelExit;
	private String helpMenuLabel;
	private String tsGroupsTabLabel;
	private String alarmsTabLabel;
	private String excludeTabLabel;
	private String errorMsg1;

	/** The 'static instance' needs to be global for other components to get its frame */
	private static TsDbEditorFrame instance;

	/** This value will exit the program upon close of the application */
	private boolean exitOnClose = true;

	/** The one connected and open database for this session */
	private static TempestTsdb tsDb;

	/** Module name for the Logger: */
	private String module = "TsDbEditorFrame";
	
	private JPanel contentPane;
	private JLabel statusBar = new JLabel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane topLevelTabs = new JTabbedPane();
	private JPanel timeSeriesTab = new JPanel();
	private JPanel timeSeriesListTab = new JPanel();
	private BorderLayout timeSeriesBorderLayout = new BorderLayout();
	private BorderLayout timeSeriesListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane tsListTabbedPane = new TsDbEditorTabbedPane();

	private JPanel tsGroupsTab = new JPanel();
	private JPanel tsGroupsListTab = new JPanel();
	private BorderLayout tsGroupsBorderLayout = new BorderLayout();
	private BorderLayout tsGroupsListBorderLayout = new BorderLayout();
	private TsDbGrpEditorTabbedPane tsGroupsListTabbedPane = new TsDbGrpEditorTabbedPane();

	private JPanel alarmsTab = new JPanel();
	private JPanel alarmsListTab = new JPanel();
	private BorderLayout alarmsBorderLayout = new BorderLayout();
	private BorderLayout alarmsListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane alarmsListTabbedPane = new TsDbEditorTabbedPane();

	private JPanel acExcludeTab = new JPanel();
	private JPanel acExcludeListTab = new JPanel();
	private BorderLayout acExcludeBorderLayout = new BorderLayout();
	private BorderLayout acExcludeListBorderLayout = new BorderLayout();
	private TsDbEditorTabbedPane acExcludeListTabbedPane = new TsDbEditorTabbedPane();

	private TsListPanel tsListPanel;
	private TsDbGrpListPanel tsGroupsListPanel;
	private TsAlarmsListPanel alarmsListPanel;
	private TsACEListPanel acExcludeListPanel;

	private JMenuBar jMenuBar = new JMenuBar();
	private JMenu jMenuFile = new JMenu();
	
	/**
	 * Constructor initializes the frame from parameters.
	 * @param theDBTsdb the open database
	 * @param resources the ResourceBundle for retrieving strings for this frame
	 */
	public TsDbEditorFrame(TempestTsdb theDBTsdb, ResourceBundle resources)
    {
		// The database is static and shared by all users of getTsDb(). It must be stored before
		// the list panels are built, because TsListPanel is given getTsDb(). Constructing another
		// frame replaces it for everyone.
		setTsDb(null);
		setTsDb(theDBTsdb);
		setDataTypeStandard(null);
		// The data type standard is also static and comes from DecodesSettings. Other code reads
		// it through getDataTypeStandard() rather than from the settings.
		setDataTypeStandard(DecodesSettings.instance().dataTypeStdPreference);
		Logger.instance().info(module + " dataTypeStdPreference From Decodes.properties = " + dataTypeStandard);

		frameTitle =         resources.getString("TsDbEditorFrame.tsViewFrameTitle");
		// The title shows the bundle text followed by the database location, as
		// "<tsViewFrameTitle>: <editDatabaseLocation>".
		frameTitle = frameTitle + ": " + DecodesSettings.instance().editDatabaseLocation;
		
		timeSeriesTabLabel = resources.getString("TsDbEditorFrame.timeSeriesTabLabel");
		listTabLabel =       resources.getString("TsDbEditorFrame.listTabLabel");
		fileMenuLabel =      resources.getString("TsDbEditorFrame.fileMenuLabel");
		fileMenuLabelExit =      resources.getString("TsDbEditorFrame.fileMenuLabel.exit");
		connectionMenuLabel =resources.getString("TsDbEditorFrame.connectionMenuLabel");
		helpMenuLabel =      resources.getString("TsDbEditorFrame.helpMenuLabel");
		tsGroupsTabLabel =       resources.getString("TsDbEditorFrame.tsGroupsTabLabel");
		alarmsTabLabel =       resources.getString("TsDbEditorFrame.alarmsTabLabel");
		excludeTabLabel =       resources.getString("TsDbEditorFrame.excludeTabLabel");
		errorMsg1 = resources.getString("TsDbEditorFrame.errorMsg1");
		
		// The list panels must exist before jbInit places them.
		exitOnClose = true;
		// getTsDb() here returns the database stored at the top of this constructor.
		tsListPanel = new TsListPanel(getTsDb(), resources);
		tsGroupsListPanel = new TsDbGrpListPanel();
		alarmsListPanel = new TsAlarmsListPanel(resources);
		acExcludeListPanel = new TsACEListPanel(resources);
		
        try 
        {
            jbInit();
        }
        catch(Exception e) 
        {
            e.printStackTrace();
        }

        // Add remaining information that relies on newly created GUI components
        tsListPanel.setParent(this);
        tsGroupsListPanel.setParent(this);
        alarmsListPanel.setParent(this);
        acExcludeListPanel.setParent(this);

        // Register a window listener to get a closing event.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // DO_NOTHING_ON_CLOSE above keeps the window open so that this listener can apply the same
        // pending-change check as File > Exit. The null event is never read by that method.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                jMenuFileExit_actionPerformed(null);
            }
        });

        // set the static instance for global access
        instance = this;
    }

	/**
	 * This returns null until a frame's constructor has finished. If several frames are built, the
	 * most recently constructed one is returned.
	 */
	public static TsDbEditorFrame getInstance()
	{
		return instance;
	}

	/**
	 * With false, a successful close disposes only this frame and leaves the JVM running. With
	 * true, the default, it calls System.exit(0).
	 */
	public void setExitOnClose(boolean exitOnClose)
	{
		this.exitOnClose = exitOnClose;
	}

	/**
	 * Constructs the ui
	 */
    private void jbInit()
    	throws Exception
    {
    	// This assumes the constructor has already set every label string and created all four
    	// list panels.
    	contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(863, 980));
        this.setPreferredSize(new Dimension(998, 1391));
        this.setTitle(frameTitle);
        statusBar.setText(" ");
        contentPane.setPreferredSize(new Dimension(990, 1350));
        topLevelTabs.setTabPlacement(JTabbedPane.LEFT);
        jMenuFile.setText(fileMenuLabel);
        jMenuFile.add(jMenuFileExit);
        jMenuFileExit.setText(fileMenuLabelExit);
        jMenuFileExit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                jMenuFileExit_actionPerformed(e);
            }
        });
        jMenuBar.add(jMenuFile);
        jMenuConnection.setText(connectionMenuLabel);
        jMenuHelp.setText(helpMenuLabel);
        jMenuBar.add(jMenuConnection);
        jMenuBar.add(jMenuHelp);
        this.setJMenuBar(jMenuBar);
        contentPane.add(topLevelTabs, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
        // Each functional area uses the same nesting. An outer tab in topLevelTabs holds an inner
        // tabbed pane, and the inner pane's first tab, labelled listTabLabel, holds the list
        // panel.
        timeSeriesTab.setLayout(timeSeriesBorderLayout);
        timeSeriesListTab.setLayout(timeSeriesListBorderLayout);
        topLevelTabs.add(timeSeriesTab, timeSeriesTabLabel);
        timeSeriesTab.add(tsListTabbedPane, BorderLayout.CENTER);
        tsListTabbedPane.add(timeSeriesListTab, listTabLabel);
        timeSeriesListTab.add(tsListPanel, BorderLayout.CENTER);

        tsGroupsTab.setLayout(tsGroupsBorderLayout);
        tsGroupsListTab.setLayout(tsGroupsListBorderLayout);
        topLevelTabs.add(tsGroupsTab, tsGroupsTabLabel);
        tsGroupsTab.add(tsGroupsListTabbedPane, BorderLayout.CENTER);
        tsGroupsListTabbedPane.add(tsGroupsListTab, listTabLabel);
        tsGroupsListTab.add(tsGroupsListPanel, BorderLayout.CENTER);
        
        alarmsTab.setLayout(alarmsBorderLayout);
        alarmsListTab.setLayout(alarmsListBorderLayout);
        topLevelTabs.add(alarmsTab, alarmsTabLabel);
        alarmsTab.add(alarmsListTabbedPane, BorderLayout.CENTER);
        alarmsListTabbedPane.add(alarmsListTab, listTabLabel);
        alarmsListTab.add(alarmsListPanel, BorderLayout.CENTER);
        
        acExcludeTab.setLayout(acExcludeBorderLayout);
        acExcludeListTab.setLayout(acExcludeListBorderLayout);
        topLevelTabs.add(acExcludeTab, excludeTabLabel);
        acExcludeTab.add(acExcludeListTabbedPane, BorderLayout.CENTER);
        acExcludeListTabbedPane.add(acExcludeListTab, listTabLabel);
        acExcludeListTab.add(acExcludeListPanel, BorderLayout.CENTER);
        
    }

    /**
     * Editors are checked in a fixed order: time series, then groups, then alarms. The first
     * editor with pending changes is selected and brought to the front, and closing is refused
     * with errorMsg1. Only when none is found does the frame exit or dispose.
     */
    public void jMenuFileExit_actionPerformed(ActionEvent e)
    {
 		TsDbEditorTab openTab = tsListTabbedPane.findFirstOpenEditor();
		TsDbGrpEditorTab openGroupTab = null;
		
 		// locate and activate the first open tab (if any)
		if (openTab != null)
		{
			topLevelTabs.setSelectedComponent(timeSeriesTab);
			tsListTabbedPane.setSelectedComponent(openTab);
		}
		else
		{
 			openGroupTab = tsGroupsListTabbedPane.findFirstOpenEditor();
 			
 			if (openGroupTab != null)
 			{
 				topLevelTabs.setSelectedComponent(tsGroupsTab);
 				tsGroupsListTabbedPane.setSelectedComponent(openGroupTab);
 			}
 			else
 			{
 				// openTab is reused for the alarms pane, so the test below covers both the time
 				// series and alarms results.
 				openTab = alarmsListTabbedPane.findFirstOpenEditor();
 				if (openTab != null)
 				{
 					topLevelTabs.setSelectedComponent(alarmsTab);
 					alarmsListTabbedPane.setSelectedComponent(openTab);
 				}
 			}
		}

		// If any tab was found, don't exit
		if ((openTab != null) || (openGroupTab != null))
		{
			TopFrame.instance().showError(errorMsg1);
		}
		// Else, no open tabs were found so closing is OK
		else
		{
			// This honours setExitOnClose: exit the whole program, or dispose only this frame.
			if (exitOnClose)
				System.exit(0);
			else
				this.dispose();
		}
    }
    
    /**
     * @return the time series list tabbed pane
     */
    public TsDbEditorTabbedPane getTsListTabbedPane()
    {
        return tsListTabbedPane;
    }

    public TsListPanel getTsListPanel()
    {
    	return tsListPanel;
    }

    @Override
    public TsDbGrpEditorTabbedPane getTsGroupsListTabbedPane()
    {
        return tsGroupsListTabbedPane;
    }

    @Override
    public TsDbGrpListPanel getTsGroupsListPanel()
    {
    	return tsGroupsListPanel;
    }

    public TsDbEditorTabbedPane getTsAlarmsListTabbedPane()
    {
        return alarmsListTabbedPane;
    }
    
    public TsAlarmsListPanel getTsAlarmsListPanel()
    {
    	return alarmsListPanel;
    }

    public TsDbEditorTabbedPane getTsACExcludeListTabbedPane()
    {
        return acExcludeListTabbedPane;
    }
    
    public TsACEListPanel getTsACExcludeListPanel()
    {
    	return acExcludeListPanel;
    }

    /**
     * Field initializers run before the constructor body, so these menus already exist when jbInit
     * uses them, even though they are declared down here.
     */
    private JMenu jMenuConnection = new JMenu();
    private JMenu jMenuHelp = new JMenu();
    private JMenuItem jMenuHelpAbout = new JMenuItem();
    private JMenuItem jMenuFileExit = new JMenuItem();

	public static TempestTsdb getTsDb() {
		return tsDb;
	}

	/**
	 * This is static, so it changes the database seen by every caller of getTsDb(), not just this
	 * frame.
	 */
	public static void setTsDb(TempestTsdb tsDb) {
		TsDbEditorFrame.tsDb = tsDb;
	}

	public static String getDataTypeStandard() {
		return dataTypeStandard;
	}

	public static void setDataTypeStandard(String dataTypeStandard) {
		TsDbEditorFrame.dataTypeStandard = dataTypeStandard;
	}
	
	public void setStatusLabel(String toStatus)
	{
		statusBar.setText(toStatus);
	}

}
