/*
 * Starts TempestWebServer's embedded Tomcat once per class, after loading the example SQL into the
 * test database. The webapp tree is first copied to a temporary folder, so test pages and
 * generated files land outside the sources. Each test then fetches pages and posts forms over HTTP
 * through fetch and send, which share one static session cookie; tests set it to null to begin a
 * new session. Stored results are read back with TestDb.query, and charts are found through img
 * tags pointing into tw/tmp.
 */
package com.pelrifen.analysis.webgen;

import static com.pelrifen.TestDb.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.web.WebSite;

import decodes.db.Database;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.catalina.startup.Tomcat;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TempestWeb in the embedded Tomcat of TempestWebServer, on a copy of src/main/webapp and the
 * example data of src/main/resources/db/example-web.sql: pages, charts, tables, logins, the bean
 * views, the latest-values servlet and the station web service, fetched over HTTP.
 */
public class TempestWebTest
{
	private static Tomcat tomcat;
	private static Path webapp;
	private static String base;
	/**
	 * Session cookie for every request. send stores the name=value part of any Set-Cookie and
	 * sends it back; null starts a new session.
	 */
	private static String cookie;
	/**
	 * Base-36 nanosecond clock, taken once per test instance (JUnit makes one per test method).
	 * Group names and passwords built from it therefore do not meet rows left by earlier tests or
	 * runs.
	 */
	private final String u = Long.toString(System.nanoTime(), 36);

