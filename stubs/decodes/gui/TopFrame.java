/* Stand-in for OpenDCS decodes.gui.TopFrame: written from this project's callers. */
package decodes.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import decodes.tsdb.groupedit.TsDbGrpEditorTabbedPane;
import decodes.tsdb.groupedit.TsDbGrpListPanel;
import ilex.util.AsciiUtil;

/** The base of an application's main frame; the last one built is the application's top frame. */
public class TopFrame extends JFrame
{
	private static TopFrame _instance = null;

	public TopFrame()
	{
		super();
		_instance = this;
	}

	/** @return the application's top frame, or null if none was built. */
	public static TopFrame instance()
	{
		return _instance;
	}

	/** Shows a modal error message over this frame. */
	public void showError(String msg)
	{
		JOptionPane.showMessageDialog(this, AsciiUtil.wrapString(msg == null ? "" : msg, 80), "Error!", JOptionPane.ERROR_MESSAGE);
	}

	/** Centers the dialog on this frame and shows it (modal dialogs return when closed). */
	public void launchDialog(JDialog dlg)
	{
		dlg.validate();
		if (dlg.getWidth() == 0)
			dlg.pack();
		dlg.setLocationRelativeTo(isShowing() ? this : null);
		dlg.setVisible(true);
	}

	/** The tabbed pane holding the time-series group editors, for frames that have one. */
	public TsDbGrpEditorTabbedPane getTsGroupsListTabbedPane()
	{
		return null;
	}

	/** The time-series group list, for frames that have one. */
	public TsDbGrpListPanel getTsGroupsListPanel()
	{
		return null;
	}
}
