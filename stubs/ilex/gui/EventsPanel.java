/* Stand-in for ilex.gui.EventsPanel (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/** A scrolling panel of event lines; the oldest lines go past a maximum. */
public class EventsPanel extends JPanel
{
	private static final int MAX_LINES = 2000;
	private final JTextArea textArea = new JTextArea();

	public EventsPanel()
	{
		super(new BorderLayout());
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	/** Appends a line and scrolls to it. May be called from any thread. */
	public void addLine(String line)
	{
		SwingUtilities.invokeLater(() -> {
			textArea.append(line + "\n");
			try
			{
				int extra = textArea.getLineCount() - 1 - MAX_LINES;
				if (extra > 0)
					textArea.replaceRange("", 0, textArea.getLineStartOffset(extra));
			}
			catch(BadLocationException ex)
			{
				// The text was shorter than counted; nothing to drop.
			}
			textArea.setCaretPosition(textArea.getDocument().getLength());
		});
	}

}
