package com.pelrifen.analysis.tscorrections;

import static com.pelrifen.SwingTestUtil.find;
import static com.pelrifen.SwingTestUtil.onEdt;
import static com.pelrifen.SwingTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.TsTestData;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.TopFrame;

import ilex.var.TimedVariable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsCorrectionsFrameTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long TEN_MIN = 600000L;
	private TsCorrectionsFrame frame;
	private TimeSeriesChartPanel chart;

	/**
	 * The editor on a stored series: plot, counts, drag selection, the seven operations with the
	 * limit flags they reset, undo/redo, zoom and pan, a reference series, save into the
	 * corrected and original tables, and close with the save question.
	 */
	@Test
	public void editorCorrectsAndSavesASeries()
		throws Exception
	{
		TempestTsdb db = TsTestData.connect(tmp.newFolder());
		long day = 86400000L;
		Date t0 = new Date((System.currentTimeMillis() / day - 1) * day + 3600000L);
		double[] v = new double[13];
		int[] flags = new int[13];
		for (int i = 0; i < 13; i++)
			v[i] = i;
		v[10] = Double.NaN;
		flags[3] = 0x400;
		flags[4] = 0x200;
		DataDescriptor dd = TsTestData.series(db, "CORR", "CORR-HG", "m", "10min", t0, TEN_MIN, v, flags);
		DataDescriptor ref = TsTestData.series(db, "CORR", "CORR-REF", "m", "10min", t0, TEN_MIN,
			new double[] { 5, 5, 5 }, null);
		Limits lim = new Limits(dd.getDataId());
		lim.setYellowHighValue(8);
		lim.setRedHighValue(10);
		lim.setRejectHighValue(100);
		lim.setRateOfChangePeriod(1200);
		lim.setHighRateOfChange(5.5);
		lim.setLowRateOfChange(-1);
		lim.setValueLimitsEnabled(true);
		lim.setRocLimitsEnabled(true);
		ArrayList<Limits> lims = new ArrayList<Limits>();
		lims.add(lim);
		db.writeLimits(lims, dd);
		dd.setSite(db.getSiteById(dd.getSiteId()));

		onEdt(() -> { new TopFrame(); frame = new TsCorrectionsFrame(db, dd); return null; });
		chart = onEdt(() -> find(frame, TimeSeriesChartPanel.class));
		click("Plot");
		assertEquals(12, chart.getCorrectedTs().size());
		ValuesPlotInChartPanel counts = onEdt(() -> find(frame, ValuesPlotInChartPanel.class));
		assertEquals("0 1 1 1 10", counts.getRejectedTextField() + " " + counts.getMissingTextField() + " "
			+ counts.getRedCriticalTextField() + " " + counts.getYellowWarningTextField() + " "
			+ counts.getGreenGoodTextField());

		// Drag over samples 7 and 8, correct them to 11: red high; against sample 5, 20 minutes
		// back, the change of 6 passes the rate-of-change limit.
		drag(t0.getTime() + 65 * 60000L, t0.getTime() + 85 * 60000L);
		assertEquals(2, chart.getSelectedRowCount());
		clickLater("Correct");
		answer("11");
		TimedVariable s7 = sample(t0, 7);
		assertEquals(11, s7.getDoubleValue(), 0);
		assertEquals(0x20, s7.getFlags() & 0x70);
		assertEquals(0x80, s7.getFlags() & 0x180);
		assertEquals(0, sample(t0, 8).getFlags() & 0x180);
		click("Undo");
		assertEquals(7, sample(t0, 7).getDoubleValue(), 0);
		click("Redo");
		assertEquals(11, sample(t0, 7).getDoubleValue(), 0);

		// Reject sample 1; add 10 to sample 2; interpolating 1..2 warns of the rejected one and
		// skips it as a neighbour: 0 .. 3 gives 1 and 2.
		select(1, 1);
		click("Reject");
		assertEquals(0x3000, sample(t0, 1).getFlags() & 0x3000);
		select(2, 2);
		clickLater("Add Constant");
		answer("10");
		assertEquals(12, sample(t0, 2).getDoubleValue(), 0);
		select(1, 2);
		clickLater("Interpolate");
		assertTrue(answer(null).startsWith("Rejected value at"));
		assertEquals(1, sample(t0, 1).getDoubleValue(), 1e-9);
		assertEquals(2, sample(t0, 2).getDoubleValue(), 1e-9);

		// Revert sample 9 after adding to it, then undo the revert: the original stays.
		select(9, 9);
		clickLater("Add Constant");
		answer("1");
		select(9, 9);
		click("Revert");
		assertEquals(9, sample(t0, 9).getDoubleValue(), 0);
		click("Undo");
		assertEquals(10, sample(t0, 9).getDoubleValue(), 0);

		select(4, 4);
		click("Reviewed");
		select(5, 5);
		click("Approved");
		select(5, 5);
		clickLater("Add Constant");
		answer("3");
		assertEquals(5, sample(t0, 5).getDoubleValue(), 0);
		assertEquals(0x2000, sample(t0, 5).getFlags() & 0x3000);

		// Zoom in halves the time axis, pan moves it, zoom out restores the width.
		DateAxis axis = (DateAxis)chart.getTheChart().getXYPlot().getDomainAxis();
		double width = axis.getRange().getLength();
		click("Zoom In");
		assertEquals(width / 2, axis.getRange().getLength(), 60000);
		double lower = axis.getRange().getLowerBound();
		click(">>");
		assertTrue(axis.getRange().getLowerBound() > lower);
		click("<<");
		click("Zoom Out");
		assertEquals(width, axis.getRange().getLength(), 60000);

		// A reference series through the select dialog is plotted beside the series.
		clickLater("Select");
		JDialog dlg = waitFor(10000L, () -> dialog(JTable.class));
		onEdt(() -> {
			JTable t = find(dlg, JTable.class);
			for (int r = 0; r < t.getRowCount(); r++)
				if (("" + ref.getDataId()).equals("" + t.getValueAt(r, 0)))
					t.setRowSelectionInterval(r, r);
			button(dlg, "Select").doClick();
			return null;
		});
		click("Plot");
		assertEquals(2, countSeries(chart.getTheChart().getXYPlot()));

		click("Save");
		assertEquals("11.0 a0 K", row(dd, "", t0, 7));
		assertEquals("7.0", row(dd, "_orig", t0, 7).split(" ")[0]);
		assertEquals("10.0 20 K", row(dd, "", t0, 9));
		assertEquals("9.0", row(dd, "_orig", t0, 9).split(" ")[0]);
		assertEquals("1.0 3000 I", row(dd, "", t0, 1));
		assertEquals("5.0 2000 null", row(dd, "", t0, 5));

		// An unsaved change, then Close and No: the frame goes, the change is not stored.
		select(0, 0);
		clickLater("Add Constant");
		answer("4");
		clickLater("Close");
		answer("No");
		waitFor(10000L, () -> frame.isDisplayable() ? null : Boolean.TRUE);
		assertEquals("0.0 0 null", row(dd, "", t0, 0));
	}

	private static int countSeries(XYPlot plot)
	{
		int n = 0;
		for (int i = 0; i < plot.getDatasetCount(); i++)
			if (plot.getDataset(i) != null)
				n += plot.getDataset(i).getSeriesCount();
		return n;
	}

	/** "value flags(hex) method-code" of sample i as stored in the table (suffix "" or "_orig"). */
	private static String row(DataDescriptor dd, String suffix, Date t0, int i)
		throws Exception
	{
		try (Connection c = TestDb.connect(); PreparedStatement ps = c.prepareStatement(
			"SELECT d.value, d.flags, s.method_code FROM tsdb_data_" + String.format("%04d", dd.getTableNumber())
			+ suffix + " d LEFT JOIN tsdb_data_source s ON s.source_id = d.source_id "
			+ "WHERE d.data_id = ? AND d.samp_time = (to_timestamp(?) AT TIME ZONE 'UTC')"))
		{
			ps.setInt(1, dd.getDataId());
			ps.setLong(2, (t0.getTime() + i * TEN_MIN) / 1000L);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getDouble(1) + " " + Integer.toHexString(rs.getInt(2)) + " " + rs.getString(3) : "none";
		}
	}

	private TimedVariable sample(Date t0, int i)
		throws Exception
	{
		return onEdt(() -> chart.getTimedVariableByDate(new Date(t0.getTime() + i * TEN_MIN)));
	}

	private void select(int from, int to)
		throws Exception
	{
		onEdt(() -> {
			JTable t = find(chart, JTable.class);
			int a = -1, b = -1;
			for (int r = 0; r < t.getRowCount(); r++)
			{
				TimedVariable tv = chart.getTimedVariableAt(r);
				long i = (tv.getTime().getTime() - chart.getCorrectedTs().sampleAt(0).getTime().getTime()) / TEN_MIN;
				if (i == from)
					a = r;
				if (i == to)
					b = r;
			}
			t.setRowSelectionInterval(a, b);
			return null;
		});
	}

	/** Presses on the chart at time t1 and drags to t2, as a user selects. */
	private void drag(long t1, long t2)
		throws Exception
	{
		onEdt(() -> {
			ChartPanelExt cp = find(chart, ChartPanelExt.class);
			cp.paintImmediately(cp.getBounds());
			XYPlot plot = cp.getChart().getXYPlot();
			Rectangle2D area = cp.getChartRenderingInfo().getPlotInfo().getDataArea();
			int y = (int)cp.translateJava2DToScreen(new Point2D.Double(0, area.getCenterY())).getY();
			int[] x = new int[2];
			long[] t = { t1, t2 };
			for (int i = 0; i < 2; i++)
				x[i] = (int)cp.translateJava2DToScreen(new Point2D.Double(plot.getDomainAxis().valueToJava2D(
					t[i], area, plot.getDomainAxisEdge()), 0)).getX();
			long now = System.currentTimeMillis();
			cp.dispatchEvent(new MouseEvent(cp, MouseEvent.MOUSE_PRESSED, now, 0, x[0], y, 1, false, MouseEvent.BUTTON1));
			cp.dispatchEvent(new MouseEvent(cp, MouseEvent.MOUSE_DRAGGED, now, MouseEvent.BUTTON1_DOWN_MASK, x[1], y, 1, false));
			cp.dispatchEvent(new MouseEvent(cp, MouseEvent.MOUSE_RELEASED, now, 0, x[1], y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Clicks and waits for the action; a message dialog it opens fails the test. */
	private void click(String label)
		throws Exception
	{
		clickLater(label);
		JDialog d = onEdt(() -> dialog(JOptionPane.class));
		if (d != null)
			throw new AssertionError(label + ": " + answer("OK"));
	}

	/** Clicks without waiting, for a button that opens a modal dialog. */
	private void clickLater(String label)
		throws Exception
	{
		AbstractButton b = onEdt(() -> button(frame, label));
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/**
	 * Answers the next option dialog: types the text into its field and presses OK, or presses
	 * the button so named, or Yes/OK when text is null. Returns the dialog's message.
	 */
	private String answer(String text)
		throws Exception
	{
		JDialog d = waitFor(10000L, () -> dialog(JOptionPane.class));
		String msg = onEdt(() -> {
			JOptionPane p = find(d, JOptionPane.class);
			JTextField f = find(d, JTextField.class);
			String press = "Yes";
			if (f != null)
			{
				f.setText(text);
				press = "OK";
			}
			else if (text != null)
				press = text;
			AbstractButton b = button(d, press);
			(b != null ? b : button(d, "OK")).doClick();
			return String.valueOf(p.getMessage());
		});
		// Returns once the action that opened the dialog has finished.
		onEdt(() -> null);
		return msg;
	}

	/** A dialog of the editor showing a component of the given type. */
	private JDialog dialog(Class<? extends Component> holding)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && w.getOwner() == frame && find((JDialog)w, holding) != null)
				return (JDialog)w;
		return null;
	}

	private static AbstractButton button(Container c, String label)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton && label.equals(((AbstractButton)k).getText()) && k.isShowing())
				return (AbstractButton)k;
			if (k instanceof Container)
			{
				AbstractButton b = button((Container)k, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
