/*
 * Starts the DCP-com web app in embedded Tomcat on a free port, posts form fields to its Struts
 * actions and checks the rows directly in the database through TestDb. Every entity is named n,
 * taken from the clock, so reruns against the same database don't clash. Later checks look rows up
 * by that name or by ids read back earlier. Entities are created in dependency order (device,
 * platform, platform list, operation list, schedule, listen socket, xterm user), deleted in
 * reverse, and Tomcat is stopped in finally.
 */
package com.pelrifen.lrgs.dcpcom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * The DCP-com web UI in embedded Tomcat on the project's PostgreSQL: each entity is added, listed,
 * edited (a device's property) and deleted through its Struts action.
 */
public class WebLauncherTest
{
	/**
	 * Runs once when the class loads, so Hibernate is pointed at the test database before the web
	 * app starts.
	 */
	static
	{
		TestDb.useForHibernate();
	}

	/**
	 * The action URL prefix; the test sets it before the first post.
	 */
	String base;

	/**
	 * kv alternates field names and values; an odd count throws on kv[i + 1]. Pairs are
	 * URL-encoded as UTF-8 and joined with &, e.g. ("a", "1 2") becomes a=1+2, and setDoOutput
	 * makes the request a POST. Any status but 200 fails with the action name; the body is
	 * returned.
	 */
	String post(String action, String... kv) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
				.append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection)new URL(base + action + ".action").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) { out.write(sb.toString().getBytes("UTF-8")); }
		assertEquals(action, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "UTF-8"); }
	}

	/**
	 * Binds arg as the only parameter and returns the first column of the first row, or null if
	 * there are no rows. Each call opens its own connection.
	 */
	static String one(String sql, String arg) throws Exception
	{
		try (Connection c = TestDb.connect(); PreparedStatement st = c.prepareStatement(sql))
		{
			st.setString(1, arg);
			try (ResultSet rs = st.executeQuery()) { return rs.next() ? rs.getString(1) : null; }
		}
	}

	@Test
	public void eachEntityIsAddedListedEditedAndDeleted() throws Exception
	{
		int port;
		try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
		// The webapp path is relative, so the test must run from the project folder.
		Tomcat tomcat = WebLauncher.start(port, "src/main/dcpcom-webapp");
		base = "http://127.0.0.1:" + port + "/dcpcom/";
		// The clock mod 1,000,000 keeps at most six digits, e.g. 1700000123456 gives "w123456".
		String n = "w" + System.currentTimeMillis() % 1000000;
		try
		{
			post("device_saveOrUpdate", "deviceName", n, "deviceType", "Com Port", "connectType",
				"Modem Dialer", "devicepropMap['0'].propName", "PortName", "devicepropMap['0'].propValue", "/dev/ttyS1");
			// Ids come back as strings, so the queries that take them cast the bound text to int.
			String dev = one("select device_cfg_id from device_config where device_name = ?", n);
			assertEquals("/dev/ttyS1", one("select prop_value from device_config_property where device_cfg_id = cast(? as int)", dev));
			String page = post("device_display", "deviceName", n);
			assertTrue(page.contains("value=\"PortName\"") && page.contains("<option value=\"" + n + "\""));
			// Passing deviceCfgId makes this an update of the same device, so its one property now
			// reads /dev/ttyS2.
			post("device_saveOrUpdate", "deviceName", n, "deviceCfgId", dev, "deviceType", "Com Port",
				"connectType", "Modem Dialer", "devicepropMap['0'].propName", "PortName",
				"devicepropMap['0'].propValue", "/dev/ttyS2");
			assertEquals("/dev/ttyS2", one("select prop_value from device_config_property where device_cfg_id = cast(? as int)", dev));

			post("platform_saveOrUpdate", "platformRefName", n, "mediumId", "CE00" + n, "deviceConfigId", dev,
				"protocol", "Read Only", "authenticationTypeStr", "0", "timeZone", "UTC", "enabled", "true",
				"passwordFromDcp", "pf" + n, "platformPropMap['new1'].propName", "telnum",
				"platformPropMap['new1'].propValue", "5551234");
			String plat = one("select platform_ref_id from platform_ref where platform_ref_name = ?", n);
			assertEquals("5551234", one("select prop_value from platform_ref_property where platform_ref_id = cast(? as int)", plat));
			// a list filled from a Map shows its options (OGNL reads HashMap entries with java.util opened)
			String shown = post("platform_display", "platformRefName", n);
			assertTrue(shown.contains("<option value=\"1\">Login required</option>") && shown.contains("value=\"pf" + n + "\""));
			// The platform is picked by its name.
			post("platlist_saveOrUpdate", "platformListName", n, "selectedPlatforms", n);
			String list = one("select platform_list_id from platform_list where platform_list_name = ?", n);
			assertEquals(plat, one("select platform_ref_id from platform_list_entry where platform_list_id = cast(? as int)", list));
			post("oplist_saveOrUpdate", "operationListName", n, "operationPropMap['0'].propName", "PollLatest",
				"operationPropMap['0'].propValue", "since=now - 1 hour");
			String ops = one("select operation_list_id from operation_list where operation_list_name = ?", n);
			assertEquals("PollLatest", one("select op_type from queued_operation where list_id = cast(? as int)", ops));
			// a token without '=' is skipped, the operation is still saved
			post("oplist_saveOrUpdate", "operationListId", ops, "operationListName", n,
				"operationPropMap['0'].propName", "Poll Time Range", "operationPropMap['0'].propValue", "since");
			assertEquals("PollTimeRange", one("select op_type from queued_operation where list_id = cast(? as int)", ops));
			// a save refused for a name in use keeps the list's operations
			post("oplist_saveOrUpdate", "operationListName", n + "b");
			post("oplist_saveOrUpdate", "operationListId", ops, "operationListName", n + "b",
				"operationPropMap['0'].propName", "PollLatest", "operationPropMap['0'].propValue", "since=now");
			assertEquals("PollTimeRange", one("select op_type from queued_operation where list_id = cast(? as int)", ops));
			// the hints' names ("Since - ...") reach the form without blanks
			assertTrue(post("oplist_selectOperation", "opType", "Poll Time Range").contains("value=\"Since\""));
			String schedulePage = post("schedule_saveOrUpdate", "scheduleEntryName", n, "strFirstRun", "01-Jan-2020 00:00",
				"interval", "1 hour", "platformListId", list, "operationId", ops, "enabled", "true");
			assertEquals(list, one("select platform_list_id from schedule_entry where schedule_entry_name = ?", n));
			// Takes the text between the select named existing and its closing tag; if that select
			// is missing, index 1 throws.
			assertTrue(schedulePage.split("name=\"existing\"")[1].split("</select>")[0].contains("<option value=\"" + n + "\""));
			// Port 0 and enabled false.
			post("listen_saveOrUpdate", "listenSocketName", n, "port", "0", "authenticationType", "LoginFromDcp",
				"protocol", "ReadDump", "enabled", "false");
			assertEquals("LoginFromDcp", one("select authentication_type from listen_socket_config where listen_socket_name = ?", n));
			post("xterm_saveOrUpdate", "username", n, "password", "pw", "platformListId", list);
			assertEquals(list, one("select platform_list_id from xterm_user where username = ?", n));

			// Each row lists the action prefix, form field, table and name column.
			String[][] del = { { "xterm", "username", "xterm_user", "username" },
				{ "listen", "listenSocketName", "listen_socket_config", "listen_socket_name" },
				{ "schedule", "scheduleEntryName", "schedule_entry", "schedule_entry_name" },
				{ "oplist", "operationListName", "operation_list", "operation_list_name" },
				{ "platlist", "platformListName", "platform_list", "platform_list_name" },
				{ "platform", "platformRefName", "platform_ref", "platform_ref_name" },
				{ "device", "deviceName", "device_config", "device_name" } };
			for (String[] d : del)
			{
				// The socket form deletes by the id the page shows, the others by name.
				post(d[0] + "_delete", d[1], n, "listenSocketId", "" + one("select listen_socket_id from "
					+ "listen_socket_config where listen_socket_name = ?", n));
				// count(*) comes back as a string, hence "0".
				assertEquals(d[0], "0", one("select count(*) from " + d[2] + " where " + d[3] + " = ?", n));
			}
		}
		finally
		{
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
