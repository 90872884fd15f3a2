/*
 * Lays out a row of action buttons and passes each click to the controller given at construction.
 * Save and Close are always added. Corrections is added only when that controller is a
 * TsDefinitionPanel. Button labels come from the ResourceBundle in the constructor, so they must
 * be read before jbInit copies them onto the buttons.
 */
package com.pelrifen.analysis.tslist;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This is for a panel that displays the following buttons:
 *   - Save
 *   - Close
 *   - Corrections (only for a TsDefinitionPanel controller)
 * The access to these buttons is via an entity Controller (instance that
 * implements the TsEntityOpsController interface). The label for each button
 * is defined in the ResourceBundle.
 */
public class TsEntityOpsPanel extends JPanel
{
	JButton saveButton = new JButton();
	JButton closeButton = new JButton();
	JButton correctionsButton = new JButton();
	 /* These are for the user-settable ResourceBundle */
	String saveButtonLabel;
	String closeButtonLabel;
	String correctionsButtonLabel;

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	TsEntityOpsController myController;

	public TsEntityOpsPanel(TsEntityOpsController controller, ResourceBundle rsrcBundle)
	{
		// Set-up text strings for internationalization
		saveButtonLabel = rsrcBundle.getString("TsEntityOpsPanel.saveButtonLabel");
		closeButtonLabel = rsrcBundle.getString("TsEntityOpsPanel.closeButtonLabel");
		correctionsButtonLabel = rsrcBundle.getString("TsEntityOpsPanel.correctionsButtonLabel");

		// Must be set before jbInit, which checks the controller's type to decide whether
		// Corrections is added.
		myController = controller;
		try
		{
			jbInit();
		}
		catch(Exception exJbInit)
		{
			// Construction continues after a failure, leaving the panel partly built.
			exJbInit.printStackTrace();
		}
	}

	private void jbInit()
		throws Exception
	{
		saveButton.setText(saveButtonLabel);
		saveButton.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent e)
			{
				saveButton_actionPerformed(e);
			}
		});

		this.setLayout(gridBagLayout1);
		closeButton.setText(closeButtonLabel);
		closeButton.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent e)
			{
				closeButton_actionPerformed(e);
			}
		});
		
		correctionsButton.setText(correctionsButtonLabel);
		correctionsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				correctionsButton_actionPerformed(e);
			}
		});
		
		// Save sits in column 0 and Close in column 1 of row 0, each with 12 px above and below
		// and 10 px at the sides.
		this.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 10, 12, 10), 0, 0));
		this.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 10, 12, 10), 0, 0));
		// Columns 2 and 3 hold nothing and so take no width; the 280 px left inset is what sets
		// Corrections apart from Close. For other controllers the button gets its label and
		// listener but is never shown.
		if (myController instanceof TsDefinitionPanel)
			this.add(correctionsButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 280, 12, 10), 0, 0));
	}

	/**
	 * Each handler ignores the event and calls the matching controller method.
	 */
	void saveButton_actionPerformed(ActionEvent e)
	{
		myController.saveEntity();
	}

	void closeButton_actionPerformed(ActionEvent e)
	{
		myController.closeEntity();
	}

	void correctionsButton_actionPerformed(ActionEvent e)
	{
		myController.correctionsEntity();
	}
}
