package com.pelrifen.dcstool;

import com.pelrifen.TestDb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import lrgs.gui.DecodesInterface;

/**
 * The temporary toolkit home of the toolkit tests, made once per JVM: $DCSTOOL_HOME (procs, data,
 * tmp, msgs.txt of two raw GOES messages) with $DECODES_INSTALL_DIR under it (tsdb.conf,
 * decodes.properties with the scheduler UI port and Iridium e-mail settings), and DECODES records
 * in the test database: site BRDG1 (platform CE1234AB, sensors HG ft and PC in), data sources
 * 'msgfile' reading msgs.txt and 'nofile' whose file is missing, AWS1 by Iridium 300234010123450,
 * and AWLS-1 by Iridium 000000000000008 in list AWLS with a WaterLevel series (last value 2.3) and
 * limits yellow 3, red 4. Both variables are set as system properties, which EnvExpander reads
 * first.
 */
public class DcsToolTestHome
{
	public static File home, decodes, procs, data;
	public static int uiPort;

	public static synchronized void setUp()
		throws Exception
	{
		if (home == null)
		{
			home = Files.createTempDirectory("dcstool").toFile();
			decodes = new File(home, "decodes");
			procs = new File(home, "procs");
			data = new File(home, "data");
			for (File d : new File[] { procs, data, new File(home, "tmp"), new File(decodes, "tmp") })
				d.mkdirs();
			System.setProperty("DCSTOOL_HOME", home.getPath());
			System.setProperty("DECODES_INSTALL_DIR", decodes.getPath());
			TestDb.writeConfig(decodes);
			uiPort = freePort();
			write(new File(decodes, "decodes.properties"), true, "schedulerUiPort=" + uiPort
				+ "\niridiumSmtpHost=127.0.0.1\niridiumSmtpFrom=contact@localhost\n"
				+ "iridiumSmtpTo=sbd@data.localhost;ops@localhost\niridiumCommandDir=" + home + "\n");
			write(new File(home, "msgs.txt"), false,
				msg("24061120000", ":HG 0 #60 3.21 3.20 3.19 :PC 0 #60 0.10 0.05 0.00") + "\n"
				+ msg("24061130000", ":HG 0 #60 3.25 :PC 0 #60 0.20") + "\n");
			seed();
		}
		DecodesInterface.initDecodes(new File(decodes, "decodes.properties").getPath(), false);
		DecodesInterface.initializeForDecoding();
	}

