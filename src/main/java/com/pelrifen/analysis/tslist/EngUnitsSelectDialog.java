/*
 * Modal picker over the DECODES engineering unit list. The constructor builds an EUTableModel,
 * which loads and sorts the units once, and wraps it in a single-selection SortingListTable.
 * Select and Cancel both store the outcome in selected, then hide and dispose the dialog. Because
 * the dialog is modal, a caller that shows it gets control back only after it closes, and then
 * reads getSelectedEngUnit. Closing by the window frame leaves selected at null.
 */
package com.pelrifen.analysis.tslist;

import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.EngineeringUnit;
import decodes.gui.SortingListTable;
import decodes.gui.SortingListTableModel;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog listing the DECODES engineering units (abbreviation, name, family, measures) for
 * the user to pick one.
 */
public class EngUnitsSelectDialog extends JDialog
{
	private EngineeringUnit selected = null;
	private EUTableModel model;
	private SortingListTable table;

	public EngUnitsSelectDialog(ResourceBundle labels)
	{
		super(TsDbEditorFrame.instance(), labels.getString("EngUnitsSelectDialog.dialogTitle"), true);
		ResourceBundle genericLabels = TsDbEditor.getGenericLabels();
		model = new EUTableModel(new String[]
		{
			labels.getString("EngUnitsSelectDialog.abbrColumnLabel"),
			labels.getString("EngUnitsSelectDialog.nameColumnLabel"),
			labels.getString("EngUnitsSelectDialog.familyColumnLabel"),
			labels.getString("EngUnitsSelectDialog.measuresColumnLabel")
		});
		// One width per column, in the same order as the labels.
		table = new SortingListTable(model, new int[] { 15, 35, 20, 30 });
		setMultipleSelection(false);

		JButton selectButton = new JButton(genericLabels.getString("selectLabel"));
		selectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				// With no row selected, Select ends like Cancel and leaves null.
				selected = row == -1 ? null : (EngineeringUnit)model.getRowObject(row);
				closeDlg();
			}
		});
		JButton cancelButton = new JButton(genericLabels.getString("cancelLabel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selected = null;
				closeDlg();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 35, 10));
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(table, null);
		scrollPane.setPreferredSize(new Dimension(500, 350));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter in the dialog triggers Select.
		getRootPane().setDefaultButton(selectButton);
		pack();
	}

	public void setMultipleSelection(boolean multi)
	{
		table.getSelectionModel().setSelectionMode(multi ?
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/** @return the unit picked, or null if the dialog was cancelled or nothing was selected */
	public EngineeringUnit getSelectedEngUnit()
	{
		return selected;
	}

	private void closeDlg()
	{
		setVisible(false);
		dispose();
	}

	/** Rows are the units of the current DECODES database, read when the list is empty. */
	static class EUTableModel extends AbstractTableModel implements SortingListTableModel
	{
		private String[] columnNames;
		private ArrayList<EngineeringUnit> units = new ArrayList<EngineeringUnit>();

		EUTableModel(String[] columnNames)
		{
			this.columnNames = columnNames;
			Database db = Database.getDb();
			if (db == null)
			{
				Logger.instance().failure("EngUnitsSelectDialog: no DECODES database.");
				// With no database the table simply has no rows.
				return;
			}
			try
			{
				// Reads only when the list is empty, so units already in memory are reused; after
				// a failed read, whatever the list holds is shown.
				if (db.engineeringUnitList.size() == 0)
					db.engineeringUnitList.read();
			}
			catch(DatabaseException ex)
			{
				Logger.instance().failure("EngUnitsSelectDialog: cannot read engineering units: " + ex);
			}
			for(EngineeringUnit eu : db.engineeringUnitList)
				units.add(eu);
			sortByColumn(0);
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName(int col)
		{
			return columnNames[col];
		}

		public int getRowCount()
		{
			return units.size();
		}

		public Object getValueAt(int row, int col)
		{
			String s = column(units.get(row), col);
			// Null fields display as empty text.
			return s == null ? "" : s;
		}

		private static String column(EngineeringUnit eu, int col)
		{
			switch(col)
			{
			case 0: return eu.abbr;
			case 1: return eu.name;
			case 2: return eu.family;
			// Any column past 2 gives measures; the table has four columns.
			default: return eu.measures;
			}
		}

		public Object getRowObject(int row)
		{
			return units.get(row);
		}

		public void sortByColumn(final int column)
		{
			Collections.sort(units, new Comparator<EngineeringUnit>()
			{
				public int compare(EngineeringUnit a, EngineeringUnit b)
				{
					String sa = column(a, column), sb = column(b, column);
					// Null fields sort as empty strings, ahead of every non-empty value, and case
					// is ignored, so 'ft' and 'FT' compare equal and keep their order.
					return (sa == null ? "" : sa).compareToIgnoreCase(sb == null ? "" : sb);
				}
			});
		}
	}
}
