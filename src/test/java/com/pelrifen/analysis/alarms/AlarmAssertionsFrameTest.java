/*
 * Drives the alarm assertion viewer through its launcher against rows inserted straight into the
 * alarm tables, then checks both the table shown and the database afterwards. The test code stays
 * off the event thread and uses onEdt for quick actions. Clicks that open modal dialogs are posted
 * with invokeLater, and waitFor and waitGone poll for those dialogs.
 */
package com.pelrifen.analysis.alarms;

import static com.pelrifen.analysis.alarms.AlarmTestData.makeSeries;
import static com.pelrifen.analysis.alarms.AlarmTestData.severity;
import static com.pelrifen.SwingTestUtil.onEdt;
import static com.pelrifen.TestDb.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbTestData;

import ilex.gui.DateTimeCalendar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The alarm assertion viewer, started by its launcher on the test database. */
public class AlarmAssertionsFrameTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The base-36 nanoTime suffix keeps this run's site and severity names distinct in the shared
	 * test database.
	 */
	private final String u = Long.toString(System.nanoTime(), 36);

	/**
	 * Lists current alarms, then current and historical ones in a date range; dismisses one
	 * with a comment (closing the undo prompt keeps it dismissed) and edits another's comment.
	 */
	@Test
	public void listViewDismissAndComment()
		throws Exception
	{
		TempestTsdb tsdb = TsdbTestData.open("utility");
		int high = makeSeries(tsdb, "HI" + u, "High river", "high river", "Stage").getDataId();
		int low = makeSeries(tsdb, "LO" + u, "Low river", "low river", "Stage").getDataId();
		int old = makeSeries(tsdb, "OLD" + u, "Old river", "old river", "Stage").getDataId();
		int sev = severity(tsdb, "viewer-" + u).getSeverityId();
		// The connection is closed once the series and severity exist; the viewer connects on its
		// own from the config written below.
		tsdb.closeConnection();
		long now = System.currentTimeMillis();
		// Two current assertions an hour old, the low one already commented 'old', plus one
		// history row from long ago that only the historical view should list.
		TestDb.exec("INSERT INTO tsdb_alarm_assertion VALUES (" + high + ", 1, " + sev
			+ ", 32, 'Stage high', now() AT TIME ZONE 'UTC' - interval '1 hour', NULL), (" + low
			+ ", 1, " + sev + ", 16, 'Stage low', now() AT TIME ZONE 'UTC' - interval '1 hour', 'old')",
			"INSERT INTO tsdb_alarm_history VALUES (" + old + ", 1, " + sev + ", 32, 'Stage high', "
			+ "'2001-02-03 04:00:00', 'was high', '2001-02-03 05:00:00', 'Y', 'operator')");

		AlarmAssertions app = new AlarmAssertions();
		File cfg = tmp.newFolder("cfg");
		String[] args = TestDb.configArgs(cfg);
		app.execute(new String[] { args[0], args[1], args[2], args[3], "-l", new File(cfg, "viewer.log").getPath() });
		AlarmAssertionsFrame frame = app.getFrame();
		frame.setExitOnClose(false);
		// The viewer starts on current alarms only: high and low are listed, the history row is
		// not.
		JTable table = find(frame, JTable.class, null).get(0);
		assertTrue(onEdt(() -> rowOf(table, high) >= 0 && rowOf(table, low) >= 0 && rowOf(table, old) < 0));

		// The earlier date goes into the first calendar and the later one into the second; the old
		// alarm shows only after Refresh with a range that covers its history row.
		List<DateTimeCalendar> range = find(frame, DateTimeCalendar.class, null);
		onEdt(() ->
		{
			button(frame, "Current and historical alarms").doClick();
			range.get(0).setDate(new Date(981170000000L));
			range.get(1).setDate(new Date(981180000000L));
			button(frame, "Refresh").doClick();
			return null;
		});
		assertTrue(onEdt(() -> rowOf(table, old) >= 0 && rowOf(table, high) >= 0));

		// Dismiss the high alarm; closing the prompt that offers to undo keeps it dismissed.
		JDialog dlg = view(frame, table, high);
		JCheckBox dismissed = find(dlg, JCheckBox.class, null).get(0);
		onEdt(() -> { dismissed.doClick(); return null; });
		// This click goes through invokeLater because it opens a modal prompt, and onEdt would
		// block in invokeAndWait until that prompt closed.
		SwingUtilities.invokeLater(() -> dismissed.doClick());
		JDialog prompt = waitFor(JOptionPane.class);
		// Closing the window, rather than answering it, is the case under test; the box must still
		// be checked afterwards.
		SwingUtilities.invokeLater(() -> prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING)));
		waitGone(prompt);
		assertTrue(onEdt(() -> dismissed.isSelected()));
		ok(dlg, "Gauge fixed");
		assertTrue(onEdt(() -> rowOf(table, high) >= 0));
		// Dismissal moves the alarm out of the current table into history with Y, the OS user, the
		// typed comment and an end time not before the test began. now is cut to whole seconds for
		// to_timestamp.
		assertEquals("N", query("SELECT CASE WHEN count(*) = 0 THEN 'N' ELSE 'Y' END FROM tsdb_alarm_assertion"
			+ " WHERE data_id = " + high));
		assertEquals("Y|" + System.getProperty("user.name") + "|Gauge fixed|true", query("SELECT was_dismissed || '|' || "
			+ "dismissed_by || '|' || comment || '|' || (end_time >= to_timestamp(" + now / 1000
			+ ") AT TIME ZONE 'UTC') FROM tsdb_alarm_history WHERE data_id = " + high));

		// Edit the comment of the low alarm, which stays current.
		ok(view(frame, table, low), "Checked the gauge");
		assertEquals("Checked the gauge", query("SELECT comment FROM tsdb_alarm_assertion WHERE data_id = " + low));
		onEdt(() -> { button(frame, "Close").doClick(); return null; });
		assertFalse(frame.isDisplayable());
	}

	/** Selects the row of dataId, presses View and returns the dialog it opens. */
	private static JDialog view(AlarmAssertionsFrame frame, JTable table, int dataId)
		throws Exception
	{
		// The row is selected on the event thread; View goes through invokeLater because the
		// dialog it opens is modal.
		onEdt(() -> { int r = rowOf(table, dataId); table.setRowSelectionInterval(r, r); return null; });
		SwingUtilities.invokeLater(() -> button(frame, "View").doClick());
		JDialog dlg = waitFor(JTextArea.class);
		// Exactly one text field must show the data id, which proves the dialog belongs to the
		// selected row.
		assertTrue(onEdt(() -> find(dlg, Component.class, c -> c instanceof javax.swing.JTextField
			&& ("" + dataId).equals(((javax.swing.JTextField)c).getText())).size() == 1));
		return dlg;
	}

	/** Types the comment into the dialog and presses OK; waits for the dialog to close. */
	private static void ok(JDialog dlg, String comment)
		throws Exception
	{
		onEdt(() ->
		{
			find(dlg, JTextArea.class, JTextArea::isEditable).get(0).setText(comment);
			button(dlg, "OK").doClick();
			return null;
		});
		waitGone(dlg);
	}

	/**
	 * Column 0 must hold the data id as a String, because an Integer never equals the text
	 * compared here; -1 when no row matches.
	 */
	private static int rowOf(JTable table, int dataId)
	{
		for (int r = 0; r < table.getRowCount(); r++)
			if (("" + dataId).equals(table.getValueAt(r, 0)))
				return r;
		return -1;
	}

	private static AbstractButton button(Container c, String text)
	{
		return find(c, AbstractButton.class, b -> text.equals(b.getText())).get(0);
	}

	/**
	 * Unlike SwingTestUtil.find, this collects every match depth first, including c itself; a null
	 * predicate accepts every instance of cls.
	 */
	private static <T> List<T> find(Component c, Class<T> cls, java.util.function.Predicate<T> p)
	{
		List<T> ret = new ArrayList<T>();
		if (cls.isInstance(c) && (p == null || p.test(cls.cast(c))))
			ret.add(cls.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents())
				ret.addAll(find(k, cls, p));
		return ret;
	}

	/** Waits for a shown dialog holding a component of the class. */
	private static JDialog waitFor(Class<?> holding)
		throws Exception
	{
		// Polls all windows every 100 ms for at most 100 rounds, about ten seconds, looking for a
		// showing JDialog that holds such a component.
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find(w, holding, null).isEmpty())
					return (JDialog)w;
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog with a " + holding.getSimpleName());
	}

	private static void waitGone(Window w)
		throws Exception
	{
		for (int i = 0; i < 100 && w.isShowing(); i++)
			Thread.sleep(100);
		assertFalse(w.isShowing());
		// An empty task run through invokeAndWait lets the events already queued by the close
		// finish before the test reads any state.
		onEdt(() -> null);
	}
}
