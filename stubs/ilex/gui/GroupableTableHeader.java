/* Stand-in for ilex.gui.GroupableTableHeader (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table header of two rows: column groups on top spanning their columns, and the column
 * names below. Columns in no group take both rows.
 */
public class GroupableTableHeader extends JTableHeader
{
	private final ArrayList<ColumnGroup> groups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model)
	{
		super(model);
		setReorderingAllowed(false);
		setUI(new GroupUI());
	}

	@Override
	public void updateUI()
	{
		setUI(new GroupUI());
	}

	public void addColumnGroup(ColumnGroup g)
	{
		groups.add(g);
		resizeAndRepaint();
	}

	private ColumnGroup groupOf(TableColumn col)
	{
		for(ColumnGroup g : groups)
			if (g.contains(col))
				return g;
		return null;
	}

	private class GroupUI extends BasicTableHeaderUI
	{
		private int rowHeight()
		{
			Component c = renderer().getTableCellRendererComponent(header.getTable(), "X",
				false, false, -1, 0);
			return c.getPreferredSize().height;
		}

		private TableCellRenderer renderer()
		{
			return header.getDefaultRenderer();
		}

		@Override
		public Dimension getPreferredSize(JComponent c)
		{
			int w = 0;
			TableColumnModel cm = header.getColumnModel();
			for(int i = 0; i < cm.getColumnCount(); i++)
				w += cm.getColumn(i).getWidth();
			return new Dimension(w, rowHeight() * (groups.isEmpty() ? 1 : 2));
		}

		@Override
		public void paint(Graphics g, JComponent c)
		{
			TableColumnModel cm = header.getColumnModel();
			JTable table = header.getTable();
			int h = header.getHeight();
			int rh = groups.isEmpty() ? h : h / 2;
			int x = 0;
			ColumnGroup prev = null;
			int groupX = 0;
			for(int i = 0; i < cm.getColumnCount(); i++)
			{
				TableColumn col = cm.getColumn(i);
				int w = col.getWidth();
				ColumnGroup grp = groupOf(col);
				if (grp != null && grp != prev)
					groupX = x;
				if (grp != null)
				{
					int gw = x + w - groupX;
					boolean last = i + 1 >= cm.getColumnCount() || groupOf(cm.getColumn(i + 1)) != grp;
					if (last)
						paintCell(g, table, grp.getText(), new Rectangle(groupX, 0, gw, rh));
					paintCell(g, table, col.getHeaderValue(), new Rectangle(x, rh, w, h - rh));
				}
				else
					paintCell(g, table, col.getHeaderValue(), new Rectangle(x, 0, w, h));
				prev = grp;
				x += w;
			}
		}

		private void paintCell(Graphics g, JTable table, Object value, Rectangle r)
		{
			Component comp = renderer().getTableCellRendererComponent(table, value, false, false,
				-1, 0);
			rendererPane.paintComponent(g, comp, header, r.x, r.y, r.width, r.height, true);
		}
	}
}
