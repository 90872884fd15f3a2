/*
 * Builds each chart type the web uses from series stored in a temporary test database, and checks
 * the resulting JFreeChart objects. The class setup writes four hourly series of six values each,
 * stores enabled value limits on the stage series, and reads every series back once into shared
 * static fields. Each test wraps those series in a DataCollection or passes one sample, renders
 * the chart to a PNG to prove it draws, and then inspects axes, datasets and shown values. The
 * TsPlot test sets a property on the shared stage series, and that property stays set for any test
 * that runs after it.
 */
package com.pelrifen.analysis.jfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.analysis.TsTestData;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.plot.CompassPlot;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.Range;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chart builders the web calls, on series read back from the database. */
public class ChartBuildersTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opened once in series() on a fresh temporary directory and used by every test through
	 * read().
	 */
	private static TempestTsdb db;
	/**
	 * These bound the stored samples: from is six hours before now, rounded down to the hour, and
	 * to is five hours later. Both ends therefore fall on sample times, and all six hourly values
	 * lie inside the window.
	 */
	private static Date from, to;
	private static CTimeSeries stage, temp, dir, speed;

	@BeforeClass
	public static void series()
		throws Exception
	{
		File dir0 = java.nio.file.Files.createTempDirectory("charts").toFile();
		db = TsTestData.connect(dir0);
		long hour = 3600000L;
		// Integer division truncates to a whole UTC hour. For example, at 14:37, six hours back is
		// 08:37, which truncates to 08:00, so to becomes 13:00.
		from = new Date((System.currentTimeMillis() - 6 * hour) / hour * hour);
		to = new Date(from.getTime() + 5 * hour);
		DataDescriptor s = TsTestData.series(db, "CHART", "CHART-HG", "m", "1hour", from, hour,
			new double[] { 2, 4, 3, 5, 6, 4 }, null);
		// The reject limits 0..20 give the stage axis and dial bounds checked below. The red 12
		// and yellow 8 values are there for the limit markers of the TsPlot test.
		Limits lim = new Limits(s.getDataId());
		lim.setRejectLowValue(0);
		lim.setRejectHighValue(20);
		lim.setRedHighValue(12);
		lim.setYellowHighValue(8);
		lim.setValueLimitsEnabled(true);
		ArrayList<Limits> lims = new ArrayList<Limits>();
		lims.add(lim);
		db.writeLimits(lims, s);
		stage = read(s);
		temp = read(TsTestData.series(db, "CHART", "CHART-TA", "degC", "1hour", from, hour,
			new double[] { 10, 12, 14, 13, 11, 9 }, null));
		dir = read(TsTestData.series(db, "CHART", "CHART-WD", "deg", "1hour", from, hour,
			new double[] { 90, 180, 270, 0, 45, 135 }, null));
		speed = read(TsTestData.series(db, "CHART", "CHART-WS", "m/s", "1hour", from, hour,
			new double[] { 1, 3, 2, 6, 4, 2 }, null));
	}

	/**
	 * Reads a stored series back over from..to into a new CTimeSeries keyed by its data id,
	 * interval and statistics code. The charts therefore get samples exactly as the database
	 * returns them.
	 */
	private static CTimeSeries read(DataDescriptor dd)
		throws Exception
	{
		CTimeSeries cts = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(), dd.getStatisticsCode());
		db.fillTimeSeries(cts, from, to);
		return cts;
	}

	private static DataCollection collection(CTimeSeries... list)
		throws Exception
	{
		DataCollection dc = new DataCollection();
		for (CTimeSeries c : list)
			dc.addTimeSeries(c);
		return dc;
	}

	/**
	 * Renders the chart to a 400x300 PNG in this test's temporary folder; any rendering exception
	 * fails the test.
	 */
	private void draws(JFreeChart chart)
		throws Exception
	{
		ChartUtilities.saveChartAsPNG(tmp.newFile(), chart, 400, 300);
	}

	/** One axis per unit: limits widen the stage range by 20%, degC keeps its fixed range. */
	@Test
	public void timeSeriesPlotHasAnAxisPerUnit()
		throws Exception
	{
		// Stage is in m and temperature in degC, so the two series need two range axes, one per
		// unit.
		JFreeChart chart = new TimeSeriesPlot("Stage", "sub", "UTC").plot(collection(stage, temp), null, from, to);
		draws(chart);
		XYPlot plot = chart.getXYPlot();
		assertTrue(plot.getDomainAxis() instanceof PeriodAxis);
		assertEquals(from.getTime(), plot.getDomainAxis().getLowerBound(), 0);
		// The reject limits span 0..20, and 20% of that span is 4, so the axis runs from 0-4 = -4
		// to 20+4 = 24.
		assertEquals(new Range(-4, 24), plot.getRangeAxis(0).getRange());
		assertEquals(new Range(-30, 50), plot.getRangeAxis(1).getRange());
		assertEquals("m (meters)", plot.getRangeAxis(0).getLabel());
		// All six hourly samples between from and to reach the first dataset.
		assertEquals(6, plot.getDataset(0).getItemCount(0));
		assertEquals(1, plot.getDataset(1).getSeriesCount());
	}

	/** Direction on a 0..360 compass axis, speed as an area from 0 on the second axis. */
	@Test
	public void windPlotHasDirectionAndVelocityAxes()
		throws Exception
	{
		JFreeChart chart = new WindPlot("Wind", "sub", "UTC").plot(collection(dir, speed), null, from, to);
		draws(chart);
		XYPlot plot = chart.getXYPlot();
		// Direction is fixed to a full circle regardless of the stored values 0..270.
		assertEquals(new Range(0, 360), plot.getRangeAxis(0).getRange());
		assertEquals(0, plot.getRangeAxis(1).getLowerBound(), 0);
		assertTrue(plot.getRenderer(1) instanceof XYAreaRenderer);
		// The speed dataset holds all six stored samples.
		assertEquals(6, plot.getDataset(1).getItemCount(0));
		// Speed alone: no direction axis to build, and the chart still draws.
		draws(new WindPlot("Wind", "sub", "UTC").plot(collection(speed), null, from, to));
	}

	/** TsPlot: the same axes from per-series properties, with limit markers. */
	@Test
	public void tsPlotHasAxesAndLimitMarkers()
		throws Exception
	{
		// This is set on the shared static series, so it persists for later tests in this class.
		stage.setProperty("applymarks", "limits");
		JFreeChart chart = new TsPlot("Stage", "sub", "UTC").plot(collection(stage, temp), null, from, to);
		draws(chart);
		XYPlot plot = chart.getXYPlot();
		assertEquals(2, plot.getRangeAxisCount());
		assertEquals(6, plot.getDataset(0).getItemCount(0));
		assertTrue(plot.getRangeMarkers(org.jfree.ui.Layer.FOREGROUND) != null
			|| plot.getRangeMarkers(org.jfree.ui.Layer.BACKGROUND) != null);
	}

	/** The dials: bounds from the reject limits or the properties, value of the sample shown. */
	@Test
	public void dialsCompassAndThermometerShowTheValue()
		throws Exception
	{
		// sampleAt(5) is the last of the six stored values, 4 for stage, so the dial value is 4.0.
		// The scale of 0..20 comes from the reject limits.
		JFreeChart chart = new TimeSeriesDial("Stage", "m", "UTC").plot(stage, stage.sampleAt(5));
		draws(chart);
		DialPlot dial = (DialPlot)chart.getPlot();
		StandardDialScale scale = (StandardDialScale)dial.getScale(0);
		assertEquals(0, scale.getLowerBound(), 0);
		assertEquals(20, scale.getUpperBound(), 0);
		assertEquals(4.0, dial.getDataset(0).getValue().doubleValue(), 0);

		// These properties take precedence over the limits: high 8 replaces the reject high of 20
		// as the upper bound.
		TimeSeriesArcDial arc = new TimeSeriesArcDial("Stage", "UTC");
		Properties p = new Properties();
		p.setProperty("low", "0");
		p.setProperty("high", "8");
		p.setProperty("minorTickCount", "1");
		arc.setProperties(p);
		chart = arc.plot(stage, stage.sampleAt(5));
		draws(chart);
		scale = (StandardDialScale)((DialPlot)chart.getPlot()).getScale(0);
		assertEquals(8, scale.getUpperBound(), 0);
		assertEquals(1, scale.getMinorTickCount());

		TsCompassPlot windPlot = new TsCompassPlot("Wind", "UTC");
		windPlot.getProperties().setProperty("niddle", "1");
		chart = windPlot.plot(dir, dir.sampleAt(5));
		draws(chart);
		// The sixth direction value is 135, and the title shows it with two decimals and the unit.
		assertTrue(chart.getTitle().getText().contains("135.00 deg"));
		CompassPlot compass = (CompassPlot)chart.getPlot();
		// The plotted value is carried by the last dataset of the compass.
		assertEquals(135.0, compass.getDatasets()[compass.getDatasets().length - 1].getValue().doubleValue(), 0);
		// The line needle of the "niddle" property crosses the middle of the rose, in black.
		ChartRenderingInfo info = new ChartRenderingInfo();
		BufferedImage img = chart.createBufferedImage(400, 300, info);
		Rectangle2D rose = info.getPlotInfo().getPlotArea();
		// Masking getRGB with 0xff keeps the blue channel. A value under 64 at the centre pixel of
		// the plot area means that pixel is dark.
		assertTrue((img.getRGB((int)rose.getCenterX(), (int)rose.getCenterY()) & 0xff) < 64);

		chart = new TsThermometerPlot("Air", "UTC").plot(temp, temp.sampleAt(5));
		draws(chart);
		ThermometerPlot th = (ThermometerPlot)chart.getPlot();
		// The thermometer uses the same fixed degC range as the time-series axis; 9 is the sixth
		// temperature value.
		assertEquals(new Range(-30, 50), th.getRangeAxis().getRange());
		assertEquals(9.0, th.getDataset().getValue().doubleValue(), 0);
	}
}
