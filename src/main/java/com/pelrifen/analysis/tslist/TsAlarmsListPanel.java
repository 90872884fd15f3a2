package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.AsciiUtil;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel listing the alarm severities and alarm actions.
 */
public class TsAlarmsListPanel extends JPanel {
	private String actionNameErrorMsg;
	private String actionNameExistsErrorMsg;
	private String actionNameRequired;
	private String alarmUsingSeverityPart1;
	private String alarmUsingSeverityPart2;
	private String deleteAAConfirmMsg;
	private String deleteAAErrorMsg;
	private String deleteAAErrorMsg2;
	private String deleteConfirmMsg2;
	private String deleteSeverityConfirmMsg;
	private String deleteSeverityErrorMsg;
	private String deleteSeverityErrorMsg2;
	private String openAAErrorMsg;
	private String openAAErrorMsgEx;
	private String openSeverityErrorMsg;
	private String openSeverityErrorMsgEx;
	private String selectOptionLabel;
	private String severityNameErrorMsg;
	private String severityNameExistsErrorMsg;
	private String severityNameRequired;
	private String tabNameUnknown;
	private String tsUsingSeverityIdPart1;
	private String tsUsingSeverityIdPart2;
	private BorderLayout borderLayout1 = new BorderLayout();
	private String module = "TsAlarmsListPanel";
	private TsAlarmsListSelectPanel tsAlarmsListSelectPanel;
	private TsDbEditorFrame parent;
	private ResourceBundle labelDescriptions;

