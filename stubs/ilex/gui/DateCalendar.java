/* Stand-in for ilex.gui.DateCalendar (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.awt.FlowLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A labelled date field, shown and parsed in a given format and time zone. */
public class DateCalendar extends JPanel
{
	public JLabel textLabel;
	public JTextField textFieldEditor;
	private final SimpleDateFormat sdf;

	public DateCalendar(String label, Date date, String dateFmt, TimeZone tz)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		sdf = new SimpleDateFormat(dateFmt);
		sdf.setTimeZone(tz);
		sdf.setLenient(false);
		textLabel = new JLabel(label);
		textFieldEditor = new JTextField(Math.max(8, dateFmt.length() + 2));
		add(textLabel);
		add(textFieldEditor);
		setDate(date);
	}

	public void setDate(Date date)
	{
		textFieldEditor.setText(date != null ? sdf.format(date) : "");
	}

	/** @return the date typed (midnight of that day in the zone), or null if it can't be parsed. */
	public Date getDate()
	{
		try
		{
			return sdf.parse(textFieldEditor.getText().trim());
		}
		catch(ParseException ex)
		{
			return null;
		}
	}

	@Override
	public void setEnabled(boolean tf)
	{
		super.setEnabled(tf);
		textLabel.setEnabled(tf);
		textFieldEditor.setEnabled(tf);
	}
}
