package com.pelrifen.lrgs.dcpcom;

import static org.junit.Assert.assertTrue;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;

import dcpsim.HayesModem;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Modem sessions over a pty pair (socat) between the ComPort device (RXTX) and the Hayes modem
 * stand-in: a scheduled dial-out with ModemDialer, and a dial-in answered by DialInModem. A pty
 * has no modem lines, so the ring and carrier-detect events are handed to DialInModem here.
 */
public class ModemSessionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dialOutAndDialInOverAPty() throws Exception
	{
		File root = tmp.getRoot();
		// RXTX locks the port as /var/lock/LCK..<name>: a name of its own for each run.
		String dte = root + "/dte" + Long.toHexString(System.nanoTime()), modemSide = root + "/modem";
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dte,
			"pty,raw,echo=0,link=" + modemSide).start();
		try
		{
			for (int i = 0; i < 50 && !(new File(dte).exists() && new File(modemSide).exists()); i++)
				Thread.sleep(100);
			System.setProperty("gnu.io.rxtx.SerialPorts", dte);
			HayesModem modem = new HayesModem(modemSide);
			int dcpPort = SessionManagerTest.dcp(s -> {
				Thread.sleep(1500); // the dialer reads the modem's answer for dev_recv_timeout
				s.getOutputStream().write("FLOW 17.5\r\n".getBytes());
				Thread.sleep(8000);
			});
			modem.addNumber("5551234", "127.0.0.1:" + dcpPort);
			int linePort = modem.listenForCalls(0);
			modem.start();

			File cfg = new File(root, "sess");
			String dev = "deviceType=ComPort\nprop.portName=" + dte + "\nprop.baud=9600\n"
				+ "prop.dev_recv_timeout=500\nprop.retries=1\nprop.connect_timeout=5000\n"
				+ "prop.retry_wait_time=1000\n";
			SessionManagerTest.write(new File(cfg, "device"), "modem", "deviceName=modem\n"
				+ "connectType=ModemDialer\n" + dev);
			SessionManagerTest.write(new File(cfg, "platform"), "far", "platformRefName=far\n"
				+ "mediumId=CE000021\nprotocol=ReadOnly\ndeviceName=modem\nprop.telnum=555-1234\n"
				+ "prop.timeout=3\n");
			SessionManagerTest.write(new File(cfg, "platlist"), "modem", "far\n");
			SessionManagerTest.write(new File(cfg, "schedule"), "dial", "scheduleEntryName=dial\n"
				+ "firstRun=2000/01/01 00:00:00\nenabled=true\noneTimeOnly=true\nplatformListName=modem\n");
			SessionManager sm = SessionManagerTest.startManager(root, cfg.getPath(), null);
			try
			{
				String arch = SessionManagerTest.waitForArchive(root, "addr=CE000021 ");
				assertTrue(arch, arch.contains("FLOW 17.5"));
				assertTrue(SessionManagerTest.waitFor(new File(cfg, "schedule/dial"), "enabled=false")
					.contains("enabled=false"));

				// Dial-in: a DCP calls the modem's line; the session answers and reads it.
				PlatformRef near = new PlatformRef("near", "CE000022", "modem");
				near.setProtocol("ReadOnly");
				near.setProperty("timeout", "3");
				near.setDeviceConfig(new DeviceConfig());
				near.getDeviceConfig().setProperty("portName", dte);
				near.getDeviceConfig().setProperty("dev_recv_timeout", "500");
				PlatformSession in = new PlatformSession(new PlatformSessionConfig(null, near,
					new PlatformStats(near)));
				ComPort port = new ComPort();
				DialInModem answer = new DialInModem();
				in.setDevice(port);
				in.setConnectManager(answer);
				Thread.sleep(11000); // the dial-out hangs up first
				sm.runSession(in);
				Field f = ComPort.class.getDeclaredField("serialPort");
				f.setAccessible(true);
				for (int i = 0; i < 100 && !port.isOpen(); i++)
					Thread.sleep(100);
				Thread.sleep(1500);
				try (Socket caller = new Socket("127.0.0.1", linePort))
				{
					SerialPort sp = (SerialPort)f.get(port);
					Thread.sleep(300);
					answer.serialEvent(new SerialPortEvent(sp, SerialPortEvent.RI, false, true));
					answer.serialEvent(new SerialPortEvent(sp, SerialPortEvent.CD, false, true));
					caller.getOutputStream().write("TEMP 21.4\r\n".getBytes());
					arch = SessionManagerTest.waitForArchive(root, "addr=CE000022 ");
					assertTrue(arch, arch.contains("TEMP 21.4"));
				}
			}
			finally
			{
				sm.shutdownLrgsInput();
				modem.shutdown();
			}
		}
		finally
		{
			socat.destroy();
		}
	}
}
