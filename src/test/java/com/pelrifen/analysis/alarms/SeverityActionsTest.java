/*
 * Writes alarm actions of each type to the database, attaches them to a severity read back from
 * it, and checks what each produces. The outputs checked are mail on two local GreenMail servers,
 * calls recorded by a local VoiceCallServer, command samples in a siren series and lines in a log
 * file. setUp starts the servers and points the shared DecodesSettings at the voice server before
 * opening the database. tearDown stops the servers and clears that URL.
 */
package com.pelrifen.analysis.alarms;

import static com.pelrifen.analysis.alarms.AlarmTestData.action;
import static com.pelrifen.analysis.alarms.AlarmTestData.makeSeries;
import static com.pelrifen.analysis.alarms.AlarmTestData.severity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvarel.clients.bhutan.SirenCommands;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbTestData;

import decodes.tsdb.CTimeSeries;
import decodes.util.DecodesSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import voxeo.VoiceCallServer;

/** Severities read from the database run their actions against GreenMail and the voice stand-in. */
public class SeverityActionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The suffix keeps this run's sites, group, actions and severities distinct in the shared
	 * database.
	 */
	private final String u = Long.toString(System.nanoTime(), 36);
	private GreenMail mail, smsMail;
	private VoiceCallServer voice;
	private TempestTsdb tsdb;
	private DataDescriptor river, siren;
	private File log;
	private AlarmAction email, call, sirenAction, logAction;

	@Before
	public void setUp()
		throws Exception
	{
		// Port 0 with dynamicPort lets each server take a free port, which is read back when the
		// e-mail actions are written.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		smsMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.start();
		smsMail.start();
		voice = new VoiceCallServer(0, "token-" + u);
		// DecodesSettings is one shared instance, so these fields outlive the test unless tearDown
		// resets them.
		DecodesSettings settings = DecodesSettings.instance();
		settings.voxeoUrl = voice.getUrl();
		settings.voxeoTokenId = "token-" + u;
		settings.callerId = "18005550100";
		tsdb = TsdbTestData.open("utility");

		river = makeSeries(tsdb, "RIV" + u, "River at Bridge", "river at bridge", "Stage");
		siren = makeSeries(tsdb, "SIR" + u, "Siren S-1", "siren one", "Command");
		// The siren series is the only member of the group that the siren action names in
		// SirenControlGroup, and that series is where its command is expected.
		TestDb.exec("INSERT INTO tsdb_group(group_name) VALUES('Sirens " + u + "')",
			"INSERT INTO tsdb_group_member_ts SELECT group_id, " + siren.getDataId()
			+ " FROM tsdb_group WHERE group_name = 'Sirens " + u + "'");
		log = new File(tmp.getRoot(), "alarm.log");
		email = action(tsdb, "email-" + u, "email", "mail.smtp.host", "127.0.0.1",
			"mail.smtp.port", "" + mail.getSmtp().getPort(), "from", "alarms@hydromet.test",
			"to", "ops@hydromet.test", "TZ", "UTC", "TZName", "UTC");
		call = action(tsdb, "voice-" + u, "voice", "Contact-Number", "(555) 123-4567");
		sirenAction = action(tsdb, "siren-" + u, "siren", "SirenControlGroup", "Sirens " + u);
		logAction = action(tsdb, "log-" + u, "log", "filename", log.getPath());
	}

	@After
	public void tearDown()
	{
		DecodesSettings.instance().voxeoUrl = null;
		mail.stop();
		smsMail.stop();
		voice.stop();
		tsdb.closeConnection();
	}

	/**
	 * An alarm and its dismissal go out by e-mail, by SMS through another e-mail action (to its
	 * own server), by a voice call, as a siren command in the siren group's series and into the
	 * log file.
	 */
	@Test
	public void severityRunsEachActionType()
		throws Exception
	{
		// The SMS action sends through the e-mail action it names; this one points at the second
		// server so SMS messages are counted apart from plain e-mails.
		action(tsdb, "sms-mail-" + u, "email", "mail.smtp.host", "127.0.0.1", "mail.smtp.port",
			"" + smsMail.getSmtp().getPort(), "from", "sms@hydromet.test", "to", "nobody@hydromet.test");
		AlarmAction sms = action(tsdb, "sms-" + u, "sms", "Mobile/Pager-Number", "5551234567",
			"Provider", "ExampleMobile", "EmailAction", "sms-mail-" + u);
		Severity sev = severity(tsdb, "critical-" + u, email, sms, call, sirenAction, logAction);
		sev.init(tsdb);

		Date at = new Date();
		sev.assertAlarm(river, "CRITICAL: River at Bridge - Stage 5.2 above red high 5.0 ft", at);
		sev.dismissAlarm(river, at, new Date(at.getTime() + 60000L));

		// Each server expects two messages, one for the assertion and one for the dismissal, while
		// the voice server records one call.
		assertTrue(mail.waitForIncomingEmail(5000, 2) && smsMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] m = mail.getReceivedMessages();
		assertEquals(2, m.length);
		assertEquals("Alarm asserted on River at Bridge - Stage", m[0].getSubject());
		assertTrue(((String)m[0].getContent()).contains("Stage 5.2 above red high 5.0 ft"));
		assertEquals("Alarm dismissed on River at Bridge - Stage", m[1].getSubject());
		assertEquals("ops@hydromet.test", m[0].getAllRecipients()[0].toString());
		MimeMessage[] s = smsMail.getReceivedMessages();
		assertEquals(2, s.length);
		// The test expects the SMS address to be built from the number and the provider, and the
		// sender to be the named e-mail action's from.
		assertEquals("5551234567@sms.mobile.example", s[0].getAllRecipients()[0].toString());
		assertEquals("sms@hydromet.test", s[0].getFrom()[0].toString());

		List<Map<String, String>> calls = voice.getCalls();
		assertEquals(1, calls.size());
		// The contact number (555) 123-4567 reaches the call as 15551234567, with punctuation
		// dropped and a leading 1 added.
		assertEquals("15551234567", calls.get(0).get("phonenum"));
		assertEquals("token-" + u, calls.get(0).get("tokenId"));
		assertEquals("18005550100", calls.get(0).get("cid"));
		String tts = calls.get(0).get("tts");
		// The spoken text must begin with 'CRITICAL: ' and the lower-case phonetic name, and end
		// with the measurement part of the message.
		assertTrue(tts, tts.startsWith("CRITICAL: river at bridge-") && tts.endsWith("Stage 5.2 above red high 5.0 ft"));

		// One command sample from a minute before the alarm to a minute from now: the dismissal
		// adds no second siren command.
		CTimeSeries cmd = new CTimeSeries(siren.getDataId(), "", "");
		tsdb.fillTimeSeries(cmd, new Date(at.getTime() - 60000L), new Date(System.currentTimeMillis() + 60000L));
		assertEquals(1, cmd.size());
		assertEquals(SirenCommands.ALARM.getcmdValue(), cmd.sampleAt(0).getDoubleValue(), 0.0);

		String logText = new String(Files.readAllBytes(log.toPath()));
		// The dismissal line names the series as site name and time-series name joined with a
		// hyphen.
		assertTrue(logText, logText.contains("Stage 5.2 above red high 5.0 ft")
			&& logText.contains("RIV" + u + "-Stage has been dismissed"));
	}

	/**
	 * A diagnostic notification has no series: every action still runs, and an SMS action whose
	 * e-mail action cannot be made is left out instead of failing the others.
	 */
	@Test
	public void diagnosticNotificationReachesEveryAction()
		throws Exception
	{
		action(tsdb, "fax-" + u, "fax", "to", "nobody@hydromet.test");
		// The e-mail action named here is a fax action, so this SMS action has no usable sender;
		// the other four must still run.
		AlarmAction badSms = action(tsdb, "sms-" + u, "sms", "Mobile/Pager-Number", "5551234567",
			"Provider", "ExampleMobile", "EmailAction", "fax-" + u);
		Severity sev = severity(tsdb, "diag-" + u, badSms, call, sirenAction, email, logAction);
		sev.init(tsdb);

		// A null descriptor makes this a notification without a series; the text before ':::'
		// heads the mail subject and the spoken line.
		sev.assertAlarm(null, "Platform P-1:::Battery 10.9 V", new Date());

		assertTrue(mail.waitForIncomingEmail(5000, 1));
		assertTrue(mail.getReceivedMessages()[0].getSubject().startsWith("Platform P-1 ("));
		assertTrue(voice.getCalls().get(0).get("tts").endsWith("Platform P-1: Battery 10.9 V"));
		CTimeSeries cmd = new CTimeSeries(siren.getDataId(), "", "");
		tsdb.fillTimeSeries(cmd, new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 60000L));
		assertEquals(1, cmd.size());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Battery 10.9 V"));
	}
}
