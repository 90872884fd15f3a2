/*
 * Swing editor tab for one alarm severity: it shows the severity's id, name, last-modified time
 * and description, plus a table of its alarm actions. setSeverity keeps the database copy in
 * oldSeverity and builds a separate working copy in severity, which the fields and table edit.
 * hasChanged compares the two after getDataFromFields pulls the screen values into the working
 * copy. saveEntity and closeEntity validate, then saveChanges writes through TempestTsdb and
 * refreshes the alarms list panel and the tab title. setParent and setSeverity must both have been
 * called before renaming, saving, closing or change checks, since those paths dereference parent,
 * oldSeverity and severity.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Constants;
import decodes.dbeditor.ChangeTracker;
import decodes.gui.SortingListTable;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class TsAlarmSeverityPanel extends TsDbEditorTab implements
	TsEntityOpsController, ChangeTracker
{
	
	private String addButtonLabelStr; 
	private TitledBorder alarmActionsPanelTitledBorder;
	private String alarmActionsTitleLabelStr;
	private String deleteAlarmConfMsg1;
	private String deleteAlarmConfMsg2;
	private String deleteAlarmMsg;
	private String deleteButtonLabelStr;
	private String descriptionLabelStr;
	private String lastModifiedLabelStr;
	/**
	 * Baseline for hasChanged and for the rename check; saveChanges replaces it with the
	 * just-written working copy.
	 */
	private Severity oldSeverity; // Unchanged severity gotten from database.
	private TsDbEditorFrame parent;
	private String renameLabelStr;
	private String saveChangesLabel;
	/**
	 * Working copy built by copySeverity; getDataFromFields overwrites its name, description and
	 * action list from the screen.
	 */
	private Severity severity;  // This may get modified during editing.
	private String severityIdLabelStr;
	private String severityNameErrorMsg;
	private String severityNameExistsErrorMsg;
	private String severityNameLabelStr;
	private String severityNameRequired;
	/**
	 * Column header strings loaded in setAllLabels; they are public so other code can read them.
	 */
	public String tableDescriptionStr;
	public String tableIdStr;
	public String tableNameStr;
	
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JPanel northPanel = new JPanel();
	private GridBagLayout northPanelGridBagLayout = new GridBagLayout();
	private JPanel centerPanel = new JPanel();
	private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
	private JPanel alarmActionsPanel = new JPanel();
	private GridBagLayout alarmActionsPanelGridBagLayout = new GridBagLayout();
	private JLabel severityIdLabel = new JLabel();
	private JTextField severityIdTextField = new JTextField();
	private JLabel severityNameLabel = new JLabel();
	private JTextField severityNameTextField = new JTextField();
	private JButton renameButton = new JButton();
	private JLabel lastModifiedLabel = new JLabel();
	private JTextField lastModifiedTextField = new JTextField();
	private JLabel descriptionLabel = new JLabel();
	private JTextArea descriptionTextArea = new JTextArea();
	private JScrollPane descJScrollPane = new JScrollPane();
	private JButton alarmActionsAddButton = new JButton();
	private JButton alarmActionsDeleteButton = new JButton();
	private JScrollPane alarmActionsJScrollPane = new JScrollPane();
	/**
	 * Prefix for the messages saveChanges writes to the Logger.
	 */
	public String module = "TsAlarmSeverityPanel";
	private ResourceBundle labelDescriptions;
	private TsEntityOpsPanel tsEntityOpsPanel;
	
	// Alarm actions list table
	private ActionsSelectTableModel alarmActionsListTableModel;
	private SortingListTable alarmActionsListTable;

	//==============================================================
	// CONSTRUCTOR
	//==============================================================
	
	public TsAlarmSeverityPanel(ResourceBundle labelDescriptions) 
	{
		super();
		
		this.labelDescriptions = labelDescriptions;
		// The ops panel is built with this panel as its controller and is placed along the south
		// edge by jbInit.
		tsEntityOpsPanel = new TsEntityOpsPanel(this, labelDescriptions);
		// Labels must be loaded before jbInit, which copies these strings into the labels, buttons
		// and border title.
		setAllLabels(labelDescriptions);
		
		alarmActionsListTableModel = new ActionsSelectTableModel(this);
		alarmActionsListTable = new SortingListTable(alarmActionsListTableModel
			, new int[] { 10, 33, 48 });
		alarmActionsListTable.getTableHeader().setReorderingAllowed(false);
		// Multiple selection lets the delete handler remove several actions after one
		// confirmation.
		alarmActionsListTable.getSelectionModel().setSelectionMode
					(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				
		try 
		{
			// The name field is read-only, so the only way to change the name is the rename
			// dialog, which runs the duplicate-name checks.
			severityNameTextField.setEditable(false);
			jbInit();
		} 
		catch(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Convenience method to set all the labels from the resource bundle.
	 * @param rb the resource bundle.
	 */
	private void setAllLabels(ResourceBundle rb)
	{
		// The bundle text for field labels gets a colon appended; button labels and messages are
		// used as they are.
		severityIdLabelStr = rb.getString("TsAlarmSeverityPanel.severityIdLabel") + ":";
		severityNameLabelStr = rb.getString("TsAlarmSeverityPanel.severityNameLabel") + ":";
		renameLabelStr = rb.getString("TsAlarmSeverityPanel.renameLabel");
		lastModifiedLabelStr = rb.getString("TsAlarmSeverityPanel.lastModifiedLabel") + ":";
		descriptionLabelStr = rb.getString("TsAlarmSeverityPanel.descriptionLabel") + ":";
		alarmActionsTitleLabelStr = rb.getString("TsAlarmsListSelectPanel.actionsPanelTitle");
		addButtonLabelStr = rb.getString("TsAlarmSeverityPanel.addButtonLabel");
		deleteButtonLabelStr = rb.getString("TsAlarmSeverityPanel.deleteButtonLabel");
		severityNameRequired = rb.getString("TsAlarmSeverityPanel.severityNameRequired");
		severityNameErrorMsg = rb.getString("TsAlarmSeverityPanel.severityNameErrorMsg");
		severityNameExistsErrorMsg = rb.getString("TsAlarmSeverityPanel.severityNameExistsErrorMsg");
		deleteAlarmMsg = rb.getString("TsAlarmSeverityPanel.deleteAlarmMsg");
		deleteAlarmConfMsg1 = rb.getString("TsAlarmSeverityPanel.deleteAlarmConfMsg1");
		deleteAlarmConfMsg2 = rb.getString("TsAlarmSeverityPanel.deleteAlarmConfMsg2");
		// Prompt for the save-or-discard dialog in closeEntity, taken from the editor's generic
		// bundle.
		saveChangesLabel = TsDbEditor.getGenericLabels().getString("saveChangesLabel");
		tableIdStr = rb.getString("TsAlarmsListSelectPanel.idColumnLabel"); 
		tableNameStr = rb.getString("TsAlarmsListSelectPanel.nameColumnLabel"); 
		tableDescriptionStr = rb.getString("TsAlarmsListSelectPanel.descriptionColumnLabel");
	}
	
	//==============================================================
	// jbInit()
	//==============================================================
	
	private void jbInit() throws Exception
	{
		// Layout: a grid of labelled fields in the north (labels in column 0, fields in column 1,
		// the rename button beside the name), the ops panel in the south and the bordered actions
		// table in the center.
		this.setLayout(mainBorderLayout);
		severityIdLabel.setText(severityIdLabelStr);
		severityNameLabel.setText(severityNameLabelStr);
		lastModifiedLabel.setText(lastModifiedLabelStr);
		descriptionLabel.setText(descriptionLabelStr);
		// The small 11x18 sizes are widened by the ipadx of 62 given in the grid constraints
		// below.
		severityIdTextField.setMinimumSize(new Dimension(11, 18));
		severityIdTextField.setEditable(false);
		severityIdTextField.setPreferredSize(new Dimension(11, 18));
		severityNameTextField.setMinimumSize(new Dimension(11, 18));
		severityNameTextField.setPreferredSize(new Dimension(11, 18));
		renameButton.setText(renameLabelStr);
		lastModifiedTextField.setMinimumSize(new Dimension(11, 18));
		lastModifiedTextField.setPreferredSize(new Dimension(11, 18));
		lastModifiedTextField.setEditable(false);
		descJScrollPane.setPreferredSize(new Dimension(335, 45));
		descriptionTextArea.setMinimumSize(new Dimension(335, 45));
		descriptionTextArea.setLineWrap(true);
		descJScrollPane.getViewport().add(descriptionTextArea, null);
		descJScrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		renameButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { renameButton_actionPerformed(e); } });
		
		northPanel.setLayout(northPanelGridBagLayout);
		northPanel.add(severityIdLabel, 
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, 
			new Insets(10, 30, 0, 0), 2, 5));
		northPanel.add(severityIdTextField, 
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(10, 0, 0, 0), 62, 5));
		northPanel.add(severityNameLabel, 
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, 
			new Insets(5, 30, 0, 0), 2, 5));
		northPanel.add(severityNameTextField, 
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(5, 0, 0, 0), 62, 5));
		northPanel.add(renameButton, 
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, 
			new Insets(5, 20, 0, 240), 0, 0));
		northPanel.add(lastModifiedLabel, 
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, 
			new Insets(5, 30, 0, 0), 2, 5));
		northPanel.add(lastModifiedTextField, 
				new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(5, 0, 0, 0), 62, 5));
		northPanel.add(descriptionLabel, 
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.EAST, GridBagConstraints.NONE, 
			new Insets(5, 30, 0, 0), 2, 5));
		// The description spans two columns, so it runs under both the name field and the rename
		// button.
		northPanel.add(descJScrollPane, 
				new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(5, 0, 0, 110), 62, 5));
		this.add(northPanel, BorderLayout.NORTH);
		add(tsEntityOpsPanel, BorderLayout.SOUTH);
		
		alarmActionsPanelTitledBorder = new TitledBorder(
			BorderFactory.createEtchedBorder(Color.white,
					new Color(148, 145, 140)),
			alarmActionsTitleLabelStr);
		alarmActionsAddButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { alarmActionsAddButton_actionPerformed(e); } });
		alarmActionsDeleteButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { alarmActionsDeleteButton_actionPerformed(e); } });
		alarmActionsAddButton.setText(addButtonLabelStr);
		alarmActionsDeleteButton.setText(deleteButtonLabelStr);
		alarmActionsAddButton.setMinimumSize(new Dimension(68, 25));
		alarmActionsAddButton.setPreferredSize(new Dimension(68, 25));
		alarmActionsDeleteButton.setMinimumSize(new Dimension(68, 25));
		alarmActionsDeleteButton.setPreferredSize(new Dimension(68, 25));
		
		centerPanel.setLayout(centerPanelGridBagLayout);
		alarmActionsPanel.setLayout(alarmActionsPanelGridBagLayout);
		alarmActionsPanel.setBorder(alarmActionsPanelTitledBorder);
		alarmActionsJScrollPane.getViewport().add(alarmActionsListTable, null);
		// The table's scroll pane spans two grid rows so the add and delete buttons can stack in
		// column 1 beside it.
		alarmActionsPanel.add(alarmActionsJScrollPane,
				new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
			new Insets(4, 5, 4, 5), 0, 0));
		alarmActionsPanel.add(alarmActionsAddButton, 
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(2, 12, 0, 12), 0, 0));
		alarmActionsPanel.add(alarmActionsDeleteButton, 
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
			new Insets(5, 12, 2, 12), 16, 0));
		centerPanel.add(alarmActionsPanel, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
			new Insets(30, 0, 100, 0), 55, 7));
		this.add(centerPanel, java.awt.BorderLayout.CENTER);
	}
	
	/**
	 * Loads a severity for editing: it keeps the given object as the baseline, makes a working
	 * copy and shows it in the fields and table.
	 */
	public void setSeverity(Severity old)
	{
		oldSeverity = null;
		
		oldSeverity = old;
		// A null argument makes copySeverity return early, so any working copy from an earlier
		// call stays in place.
		copySeverity(oldSeverity); 
		
		fillFields();
	}
	
	/**
	 * Builds a new Severity holding the old one's id, name, last-modified time and description,
	 * and adds each of its alarm actions. Setters on the working copy then leave oldSeverity's own
	 * fields as they were, which hasChanged relies on.
	 */
	private void copySeverity(Severity old)
	{
		// If old is null then don't do anything
		
		if(old == null)
			return;
		
		severity = null;
		// copy old to new severity and do the changes 
		severity = new Severity();
		severity.setSeverityId(old.getSeverityId());
		severity.setSeverityName(old.getSeverityName());
		severity.setLastModified( old.getLastModified());
		severity.setDescription(old.getDescription());
		
		if(old.getAlarmActionList() != null)
		{
			for(AlarmAction aa : old.getAlarmActionList())
				severity.addAlarmAction(aa);
		}
	}
	
	//==============================================================
	// fillFields()
	//==============================================================
	
	// Method: fillFields()
	// This method is used to set the text fields with the corresponding 
	// fields from the severity object that is being edited.
	// Parms: None.
	// Returns: Nothing.
	private void fillFields()
	{
		// The id field is cleared first so that an id of -1 shows as blank; saveChanges later
		// shows the id read back after the write.
		severityIdTextField.setText("");
		if(severity.getSeverityId() != -1)
			severityIdTextField.setText(severity.getSeverityId() + "");
		severityNameTextField.setText(
				(severity.getSeverityName() != null ? 
					severity.getSeverityName() : ""));
		// A null date shows as an empty field.
		setLastModifiedTextField(severity.getLastModified());
		descriptionTextArea.setText(severity.getDescription());
		
		// Alarm Actions List
		alarmActionsListTableModel.setAlarmActionListFromSeverity(severity.getAlarmActionList());
	}
	
	//==============================================================
	// getDataFromFields()
	//==============================================================
	
	/**
	 * Sets the instance variable 'severity' with information 
	 * on the forms.
	 * @param chkValues true everything will be checked.
	 */
	private boolean getDataFromFields(boolean chkValues)
	{
		String tmpStr = severityNameTextField.getText().trim();
		// The name is stored before the emptiness check, so a failed check still leaves the empty
		// name in the working copy.
		severity.setSeverityName(tmpStr);
		
		if((tmpStr == null || tmpStr.equals("")) && chkValues)
		{
			TsDbEditorFrame.instance().showError("The Severity Name cannot be empty.");
			return false;
		}
		
		severity.setDescription(descriptionTextArea.getText().trim());
		
		// Alarm Actions table
		severity.setAlarmActionList( alarmActionsListTableModel.getAllAlarmActionInList() );
		
		return true;
	}
	
	//=======================================================
	// setLastModifiedTextField()
	//=======================================================
	
	public void setLastModifiedTextField(Date d)
	{
		// The date is formatted with the shared default format from Constants.
		lastModifiedTextField.setText(
				d == null ? "" : Constants.defaultDateFormat.format(d).toString());
	}
	
	//==============================================================
	// setParent()
	//==============================================================
	
	void setParent(TsDbEditorFrame parent)
	{
		this.parent = parent;
	}
	
	//==============================================================
	// renameButton_actionPerformed()
	//==============================================================
	
	public void renameButton_actionPerformed(ActionEvent e)
	{
		// Rules: a cancelled dialog returns null and does nothing. Blank input is ignored, with an
		// error only if the field is also blank. A name equal to the current one, ignoring case,
		// is a no-op. A name equal to the database name is accepted without the duplicate check,
		// because the list already holds this severity under that name. Any other name must not
		// exist in the alarms list.
		String newSeverityName = JOptionPane.showInputDialog(this, 
				severityNameRequired);
		if (newSeverityName == null)
			return;
		newSeverityName = newSeverityName.trim();
		String oldSeverityName = severityNameTextField.getText().trim();
		
		if (newSeverityName.length() == 0)
		{
			if (oldSeverityName.length() == 0)
				TsDbEditorFrame.instance().showError(severityNameErrorMsg);
			return;
		}
		if (severity != null)
		{
			if (newSeverityName.equalsIgnoreCase(severityNameTextField.getText().trim()))
				return;
			// Example: the database name is "Minor" and the field shows "Major" after an earlier
			// rename; entering "minor" takes this branch and is accepted even though the list
			// contains "Minor".
			if(oldSeverity != null && newSeverityName.equalsIgnoreCase(oldSeverity.getSeverityName()))
			{
				severityNameTextField.setText(newSeverityName);
				this.resetTabName(newSeverityName);
				return;
			}
		}
		if (severityExistsInList(newSeverityName))
			return;
		
		// new name is OK
		severityNameTextField.setText(newSeverityName);
		// Only the field and tab title change here; the working copy gets the new name when
		// getDataFromFields runs on save or close.
		this.resetTabName(newSeverityName);
	}
	
	/**
	 * Asks the parent's alarms list panel whether the name is taken; on true it also shows the
	 * error, so callers only need to return.
	 */
	private boolean severityExistsInList(String newSeverityName)
	{
		if (parent.getTsAlarmsListPanel().severityExistsInList(newSeverityName))
		{
			TsDbEditorFrame.instance().showError(severityNameExistsErrorMsg);
			return true;
		}
		return false;
	}
	
	//==============================================================
	// resetTabName()
	//==============================================================
	// Sets the panel tab to the new Severity name given.
	private void resetTabName(String newName)
	{
		// Example: "Major" gives "S:Major", while null or "" gives "S:unknown".
		String alarmTabName = "S:" + (newName == null || newName.equals("") ? 
				"unknown" : newName);
		setTabName(alarmTabName);

		// Also set the title at this panel's current tab index
		JTabbedPane tp = parent.getTsAlarmsListTabbedPane();
		int idx = tp.indexOfComponent(this);
		// indexOfComponent returns -1 when this panel is not in the tabbed pane, and then only the
		// stored tab name is set.
		if (idx != -1)
			tp.setTitleAt(idx, alarmTabName);
	}

	//==============================================================
	// alarmActionsAddButton_actionPerformed()
	//==============================================================
	
	// Alarm Actions event methods
	public void alarmActionsAddButton_actionPerformed(ActionEvent e)
	{
		// The selection is read once launchDialog returns, and each chosen action is appended to
		// the table model.
		AlarmActionSelectDialog aad = new AlarmActionSelectDialog(labelDescriptions, this);
		TsDbEditorFrame.instance().launchDialog(aad);
		
		AlarmAction[] alSe = aad.getSelectedAlarmActions();
		
		for(int i=0; i<alSe.length; i++)
			alarmActionsListTableModel.addAlarmAction(alSe[i]);
	}
	
	public void alarmActionsDeleteButton_actionPerformed(ActionEvent e)
	{
		// look if a row was selected in the table
		int rowCount = alarmActionsListTable.getSelectedRowCount();
		if(rowCount == 0)
		{
			TsDbEditorFrame.instance().showError(deleteAlarmMsg);
		}
		else
		{
			int[] selectedRows = alarmActionsListTable.getSelectedRows();
						
			// The actions are collected as objects before any removal. Example: with rows 0 and 2
			// selected, deleting row 0 first would shift the action at row 2 up to row 1; deleting
			// by object avoids this.
			AlarmAction[] alarmActionToDelete = new AlarmAction[rowCount];
			
			for(int r = 0; r < rowCount; r++)
				alarmActionToDelete[r] = alarmActionsListTableModel
											.getAlarmActionAt(selectedRows[r]);

			String confMsg = "";
			// One selected row gets the singular confirmation text; two or more get the plural
			// one.
			if(rowCount == 1)
				confMsg = deleteAlarmConfMsg1;
			else
			{
				confMsg = deleteAlarmConfMsg2;
			}
			int rv = JOptionPane.showConfirmDialog(this, confMsg);
			// OK_OPTION has the same value as YES_OPTION, so only a Yes answer deletes; No or
			// Cancel leaves the table unchanged.
			if(rv == JOptionPane.OK_OPTION)
			{
				for(int r = 0; r < rowCount; r++)
					alarmActionsListTableModel.deleteAlarmAction(alarmActionToDelete[r]);
			}
		}
	}
	
	//==============================================================
	// TsEntityOpsController INTERFACE FUNCTIONS 
	//==============================================================
	
	@Override
	public void correctionsEntity()
	{
		
	}

	public void forceClose()
	{
		
	}
		
	/**
	 * Returns a fixed entity name rather than the severity's name.
	 */
	@Override
	public String getEntityName()
	{
		return "TsAlarmSeverityPanel";
	}
	
	//==============================================================
	// saveEntity()
	//==============================================================
	
	@Override
	public void saveEntity()
	{
		// Validation runs first, so an empty name stops the save before anything is written to the
		// database.
		if (getDataFromFields(true))
			saveChanges();
	}
	
	//==============================================================
	// closeEntity()
	//==============================================================
	
	@Override
	public void closeEntity()
	{
		// Yes validates and saves, and returns on either failure so the tab stays open with the
		// edits. Cancel keeps the tab. No falls through and removes the tab without saving.
		if (hasChanged())
		{
			int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
			if (r == JOptionPane.CANCEL_OPTION)
				return;
			if (r == JOptionPane.OK_OPTION)
			{
				if (!getDataFromFields(true))
					return;
				if (!saveChanges())
					return;
			}
		}
		parent.getTsAlarmsListTabbedPane().remove(this);
	}
	
	//==============================================================
	// INTERFACE FUNCTIONS from ChangeTracker
	//==============================================================
	
	public boolean hasChanged()
	{
		// Pulls the screen values into the working copy without validation, so an empty name
		// counts as a change rather than an error.
		getDataFromFields(false);
		// Names and descriptions are compared ignoring case, so changing "Major" to "MAJOR" is not
		// reported as a change.
		if (!TextUtil.strEqualIgnoreCase(oldSeverity.getSeverityName(),
				severity.getSeverityName()))
			return true;

		if (!TextUtil.strEqualIgnoreCase(oldSeverity.getDescription(),
				severity.getDescription()))
			return true;
		
		// we compare the number of AlarmAction at first
		int numAAOld = oldSeverity.getAlarmActionList().size();
		int numAANew = severity.getAlarmActionList().size();
		
		// With no actions on either side and name and description equal, there is nothing left to
		// compare.
		if(numAAOld == 0 && numAANew == 0)
			return false;
		
		if(numAAOld != numAANew)
			return true;
		
		ArrayList<AlarmAction> alActOld = oldSeverity.getAlarmActionList();
		ArrayList<AlarmAction> alActNew = severity.getAlarmActionList();
		
		// With equal counts, every old action id must appear among the new ones. Example: old ids
		// {3,5} and new ids {5,7} have the same count, but 3 is not found, so the result is true.
		for(AlarmAction aaOld : alActOld)
		{
			/*
			 *  check if is in new AlarmActionList
			 *  by comparing actIds 
			 */
			boolean aaOldInListFound = false;
			for(AlarmAction aaNew : alActNew)
			{
				if(aaOld.getActionId() == aaNew.getActionId())
				{
					aaOldInListFound = true;
					break;
				}
			}
			if(!aaOldInListFound)
				return true;
		}
		
		return false;
	}
	
	//==============================================================
	// saveChanges()
	//==============================================================
	
	public boolean saveChanges()
	{
		// With no database object, the failure is logged and false is returned before the status
		// label changes.
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		if (tsDb == null)
		{
			Logger.instance().failure(module
				+ ":saveChanges() The TsDb obj is null.");
			return false;
		}
		
		parent.setStatusLabel("Saving!");
				
		try
		{
			// After the write, the id and last-modified time are read back from the working copy
			// and shown in the fields.
			tsDb.writeSeverity(severity);
			severityIdTextField.setText(""+severity.getSeverityId());
			setLastModifiedTextField(severity.getLastModified());
			
			// Now modify the severity list in the tsAlarmsListTabbedPanel
			parent.getTsAlarmsListPanel().modifySeverityList(oldSeverity, severity);
			
			resetTabName(severity.getSeverityName());
			
			// The saved copy becomes the new baseline and a fresh working copy is built, so
			// hasChanged reports no change until the next edit.
			oldSeverity = severity;
			copySeverity(oldSeverity);
		}
		catch (DbIoException ex)
		{
			Logger.instance().failure(module
				+ " Can not write Severity to the Database "+ ex.getMessage());
			
			// On a write failure, the error is logged and shown, the status stays at "Saving!",
			// and false keeps closeEntity from removing the tab.
			TsDbEditorFrame.instance().showError(ex.toString());
			return false;
		}
			
		parent.setStatusLabel("Saved Done!");
		return true;
	}
}
