/*
 * Starts StationContactFrame through its main against a test home, with a GreenMail SMTP server on
 * a free loopback port that accepts mail without authentication. The steps run in a fixed order:
 * pick the platform in the select dialog, fill in the command file path and text, Save, then Send.
 * The test then counts the messages GreenMail has received. A second send, made after editing the
 * saved text, goes through a confirmation dialog. The finally block disposes the frame without
 * exiting the JVM, stops the server and puts the global Logger back.
 */
package com.pelrifen.dcstool.gui;

import static com.pelrifen.dcstool.DcsToolTestHome.all;
import static com.pelrifen.dcstool.DcsToolTestHome.click;
import static com.pelrifen.dcstool.DcsToolTestHome.find;
import static com.pelrifen.dcstool.DcsToolTestHome.home;
import static com.pelrifen.dcstool.DcsToolTestHome.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelrifen.dcstool.DcsToolTestHome;

import decodes.dbeditor.PlatformSelectDialog;
import decodes.util.DecodesSettings;

import ilex.util.Logger;
import ilex.util.UserAuthFile;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Station Contact as its main starts it: platform AWS1 picked from the DECODES database, a command
 * written and saved, and sent by e-mail to the SMTP server (GreenMail on loopback) with the
 * platform's IMEI as subject and the command as an .sbd attachment, to both recipients.
 */
public class StationContactFrameTest
{
	@Test
	public void sendsCommandByEmail()
		throws Exception
	{
		DcsToolTestHome.setUp();
		// A port found free just now, so the SMTP server does not clash with anything already
		// listening.
		int port = DcsToolTestHome.freePort();
		GreenMail gm = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		gm.start();
		// Writes the user and password into .icc-smtp.auth in the test home; GreenMail has
		// authentication disabled, so these values only need to exist, not to match.
		new UserAuthFile(new File(home, ".icc-smtp.auth").getPath()).write("contact", "secret");
		// main may install its own Logger, so the current one is kept and restored in the finally
		// block for later tests.
		Logger saved = Logger.instance();
		StationContactFrame.main(new String[] { "-P", new File(DcsToolTestHome.decodes, "decodes.properties").getPath() });
		// Set after main has run with the -P properties file, so the port points at this GreenMail
		// instance rather than whatever decodes.properties holds.
		DecodesSettings.instance().iridiumSmtpPort = "" + port;
		StationContactFrame f = window(StationContactFrame.class);
		try
		{
			click(f, "Select");
			PlatformSelectDialog psd = window(PlatformSelectDialog.class);
			// Swing components are touched only on the event thread. If no row reads AWS1, nothing
			// is selected and the later AWS1 assertion fails.
			SwingUtilities.invokeAndWait(() -> {
				JTable t = find(psd, JTable.class, null);
				for (int r = 0; r < t.getRowCount(); r++)
					if ("AWS1".equals(t.getValueAt(r, 0)))
						t.setRowSelectionInterval(r, r);
			});
			click(psd, "OK");
			File cmd = new File(home, "siren-on.txt");
			SwingUtilities.invokeAndWait(() -> {
				// Text fields come back in component order: index 0 shows the selected platform,
				// index 1 takes the command file path.
				List<JTextField> fs = all(f, JTextField.class);
				assertEquals("AWS1", fs.get(0).getText());
				fs.get(1).setText(cmd.getPath());
				find(f, JTextArea.class, null).setText("SIREN=1");
			});
			click(f, "Save");
			click(f, "Send Message");
			// Two messages, because one send mails a copy to each of the two recipients; waitFor
			// polls for up to 15 s.
			assertTrue(DcsToolTestHome.waitFor(15000L, () -> gm.getReceivedMessages().length == 2));
			MimeMessage m = gm.getReceivedMessages()[0];
			assertEquals("300234010123450", m.getSubject());
			// Body part 1 is the attachment; its name takes the saved file's base name siren-on
			// with an .sbd extension.
			BodyPart att = ((Multipart)m.getContent()).getBodyPart(1);
			assertEquals("siren-on.sbd", att.getFileName());
			assertEquals("SIREN=1", new String(att.getInputStream().readAllBytes()));

			// A command typed after the save is not the saved file: Send asks, and No sends what was typed.
			SwingUtilities.invokeAndWait(() -> {
				JTextArea area = find(f, JTextArea.class, null);
				area.setText("SIREN=");
				// setText leaves "SIREN=", and the typed '0' event goes through the text area's
				// key handling, giving "SIREN=0". The frame thus sees a keystroke made after the
				// save.
				area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '0'));
			});
			click(f, "Send Message");
			// Answering No sends the typed text, not the saved file, which still holds SIREN=1.
			click(DcsToolTestHome.dialogWith(JOptionPane.class), "No");
			// The second send adds another copy for each recipient: 2 + 2 = 4.
			assertTrue(DcsToolTestHome.waitFor(15000L, () -> gm.getReceivedMessages().length == 4));
			// Index 1 among the messages for the data.localhost recipient is that recipient's copy
			// from the second send.
			att = ((Multipart)gm.getReceivedMessagesForDomain("data.localhost")[1].getContent()).getBodyPart(1);
			assertEquals("SIREN=0", new String(att.getInputStream().readAllBytes()));
		}
		finally
		{
			// Without this, disposing the frame would end the JVM that is running the test.
			f.setExitOnClose(false);
			SwingUtilities.invokeAndWait(f::dispose);
			gm.stop();
			Logger.setLogger(saved);
		}
	}
}
