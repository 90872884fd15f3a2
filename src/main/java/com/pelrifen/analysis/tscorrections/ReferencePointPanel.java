/*
 * Shows the reference time series for a correction session in a one-column, read-only table, with
 * one button that adds series through a descriptor selection dialog and another that removes the
 * selected rows. The table's ReferencePointTableModel holds the DataDescriptors. Adding a series
 * replaces any existing entry with the same data id, and the series being corrected, identified by
 * correctedTsDdId, is never added. Labels come from the supplied bundle plus the generic labels of
 * TsCorrectionsFrame, and the chosen series can be read through getRefPointTableModel.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tslist.TsDataDescriptorSelectDialog;

import decodes.gui.TopFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Panel showing a non-editable list of reference time series, with
 * buttons to select and remove references.
 */
public class ReferencePointPanel extends JPanel
{
	private TitledBorder refPointPanelTitledBorder;

	//class variables
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JPanel referencePointPanel = new JPanel();
	private GridBagLayout refPointPanelGridBagLayout = new GridBagLayout();
	private JButton refPointSelectButton = new JButton();
	private JButton refPointDeleteButton = new JButton();

	//pointers
	private TsCorrectionsPanel myParent;

	private ResourceBundle labelDescriptions;
	/**
	 * Data id that refPointSelectButton_actionPerformed checks each picked descriptor against,
	 * keeping the corrected series out of its own reference list.
	 */
	private int correctedTsDdId; //id of the tsDD used in the corrected panel

	//these come from resource bundle
	private String referencePointTitle;
	private String refPointSelectButtonLabel;
	private String refPointDeleteButtonLabel;
	private String refPointSelectToolTip;
	private String refPointDeleteToolTip;
	private String deleteWarningLabel;
	private String warningLabel;


	private ReferencePointTableModel refPointTableModel;
	private JTable refPointTable;