	/**
	 * Constructor
	 */
	public TsAlarmsListPanel(ResourceBundle labelDescriptions) {
		// The select panel gets the bundle directly because the field has not been set yet.
		tsAlarmsListSelectPanel = new TsAlarmsListSelectPanel(this, labelDescriptions);
		parent = null;
		this.labelDescriptions = labelDescriptions;

		// The field must be assigned before this call because setAllLabels reads
		// this.labelDescriptions for the severity-name prompt. Moving the assignment below it
		// would throw a NullPointerException during construction.
		setAllLabels(labelDescriptions); // Set the labels

		try {
			jbInit();
		}
		catch (Exception ex) {
			// A layout failure is only printed. The panel is still constructed, but without its
			// contents.
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the GUI text attributes for labels, messages, menu selections, dialog
	 * behavior and confirmation/warning messages for a particular language.
	 */
	private void setAllLabels(ResourceBundle labelDescriptions) {
		openAAErrorMsg = labelDescriptions.getString("TsAlarmsListPanel.openAAErrorMsg");
		openAAErrorMsgEx = labelDescriptions.getString("TsAlarmsListPanel.openAAErrorMsgEx");
		openSeverityErrorMsg = labelDescriptions.getString("TsAlarmsListPanel.openSeverityErrorMsg");
		openSeverityErrorMsgEx = labelDescriptions.getString("TsAlarmsListPanel.openSeverityErrorMsgEx");
		tabNameUnknown = labelDescriptions.getString("TsListPanel.tabNameUnknown");
		deleteAAErrorMsg = labelDescriptions.getString("TsAlarmsListPanel.deleteAAErrorMsg");
		deleteAAErrorMsg2 = labelDescriptions.getString("TsAlarmsListPanel.deleteAAErrorMsg2");
		deleteAAConfirmMsg = labelDescriptions.getString("TsAlarmsListPanel.deleteAAConfirmMsg");
		deleteConfirmMsg2 = labelDescriptions.getString("TsListPanel.deleteConfirmMsg2");
		deleteSeverityErrorMsg = labelDescriptions.getString("TsAlarmsListPanel.deleteSeverityErrorMsg");
		deleteSeverityErrorMsg2 = labelDescriptions.getString("TsAlarmsListPanel.deleteSeverityErrorMsg2");
		deleteSeverityConfirmMsg = labelDescriptions.getString("TsAlarmsListPanel.deleteSeverityConfirmMsg");
		tsUsingSeverityIdPart1 = labelDescriptions.getString("TsAlarmsListPanel.tsUsingSeverityIdPart1");
		tsUsingSeverityIdPart2 = labelDescriptions.getString("TsAlarmsListPanel.tsUsingSeverityIdPart2");
		severityNameRequired = this.labelDescriptions.getString("TsAlarmSeverityPanel.severityNameRequired");
		severityNameErrorMsg = labelDescriptions.getString("TsAlarmSeverityPanel.severityNameErrorMsg");
		severityNameExistsErrorMsg = labelDescriptions.getString("TsAlarmSeverityPanel.severityNameExistsErrorMsg");
		actionNameRequired = labelDescriptions.getString("TsAlarmActionPanel.actionNameRequired");
		actionNameErrorMsg = labelDescriptions.getString("TsAlarmActionPanel.actionNameErrorMsg");
		actionNameExistsErrorMsg = labelDescriptions.getString("TsAlarmActionPanel.actionNameExistsErrorMsg");
		alarmUsingSeverityPart1 = labelDescriptions.getString("TsAlarmsListPanel.alarmUsingSeverityPart1");
		alarmUsingSeverityPart2 = labelDescriptions.getString("TsAlarmsListPanel.alarmUsingSeverityPart2");
		// This label comes from the generic label bundle, not from the bundle passed in.
		selectOptionLabel = TsDbEditor.getGenericLabels().getString("selectOptionLabel");
	}

	/**
	 * Sets the parent of this object as a TsDbEditorFrame. Used so this object can
	 * get to the tabbed pane that holds the editor tabs.
	 * 
	 * @param parent the parent passed to this object.
	 */
	void setParent(TsDbEditorFrame parent) {
		this.parent = parent;
	}

	/**
	 * Lays out the panel.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(tsAlarmsListSelectPanel, BorderLayout.CENTER);
	}

	/**
	 * Opens the selected severity in an editor tab.
	 */
	public void severityEditPressed() {
		Severity severity = tsAlarmsListSelectPanel.getSelectedSeverity();

		if (severity == null) { // No severity selected
			TsDbEditorFrame.instance().showError(openSeverityErrorMsg);
		}
		else {
			try {
				this.doSeverityOpen(severity); // open the selected severity
			}
			catch (Exception e) {
				String tmpStr = severity.getSeverityName();
				// The message shows the severity name and the exception text so the user can tell
				// which open failed.
				TsDbEditorFrame.instance().showError(this.openSeverityErrorMsgEx + " '" + tmpStr + "' : " + e.toString());
			}
		}
	}

	/**
	 * Opens the selected alarm action in an editor tab.
	 */
	public void actionEditPressed() {
		AlarmAction action = tsAlarmsListSelectPanel.getSelectedAlarmAction();

		if (action == null) { // No action selected
			TsDbEditorFrame.instance().showError(openAAErrorMsg);
		}
		else {
			try {
				this.doActionOpen(action); // open the selected action
			}
			catch (Exception e) {
				String tmpStr = action.getActionName();
				// The message shows the action name and the exception text so the user can tell
				// which open failed.
				TsDbEditorFrame.instance().showError(this.openAAErrorMsgEx + " '" + tmpStr + "' : " + e.toString());
			}
		}
	}

	/**
	 * Action when the New button for a Severity is pressed
	 */
	public void severityNewPressed() {
		doSeverityNew();
	}

	/**
	 * Action when the New button for a Alarm Action is pressed
	 */
	public void actionNewPressed() {
		doActionNew();
	}

	/**
	 * Asks for a name and opens a new alarm severity with it
	 */
	public TsAlarmSeverityPanel doSeverityNew() {
		Severity severity = new Severity();
		String userInput = JOptionPane.showInputDialog(this, this.severityNameRequired);
		// A null result means the dialog was cancelled. The method returns quietly without showing
		// an error.
		if (userInput == null) {
			return null;
		}
		else {
			// The name is trimmed so that input of only spaces counts as empty, and so the
			// duplicate check and the stored name both use the trimmed text.
			userInput = userInput.trim();
		}
		if (userInput.length() == 0) {
			TsDbEditorFrame.instance().showError(this.severityNameErrorMsg);
			return null;
		}
		else if (tsAlarmsListSelectPanel.severityExistsInList(userInput)) {
			TsDbEditorFrame.instance().showError(this.severityNameExistsErrorMsg);
			return null;
		}
		else {
			severity.setSeverityName(userInput);
		}
		// Returns the opened panel. Callers get null when the user cancels or enters an empty or
		// duplicate name.
		return doSeverityOpen(severity);
	}

	/**
	 * Asks for a name and opens a new alarm action with it
	 */
	public TsAlarmActionPanel doActionNew() {
		AlarmAction action = new AlarmAction();
		String userInput = JOptionPane.showInputDialog(this, this.actionNameRequired);
		if (userInput == null) {
			return null;
		}
		else {
			// The name is trimmed so that input of only spaces counts as empty, and so the
			// duplicate check and the stored name both use the trimmed text.
			userInput = userInput.trim();
		}
		if (userInput.length() == 0) {
			TsDbEditorFrame.instance().showError(this.actionNameErrorMsg);
			return null;
		}
		else if (tsAlarmsListSelectPanel.aaExistsInList(userInput)) {
			TsDbEditorFrame.instance().showError(this.actionNameExistsErrorMsg);
			return null;
		}
		else {
			action.setActionName(userInput);
		}
		// Returns the opened panel. Callers get null when the user cancels or enters an empty or
		// duplicate name.
		return doActionOpen(action);
	}

	/**
	 * Action when the Delete button for a Severity is pressed
	 */
	public void severityDeletePressed() {
		String warningMsg = null;
		int response;
		Severity severity = tsAlarmsListSelectPanel.getSelectedSeverity();
		TempestTsdb theDb = TsDbEditorFrame.getTsDb();

		if (severity == null) { // No severity selected
			TsDbEditorFrame.instance().showError(deleteSeverityErrorMsg);
		}
		else {
			// The key must match the one doSeverityOpen builds ("S:" plus the name). Deletion is
			// refused while the severity is open in an editor tab.
			TsDbEditorTab tab = parent.getTsAlarmsListTabbedPane().findEditorFor("S:" + severity.getSeverityName());
			if (tab != null) { // selected severity is currently opened in an editor tab
				TsDbEditorFrame.instance().showError(deleteSeverityErrorMsg2);
			}
			else {
				warningMsg = deleteSeverityConfirmMsg;
				response = JOptionPane.showConfirmDialog(this, warningMsg, this.deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);

				if (response == JOptionPane.YES_OPTION) {
					try {
						// Starts as false, so closing the first confirmation without answering
						// leaves the severity undeleted.
						boolean deleteSev = false;
						if (theDb != null) {
							String TSUsingSev = theDb.findTSUsingSeverityId(severity.getSeverityId());
							// A null or empty result means no time series uses this severity, and
							// the delete goes ahead without asking.
							if (TSUsingSev != null && TSUsingSev.length() > 0) {
								// The returned list is wrapped to a width of 80 and placed between
								// the two localized message parts.
								String msg = tsUsingSeverityIdPart1 + "\n" + AsciiUtil.wrapString(TSUsingSev, 80) + tsUsingSeverityIdPart2;
								int response2 = JOptionPane.showConfirmDialog(this, msg, selectOptionLabel, JOptionPane.YES_NO_OPTION);
								if (response2 == JOptionPane.NO_OPTION) {
									deleteSev = false;
								}
								else if (response2 == JOptionPane.YES_OPTION) {
									deleteSev = true;
								}
							}
							else {
								deleteSev = true;
							}
							if (deleteSev) {
								// This second confirmation is asked only after the time-series
								// check has passed or been confirmed. Declining either one keeps
								// the severity.
								String alarmAssertionsUsing = theDb.findAlarmAssertionBySeverityId(severity.getSeverityId());
								if (alarmAssertionsUsing != null && alarmAssertionsUsing.length() > 0) {
									String msg = this.alarmUsingSeverityPart1 + "\n"
											+ AsciiUtil.wrapString(alarmAssertionsUsing, 80) + this.alarmUsingSeverityPart2;
									int response2 = JOptionPane.showConfirmDialog(this, msg, deleteConfirmMsg2,
											JOptionPane.YES_NO_OPTION);
									// Any answer other than Yes, including closing the dialog,
									// cancels the delete.
									if (response2 != JOptionPane.YES_OPTION) {
										deleteSev = false;
									}
									else {
										deleteSev = true;
									}
								}
								if (deleteSev) {
									// The list entry is removed only after the database delete
									// returns. A DbIoException skips the list update and goes
									// straight to the error dialog.
									theDb.deleteSeverity(severity.getSeverityId());
									tsAlarmsListSelectPanel.deleteSeverity(severity);
								}
							}
						}
						else {
							// With no database, nothing is deleted and the failure is only logged.
							// No dialog is shown.
							Logger.instance().failure(module + " The TsDb obj is null.");
						}

					}
					catch (DbIoException e) {
						Logger.instance().failure(module + " Can not delete severity from the Database " + e.getMessage());
						TsDbEditorFrame.instance().showError(e.toString());
					}
				}
			}
		}
	}

	/**
	 * Action when the Delete button for a Alarm Action is pressed
	 */
	public void actionDeletePressed() {
		String warningMsg = null;
		int response;
		AlarmAction action = tsAlarmsListSelectPanel.getSelectedAlarmAction();
		TempestTsdb theDb = TsDbEditorFrame.getTsDb();

		if (action == null) { // No action selected
			TsDbEditorFrame.instance().showError(deleteAAErrorMsg);
		}
		else {
			// The key must match the one doActionOpen builds ("A:" plus the name). Deletion is
			// refused while the action is open in an editor tab.
			TsDbEditorTab tab = parent.getTsAlarmsListTabbedPane().findEditorFor("A:" + action.getActionName());
			if (tab != null) { // selected action is currently opened in an editor tab
				TsDbEditorFrame.instance().showError(deleteAAErrorMsg2);
			}
			else {
				warningMsg = deleteAAConfirmMsg;
				response = JOptionPane.showConfirmDialog(this, warningMsg, this.deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);

				if (response == JOptionPane.YES_OPTION) {
					try {
						if (theDb != null) {
							theDb.deleteAlarmAction(action.getActionId());
							tsAlarmsListSelectPanel.deleteAlarmAction(action);
						}
						else {
							Logger.instance().failure(module + " The TsDb obj is null.");
						}
					}
					catch (DbIoException e) {
						Logger.instance().failure(module + " Can not delete Alarm Action from the Database " + e.getMessage());
						TsDbEditorFrame.instance().showError(e.toString());
					}
				}
			}
		}
	}

	/**
	 * Action when the refresh button for Severities is pressed
	 */
	public void severityRefreshPressed() {
		tsAlarmsListSelectPanel.refreshSeverityList();
	}

	/**
	 * Action when the refresh button for Alarm Actions is pressed
	 */
	public void actionRefreshPressed() {
		tsAlarmsListSelectPanel.refreshAlarmActionList();
	}

	/**
	 * Open the selected Severity Opens a new tab of the TsAlarmSeverityPanel
	 */
	public TsAlarmSeverityPanel doSeverityOpen(Severity severity) {
		String tabName = null;
		if (severity.getSeverityName() != null) {
			tabName = "S:" + severity.getSeverityName();
		}
		else {
			// Every unnamed severity gets the same key. Opening a second one switches to the first
			// one's tab instead of adding another.
			tabName = "S:" + tabNameUnknown;
		}

		// First check to see if the object being opened is already opened.
		// If it is, switch to that tab rather than open a new copy of the
		// data object in a new tab.
		TsDbEditorTabbedPane theTabbedPane = parent.getTsAlarmsListTabbedPane();
		TsDbEditorTab tab = theTabbedPane.findEditorFor(tabName);
		if (tab != null) {
			theTabbedPane.setSelectedComponent(tab);
			// The cast relies on "S:" keys only ever belonging to severity panels. A severity and
			// an action both named High get the separate keys "S:High" and "A:High".
			return (TsAlarmSeverityPanel) tab;
		}

		TsAlarmSeverityPanel panel = new TsAlarmSeverityPanel(this.labelDescriptions);
		panel.setParent(parent);
		// The tab keeps the same key it is added under, so a later findEditorFor call on this name
		// finds it again.
		panel.setTabName(tabName);
		panel.setSeverity(severity);
		theTabbedPane.add(tabName, panel);
		theTabbedPane.setSelectedComponent(panel);
		return panel;
	}

	/**
	 * Open the selected Action Opens a new tab of the TsAlarmActionPanel
	 */
	public TsAlarmActionPanel doActionOpen(AlarmAction action) {
		String tabName = null;
		if (action.getActionName() != null) {
			tabName = "A:" + action.getActionName();
		}
		else {
			// Every unnamed action shares this key, so opening a second one reuses the first one's
			// tab.
			tabName = "A:" + tabNameUnknown;
		}

		// First check to see if the object being opened is already opened.
		// If it is, switch to that tab rather than open a new copy of the
		// data object in a new tab.
		TsDbEditorTabbedPane theTabbedPane = parent.getTsAlarmsListTabbedPane();
		TsDbEditorTab tab = theTabbedPane.findEditorFor(tabName);
		if (tab != null) {
			theTabbedPane.setSelectedComponent(tab);
			// The cast relies on "A:" keys only ever belonging to alarm action panels.
			return (TsAlarmActionPanel) tab;
		}

		TsAlarmActionPanel panel = new TsAlarmActionPanel(this.labelDescriptions);
		panel.setParent(parent);
		panel.setTabName(tabName);
		panel.setAlarmAction(action);
		theTabbedPane.add(tabName, panel);
		theTabbedPane.setSelectedComponent(panel);
		return panel;
	}

	/**
	 * Tells the caller if an alarm action exists in the List or not
	 * 
	 * @param name - The user input as to what the name of the new alarm action
	 */
	public boolean aaExistsInList(String name) {
		return tsAlarmsListSelectPanel.aaExistsInList(name);
	}

	/**
	 * Tells the caller if a severity exists in the List or not
	 * 
	 * @param name - The user input as to what the name of the new severity
	 */
	public boolean severityExistsInList(String name) {
		return tsAlarmsListSelectPanel.severityExistsInList(name);
	}

	/**
	 * Gets the modified Alarm Action name and Updates it in the Alarm Action List
	 * 
	 * @param oldAA - The old AlarmAction object
	 * @param newAA - The new modified AlarmAction object
	 */
	public void modifyAlarmActionList(AlarmAction oldAA, AlarmAction newAA) {
		tsAlarmsListSelectPanel.modifyAlarmActionList(oldAA, newAA);
	}

	/**
	 * Gets the modified severity name and Updates it in the Severity List
	 * 
	 * @param oldSev - The old Severity object
	 * @param newSev - The new modified Severity object
	 */
	public void modifySeverityList(Severity oldSev, Severity newSev) {
		tsAlarmsListSelectPanel.modifySeverityList(oldSev, newSev);
	}
}
