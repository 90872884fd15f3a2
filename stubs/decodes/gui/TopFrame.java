/* Stand-in for OpenDCS decodes.gui.TopFrame: written from this project's callers. */
package decodes.gui;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import decodes.tsdb.groupedit.TsDbGrpEditorTabbedPane;
import decodes.tsdb.groupedit.TsDbGrpListPanel;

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
		JOptionPane.showMessageDialog(this, wrap(msg, 80), "Error!", JOptionPane.ERROR_MESSAGE);
	}

	/** Centers the dialog on this frame and shows it (modal dialogs return when closed). */
	public void launchDialog(JDialog dlg)
	{
		dlg.validate();
		dlg.setLocationRelativeTo(this);
		if (!isShowing())
		{
			Dimension sd = dlg.getToolkit().getScreenSize();
			Dimension dd = dlg.getPreferredSize();
			dlg.setLocation(new Point(Math.max(0, (sd.width - dd.width) / 2),
				Math.max(0, (sd.height - dd.height) / 2)));
		}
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

	static String wrap(String msg, int width)
	{
		if (msg == null)
			return "";
		StringBuilder sb = new StringBuilder();
		int col = 0;
		for(String word : msg.split(" "))
		{
			if (col > 0 && col + word.length() > width)
			{
				sb.append('\n');
				col = 0;
			}
			else if (col > 0)
			{
				sb.append(' ');
				col++;
			}
			sb.append(word);
			int nl = word.lastIndexOf('\n');
			col = nl >= 0 ? word.length() - nl - 1 : col + word.length();
		}
		return sb.toString();
	}
}
