/*
 * Answers incoming calls on a modem device and makes connect block until a carrier is established.
 * connect applies the configured init string and timeout, registers this object as the device's
 * serial event listener, then polls the answered and connected flags. serialEvent sets those
 * flags, sending the answer command on a ring and tracking carrier-detect changes. Both flags go
 * through synchronized accessors so the event callback and the waiting connect see each other's
 * updates.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

public class DialInModem implements ConnectManager, SerialPortEventListener {

	// 30 second default wait for connection
	private int connect_timeout = 30000;
	private boolean connected = false;
	private boolean answered = false;
	/**
	 * Default modem setup, replaced by the device config's "initstr" property when present.
	 */
	private String initstr = "ATE0S1=0";
	private Device dev;
	private PlatformSession psession;
	private static final int buffer_size = 1024;
	private byte recvbuf[] = new byte[buffer_size];

	@Override
	public void connect(PlatformSession session) throws ConnectFailure {
		DeviceConfig deviceConfig = session.getPlatformSessionConfig()
				.getPlatformRef().getDeviceConfig();


		psession = session;
		try {
			String unformatted = deviceConfig.getProperty("initstr");
			if (unformatted != null) {
				initstr = unformatted;
			}

			try {
				unformatted = deviceConfig.getProperty("connect_timeout");
				if (unformatted != null) {
					// Milliseconds; an unparsable value keeps the previous one, 30000 by default.
					connect_timeout = Integer.parseInt(unformatted);
				}
			} catch (NumberFormatException e) {
				psession.warning(" Bad connect wait time '"
						+ unformatted + "' defaulting to "
						+ connect_timeout);
			}

			// Get session's dev
			dev = session.getDevice();

			// Initialise the modem
			if (initstr != null) {
				String command = initstr.trim() + "\r";
				dev.send(command.getBytes());
				Thread.sleep(100);
				if (dev.recv(recvbuf, recvbuf.length) > 0) {
					// trim also strips the NUL bytes left in the unused part of the buffer, so a
					// reply such as "\r\nOK\r\n" compares equal.
					if (new String(recvbuf).trim().compareToIgnoreCase("OK") == 0) {
						session.info("Modem initialization string '"
								+ initstr + "' accepted");
					} else {
						session.warning("Unable to set Modem initialization string '"
								+ initstr + "'");
					}
				}
			}

			dev.setEventListener(this);

			// Leaves only once a call is answered and carrier is detected within connect_timeout;
			// otherwise it exits only through ConnectFailure.
			for (;;) {
				if (isAnswered()) {
					long start = System.currentTimeMillis();
					long elapsed = 0;
					// Spins without sleeping; with 30000 the carrier has up to 30 s after the
					// answer.
					while ((elapsed < connect_timeout) && !isConnected()) {
						elapsed = System.currentTimeMillis() - start;
					}
					if (isConnected()) {
						return;
					} else {
						psession.warning("Connection with remote modem failed. Resetting local modem.");
						// Clearing answered lets serialEvent answer the next ring.
						setAnswered(false);
					}
				}
				Thread.sleep(1000);
			}
		} catch (DeviceFailure ex) {
			session.failure(ex.getLocalizedMessage());
			throw new ConnectFailure("Unable to register Serial listener");
		} catch (InterruptedException ex) {
			session.warning(ex.getLocalizedMessage());
			Thread.currentThread().interrupt();
			throw new ConnectFailure("Interrupted while waiting for connection");
		}
	}

	@Override
	public void disconnect() {
		try {
			if ((dev != null) && (isConnected())){
				psession.info("Disconnecting from remote modem");
				// The escape sequence returns the modem to command mode, and the pauses around it
				// let ATH be taken as a command.
				dev.send("+++".trim().getBytes());
				Thread.sleep(5000);
				dev.send("ATH\r".getBytes());
				Thread.sleep(5000);
			}
		} catch (DeviceFailure ioe) {
			psession.failure("Device failure while disconnecting");
		} catch (InterruptedException ex) {
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		// A ring is answered only while no answer is pending; later rings are ignored until
		// answered is cleared.
		case (SerialPortEvent.RI):
			if (!isAnswered()) {
				try {
					psession.info("Incoming call detected");
					psession.info("Connecting with remote modem");
					Thread.sleep(1000);
					// Respond to the ring
					dev.send("ATA\r".getBytes());
					Thread.sleep(5000);
					setAnswered(true);
				} catch (DeviceFailure e) {
					psession.warning("Failed to send Answer string");
				} catch (InterruptedException ex) {
				}
			}
			break;
		// Each carrier-detect event flips state: it ends a connection, or marks one up after an
		// answer; before any answer it is ignored.
		case (SerialPortEvent.CD):
			if (isConnected()) {
				setConnected(false);
				psession.info("Disconnected from remote modem");
			} else if (isAnswered()) {
				setConnected(true);
				psession.info("Connected to remote modem");
			}
			break;
		}
	}

	@Override
	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void setConnected(boolean b) {
		this.connected = b;
	}

	public synchronized boolean isAnswered() {
		return answered;
	}

	public synchronized void setAnswered(boolean b) {
		this.answered = b;
	}

	@Override
	public String getName() {
		return "DialInModem";
	}

}
