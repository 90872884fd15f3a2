/* Stand-in for OpenDCS decodes.gui.SortingListTableModel: written from this project's callers. */
package decodes.gui;

/** A table model whose rows are objects and that sorts itself by a column. */
public interface SortingListTableModel
{
	void sortByColumn(int column);
	Object getRowObject(int row);
}
