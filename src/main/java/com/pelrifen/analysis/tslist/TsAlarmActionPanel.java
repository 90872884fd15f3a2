/*
 * Tab editor for one alarm action that edits a copy and compares it with the stored original.
 * setAlarmAction keeps the given action as oldAction, copies it into action and fills the form.
 * getDataFromFields copies the form back into action, and hasChanged compares the two. Saving
 * writes action, updates the alarms list panel and the tab title, then makes the saved action the
 * new original with a fresh copy to edit. setParent must come before rename, save or close, which
 * all reach the list panel or tabbed pane through parent.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.DbEnum;
import decodes.dbeditor.ChangeTracker;
import decodes.gui.PropertiesEditPanel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Editor tab for one alarm action: name, type (a value of the AlarmType enumeration), enabled,
 * current data only, description and properties. oldAction keeps the values as loaded or last
 * saved and action is the working copy the form writes into.
 */
public class TsAlarmActionPanel extends TsDbEditorTab implements
	TsEntityOpsController, ChangeTracker
{
	public String module = "TsAlarmActionPanel";
	private AlarmAction oldAction;
	private AlarmAction action;
	private TsDbEditorFrame parent;
	private String actionNameRequired;
	private String actionNameErrorMsg;
	private String actionNameExistsErrorMsg;
	private String saveChangesLabel;

	private JTextField actionIdTextField = new JTextField();
	private JTextField actionNameTextField = new JTextField();
	private JComboBox<String> actionTypeCombo = new JComboBox<String>();
	private JCheckBox enabledCheckBox = new JCheckBox();
	private JCheckBox currentDataOnlyCheckBox = new JCheckBox();
	private JTextArea descriptionTextArea = new JTextArea();
	/**
	 * The properties panel edits this object; fillFields refills it from action and
	 * getDataFromFields copies it back.
	 */
	private Properties workingProps = new Properties();
	private PropertiesEditPanel propertiesEditPanel = new PropertiesEditPanel(workingProps);

	public TsAlarmActionPanel(ResourceBundle rb)
	{
		super();
		actionNameRequired = rb.getString("TsAlarmActionPanel.actionNameRequired");
		actionNameErrorMsg = rb.getString("TsAlarmActionPanel.actionNameErrorMsg");
		actionNameExistsErrorMsg = rb.getString("TsAlarmActionPanel.actionNameExistsErrorMsg");
		saveChangesLabel = TsDbEditor.getGenericLabels().getString("saveChangesLabel");
		enabledCheckBox.setText(rb.getString("TsAlarmActionPanel.enabledLabel"));
		currentDataOnlyCheckBox.setText(rb.getString("TsAlarmActionPanel.currentDataOnlyLabel"));
		propertiesEditPanel.setTitle(rb.getString("TsAlarmActionPanel.propertiesTitle"));
		actionIdTextField.setEditable(false);
		// A new name only comes through the rename button, which checks for duplicates.
		actionNameTextField.setEditable(false);
		fillTypeCombo();

		JButton renameButton = new JButton(rb.getString("TsAlarmSeverityPanel.renameLabel"));
		renameButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { renameButton_actionPerformed(); } });
		descriptionTextArea.setLineWrap(true);
		JScrollPane descScrollPane = new JScrollPane(descriptionTextArea);
		descScrollPane.setPreferredSize(new Dimension(335, 50));

		JPanel northPanel = new JPanel(new GridBagLayout());
		addRow(northPanel, 0, rb.getString("TsAlarmActionPanel.actionIdLabel"), actionIdTextField);
		addRow(northPanel, 1, rb.getString("TsAlarmActionPanel.actionNameLabel"), actionNameTextField);
		northPanel.add(renameButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 100), 0, 0));
		addRow(northPanel, 2, rb.getString("TsAlarmActionPanel.actionTypeLabel"), actionTypeCombo);
		northPanel.add(enabledCheckBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		northPanel.add(currentDataOnlyCheckBox, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		addRow(northPanel, 5, rb.getString("TsAlarmSeverityPanel.descriptionLabel") + ":",
			descScrollPane);

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(propertiesEditPanel, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		// This panel is passed as the controller for the entity operation buttons.
		add(new TsEntityOpsPanel(this, rb), BorderLayout.SOUTH);
	}

	/**
	 * Puts the label right-aligned in column 0 and the field in column 1, the only column with
	 * horizontal weight, so fields take the extra width.
	 */
	private void addRow(JPanel panel, int row, String label, java.awt.Component field)
	{
		panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 30, 0, 5), 2, 5));
		panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 62, 5));
	}

	/** Fills the type combo with the values of the AlarmType enumeration. */
	private void fillTypeCombo()
	{
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		// With no database or no AlarmType enumeration the combo starts empty; fillFields still
		// adds the action's own type.
		DbEnum alarmTypes = tsDb != null ? tsDb.readDbEnum("AlarmType") : null;
		if (alarmTypes == null)
		{
			Logger.instance().warning(module + " No AlarmType enumeration in the database.");
			return;
		}
		for(int i = 0; i < alarmTypes.size(); i++)
			actionTypeCombo.addItem(alarmTypes.valueAt(i).value);
	}

	void setParent(TsDbEditorFrame parent)
	{
		this.parent = parent;
	}

	/** Edits this action; its values are kept to tell whether anything changed. */
	public void setAlarmAction(AlarmAction aa)
	{
		oldAction = aa;
		action = copyAction(aa);
		fillFields();
	}

	/**
	 * Copies the id and every value the form shows; properties are copied entry by entry with
	 * putAll.
	 */
	private static AlarmAction copyAction(AlarmAction old)
	{
		AlarmAction aa = new AlarmAction();
		aa.setActionId(old.getActionId());
		aa.setActionName(old.getActionName());
		aa.setActionType(old.getActionType());
		aa.setEnabled(old.isEnabled());
		aa.setCurrentDataOnly(old.isCurrentDataOnly());
		aa.setDescription(old.getDescription());
		aa.getProps().putAll(old.getProps());
		return aa;
	}

	private void fillFields()
	{
		// An id of -1 shows as an empty field.
		actionIdTextField.setText(action.getActionId() == -1 ? "" : ("" + action.getActionId()));
		actionNameTextField.setText(action.getActionName() != null ? action.getActionName() : "");
		String type = action.getActionType();
		if (type != null)
		{
			// A type not among the items is added so it still shows and saves unchanged. Matching
			// ignores case, so 'email' selects an item 'EMAIL'; with several case variants the
			// last one wins. A null type leaves the selection as it was.
			boolean found = false;
			for(int i = 0; i < actionTypeCombo.getItemCount() && !found; i++)
				found = type.equalsIgnoreCase(actionTypeCombo.getItemAt(i));
			if (!found)
				actionTypeCombo.addItem(type);
			for(int i = 0; i < actionTypeCombo.getItemCount(); i++)
				if (type.equalsIgnoreCase(actionTypeCombo.getItemAt(i)))
					actionTypeCombo.setSelectedIndex(i);
		}
		enabledCheckBox.setSelected(action.isEnabled());
		currentDataOnlyCheckBox.setSelected(action.isCurrentDataOnly());
		descriptionTextArea.setText(action.getDescription());
		workingProps.clear();
		workingProps.putAll(action.getProps());
		propertiesEditPanel.redrawTable();
	}

	/** Copies the form into the working action. */
	private void getDataFromFields()
	{
		action.setActionName(actionNameTextField.getText().trim());
		// The selected item is null when the combo has no items.
		action.setActionType((String)actionTypeCombo.getSelectedItem());
		action.setEnabled(enabledCheckBox.isSelected());
		action.setCurrentDataOnly(currentDataOnlyCheckBox.isSelected());
		action.setDescription(descriptionTextArea.getText().trim());
		// Called before workingProps is copied, so the copy reflects the properties table.
		propertiesEditPanel.saveChanges();
		action.getProps().clear();
		action.getProps().putAll(workingProps);
	}

	private void renameButton_actionPerformed()
	{
		// A null result means the input dialog was cancelled.
		String newName = JOptionPane.showInputDialog(this, actionNameRequired);
		if (newName == null)
			return;
		newName = newName.trim();
		if (newName.length() == 0)
		{
			TsDbEditorFrame.instance().showError(actionNameErrorMsg);
			return;
		}
		// A name equal to the current field, ignoring case, changes nothing.
		if (newName.equalsIgnoreCase(actionNameTextField.getText().trim()))
			return;
		// Going back to this action's own stored name skips the duplicate check.
		if (!newName.equalsIgnoreCase(oldAction.getActionName())
		 && parent.getTsAlarmsListPanel().aaExistsInList(newName))
		{
			TsDbEditorFrame.instance().showError(actionNameExistsErrorMsg);
			return;
		}
		// The new name reaches action only at the next getDataFromFields, and the database only at
		// save.
		actionNameTextField.setText(newName);
		resetTabName(newName);
	}

	private void resetTabName(String newName)
	{
		// Titles are 'A:' plus the name, e.g. 'A:Flood'; if this panel is not in the tabbed pane,
		// only its own tab name is set.
		String tabName = "A:" + newName;
		setTabName(tabName);
		JTabbedPane tp = parent.getTsAlarmsListTabbedPane();
		int idx = tp.indexOfComponent(this);
		if (idx != -1)
			tp.setTitleAt(idx, tabName);
	}

	public boolean hasChanged()
	{
		// Refreshes action from the form first so unsaved edits count. Names and types compare
		// ignoring case, so a case-only rename reads as unchanged, while the description compares
		// exactly.
		getDataFromFields();
		return !TextUtil.strEqualIgnoreCase(oldAction.getActionName(), action.getActionName())
			|| !TextUtil.strEqualIgnoreCase(oldAction.getActionType(), action.getActionType())
			|| oldAction.isEnabled() != action.isEnabled()
			|| oldAction.isCurrentDataOnly() != action.isCurrentDataOnly()
			|| !TextUtil.strEqual(oldAction.getDescription(), action.getDescription())
			|| !oldAction.getProps().equals(action.getProps());
	}

	/** Writes the working action to the database and updates the list. */
	public boolean saveChanges()
	{
		TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
		if (tsDb == null)
		{
			Logger.instance().failure(module + ":saveChanges() The TsDb obj is null.");
			return false;
		}
		parent.setStatusLabel("Saving!");
		try
		{
			// The id field is refreshed from action after the write. On DbIoException, oldAction
			// and action stay as they were and the status label stays at 'Saving!'.
			tsDb.writeAlarmAction(action);
			actionIdTextField.setText("" + action.getActionId());
			parent.getTsAlarmsListPanel().modifyAlarmActionList(oldAction, action);
			resetTabName(action.getActionName());
			// From here the saved object is the original and the form edits a new copy, so later
			// edits leave the list panel's entry alone.
			oldAction = action;
			action = copyAction(oldAction);
		}
		catch (DbIoException ex)
		{
			Logger.instance().failure(module + " Can not write Alarm Action to the Database "
				+ ex.getMessage());
			TsDbEditorFrame.instance().showError(ex.toString());
			return false;
		}
		parent.setStatusLabel("Saved Done!");
		return true;
	}

	@Override
	public void saveEntity()
	{
		getDataFromFields();
		// The name is already trimmed, so a name of only spaces is rejected here.
		if (action.getActionName().length() == 0)
		{
			TsDbEditorFrame.instance().showError(actionNameErrorMsg);
			return;
		}
		saveChanges();
	}

	@Override
	public void correctionsEntity()
	{
	}

	@Override
	public void closeEntity()
	{
		if (hasChanged())
		{
			// OK_OPTION equals YES_OPTION, so Yes saves, No discards, and Cancel or a failed save
			// keeps the tab open. Closing the dialog by its frame gives neither and removes the
			// tab unsaved.
			int r = JOptionPane.showConfirmDialog(this, saveChangesLabel);
			if (r == JOptionPane.CANCEL_OPTION)
				return;
			if (r == JOptionPane.OK_OPTION && !saveChanges())
				return;
		}
		parent.getTsAlarmsListTabbedPane().remove(this);
	}

	@Override
	public String getEntityName()
	{
		return "TsAlarmActionPanel";
	}

	public void forceClose()
	{
		// Removes the tab with no check for unsaved changes.
		parent.getTsAlarmsListTabbedPane().remove(this);
	}
}
