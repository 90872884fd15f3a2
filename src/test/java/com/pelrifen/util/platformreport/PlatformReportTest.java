/*
 * Checks two report helpers. GenerateStaticGoogleMap writes an HTML map page for a list of points,
 * including a null entry and an empty list. StChannelColumnComparator orders rows by channel
 * number.
 */
package com.pelrifen.util.platformreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformReportTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Name and station number come from the address, e.g. "CE1234" gives "NCE1234" and "01234"...
	 */
	static MapInfo point(String addr, String lat, String lon)
	{
		MapInfo m = new MapInfo();
		m.setDcpAddress(addr);
		m.setLatitude(lat);
		m.setLongitude(lon);
		m.setNwsName("N" + addr);
		m.setUsgsStationNum("0" + addr);
		return m;
	}

	/**
	 * The page is read from the given name plus .html in the temp folder.
	 */
	String page(ArrayList<MapInfo> points) throws Exception
	{
		String name = new File(tmp.getRoot(), "map").getPath();
		new GenerateStaticGoogleMap("", "", points, name, "AWS").createHTMLMapPage();
		return new String(Files.readAllBytes(new File(name + ".html").toPath()), "UTF-8");
	}

	@Test
	public void writesMapPageForThePoints() throws Exception
	{
		// The null at index 1 must be skipped without failing. The marker index 2 for CE9ABC
		// counts only non-null points, and the expected center is CE5678's position.
		ArrayList<MapInfo> points = new ArrayList<MapInfo>(Arrays.asList(point("CE1234", "38.5", "-77.25"),
			null, point("CE5678", "39.5", "-76.75"), point("CE9ABC", "40", "-75")));
		String html = page(points);
		assertTrue(html.contains("<title>DCP Locations for AWS</title>"));
		assertTrue(html.contains("map.setCenter(new GLatLng(39.5,-76.75), 8);"));
		assertTrue(html.contains("var point_CE1234= new GLatLng(38.5,-77.25);"));
		assertTrue(html.contains("map.addOverlay(createMarker_CE9ABC(point_CE9ABC,2));"));
		assertTrue(html.contains("Dcp Address <b>\" + \"CE5678\""));
		assertTrue(html.endsWith("</html>"));
		// With no points, the page still centers on 0.0,0.0.
		assertTrue(page(new ArrayList<MapInfo>()).contains("map.setCenter(new GLatLng(0.0,0.0), 8);"));
	}

	@Test
	public void comparatorOrdersByChannel()
	{
		List<ReportRowInfo> rows = new ArrayList<ReportRowInfo>();
		// The input is out of order. Ascending numeric order gives 5, 73, 141, whereas text order
		// would put 141 before 5 and 73.
		for (int ch : new int[] { 73, 5, 141 })
		{
			ReportRowInfo r = new ReportRowInfo();
			r.setStChannelNum(ch);
			rows.add(r);
		}
		rows.sort(new StChannelColumnComparator());
		assertEquals(5, rows.get(0).getStChannelNum());
		assertEquals(73, rows.get(1).getStChannelNum());
		assertEquals(141, rows.get(2).getStChannelNum());
	}
}