	@BeforeClass
	public static void start()
		throws Exception
	{
		try (Connection c = TestDb.connect(); Statement st = c.createStatement())
		{
			// The whole script is sent through JDBC as a single statement string.
			st.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/db/example-web.sql")),
				StandardCharsets.UTF_8));
		}
		// Tests write page files here and the server writes tw/tmp files into this copy, so
		// src/main/webapp is never touched.
		webapp = Files.createTempDirectory("tempestweb-app");
		Path src = Paths.get("src/main/webapp");
		try (Stream<Path> files = Files.walk(src))
		{
			for (Path p : (Iterable<Path>)files::iterator)
				if (!Files.isDirectory(p))
				{
					Path to = webapp.resolve(src.relativize(p).toString());
					Files.createDirectories(to.getParent());
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
		}
		// Each servlet reads its site and units afresh, as in a new container.
		WebSite.setInstance(null);
		Database.setDb(null);
		// Port 0 leaves the port to the connector; the actual port is read back to build base.
		tomcat = TempestWebServer.start(0, "/tempest", webapp.toFile());
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/tempest/";
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	/** Job 1: a page with every element, in its head, north include, form and end of body. */
	@Test
	public void servesPageWithEveryElement()
		throws Exception
	{
		// The page file is written into the served copy at run time. It combines a title using
		// $group, head inserts, time ranges, a property, an include, cascading group pickers, site
		// and series pickers, station info, two maps, clearcontext, group setting and refining,
		// and a submit button.
		Files.write(webapp.resolve("tw/all.page"), ("<webpage name='all'><title>All: $group</title>"
			+ "<insert htmlHeader='true'><meta name='all' content='x'/></insert>"
			+ "<timerange name='day' starttime='hours-24' endtime='now'/><setproperty name='colour' value='teal'/>"
			+ "<insert expand='true'><p>Colour $colour from $datestart</p></insert><include>about.html</include>"
			+ "<selectgroup type='plant group'>North Plants</selectgroup>"
			+ "<selectgroup type='river system' cascadefrom='plant group'>Otter River</selectgroup>"
			+ "<selectsite parentgroup='North Plants'/><selectts parentgroup='Otter River'/>"
			+ "<selecttime><timerange name='Last day' starttime='hours-24' endtime='now'/><calendar/></selecttime>"
			+ "<stationinfo height='120' width='160'/><div id='sitedata'></div><div id='sensordata'></div>"
			+ "<googlemap lat='45' lon='-75.5' zoom='7' height='300' width='400' group='North Plants' key='none'/>"
			+ "<staticmap projection='LINEAR' height='480' width='600' group='North Plants' image='images/map.png'"
			+ " topleft='46.0,-77.0' bottomright='44.0,-74.0'><sitegroup name='North Plants'><mapicon"
			+ " normal='images/green.png' warning='images/orange.png' critical='images/red.png'/></sitegroup>"
			+ "</staticmap><clearcontext/><insert expand='true'><p>Cleared: [$colour]</p></insert>"
			+ "<setgroup>North Plants</setgroup><refinegroup by='interval'>hour</refinegroup>"
			+ "<submit buttonText='Plots'>plot.page</submit></webpage>").getBytes(StandardCharsets.UTF_8));
		// siteid and group come from the query string. The h1 shows the title with $group filled
		// in, while the head's title is expected as just "All".
		String page = fetch("tw/all.page?siteid=9001&group=North%20Plants");
		// The text before </head> is checked on its own, so scripts and styles that belong in the
		// head cannot be matched in the body.
		String head = page.substring(0, page.indexOf("</head>"));
		for (String s : new String[] { "<title>All</title>", "href=\"tw-styles.css\"", "<meta content=\"x\" name=\"all\"/>",
			"groupTopChoices", "nm: \"Otter River\"", "mdefidx: 1,", "Name : OTTER_FALLS", "OF-01", "function showMap()",
			"new GLatLng(45.6,-76.5)", "img.PIKE_DAM{ position:absolute;left:354px;top:279px" })
			assertTrue(s, head.contains(s));
		// Among the body checks, the first insert shows teal, while after clearcontext the second
		// must leave $colour unexpanded.
		for (String s : new String[] { "onload=\"selectTopGroup()\"", "class=\"twnorth\"", "<form method='get' name='twform'>",
			"<h1>All: North Plants</h1>", "<p>Colour teal from ", "Pick a plant group", "id=\"selgrp:river system\"",
			"name=\"siteId\" value=\"9003\"", "name=\"dataId\" value=\"9022\"", "<option value=\"hours-24__now\">Last day",
			"id=\"cal_start\"", "src=\"images/OTTER_FALLS.jpg \"", "<div id=\"map\"",
			"<img class=\"OTTER_FALLS\" src=\"images/red.png\"", "<img class=\"PIKE_DAM\" src=\"images/orange.png\"",
			"<p>Cleared: [$colour]</p>", "setGroupByValue(\"North Plants\")", "setGroupByValue(\"North Plants_refined\")",
			"onClick=\"gotoPage('plot.page')\"", "class=\"twsouth\"", "showMap();</script>" })
			assertTrue(s, page.contains(s));
		// The station image the page refers to must now exist in the served copy.
		assertTrue(Files.exists(webapp.resolve("tw/images/OTTER_FALLS.jpg")));
		// The first request of the map places the icons by their site group's size and hotspot.
		assertTrue(fetch("tw/staticmap.page").contains("img.OTTER_FALLS{ position:absolute;left:93px;top:91px"));
	}

	/** Job 2: time-series plots and gauges as PNG, per site, per series, with predefined axes. */
	@Test
	public void drawsChartsAsPng()
		throws Exception
	{
		// Each test drops the cookie first, so a login left by another test does not change what
		// is drawn.
		cookie = null;
		List<BufferedImage> plots = pngs(fetch("tw/plot.page"));
		// Sizes are checked by position, so the order of the img tags in the page matters.
		assertEquals(3, plots.size());	// tsplot with cms and m axes, plot with one axis each, wind
		assertEquals(800, plots.get(0).getWidth());
		assertEquals(400, plots.get(1).getHeight());
		assertEquals(700, plots.get(2).getWidth());
		// dial and arcdial: one per flow and elevation of Otter River; compass; thermometer
		List<BufferedImage> gauges = pngs(fetch("tw/gauges.page"));
		assertEquals(6, gauges.size());
		assertEquals(160, gauges.get(5).getWidth());
		// The id lists choose the sites and series, with one chart expected for each.
		assertEquals(2, pngs(fetch("tw/persite.page?siteIds=9001,9003")).size());
		assertEquals(3, pngs(fetch("tw/perts.page?dataIds=9011,9012,9022")).size());
	}

	/** Job 3: HTML, Middlesboro and Excel tables through each columnizer. */
	@Test
	public void drawsTablesWithEachColumnizer()
		throws Exception
	{
		cookie = null;
		String page = fetch("tw/tables.page");
		// No $start may survive, so every time variable has been expanded.
		assertFalse(page.contains("$start"));
		// The expected cell is the latest stored value, formatted by latest() with two decimals
		// like the table.
		String latestFlow = latest(9012);
		assertTrue(page.contains("<th class=\"twtable\"> OTTER FALLS Flow </th>"));
		assertTrue(page.contains("<td align=\"center\">OTTER_FALLS</td>\n    <td align=\"center\">Flow (cms)</td>"));
		assertTrue(page.contains("Current Warning Level"));
		assertTrue(page.contains("<td align=\"center\">" + latestFlow + "</td>"));
		// The spreadsheet link gives the generated file name in tw/tmp. POI opens that file and
		// reads its Values sheet.
		Matcher m = Pattern.compile("href=\"tmp/(table\\d+\\.xls)\"").matcher(page);
		assertTrue(m.find());
		try (InputStream in = new FileInputStream(webapp.resolve("tw/tmp/" + m.group(1)).toFile()))
		{
			HSSFSheet sheet = new HSSFWorkbook(in).getSheet("Values");
			assertEquals("OTTER FALLS Elev", sheet.getRow(0).getCell(1).getStringCellValue());
			// The last row index must be at least 7*24-1 = 167, which means at least 168 rows
			// counting the header row 0.
			assertTrue(sheet.getLastRowNum() >= 7 * 24 - 1);
		}
		// Both group pickers go in the query string, each named with its group type after "group:"
		// and with spaces sent as %20.
		page = fetch("tw/opg.page?group:plant%20group=North%20Plants&group:river%20system=All%20Systems");
		assertTrue(page.contains("<th class=\"twtable\"> PIKE DAM-Flow </th>"));
		assertTrue(page.contains("<td align=\"center\"> Pike River </td>\n    <td align=\"center\"> PIKE DAM </td>"));
		assertTrue(page.contains("<th class=\"twtable\"> Battery (V) </th>"));
		assertFalse(page.contains("Error") || page.contains("$start"));
		// Without a river system the report shows its prompt instead of a table.
		assertTrue(fetch("tw/opg.page").contains("Sat Gage Report requires river system selection"));
	}

	/** Job 4: a client logs in; the pages take its group, time zone and properties. */
	@Test
	public void logsInAClient()
		throws Exception
	{
		cookie = null;
		// POSTs the login form; a bad password must bring back the error text.
		assertTrue(fetch("tw/login.jsp", "username", "demo", "password", "wrong").contains("wrong password"));
		String page = fetch("tw/login.jsp", "username", "demo", "password", "demo");
		assertTrue(page.contains("Logged in as demo") && page.contains("America/Toronto")
			&& page.contains("North Hydro free"));
		// The heading's end time is formatted in the client's zone both before and after the
		// fetch, and either may match in case the minute changes during the request.
		SimpleDateFormat toronto = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		toronto.setTimeZone(TimeZone.getTimeZone("America/Toronto"));
		String before = toronto.format(new Date());
		page = fetch("tw/plot.page");
		String after = toronto.format(new Date());
		assertTrue(page.contains("<h1>TempestWeb: Plots for North Hydro</h1>"));
		assertTrue(page.contains(" to " + before + "</h2>") || page.contains(" to " + after + "</h2>"));
		assertEquals(3, pngs(page).size());
		assertTrue(fetch("tw/map.page").contains("map.setCenter(new GLatLng(45.0,-75.6), 7.0);"));
		assertFalse(fetch("tw/tables.page").contains("Error rendering"));
		// A page without a user's zone is in the site's zone, whatever a page before it took.
		cookie = null;
		SimpleDateFormat site = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		site.setTimeZone(TimeZone.getTimeZone("UTC"));
		before = site.format(new Date());
		page = fetch("tw/plot.page");
		assertTrue(page.contains(" to " + before + "</h2>") || page.contains(" to " + site.format(new Date()) + "</h2>"));

		// The client's settings, for an administrator.
		fetch("tw/login.jsp", "username", "admin", "password", "admin");
		page = fetch("tw/clientInfo.jsp?clientid=9001");
		assertTrue(page.contains("name=\"orgAdd1\" value=\"1 River Road\"") && page.contains("value=\"555 0101\""));
		// The save posts every field. u makes the stored password unique, and the joined query
		// reads it back from both tables.
		page = fetch("tw/clientInfo.jsp", "clientid", "9001", "orgName", "North Hydro", "orgAdd1", "2 Lake Road",
			"orgAdd2", "", "timezone", "America/Winnipeg", "stdTelNum", "555 0199", "stdPass", "pw" + u, "save", "Save");
		assertTrue(page.contains("Saved."));
		assertEquals("2 Lake Road|America/Winnipeg|555 0199|pw" + u, query("SELECT organization_addr || '|' || timezone"
			+ " || '|' || telnum || '|' || password FROM galrorio_client JOIN galrorio_user USING(client_id)"));
		// Puts the demo client and user back, so later tests and runs see the original values.
		TestDb.exec("UPDATE galrorio_client SET organization_addr = '1 River Road', timezone = 'America/Toronto'",
			"UPDATE galrorio_user SET telnum = '555 0101', password = 'demo'");
	}

	/** Job 5: the e-mail, SMS and voice actions of a group are saved, emptied and cleared. */
	@Test
	public void savesAndClearsAlarmNotification()
		throws Exception
	{
		cookie = null;
		String g = "grp" + u;
		// This first GET names the fresh group. The POSTs after it name no group and rely on the
		// session it sets up.
		fetch("tw/alarmNotification.jsp?group=" + g);
		// Saves a critical e-mail, an SMS number with its provider, a voice number and a warning
		// e-mail.
		String page = fetch("tw/alarmNotification.jsp", "action", "save", "criEmailAdd", "ops@hydromet.test",
			"criSmsNo", "5551234567", "criSmsProvider", "ExampleMobile", "criVoiceCallNo", "5550100",
			"warEmailAdd", "warn@hydromet.test");
		assertTrue(page.contains("Saved.") && page.contains("value=\"warn@hydromet.test\""));
		// Expects one action per channel and severity, named channel-severity-group, each listing
		// its property names sorted and joined by commas. The ORDER BY clauses inside string_agg
		// keep the text stable.
		assertEquals("email-crit-" + g + ":password,to;email-warn-" + g + ":password,to;sms-crit-" + g + ":Mobile/Pager-Number;voice-crit-"
			+ g + ":Contact-Number", query("SELECT string_agg(action_name || ':' || props, ';' ORDER BY action_name) FROM "
			+ "(SELECT action_name, string_agg(prop_name, ',' ORDER BY prop_name) AS props FROM tsdb_alarm_action "
			+ "JOIN tsdb_alarm_action_property USING(action_id) JOIN tsdb_severity_action_assoc USING(action_id) "
			+ "JOIN tsdb_severity USING(severity_id) WHERE severity_name LIKE '%-" + g + "' AND prop_name IN "
			+ "('to', 'password', 'Mobile/Pager-Number', 'Contact-Number') GROUP BY action_name) x"));
		// Saving again with the SMS number empty leaves three actions, so the empty field removes
		// its action.
		fetch("tw/alarmNotification.jsp", "action", "save", "criEmailAdd", "ops@hydromet.test", "criSmsNo", "",
			"criVoiceCallNo", "5550100", "warEmailAdd", "warn@hydromet.test");
		assertEquals("3", query("SELECT count(*) FROM tsdb_alarm_action WHERE action_name LIKE '%-" + g + "'"));
		// clear deletes every action carrying the group's suffix.
		assertTrue(fetch("tw/alarmNotification.jsp", "action", "clear").contains("All actions of the group deleted."));
		assertEquals("0", query("SELECT count(*) FROM tsdb_alarm_action WHERE action_name LIKE '%-" + g + "'"));
	}

	/** Job 6: seasons of a group are added, updated and deleted; overlaps are refused. */
	@Test
	public void editsSeasons()
		throws Exception
	{
		cookie = null;
		String g = "grp" + u;
		// Selects the group for the session, as in the alarm test.
		fetch("tw/seasons.jsp?group=" + g);
		// seasons() takes (name, start, end) triples, one per form row.
		assertTrue(seasons("Spring", "Mar 01 00:00:00", "May 31 23:59:59", "Summer", "Jun 01 00:00:00", "Aug 31 23:59:59")
			.contains("Saved."));
		// A summer from May 15 falls inside spring, so the save is refused. The message quotes
		// both full names, with the apostrophes HTML-escaped as &#39;.
		assertTrue(seasons("Spring", "Mar 01 00:00:00", "May 31 23:59:59", "Summer", "May 15 00:00:00", "Aug 31 23:59:59")
			.contains("Season &#39;" + g + "-Summer&#39; overlaps with season &#39;" + g + "-Spring&#39;."));
		// Winter crosses the year end, so a spring starting January 15 overlaps it.
		assertTrue(seasons("Winter", "Nov 01 00:00:00", "Feb 28 23:59:59", "Spring", "Jan 15 00:00:00", "Mar 31 23:59:59")
			.contains("Season &#39;" + g + "-Spring&#39; overlaps with season &#39;" + g + "-Winter&#39;."));
		// A blank first row removes Spring. The page then lists Summer as season1, and the
		// property table keeps only g-Summer, with its start and end joined by a space.
		String page = seasons("", "", "", "Summer", "Jun 01 00:00:00", "Sep 15 00:00:00");
		assertTrue(page.contains("name=\"season1\" value=\"Summer\"") && page.contains("value=\"Sep 15 00:00:00\""));
		assertEquals(g + "-Summer=Jun 01 00:00:00 Sep 15 00:00:00", query("SELECT string_agg(prop_name || '=' || "
			+ "prop_value, ';') FROM tsdb_property WHERE prop_name LIKE '" + g + "-%'"));
	}

	/** Job 7: alarm list, station images, latest values of a group's sites, station web service. */
	@Test
	public void listsAlarmsImagesLatestValuesAndStations()
		throws Exception
	{
		cookie = null;
		String page = fetch("tw/alarms.jsp?group=North%20Plants");
		assertTrue(page.contains("<td style=\"background-color:red\">OTTER_FALLS</td>"));
		page = fetch("tw/images.jsp?station=OTTER_FALLS");
		assertTrue(page.contains("02 Jun 2024 12:00:00 UTC") && page.contains(
			"src=\"stationimages/OTTER_FALLS/2024/06/02/12/OTTER_FALLS-20240602120000.jpg\""));
		// Each jump starts from the image the previous request left in the session: -d goes one
		// day back and +h one hour forward. The plus is sent as %2B because a plain + would decode
		// to a space.
		assertTrue(fetch("tw/images.jsp?jump=-d").contains("01 Jun 2024 12:00:00 UTC"));
		assertTrue(fetch("tw/images.jsp?jump=%2Bh").contains("01 Jun 2024 13:00:00 UTC"));
		assertTrue(fetch("tw/images.jsp?jump=20240602110000").contains("02 Jun 2024 12:00:00 UTC"));

		// The servlet is mapped outside tw/. Its tables must cover only Otter River's sites, with
		// the flow's latest time and value taken from the database.
		page = fetch("GetTimeSeriesData?group=Otter%20River");
		assertTrue(page.contains("<caption>OTTER_LAKE</caption>"));
		assertTrue(page.contains("<tr><td>Flow</td><td>" + query("SELECT to_char(max(samp_time), 'DDMonYYYY HH24:MI') "
			+ "FROM tsdb_data_0007 WHERE data_id = 9022") + "</td><td>" + latest(9022) + "</td></tr>"));
		assertFalse(page.contains("PIKE_DAM"));

		page = soap("getStationInfo", "<tsGroupName xsi:type='xsd:string'>Otter River</tsGroupName>");
		assertTrue(page.contains("<siteId xsi:type=\"soapenc:string\">OF-01</siteId>"));
		assertTrue(page.contains("<siteName xsi:type=\"soapenc:string\">OTTER_FALLS</siteName>"));
		assertTrue(fetch("tw/station.page").contains("Back to the map"));
		// A page in between installs the DECODES database of its own, closed, connection.
		fetch("tw/station.page?siteid=9001");
		// The service must still answer after that page has run.
		assertTrue(soap("getStationInfo", "<tsGroupName xsi:type='xsd:string'>Otter River</tsGroupName>")
			.contains("<siteName xsi:type=\"soapenc:string\">OTTER_FALLS</siteName>"));
		// dataTypes is a one-element SOAP array. The latest stored value of 9032 must appear after
		// a semicolon, just before the closing mostRecentValue tag.
		page = soap("getSummaryStationDataLatest", "<tsGroupName xsi:type='xsd:string'>Pike River</tsGroupName>"
			+ "<dataTypes soapenc:arrayType='xsd:string[1]' xsi:type='soapenc:Array'><i xsi:type='xsd:string'>QR</i></dataTypes>");
		assertTrue(page.contains(";" + query("SELECT value FROM tsdb_data_0007 WHERE data_id = 9032 ORDER BY samp_time DESC "
			+ "LIMIT 1") + "</mostRecentValue><sensorName xsi:type=\"soapenc:string\">PIKE_DAM-Flow</sensorName>"));
	}

	/** The latest value of a series as the tables show it (two decimals). */
	private static String latest(int dataId)
		throws Exception
	{
		// FM drops the padding and 0.00 keeps two decimals; for example, 12.5 becomes 12.50.
		return query("SELECT to_char(value, 'FM999990.00') FROM tsdb_data_0007 WHERE data_id = " + dataId
			+ " ORDER BY samp_time DESC LIMIT 1");
	}

	/**
	 * Turns flat triples into form fields numbered from 1, so the second triple becomes season2,
	 * startDate2 and endDate2. A save=Save pair is appended as the button.
	 */
	private String seasons(String... fields)
		throws Exception
	{
		List<String> form = new ArrayList<String>();
		for (int i = 0; i < fields.length; i += 3)
			for (int f = 0; f < 3; f++)
			{
				form.add(new String[] { "season", "startDate", "endDate" }[f] + (i / 3 + 1));
				form.add(fields[i + f]);
			}
		form.add("save");
		form.add("Save");
		return fetch("tw/seasons.jsp", form.toArray(new String[0]));
	}

	/** The PNG charts of a page, as drawn into tw/tmp. */
	private static List<BufferedImage> pngs(String page)
		throws Exception
	{
		List<BufferedImage> ret = new ArrayList<BufferedImage>();
		// Only img tags with src tmp/plot_<digits>.png count. Each is read from the served copy,
		// so a missing file makes ImageIO throw.
		Matcher m = Pattern.compile("<img src=\"tmp/(plot_\\d+\\.png)\"").matcher(page);
		while (m.find())
			ret.add(ImageIO.read(webapp.resolve("tw/tmp/" + m.group(1)).toFile()));
		return ret;
	}

	/**
	 * Wraps the call in a SOAP 1.1 envelope with RPC encoding, in namespace urn:StationService;
	 * args holds the encoded parameters as XML.
	 */
	private static String soap(String method, String args)
		throws Exception
	{
		return send("services/StationService", "text/xml; charset=utf-8", ("<?xml version='1.0'?><e:Envelope"
			+ " xmlns:e='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'"
			+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:soapenc='http://schemas.xmlsoap.org/soap/"
			+ "encoding/'><e:Body><m:" + method + " xmlns:m='urn:StationService' e:encodingStyle='http://schemas."
			+ "xmlsoap.org/soap/encoding/'>" + args + "</m:" + method + "></e:Body></e:Envelope>"));
	}

	/** GET the path, or POST the form (name, value, ...), in this test's session. */
	private static String fetch(String path, String... form)
		throws Exception
	{
		// Without fields the request is a GET. Fields alternate name and value and are URL-encoded
		// as UTF-8.
		if (form.length == 0)
			return send(path, null, null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
				.append(URLEncoder.encode(form[i + 1], "UTF-8"));
		return send(path, "application/x-www-form-urlencoded", sb.toString());
	}

	/**
	 * Sends the cookie, posts the body when there is one, keeps any new cookie, and returns the
	 * response body as UTF-8 text.
	 */
	private static String send(String path, String type, String body)
		throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			// SOAPAction goes on every POST, forms included, so soap() needs no separate path.
			c.setRequestProperty("SOAPAction", "\"\"");
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading a header makes the connection send the request. Only the name=value part before
		// the first ';' is kept.
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
			cookie = set.split(";")[0];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Statuses of 400 and above are read from the error stream, so a failing page still
		// returns its text to the assertions.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())
		{
			in.transferTo(bytes);
		}
		return bytes.toString("UTF-8");
	}
}
