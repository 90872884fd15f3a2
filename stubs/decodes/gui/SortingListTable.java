/* Stand-in for OpenDCS decodes.gui.SortingListTable: written from this project's callers. */
package decodes.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/** A table that sorts its model by the column whose header is clicked. */
public class SortingListTable extends JTable
{
	public SortingListTable()
	{
		super();
	}

	/**
	 * @param model the model, which should implement SortingListTableModel to be sortable
	 * @param relColWidths the relative widths of the columns (e.g. percentages)
	 */
	public SortingListTable(AbstractTableModel model, int[] relColWidths)
	{
		super();
		init(model, relColWidths);
	}

	public void init(AbstractTableModel model, int[] relColWidths)
	{
		setModel(model);
		getTableHeader().setReorderingAllowed(false);
		TableColumnModel cm = getColumnModel();
		if (relColWidths != null)
			for(int i = 0; i < relColWidths.length && i < cm.getColumnCount(); i++)
				cm.getColumn(i).setPreferredWidth(relColWidths[i] * 10);
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int col = columnAtPoint(e.getPoint());
				if (col < 0 || !(getModel() instanceof SortingListTableModel))
					return;
				((SortingListTableModel)getModel()).sortByColumn(convertColumnIndexToModel(col));
				((AbstractTableModel)getModel()).fireTableDataChanged();
			}
		});
	}
}
