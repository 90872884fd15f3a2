/*
 * Lays out a form of labelled fields for LRGS search criteria and moves values between it and a
 * SearchCriteria in both directions. fillFields loads the form from criteria and fillSearchCrit
 * writes it back, parsing lists and channel numbers on the way. Every text edit and spacecraft
 * choice sets a shared changed flag, which clearFields and fillFields reset and isChanged reads
 * and clears. The channel button opens a ChannelSelectDialog seeded from the current channel,
 * spacecraft and baud fields, and copies its choices back into them.
 */
package com.pelrifen.lrgs.gui;

import com.pelrifen.dcstool.gui.BadFieldException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lrgs.common.DcpAddress;
import lrgs.common.SearchCriteria;
import lrgs.gui.MessageBrowser;

/**
Edits LRGS search criteria: since/until times, network lists, DCP addresses,
channels (typed, or picked in the ChannelSelectDialog), spacecraft and baud.
Lists are separated by spaces or commas.
*/
public class SearchCritEditPanel extends JPanel
{
	private JFrame owner;
	private ResourceBundle labels = MessageBrowser.getLabels();
	private JTextField sinceField = new JTextField();
	private JTextField untilField = new JTextField();
	private JTextField netlistField = new JTextField();
	private JTextField dcpAddrField = new JTextField();
	private JTextField channelField = new JTextField();
	private JComboBox spacecraftCombo = new JComboBox(new String[] {
		labels.getString("SearchCriteriaEditor.both"),
		labels.getString("SearchCriteriaEditor.east"),
		labels.getString("SearchCriteriaEditor.west") });
	private JTextField baudField = new JTextField();
	/**
	 * Set by the document listeners that addRow puts on every text field and by the spacecraft
	 * combo's listener.
	 */
	private boolean changed = false;