	private static void seed()
		throws Exception
	{
		String n = " ON CONFLICT DO NOTHING";
		TestDb.exec(
			"INSERT INTO Site(id, description) VALUES (9101, 'Bridge'), (9102, 'AWS'), (9103, 'AWLS')" + n,
			"INSERT INTO SiteName(siteid, nameType, siteName) VALUES (9101, 'local', 'BRDG1'), "
				+ "(9102, 'local', 'AWS1'), (9103, 'local', 'AWLS-1')" + n,
			"INSERT INTO DataType(id, standard, code) VALUES (9201, 'SHEF-PE', 'HG'), (9202, 'SHEF-PE', 'PC')" + n,
			"INSERT INTO PlatformConfig(id, name) VALUES (9301, 'bridge9'), (9302, 'AWLS9')" + n,
			"INSERT INTO ConfigSensor VALUES (9301, 1, 'HG', 'F', 3600, 0), (9301, 2, 'PC', 'F', 3600, 0)" + n,
			"DELETE FROM ConfigSensorDataType WHERE configId = 9301",
			"INSERT INTO ConfigSensorDataType VALUES (9301, 1, 9201), (9301, 2, 9202)",
			"INSERT INTO ConfigSensorProperty VALUES (9301, 1, 'unit', 'ft'), (9301, 2, 'unit', 'in')" + n,
			"INSERT INTO Platform(id, siteId, configId) VALUES (9401, 9101, 9301), (9402, 9102, 9301), "
				+ "(9403, 9103, 9302)" + n,
			"INSERT INTO TransportMedium(platformId, mediumType, mediumId) VALUES (9401, 'goes', 'CE1234AB'), "
				+ "(9402, 'iridium', '300234010123450'), (9403, 'iridium', '000000000000008')" + n,
			"INSERT INTO NetworkList(id, name, transportMediumType) VALUES (9501, 'AWLS', 'iridium')" + n,
			"INSERT INTO NetworkListEntry VALUES (9501, '000000000000008')" + n,
			"INSERT INTO DataSource(id, name, dataSourceType, dataSourceArg) VALUES "
				+ "(9601, 'msgfile', 'file', 'filename=$DCSTOOL_HOME/msgs.txt'), "
				+ "(9602, 'nofile', 'file', 'filename=$DCSTOOL_HOME/missing.txt')" + n,
			"SELECT create_data_table('0091')",
			"INSERT INTO tsdb_data_tbl_numbers VALUES (91, 1, 8760, now())" + n,
			"INSERT INTO tsdb_data_desc(data_id, site_id, ts_name, interval_code, table_number, units_abbr, "
				+ "data_type_id) VALUES (9701, 9103, 'WaterLevel', '15min', 91, 'm', 9201)" + n,
			"INSERT INTO tsdb_data_0091(data_id, samp_time, value) VALUES (9701, '2024-03-01 12:00', 2.3)" + n,
			"INSERT INTO cp_computation(computation_id, computation_name, algorithm_id, enabled) "
				+ "SELECT 9801, 'AWLS-1 limits', algorithm_id, 'Y' FROM cp_algorithm "
				+ "WHERE algorithm_name = 'LimitsOnValue'" + n,
			"INSERT INTO cp_comp_ts_parm(computation_id, algo_role_name, site_datatype_id) "
				+ "VALUES (9801, 'input', 9701)" + n,
			"INSERT INTO cp_comp_property VALUES (9801, 'yellowHighValue', '3.0'), "
				+ "(9801, 'redHighValue', '4.0')" + n);
	}

	/** @return a GOES message: 37-character DOMSAT header of DCP CE1234AB, then the data. */
	private static String msg(String yyDDDHHmmss, String data)
	{
		return "CE1234AB" + yyDDDHHmmss + "G44+0NG101E02" + String.format("%05d", data.length()) + data;
	}

	public static void write(File f, boolean append, String text)
		throws IOException
	{
		try (FileWriter w = new FileWriter(f, append))
		{
			w.write(text);
		}
	}

	public static String read(File f)
		throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	public static int freePort()
		throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Waits up to ms for the condition. @return whether it came true */
	public static boolean waitFor(long ms, BooleanSupplier cond)
		throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(100L);
		}
		return true;
	}

	/** @return the first showing window of the class, waiting up to 10 s. */
	public static <T extends Window> T window(Class<T> cls)
		throws InterruptedException
	{
		Window[] found = new Window[1];
		waitFor(10000L, () -> {
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		return cls.cast(found[0]);
	}

	/** @return the first component of the class in c (menus included) whose text is text, or null. */
	public static <T extends Component> T find(Container c, Class<T> cls, String text)
	{
		Component[] kids = c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents();
		for (Component k : kids)
		{
			if (cls.isInstance(k) && (text == null
			 || (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))))
				return cls.cast(k);
			if (k instanceof Container)
			{
				T t = find((Container)k, cls, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** @return the components of the class in c, in the order they were added. */
	public static <T extends Component> List<T> all(Container c, Class<T> cls)
	{
		List<T> ret = new ArrayList<T>();
		for (Component k : c.getComponents())
		{
			if (cls.isInstance(k))
				ret.add(cls.cast(k));
			if (k instanceof Container)
				ret.addAll(all((Container)k, cls));
		}
		return ret;
	}

	/** @return the showing dialog holding a component of the class, waiting up to 10 s. */
	public static JDialog dialogWith(Class<? extends Component> cls)
		throws InterruptedException
	{
		JDialog[] found = new JDialog[1];
		waitFor(10000L, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog)w, cls, null) != null)
					found[0] = (JDialog)w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks the button or menu item of that text in c, on the event thread, without waiting. */
	public static void click(Container c, String text)
	{
		AbstractButton b = find(c, AbstractButton.class, text);
		if (b == null)
			throw new AssertionError("No button '" + text + "' in " + c);
		SwingUtilities.invokeLater(b::doClick);
	}
}
