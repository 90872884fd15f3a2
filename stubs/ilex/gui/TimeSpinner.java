/* Stand-in for ilex.gui.TimeSpinner (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/** A spinner for the time of day, "HH:mm:ss", in a given time zone. */
public class TimeSpinner extends JPanel
{
	public JSpinner myspinner;
	private final TimeZone tz;

	public TimeSpinner(Date date, TimeZone tz)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.tz = tz;
		myspinner = new JSpinner(new SpinnerDateModel());
		JSpinner.DateEditor ed = new JSpinner.DateEditor(myspinner, "HH:mm:ss");
		ed.getFormat().setTimeZone(tz);
		myspinner.setEditor(ed);
		add(myspinner);
		setDate(date);
	}

	public void setDate(Date date)
	{
		myspinner.setValue(date != null ? date : new Date());
	}

	/** @return the seconds since midnight shown, read from the text when it was typed in. */
	public int getSecondOfDay()
	{
		try
		{
			myspinner.commitEdit();
		}
		catch(java.text.ParseException ex)
		{
			// The last valid value stays.
		}
		Calendar cal = Calendar.getInstance(tz);
		cal.setTime((Date)myspinner.getValue());
		return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60
			+ cal.get(Calendar.SECOND);
	}

	@Override
	public void setEnabled(boolean tf)
	{
		super.setEnabled(tf);
		myspinner.setEnabled(tf);
	}
}
