/*
 * Runs the plotting command line against a temporary database holding eight hourly values, then
 * checks the PNG it writes. The check covers the exact requested size and more than 100 pixels of
 * pure blue, the colour the series is drawn in.
 */
package com.pelrifen.analysis.jfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.TsTestData;
import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TimeSeriesPlotMainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The command line writes a PNG of the given size with the series drawn in its colour. */
	@Test
	public void writesPngOfSeries()
		throws Exception
	{
		long hour = 3600000L;
		// The start is ten hours back on a whole hour, so all eight samples lie inside the "now -
		// 12 hours" window passed with -S.
		Date start = new Date((System.currentTimeMillis() - 10 * hour) / hour * hour);
		DataDescriptor dd = TsTestData.series(TsTestData.connect(tmp.newFolder()), "PLOTMAIN", "PLOTMAIN-HG",
			"m", "1hour", start, hour, new double[] { 1, 3, 2, 5, 4, 6, 2, 3 }, null);
		File png = new File(tmp.getRoot(), "out.png");
		String[] conf = TestDb.configArgs(tmp.newFolder());
		TimeSeriesPlotMain.main(new String[] { conf[0], conf[1], conf[2], conf[3], "-S", "now - 12 hours",
			"-o", png.getPath(), "-T", "Stage", "-w", "500", "-h", "300", "" + dd.getDataId() });
		BufferedImage img = ImageIO.read(png);
		assertEquals(500, img.getWidth());
		assertEquals(300, img.getHeight());
		int blue = 0;
		// Only exact colour matches are counted, so blended edge pixels of the line add nothing to
		// the total.
		for (int x = 0; x < 500; x++)
			for (int y = 0; y < 300; y++)
				if (img.getRGB(x, y) == Color.blue.getRGB())
					blue++;
		assertTrue(blue > 100);
	}
}