	public SearchCritEditPanel(JFrame owner)
	{
		this.owner = owner;
		setLayout(new GridBagLayout());
		addRow(0, "LRGS Since:", sinceField);
		addRow(1, "LRGS Until:", untilField);
		addRow(2, "Network Lists:", netlistField);
		addRow(3, "DCP Addresses:", dcpAddrField);
		addRow(4, "Channels:", channelField);
		JButton selectButton = new JButton(labels.getString("SearchCriteriaEditor.channelSelect"));
		selectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectChannels();
			}
		});
		add(selectButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 8), 0, 0));
		addRow(5, labels.getString("SearchCriteriaEditor.spacecraft"), spacecraftCombo);
		addRow(6, labels.getString("SearchCriteriaEditor.baud"), baudField);
		// An empty panel in row 7 takes all the spare weight, so rows 0 to 6 stay packed at the
		// top.
		add(new JPanel(), new GridBagConstraints(0, 7, 3, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		spacecraftCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changed = true;
			}
		});
	}

	/**
	 * The label goes right-aligned in column 0 and the field in column 1 takes the horizontal
	 * weight; only text fields get a listener here, so the combo gets its own in the constructor.
	 */
	private void addRow(int row, String label, JComponent field)
	{
		add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 8, 4, 2), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 2, 4, 4), 0, 0));
		if (field instanceof JTextField)
			((JTextField)field).getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e) { changed = true; }
				public void removeUpdate(DocumentEvent e) { changed = true; }
				public void changedUpdate(DocumentEvent e) { changed = true; }
			});
	}

	public void clearFields()
	{
		sinceField.setText("");
		untilField.setText("");
		netlistField.setText("");
		dcpAddrField.setText("");
		channelField.setText("");
		spacecraftCombo.setSelectedIndex(0);
		baudField.setText("");
		// Reset last, because each setText above has already set the flag through the listeners.
		changed = false;
	}

	public void fillFields(SearchCriteria sc)
	{
		sinceField.setText(sc.LrgsSince == null ? "" : sc.LrgsSince);
		untilField.setText(sc.LrgsUntil == null ? "" : sc.LrgsUntil);
		netlistField.setText(join(sc.NetlistFiles));
		dcpAddrField.setText(join(sc.DcpAddrs));
		channelField.setText(join(sc.channels));
		// 'E' picks index 1 and 'W' index 2; any other value, such as the 'A' that fillSearchCrit
		// writes, shows index 0.
		spacecraftCombo.setSelectedIndex(sc.spacecraft == 'E' ? 1 : sc.spacecraft == 'W' ? 2 : 0);
		baudField.setText(sc.baud == null ? "" : sc.baud);
		changed = false;
	}

	/**
	 * Blank since, until and baud fields become null. A bad channel number throws after the times,
	 * network lists and addresses are already written and sc.channels is already cleared.
	 */
	public void fillSearchCrit(SearchCriteria sc)
		throws BadFieldException
	{
		sc.LrgsSince = text(sinceField);
		sc.LrgsUntil = text(untilField);
		sc.NetlistFiles.clear();
		for (String s : split(netlistField))
			sc.NetlistFiles.add(s);
		sc.DcpAddrs.clear();
		for (String s : split(dcpAddrField))
			sc.DcpAddrs.add(new DcpAddress(s));
		sc.channels.clear();
		for (int c : channels())
			sc.channels.add(c);
		int sci = spacecraftCombo.getSelectedIndex();
		sc.spacecraft = sci == 1 ? 'E' : sci == 2 ? 'W' : 'A';
		sc.baud = text(baudField);
	}

	/** @return true if a field was edited since the last call, clear or fill. */
	public boolean isChanged()
	{
		// Reading clears the flag, so a second call with no edit in between returns false.
		boolean ret = changed;
		changed = false;
		return ret;
	}

	private void selectChannels()
	{
		int[] sel;
		// Unparsable channel text opens the dialog with nothing preselected instead of reporting
		// an error.
		try { sel = channels(); }
		catch(BadFieldException ex) { sel = new int[0]; }
		ChannelSelectDialog dlg = new ChannelSelectDialog(owner, sel,
			(String)spacecraftCombo.getSelectedItem(), text(baudField));
		dlg.setVisible(true);
		// A null selection leaves the channel, spacecraft and baud fields as they were.
		if (dlg.getSelected() == null)
			return;
		StringBuilder sb = new StringBuilder();
		// Writes the chosen channels separated by single spaces, e.g. {12, 45} becomes "12 45".
		for (int c : dlg.getSelected())
			sb.append(sb.length() > 0 ? " " : "").append(c);
		channelField.setText(sb.toString());
		spacecraftCombo.setSelectedItem(dlg.getSpacecraft());
		baudField.setText(dlg.getBaud() == null ? "" : dlg.getBaud());
	}

	/**
	 * Turns "12, 45" into [12, 45]; "12 x" throws BadFieldException on channelField naming 'x'.
	 * Blank text gives an empty array.
	 */
	private int[] channels()
		throws BadFieldException
	{
		String[] s = split(channelField);
		int[] ret = new int[s.length];
		for (int i = 0; i < s.length; i++)
		{
			try { ret[i] = Integer.parseInt(s[i]); }
			catch(NumberFormatException ex)
			{
				throw new BadFieldException(channelField, "Bad channel number '" + s[i] + "'");
			}
		}
		return ret;
	}

	private static String text(JTextField f)
	{
		String s = f.getText().trim();
		// Blank or whitespace-only text becomes null rather than "".
		return s.length() == 0 ? null : s;
	}

	private static String[] split(JTextField f)
	{
		String s = f.getText().trim();
		// Splits on any run of spaces or commas, e.g. "a, b ,,c" gives [a, b, c]. Trimming first
		// keeps leading whitespace from producing an empty first element.
		return s.length() == 0 ? new String[0] : s.split("[\\s,]+");
	}

	private static String join(Iterable<?> items)
	{
		StringBuilder sb = new StringBuilder();
		// Joins each item's toString with single spaces; an empty iterable gives "".
		for (Object o : items)
			sb.append(sb.length() > 0 ? " " : "").append(o);
		return sb.toString();
	}
}
