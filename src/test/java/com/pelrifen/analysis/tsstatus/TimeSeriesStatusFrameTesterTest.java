/*
 * Drives the time-series status tool end to end. Two ten-minute series, and a group holding only
 * the second, are written to a test database. TimeSeriesStatusFrameTester.main then runs on its
 * own thread while the test waits for the licence dialog and the status frame. With the dialog
 * still open, the test checks the table cells, the colours a status cell paints, header sorting,
 * group filtering and the corrections editor. A finally block then presses the dialog's button and
 * expects the thread to end and the frame to be gone.
 */
package com.pelrifen.analysis.tsstatus;

import static com.pelrifen.SwingTestUtil.find;
import static com.pelrifen.SwingTestUtil.onEdt;
import static com.pelrifen.SwingTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.TsTestData;
import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeSeriesStatusFrameTesterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The status tool as main starts it: it connects, fills the window, and refuses the licence,
	 * which closes the window. Behind the refusal dialog the window lists the series, draws
	 * the quality bar from the flags, filters by group, sorts by a header click and opens the
	 * corrections editor.
	 */
	@Test
	public void statusWindowFillsThenLicenceRefusalClosesIt()
		throws Exception
	{
		TempestTsdb db = TsTestData.connect(tmp.newFolder());
		long tenMin = 600000L;
		// Start is three hours back, floored to a whole multiple of ten minutes since the epoch.
		// For example, an instant 7 minutes past a step loses those 7 minutes through integer
		// division by 600000 ms and multiplication back.
		Date start = new Date((System.currentTimeMillis() - 3 * 3600000L) / tenMin * tenMin);
		// Series a has eight samples, one of them NaN and two with nonzero flags. The count column
		// later expects 7, and the last-time column expects start plus seven steps, which is the
		// eighth sample.
		DataDescriptor a = TsTestData.series(db, "STATUSA", "STATUSA-HG", "m", "10min", start, tenMin,
			new double[] { 1, 2, 3, 4, Double.NaN, 6, 7, 8 }, new int[] { 0, 0x400, 0, 0, 0, 0, 0, 0x200 });
		DataDescriptor b = TsTestData.series(db, "STATUSB", "STATUSB-HG", "m", "10min", start, tenMin,
			new double[] { 1, 2, 3, 4, 5, 6, 7, 8 }, null);
		// The group is named after b's data id. The two inserts make b its only member, which the
		// filter check below relies on.
		String group = "status" + b.getDataId();
		TestDb.exec("INSERT INTO tsdb_group(group_name, group_type) VALUES ('" + group + "', 'basin')",
			"INSERT INTO tsdb_group_member_ts SELECT group_id, " + b.getDataId()
			+ " FROM tsdb_group WHERE group_name = '" + group + "'");

		final String[] args = TestDb.configArgs(tmp.newFolder());
		// main runs on its own thread so the test can keep working the windows. That thread is
		// expected to finish once the licence is refused.
		Thread app = new Thread(() -> TimeSeriesStatusFrameTester.main(args));
		app.start();
		// Each wait polls for up to 30 seconds. The licence dialog is picked out by the word in
		// its option pane message.
		JDialog licence = waitFor(30000L, () -> dialogWith("license"));
		final TimeSeriesStatusFrame frame = waitFor(30000L, () -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof TimeSeriesStatusFrame && f.isShowing())
					return (TimeSeriesStatusFrame)f;
			return null;
		});
		try
		{
			frame.setExitOnClose(false);
			final TableModel model = frame.mytable.getModel();

			// Columns used: 0 is the data id as a string, 1 and 2 are the two names, 3 the
			// interval, 4 a StatusCell, 5 the value count as a string and 6 the last sample time.
			int rowA = row(model, a.getDataId());
			assertEquals("STATUSA", model.getValueAt(rowA, 1));
			assertEquals("STATUSA-HG", model.getValueAt(rowA, 2));
			assertEquals("10min", model.getValueAt(rowA, 3));
			assertEquals("7", model.getValueAt(rowA, 5));
			assertEquals(new SimpleDateFormat("ddMMMyy HH:mm").format(new Date(start.getTime() + 7 * tenMin)),
				model.getValueAt(rowA, 6));
			StatusCell cell = (StatusCell)model.getValueAt(rowA, 4);
			assertEquals(1, cell.getNumWarnings());
			// The cell is painted on the event thread. The bar must show all four colours: red,
			// the yellow 255/240/50, white and green. The assertion message lists the colours that
			// were found.
			Set<Color> colours = onEdt(() -> paint(cell));
			assertTrue(colours.toString(), colours.contains(Color.RED) && colours.contains(new Color(255, 240, 50))
				&& colours.contains(Color.WHITE) && colours.contains(Color.GREEN));

			// A click on the count header sorts the most values first.
			onEdt(() -> {
				JTableHeader h = frame.mytable.getTableHeader();
				// The click lands two pixels inside header cell 5, the count column, as a single
				// button-1 click.
				Rectangle r = h.getHeaderRect(5);
				h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
				return null;
			});
			// Counts are strings, so each one is parsed before checking that the column never
			// increases from one row to the next.
			for (int i = 1; i < model.getRowCount(); i++)
				assertTrue(Integer.parseInt((String)model.getValueAt(i - 1, 5))
					>= Integer.parseInt((String)model.getValueAt(i, 5)));

			// The group holds only series b.
			onEdt(() -> { frame.groups.setSelectedItem(group); frame.refresh.doClick(); return null; });
			assertEquals(1, model.getRowCount());
			assertEquals("" + b.getDataId(), model.getValueAt(0, 0));

			// Corrections opens the editor on the selected series.
			onEdt(() -> {
				// Choosing index 0 and refreshing must bring series a back, or row() throws.
				frame.groups.setSelectedIndex(0);
				frame.refresh.doClick();
				// The row is looked up again after the refresh, because the sort and the filter
				// can have moved it.
				int r = row(model, a.getDataId());
				frame.mytable.setRowSelectionInterval(r, r);
				frame.corrections.doClick();
				return null;
			});
			// The editor is recognised by a title ending in the two names of series a joined by a
			// dash.
			TsCorrectionsFrame editor = waitFor(30000L, () -> {
				for (Frame f : Frame.getFrames())
					if (f instanceof TsCorrectionsFrame && f.isShowing() && f.getTitle().endsWith("STATUSA-STATUSA-HG"))
						return (TsCorrectionsFrame)f;
				return null;
			});
			onEdt(() -> { editor.dispose(); return null; });

		}
		finally
		{
			// The licence refusal closes the window.
			onEdt(() -> { find(licence, JButton.class).doClick(); return null; });
		}
		// Gives main twenty seconds to return after the refusal. After that the thread must be
		// finished and the frame no longer displayable.
		app.join(20000);
		assertFalse(app.isAlive());
		assertFalse(frame.isDisplayable());
	}

	/**
	 * Linear scan of column 0, comparing each cell with the id's decimal string. The
	 * AssertionError fails the test when no row matches.
	 */
	private static int row(TableModel model, int dataId)
	{
		for (int i = 0; i < model.getRowCount(); i++)
			if (model.getValueAt(i, 0).equals("" + dataId))
				return i;
		throw new AssertionError("no row for " + dataId);
	}

	private static Set<Color> paint(StatusCell cell)
	{
		// The cell is sized like the image it paints into. The middle row, y = 8, is then sampled
		// from x = 3 to 602, skipping three pixels at each edge.
		cell.setSize(606, 16);
		BufferedImage img = new BufferedImage(606, 16, BufferedImage.TYPE_INT_RGB);
		cell.paint(img.getGraphics());
		Set<Color> colours = new HashSet<Color>();
		for (int x = 3; x < 603; x++)
			colours.add(new Color(img.getRGB(x, 8)));
		return colours;
	}

	/**
	 * Looks through showing JDialogs for one whose JOptionPane message, as a string, contains the
	 * text. Returns null while none is showing yet.
	 */
	private static JDialog dialogWith(String text)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
			{
				JOptionPane p = find(w, JOptionPane.class);
				if (p != null && String.valueOf(p.getMessage()).contains(text))
					return (JDialog)w;
			}
		return null;
	}
}
