/* Stand-in for ilex.gui.DateTimeCalendar (OpenDCS): written from this project's callers. */
package ilex.gui;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A date and time chooser: component 0 is a DateCalendar (label and date field), component 1 a
 * TimeSpinner. An empty time zone id means UTC.
 */
public class DateTimeCalendar extends JPanel
{
	private final DateCalendar dateCalendar;
	private final TimeSpinner timeSpinner;
	private final TimeZone tz;
	private final boolean fmtHasYear;
	private Date lastDate;

	public DateTimeCalendar(String label, Date date, String dateFmt, String tzId)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		tz = TimeZone.getTimeZone(tzId == null || tzId.trim().length() == 0 ? "UTC" : tzId);
		fmtHasYear = dateFmt.indexOf('y') >= 0;
		dateCalendar = new DateCalendar(label, date, dateFmt, tz);
		timeSpinner = new TimeSpinner(date, tz);
		add(dateCalendar);
		add(timeSpinner);
		lastDate = date;
	}

	public void setDate(Date date)
	{
		lastDate = date;
		dateCalendar.setDate(date);
		timeSpinner.setDate(date);
	}

	/**
	 * @return the day in the date field at the time in the spinner, or null if the date can't
	 * be read. A format without a year takes the year of the date last set.
	 */
	public Date getDate()
	{
		Date day = dateCalendar.getDate();
		if (day == null)
			return null;
		Calendar cal = Calendar.getInstance(tz);
		cal.setTime(day);
		if (!fmtHasYear)
		{
			Calendar last = Calendar.getInstance(tz);
			last.setTime(lastDate != null ? lastDate : new Date());
			cal.set(Calendar.YEAR, last.get(Calendar.YEAR));
		}
		int sod = timeSpinner.getSecondOfDay();
		cal.set(Calendar.HOUR_OF_DAY, sod / 3600);
		cal.set(Calendar.MINUTE, (sod / 60) % 60);
		cal.set(Calendar.SECOND, sod % 60);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** @return the panel holding the date and time fields. */
	public JComponent getDateTimePanel()
	{
		return this;
	}

	@Override
	public void setEnabled(boolean tf)
	{
		super.setEnabled(tf);
		dateCalendar.setEnabled(tf);
		timeSpinner.setEnabled(tf);
	}
}