	//-------------------------------------------------------------
	// CONSTRUCTOR
	//-------------------------------------------------------------
	public ReferencePointPanel(TsCorrectionsPanel parent,
							   ResourceBundle labelDescriptions,
							   int correctedTsDdId)
	{
		//load input parameters
		this.myParent = parent;
		this.labelDescriptions = labelDescriptions;
		this.correctedTsDdId = correctedTsDdId;

		//load materials from resource bundle
		this.referencePointTitle = this.labelDescriptions.getString("ReferencePointPanel.referencePointTitle");
		this.refPointSelectButtonLabel = this.labelDescriptions.getString("ReferencePointPanel.refPointSelectButtonLabel");
		this.refPointDeleteButtonLabel = this.labelDescriptions.getString("ReferencePointPanel.refPointDeleteButtonLabel");
		this.refPointSelectToolTip = this.labelDescriptions.getString("ReferencePointPanel.refPointSelectToolTip");
		this.refPointDeleteToolTip = this.labelDescriptions.getString("ReferencePointPanel.refPointDeleteToolTip");
		this.deleteWarningLabel = this.labelDescriptions.getString("ReferencePointPanel.deleteWarningLabel");
		// The title of the warning dialog comes from the frame-wide generic bundle rather than
		// from the bundle passed in.
		warningLabel = TsCorrectionsFrame.getGenericLabels().getString("warningLabel");


		// The model must exist before the JTable is built on it and before jbInit puts the table
		// into its scroller.
		refPointTableModel = new ReferencePointTableModel();
		refPointTable = new JTable(refPointTableModel);

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------
	// JBUILDER GUI BUILDER CODE
	//------------------------------------------------------------------

	private void jbInit() throws Exception
	{
		createReferencePointPanel();
		this.setLayout(mainBorderLayout);
		this.add(referencePointPanel, BorderLayout.CENTER);
	}

	private void createReferencePointPanel()
	{
		//put table in scroller
		refPointTable.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// With no header, the model's single empty column name is never shown.
		refPointTable.setTableHeader(null);
		JScrollPane scroller = new JScrollPane(refPointTable);
		scroller.setPreferredSize(new Dimension(90,30));

		//set layout & borders
		referencePointPanel.setLayout(refPointPanelGridBagLayout);

		refPointPanelTitledBorder = new TitledBorder(
			BorderFactory.createEtchedBorder(
				Color.white,
				new Color(148, 145, 140)),
				referencePointTitle);

			referencePointPanel.setBorder(refPointPanelTitledBorder);
			refPointSelectButton.setText(refPointSelectButtonLabel);
			refPointDeleteButton.setText(refPointDeleteButtonLabel);
			refPointSelectButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						refPointSelectButton_actionPerformed(e);
					}
				});
			refPointDeleteButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						refPointDeleteButton_actionPerformed(e);
					}
				});
			refPointDeleteButton.setToolTipText(this.refPointDeleteToolTip);
			refPointSelectButton.setToolTipText(this.refPointSelectToolTip);

			// The scroller spans both columns of row 0 and fills its cell, padded 55 pixels wider
			// than its small preferred width; the two buttons sit side by side in row 1 at their
			// natural size.
			referencePointPanel.add(scroller,
				new GridBagConstraints(
				0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 11, 1, 11), 55, 1));
				referencePointPanel.add(refPointSelectButton,
				new GridBagConstraints(
				0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 15, 1, 1), 0, 0));
				referencePointPanel.add(refPointDeleteButton,
				new GridBagConstraints(
				1, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 1, 1, 20), 0, 0));
	}

	private void refPointSelectButton_actionPerformed(ActionEvent e)
	{
		// The dialog is built on the parent panel's frame and database and is set to allow picking
		// several descriptors at once.
		TsDataDescriptorSelectDialog tsdb_dialog =
			new TsDataDescriptorSelectDialog(
				this.myParent.getMyParent(),
				this.myParent.getTsDb(),
				labelDescriptions,
				TsCorrectionsFrame.getGenericLabels());
		tsdb_dialog.setMultipleSelection(true);
		TopFrame.instance().launchDialog(tsdb_dialog);

		//get the selected tsDDs and add to table
		DataDescriptor[] selectedDataDescriptors = tsdb_dialog.getSelectedDataDescriptors();

		// Each picked descriptor is added unless its data id equals correctedTsDdId; addTsDd first
		// drops any listed entry with the same id, so picking a series that is already listed
		// moves it to the end instead of duplicating it.
		for(int i = 0; i < selectedDataDescriptors.length; i++)
		{
			DataDescriptor dd = selectedDataDescriptors[i];
			//don't allow user to select the timeseries that is currently
			// in the corrections panel...
			if(dd.getDataId() != correctedTsDdId)
			{
				this.refPointTableModel.addTsDd(dd);
			}
		}
	}


	private void refPointDeleteButton_actionPerformed(ActionEvent e)
	{
		//if user has not made a selection, ask for one
		int numSelected = refPointTable.getSelectedRowCount();

		// With nothing selected, only a warning is shown and the table stays unchanged.
		if(numSelected == 0)
		{
			JOptionPane.showMessageDialog(this, this.deleteWarningLabel, this.warningLabel, JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			//copy selected DataDescriptors and then delete them
			int[] selectedRows = refPointTable.getSelectedRows();
			// Descriptors are copied out before any removal because each removal shifts later rows
			// up. With rows 1 and 3 selected, deleting row 1 first moves the old row 3 to index 2,
			// so deleting by the saved indexes would remove the wrong row; removing by object
			// reference avoids this.
			DataDescriptor[] dataDescriptors = new DataDescriptor [numSelected];
			int row;
			int dde;
			for(row = 0; row < numSelected; row++)
			{
				dde = selectedRows[row];
				dataDescriptors[row] = this.refPointTableModel.getDataDescriptorAt(dde);
			}

			//delete DataDescriptors
			for(row = 0; row < numSelected; row++)
			{
				this.refPointTableModel.deleteDataDescriptor(dataDescriptors[row]);
			}
		}
	}


	//------------------------------------------------------------------
	// GETTERS / SETTERS
	//------------------------------------------------------------------


	public ReferencePointTableModel getRefPointTableModel()
	{
		return refPointTableModel;
	}

	public void setRefPointTableModel(ReferencePointTableModel refPointTableModel)
	{
		this.refPointTableModel = refPointTableModel;
	}
}
