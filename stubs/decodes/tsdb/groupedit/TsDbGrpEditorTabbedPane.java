/* Stand-in for OpenDCS decodes.tsdb.groupedit.TsDbGrpEditorTabbedPane: written from this project's callers. */
package decodes.tsdb.groupedit;

import java.awt.Component;

import javax.swing.JTabbedPane;

import decodes.tsdb.TsGroup;

/** The tabs of the Groups tab: the group list, then one editor per open group. */
public class TsDbGrpEditorTabbedPane extends JTabbedPane
{
	public TsDbGrpEditorTabbedPane()
	{
		super();
	}

	/** @return the first editor with unsaved changes, or null. */
	public TsDbGrpEditorTab findFirstOpenEditor()
	{
		for(Component c : getComponents())
			if (c instanceof TsDbGrpEditorTab && ((TsDbGrpEditorTab)c).hasChanged())
				return (TsDbGrpEditorTab)c;
		return null;
	}

	/** @return the open editor of this group (same id, or same object when new), or null. */
	public TsDbGrpEditorTab findEditorFor(TsGroup grp)
	{
		for(Component c : getComponents())
			if (c instanceof TsDbGrpEditorTab)
			{
				TsGroup g = ((TsDbGrpEditorTab)c).getGroup();
				if (g == grp || (grp.getGroupId() != -1 && g.getGroupId() == grp.getGroupId()))
					return (TsDbGrpEditorTab)c;
			}
		return null;
	}
}
