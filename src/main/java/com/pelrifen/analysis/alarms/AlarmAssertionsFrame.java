/*
 * Shows alarm assertions from the time-series database in a sortable table, with a choice between
 * current alarms only and current plus historical alarms over a date range. The constructor must
 * read the labels first, because the table model's constructor copies its column headings from
 * this frame's public label fields. Next it builds the date pickers and the model, then lays out
 * the window. The radio buttons only enable or disable the date pickers; the table reloads only on
 * Refresh. View opens a dialog for the selected record, and closing disposes the frame and, by
 * default, ends the JVM.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;
import decodes.gui.TopFrame;

import ilex.gui.DateTimeCalendar;
import ilex.util.Logger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AlarmAssertionsFrame
	extends TopFrame
{
	private DateTimeCalendar fromDTC = null;
	private DateTimeCalendar toDTC = null;
	private JRadioButton currentAlarmsRadio;
	private JRadioButton curHistoricalRadio;
	/**
	 * Defaults to true, so closing the window calls System.exit unless setExitOnClose(false) was
	 * called first.
	 */
	private boolean exitOnClose = true;
	/**
	 * Prefix for log messages; the table model also builds its own module name from it.
	 */
	public String module = "AlarmAssertionsFrame";
	private String frameTitle;
	private String topPanelLabel;
	private String fromDTCLabel;
	private String toDTCLabel;
	private String currentAlarmsLabel;
	private String currentPlusHistoricalLabel;
	private String viewButtonLabel;
	private String refreshButtonLabel;
	private String closeButtonLabel;
	private String errorLabel;
	private ResourceBundle labelDescriptions;
	/**
	 * Public because AlarmAssertionsTableModel reads these seven headings directly in its
	 * constructor.
	 */
	public String dataIdColumnLabel;
	public String siteColumnLabel;
	public String tsNameColumnLabel;
	public String assertTimeColumnLabel;
	public String endTimeColumnLabel;
	public String severityColumnLabel;
	public String flagsColumnLabel;
	private String viewErrMsg;

	private TempestTsdb tsDb;
	private AlarmAssertionsTableModel aaTableModel;
	private SortingListTable aaListTable;

	
	/**
	* Constructor.
	* @param tsDb
	* @param labelDescriptions
	*/
	public AlarmAssertionsFrame(TempestTsdb tsDb, ResourceBundle labelDescriptions)
	{
		super();
		this.labelDescriptions = labelDescriptions;
		this.tsDb = tsDb;
		// Must come before the pickers and the model are created, since both use label fields this
		// call fills.
		setAllLabels(labelDescriptions);
		//Create and Show the from Date using midnight (UTC) of the previous day.
		Date fromDate = new Date((System.currentTimeMillis()/ 86400000 - 1) * 86400000);
		// The from date is whole days since the epoch, minus one, times a day in milliseconds. For
		// example, 1,000,000,000 ms divides down to 11 days, and 10 × 86,400,000 = 864,000,000,
		// which is midnight UTC of the previous day.
		fromDTC = new DateTimeCalendar(fromDTCLabel, fromDate, "dd MMM yyyy", "UTC");
		toDTC = new DateTimeCalendar(toDTCLabel, new Date(), "dd MMM yyyy", "UTC");			
		// Both pickers start disabled to match the default current-only radio choice and the false
		// historical flag passed to the model.
		fromDTC.setEnabled(false);
		toDTC.setEnabled(false);
		
		//Create the Alarm Assertions Table model
		aaTableModel = new AlarmAssertionsTableModel(this, tsDb, 
				fromDTC.getDate(), toDTC.getDate(), false, "UTC");
		
		//set the individual column sizes
		int[] columnSpecs = {15, 20, 20, 30, 30, 45, 16};
		// Seven widths, one for each of the model's seven columns, in the same order.
		aaListTable = new SortingListTable(aaTableModel, columnSpecs);	
		aaListTable.getTableHeader().setReorderingAllowed(false);
		// With interval selection, getSelectedRow in the View handler returns only the first
		// selected row.
		aaListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
					
		jbInit();
		// The window manager's close button is routed through doClose, so it follows the same
		// exitOnClose rule as the Close button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(
				new java.awt.event.WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						doClose();
					}
				});
	}
	
	/**
	 * Adds fromDTC, toDTC and aaListTable to panels, so it must run after the constructor has
	 * created them.
	 */
	private void jbInit()
	{
		JPanel jPanel1 = new JPanel();
		JPanel jPanel2 = new JPanel();
		JPanel jPanel3 = new JPanel();
		JScrollPane jScrollPane1 = new JScrollPane();
		currentAlarmsRadio = new JRadioButton();
		curHistoricalRadio = new JRadioButton();
		ButtonGroup buttonGroup1 = new ButtonGroup();
		JButton jButton1 = new JButton();
		JButton jButton2 = new JButton();
		JButton jButton3 = new JButton();
		setTitle(frameTitle);
		this.setSize(new Dimension(800, 700));
		setContentPane(jPanel1);
		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
		jPanel2.setLayout(new GridBagLayout());
		// Current-only is the initial mode, consistent with the disabled pickers and the model's
		// first load.
		currentAlarmsRadio.setSelected(true);
		currentAlarmsRadio.setText(currentAlarmsLabel);
		curHistoricalRadio.setText(currentPlusHistoricalLabel);
		buttonGroup1.add(currentAlarmsRadio);
		buttonGroup1.add(curHistoricalRadio);
    
		//Add the appropriate methods for the radio buttons
		currentAlarmsRadio.addActionListener(new ActionListener()
		{
			// Only the pickers change here; the rows shown stay as they are until Refresh reloads
			// them.
			public void actionPerformed(ActionEvent e)
			{
				//Disable the date ranges.
				fromDTC.setEnabled(false);
				toDTC.setEnabled(false);	
			}
		});
	
		curHistoricalRadio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				//enable the date range.
				fromDTC.setEnabled(true);
				toDTC.setEnabled(true);
			}
		});
    
		// The top grid puts the current radio alone on row 0, spanning three columns, and the
		// historical radio with its two pickers on row 1.
		jPanel2.add(currentAlarmsRadio, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 30), 0, 0));
		jPanel2.add(curHistoricalRadio, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		jPanel2.add(fromDTC, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 10, 0, 10), 0, 0));
		jPanel2.add(toDTC, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		jPanel1.add(jPanel2);
		jPanel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED)
			, topPanelLabel));
		jButton1.setText(viewButtonLabel);
		jButton2.setText(refreshButtonLabel);
		jButton3.setText(closeButtonLabel);
		jButton1.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewButton_actionPerformed(e);
			}
		});
		jButton2.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				refreshButton_actionPerformed(e);
			}
		});
		jButton3.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				doClose();
			}
		});
		jPanel3.setLayout(new GridBagLayout());
		jScrollPane1.getViewport().add(aaListTable, null);

		// The scroll pane spans two rows with full weight, so the table takes the extra space.
		// View and Refresh sit beside it, and Close sits below it.
		jPanel3.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
						,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 5, 4, 5), 0, 0));
		jPanel3.add(jButton1,    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));
		jPanel3.add(jButton2,    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
		jPanel3.add(jButton3,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 12, 20, 12), 16, 0));           
		jPanel1.add(jPanel3);
	}
	
	/**
	 * With false, closing only disposes this frame and leaves the JVM running.
	 */
	public void setExitOnClose(boolean doExit)
	{
		this.exitOnClose = doExit;
	}

	
	/**
	 * Disposes before exiting, so the window is released even when exitOnClose is false.
	 */
	private void doClose()
	{
		this.dispose();
		if (exitOnClose)
		{
			System.exit(0);
		}
	}	

	
	/**
	 * Each lookup uses ResourceBundle.getString, which throws MissingResourceException for an
	 * absent key, so any missing key aborts construction. The error title comes from the shared
	 * generic labels rather than this bundle.
	 */
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		this.frameTitle = labelDescriptions.getString("AlarmAssertionsFrame.frameTitle");
		this.topPanelLabel = labelDescriptions.getString("AlarmAssertionsFrame.topPanelLabel");
		this.fromDTCLabel = labelDescriptions.getString("AlarmAssertionsFrame.fromDTCLabel"); 	
		this.toDTCLabel = labelDescriptions.getString("AlarmAssertionsFrame.toDTCLabel");
		this.currentAlarmsLabel = labelDescriptions.getString("AlarmAssertionsFrame.currentAlarmsLabel");
		this.currentPlusHistoricalLabel = 
			labelDescriptions.getString("AlarmAssertionsFrame.currentPlusHistoricalLabel");
		this.viewButtonLabel = labelDescriptions.getString("AlarmAssertionsFrame.viewButtonLabel");
		this.refreshButtonLabel = labelDescriptions.getString("AlarmAssertionsFrame.refreshButtonLabel");
		this.closeButtonLabel = labelDescriptions.getString("AlarmAssertionsFrame.closeButtonLabel");
		this.dataIdColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.dataIdColumnLabel");
		this.siteColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.siteColumnLabel");
		this.tsNameColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.tsNameColumnLabel");
		this.assertTimeColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.assertTimeColumnLabel");
		this.endTimeColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.endTimeColumnLabel");
		this.severityColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.severityColumnLabel");
		this.flagsColumnLabel = labelDescriptions.getString("AlarmAssertionsFrame.flagsColumnLabel");
		this.viewErrMsg = labelDescriptions.getString("AlarmAssertionsFrame.viewErrMsg");
		this.errorLabel = AlarmAssertions.getGenericLabels().getString("errorLabel");
	}
	
	
	
	/**
	* This method gets the selected Alarm Assertion record from the table and passes it on 
	* to the Alarm Assertion Dialog.
	* @param e - The Action Event
	*/
	private void viewButton_actionPerformed(ActionEvent e) 
	{
		//Get the selected row from the Alarm Assertion List Table.
		int row = aaListTable.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, and the user gets an error dialog
		// instead of a lookup.
		if (row == -1)
		{
			JOptionPane.showMessageDialog(this, this.viewErrMsg, this.errorLabel,
					JOptionPane.ERROR_MESSAGE);
		}
		else //Get the object from the table model send to the dialog.
		{
			AlarmAssertion aa = aaTableModel.getAlarmAssertionAt(row);
			if (aa != null)
			{
				// A new dialog is built for each View, filled from the selected record and then
				// launched.
				AlarmAssertionsDialog aaDialog = new AlarmAssertionsDialog(this, this.tsDb, 
						this.labelDescriptions);
				aaDialog.fillValues(aa);
				launchDialog(aaDialog);
			}
			else
			{
				Logger.instance().failure(module + " The select Alarm Assertion rec is null.");
			}
		}
	}

	/**
	 * Updates the table after an alarm was dismissed.
	 * If was Dismissed and the current alarm radio is selected, delete the assertion otherwise
	 * just fire table changed.
	 */	
	public void alarmChangedToDismissed(AlarmAssertion aaRec)
	{
		// Records that were not dismissed leave the table unchanged. In historical mode the row
		// stays and is only redrawn. In current-only mode it is removed from the model, matched by
		// data id, source id and assert time.
		if (aaRec.isWasDismissed())
		{	
			if (curHistoricalRadio.isSelected())
			{
				aaTableModel.fireTableDataChanged();
			}
			else
			{
				aaTableModel.deleteAlarmAssertion(aaRec);
			}
		}	
	}
			

				
	/**
	* This method gets called when the refresh button is selected.
	* @param e - the ActionEvent
	*/
	private void refreshButton_actionPerformed(ActionEvent e) 
	{
		//Get the status of the radio button
		boolean includeHistorical;
		// Both dates are still passed in current-only mode; the pickers are merely disabled and
		// keep their values. If either picker or either date is null, the refresh is silently
		// skipped.
		includeHistorical = this.curHistoricalRadio.isSelected();
		
		//Get the dates from the dtc.
		if (fromDTC == null || fromDTC.getDate() == null || toDTC == null || toDTC.getDate() == null)
		{
			//Do nothing.		
		}
		else 
		{
			//tell the table model to refresh. 
			aaTableModel.refresh(fromDTC.getDate(), toDTC.getDate(), includeHistorical);	
		}
	}

}
