/*
 * Builds a search-criteria panel on the event thread and types channels into its private
 * channelField through reflection. It then clicks the channel-select button and polls open windows
 * for a visible ChannelSelectDialog. There it counts the channel boxes, ticks one more and presses
 * OK, then polls the text field until it shows the merged list.
 */
package com.pelrifen.lrgs.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lrgs.gui.MessageBrowser;

import org.junit.Test;

/**
 * The channel dialog opened from the search-criteria panel: offline it offers channels 1..266,
 * shows the channels already typed as checked, and OK writes the checked ones back.
 */
public class ChannelSelectDialogTest
{
	/**
	 * Walks depth-first, adding each match of cls and recursing into every container, matched ones
	 * too. out is filled in place and returned.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> cls, List<T> out)
	{
		for (Component k : c.getComponents())
		{
			if (cls.isInstance(k))
				out.add(cls.cast(k));
			if (k instanceof Container)
				find((Container)k, cls, out);
		}
		return out;
	}

	/**
	 * Returns the first button, in depth-first order, whose text equals text exactly, or null if
	 * none does.
	 */
	static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	@Test
	public void pickedChannelsGoBackToThePanel() throws Exception
	{
		JFrame frame = new JFrame();
		// A one-element array lets the event-thread lambda hand the panel back.
		SearchCritEditPanel[] panel = new SearchCritEditPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new SearchCritEditPanel(frame);
			frame.add(panel[0]);
			frame.pack();
		});
		Field f = SearchCritEditPanel.class.getDeclaredField("channelField");
		f.setAccessible(true);
		JTextField channels = (JTextField)f.get(panel[0]);
		SwingUtilities.invokeAndWait(() -> channels.setText("3 5"));
		// Posted without waiting, so the test thread goes straight on to poll for the dialog while
		// the click runs.
		SwingUtilities.invokeLater(() -> button(panel[0],
			MessageBrowser.getLabels().getString("SearchCriteriaEditor.channelSelect")).doClick());

		ChannelSelectDialog dlg = null;
		// Up to 100 checks, 100 ms apart.
		for (int i = 0; i < 100 && dlg == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof ChannelSelectDialog && w.isVisible())
					dlg = (ChannelSelectDialog)w;
		assertNotNull(dlg);
		ChannelSelectDialog d = dlg;
		List<AbstractButton> checks = new ArrayList<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : find(d.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>()))
				if (b.getText().matches("\\d+[EW]"))
					checks.add(b);
		});
		assertEquals(266, checks.size());
		assertTrue(button(d.getContentPane(), "3E").isSelected() && button(d.getContentPane(), "5E").isSelected());
		SwingUtilities.invokeAndWait(() -> {
			button(d.getContentPane(), "10W").doClick();
			button(d.getContentPane(), MessageBrowser.getGenericLabels().getString("OK")).doClick();
		});
		// The field is expected to list channels in ascending order, so ticking 10 after "3 5"
		// gives "3 5 10".
		for (int i = 0; i < 50 && !"3 5 10".equals(channels.getText()); i++)
			Thread.sleep(100);
		assertEquals("3 5 10", channels.getText());
		frame.dispose();
	}
}
