/*
 * Starts ToolkitSetupFrame through its main and works through four tabs in turn: configuration,
 * licence, updates and DECODES properties. It then opens the SMTP login dialog. Before main runs,
 * the test writes a release file, serves it with UpdateServer, points dcstool.conf's updateUrl at
 * that server, and clears the DcsToolConfig singleton so the new file is read. File writes are
 * checked by polling, because the saves may finish after the click returns.
 */
package com.pelrifen.dcstool.gui;

import static com.pelrifen.dcstool.DcsToolTestHome.all;
import static com.pelrifen.dcstool.DcsToolTestHome.click;
import static com.pelrifen.dcstool.DcsToolTestHome.dialogWith;
import static com.pelrifen.dcstool.DcsToolTestHome.find;
import static com.pelrifen.dcstool.DcsToolTestHome.home;
import static com.pelrifen.dcstool.DcsToolTestHome.read;
import static com.pelrifen.dcstool.DcsToolTestHome.waitFor;
import static com.pelrifen.dcstool.DcsToolTestHome.window;
import static com.pelrifen.dcstool.DcsToolTestHome.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.DcsToolTestHome;

import dcstoolupdate.UpdateServer;

import ilex.gui.LoginDialog;
import ilex.util.Logger;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Toolkit setup as its main starts it: the configuration saved with the environment files, an
 * activation key written and refused by the licence check, the update check answered by the
 * update server stand-in at the configured URL, a DECODES property saved, and the SMTP user and
 * password saved from the login dialog.
 */
public class ToolkitSetupFrameTest
{
	@Test
	public void savesSetupAndChecks()
		throws Exception
	{
		DcsToolTestHome.setUp();
		File release = new File(home, "release.properties");
		// The version 5.2 written here is what the update tab must report later.
		write(release, false, "version=5.2\nreleaseDate=Mar 1, 2012\nnotes=Faster retrieval.\n");
		UpdateServer us = new UpdateServer(0, release);
		// The server's own URL goes into dcstool.conf, so the update check reaches this server and
		// not a remote one.
		write(new File(home, "dcstool.conf"), true, "updateUrl=" + us.getUrl() + "\n");
		// Clearing the private static _instance by reflection makes DcsToolConfig load the
		// dcstool.conf just written, instead of a copy cached by an earlier test.
		Field inst = DcsToolConfig.class.getDeclaredField("_instance");
		inst.setAccessible(true);
		inst.set(null, null);
		Logger saved = Logger.instance();
		ToolkitSetupFrame.main(new String[0]);
		ToolkitSetupFrame f = window(ToolkitSetupFrame.class);
		try
		{
			JTabbedPane tabs = find(f, JTabbedPane.class, null);
			Container config = (Container)tabs.getComponentAt(0);
			// The fourth text field on the configuration tab is the one saved as webBrowser, as
			// the assertion below shows.
			SwingUtilities.invokeAndWait(() -> all(config, JTextField.class).get(3).setText("firefox"));
			click(config, "Save Changes");
			// A read that throws, for example because the file is mid-write, counts as not yet
			// saved, and polling goes on for up to 5 s.
			assertTrue(waitFor(5000L, () -> { try { return read(new File(home, "dcstool.conf")).contains("webBrowser=firefox"); }
				catch (Exception e) { return false; } }));
			// Saving the configuration must keep the updateUrl line written before main ran.
			assertTrue(read(new File(home, "dcstool.conf")).contains("updateUrl="));
			// The same save writes decodes-env.sh containing only the DECODES_INSTALL_DIR export.
			assertEquals("export DECODES_INSTALL_DIR=" + DcsToolTestHome.decodes + "\n",
				read(new File(home, "decodes-env.sh")));

			Container lic = (Container)tabs.getComponentAt(1);
			SwingUtilities.invokeAndWait(() -> all(lic, JTextField.class).get(0).setText("ABCDEF123456"));
			// The key is rejected with a "not valid" message, yet it is still written to
			// procs/license, as checked below.
			click(lic, "Activate");
			JDialog err = dialogWith(JOptionPane.class);
			assertTrue(("" + find(err, JOptionPane.class, null).getMessage()).contains("not valid"));
			click(err, "OK");
			// The licence file is removed so the shared procs directory holds no key for later
			// tests.
			assertEquals("ABCDEF123456", read(new File(DcsToolTestHome.procs, "license")));
			new File(DcsToolTestHome.procs, "license").delete();

			Container upd = (Container)tabs.getComponentAt(2);
			click(upd, "Check for Updates");
			JTextArea area = find(upd, JTextArea.class, null);
			// The check answers asynchronously; the text area is polled for up to 10 s for the
			// version from release.properties.
			assertTrue(waitFor(10000L, () -> area.getText().contains("A new version is available: 5.2")));

			Container dp = (Container)tabs.getComponentAt(3);
			JTable props = find(dp, JTable.class, null);
			// Only the value column of the iridiumSmtpPort row is changed; Save must then write it
			// to decodes.properties as iridiumSmtpPort=2525.
			SwingUtilities.invokeAndWait(() -> {
				for (int r = 0; r < props.getRowCount(); r++)
					if ("iridiumSmtpPort".equals(props.getValueAt(r, 0)))
						props.setValueAt("2525", r, 1);
			});
			click(dp, "Save Changes");
			File dprops = new File(DcsToolTestHome.decodes, "decodes.properties");
			assertTrue(waitFor(5000L, () -> { try { return read(dprops).contains("iridiumSmtpPort=2525"); }
				catch (Exception e) { return false; } }));

			click(config, "SMTP Password");
			LoginDialog login = window(LoginDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				// The dialog's first text field is the user name and the second is the password.
				List<JTextField> fs = all(login, JTextField.class);
				fs.get(0).setText("smtpuser");
				fs.get(1).setText("smtppass");
			});
			click(login, "OK");
			File auth = new File(home, ".icc-smtp.auth");
			// The login is stored as password= and username= lines in .icc-smtp.auth in the test
			// home.
			assertTrue(waitFor(5000L, () -> { try { return read(auth).contains("password=smtppass"); }
				catch (Exception e) { return false; } }));
			assertTrue(read(auth).contains("username=smtpuser"));
		}
		finally
		{
			// Keeps dispose from exiting the JVM; the update server and Logger are then restored
			// to how they were before main.
			f.setExitOnClose(false);
			SwingUtilities.invokeAndWait(f::dispose);
			us.stop();
			Logger.setLogger(saved);
		}
	}
}
