/* Stand-in for ilex.gui.ColumnGroup (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.util.ArrayList;

import javax.swing.table.TableColumn;

/** A header label spanning several table columns, drawn by a GroupableTableHeader. */
public class ColumnGroup
{
	private final String text;
	private final ArrayList<TableColumn> columns = new ArrayList<TableColumn>();

	public ColumnGroup(String text)
	{
		this.text = text;
	}

	public void add(TableColumn col) { columns.add(col); }
	public boolean contains(TableColumn col) { return columns.contains(col); }
	public String getText() { return text; }
}
