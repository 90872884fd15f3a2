/*
 * Sends the queued operations for one Iridium station as a single MT Direct IP message, then reads
 * back the confirmation. doSession takes the config, platform reference and device from the
 * session and returns early when nothing is queued. Otherwise it builds and sends the message, and
 * reads a confirmation unless the IMEI begins with twelve zeros. Building turns each queued
 * operation into a text command in one payload string, adds a CRC trailer, and wraps the result in
 * header and payload information elements held in instance fields. Device and confirmation errors
 * are logged on the session and recorded as failure codes on its config, while a bad IMEI or
 * operation throws ProtocolFailure out of doSession.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.belvarel.clients.bhutan.test.SirenSim;

import ilex.util.CRC16;
import ilex.util.Logger;
import ilex.util.PseudoBinary;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import lrgs.common.DapsFailureCode;
import lrgs.common.DcpMsg;
import lrgs.iridium.SBDFormatException;

/*
 * This class is responsible to build the message to the remote Iridium Support Center,
 * read the appropriate response from the Remote Iridium Support Center and 
 * log the responses or the error responses (if any) from the Remote Iridium Support Center.
 */

public class IridiumMtMessage implements SessionProtocol {

	private static final String module = "IridiumMtMessage";

	/**
	 * Appended to the payload before the CRC is computed, so the trailer depends on it as well as
	 * on the payload.
	 */
	private static final String secretPassphrase = "CHANGE_ME_PASSPHRASE";

	private PlatformSession session = null;

	private PlatformSessionConfig cfg = null;

	private PlatformRef platRef = null;

	private Device device = null;

	/**
	 * These MT fields are filled by buildMtMessage on each send; doSession reads MT_IMEI_ID
	 * afterwards, so it must send before it makes its IMEI test.
	 */
	private String MT_CLIENT_MSG_ID;

	private String MT_IMEI_ID;

	private short MT_MSG_LEN;

	private String MT_PAYLOAD;

	private short MT_PAYLOAD_LEN;

	/**
	 * Set from the device only when the device is open; readByte takes every confirmation byte
	 * from it.
	 */
	private InputStream input;
	
	private ByteArrayOutputStream baos = null;

	private final byte MT_PTOTOCOL_REV_NO = 0x01;

	private final byte MT_HEADER_IE = 0x41;

	/**
	 * 21 bytes: a 4-byte client id, the 15-byte IMEI and 2 flag bytes, as written in
	 * buildMtMessage.
	 */
	private final short MT_HEADER_LEN = 21;

	private short MT_DESP_FLAG = 0x00;

	private final byte MT_PAYLOAD_IE = 0x42;

	private int numBytesRead = 0;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	public IridiumMtMessage() {

	}

	@Override
	public void doSession(PlatformSession session) throws ProtocolFailure {
		this.session = session;
		// Check to see if we have something to do:
		cfg = session.getPlatformSessionConfig();
		platRef = cfg.getPlatformRef();
		device = session.getDevice();

		// An empty queue ends the session with only a warning; nothing is sent or read.
		if (cfg.getQueuedOperations().size() == 0) {
			session.warning("No operations to execute in session!");
			return;
		}
		
		// Send MT message to the remote data center.
		sendMTMsg();
		// Stations whose IMEI begins with twelve zeros get no confirmation read; sendMTMsg also
		// hands their message to SirenSim.trySend.
		if (!MT_IMEI_ID.startsWith("000000000000")) {
			// Retrieve the confirmation messages.
			readConfirmationMsg();
		}
	}

	/**
	 * 
	 * This method builds the MT message and sends it to the session's device.
	 * 
	 * @throws ProtocolFailure
	 */
	public void sendMTMsg() throws ProtocolFailure {
		try {
			byte[] msg = buildMtMessage();
			Logger.instance()
					.info(module
							+ " sendMTMessage IMEI='"
							+ MT_IMEI_ID
							+ "' msg='" + new String(msg) + "'");

			if (msg != null && msg.length > 0) {
				if (MT_IMEI_ID.startsWith("000000000000")) {
					SirenSim.trySend(msg, MT_IMEI_ID);
				}
				device.send(msg);
			}
		} catch (DeviceFailure e) {
			// The failure is recorded and logged rather than thrown, so doSession still goes on to
			// read a confirmation.
			session.getPlatformSessionConfig().addFailureCode(
					DapsFailureCode.DEVICE_FAILED);
			session.failure("Device Failure: " + e.getMessage());
		}
	}

	/**
	 * This method builds the MT Message
	 * 
	 * @return msg
	 * @throws ProtocolFailure
	 */
	private byte[] buildMtMessage() throws ProtocolFailure {
		//
		// Get the payload data.
		//
		MT_PAYLOAD = buildtPayloadData();
		//
		MT_IMEI_ID = platRef.getMediumId();
		// An IMEI that fails isCorrectIMEI has already been logged as a session failure there
		// before this throw.
		if (MT_PAYLOAD == null || !isCorrectIMEI()) {
			throw new ProtocolFailure("No payload for the iridium station -- Skipped");
		}
		//
		try {
			// Payload length includes the 4 character CRC trailer.
			//
			MT_PAYLOAD_LEN = (short) (MT_PAYLOAD.length() + 4);
			MT_CLIENT_MSG_ID = clientMsgId();
			//
			// The Message length covers the header IE and the payload IE,
			// each with its 3 byte IE identifier and length prefix.
			//
			MT_MSG_LEN = (short) (MT_PAYLOAD_LEN + MT_HEADER_LEN + 6);
			// Example: payload "WX?" gives a payload length of 3 + 4 = 7 and a message length of 7
			// + 21 + 6 = 34, which counts every byte after the 3 bytes of revision and message
			// length written first (37 bytes in all).
			baos = new ByteArrayOutputStream();
			// Create MT Header
			baos.write(MT_PTOTOCOL_REV_NO);
			// Lengths and flags are written big-endian, high byte first; write(int) keeps only the
			// low 8 bits, so 34 becomes 0x00, 0x22.
			baos.write(MT_MSG_LEN >> 8);
			baos.write(MT_MSG_LEN & 0xFF);
			baos.write(MT_HEADER_IE);
			// The header length takes two bytes; its high byte is 0 because 21 fits in one.
			baos.write(0x00);
			baos.write(MT_HEADER_LEN);
			// The client id and IMEI are digit strings, so each character gives one byte, matching
			// the 21-byte header length.
			baos.write(MT_CLIENT_MSG_ID.getBytes());
			baos.write(MT_IMEI_ID.getBytes());
			baos.write(MT_DESP_FLAG >> 8);
			baos.write(MT_DESP_FLAG & 0x00FF);
			// Create MT PAYLOAD
			baos.write(MT_PAYLOAD_IE);
			baos.write(MT_PAYLOAD_LEN >> 8);
			baos.write(MT_PAYLOAD_LEN & 0xFF);
			baos.write(MT_PAYLOAD.getBytes());
			//
			String crcTrailer = makeCrcTrailer(MT_PAYLOAD);
			//
			baos.write(crcTrailer.getBytes());
			//
			session.debug("Created Iridium MT Mesasge :-");
			session.debug(new String(baos.toString()));
			
			return baos.toByteArray();
		} catch (IOException e) {
			session.failure("Error creating 'MT Message'  - " + e.getMessage()
					+ ".");
			throw new ProtocolFailure("Error creating 'MT Message'  - " + e.getMessage()
					+ ".");
		}
	}

	/**
	 * Called to create a CRC trailer.
	 * 
	 * @param msg
	 *            the sending message
	 * @return the CRC trailer.
	 */
	public static String makeCrcTrailer(String msg) {
		// Runs CRC16 over the payload followed by the passphrase, then encodes the result with
		// PseudoBinary.encodePB and prefixes "!".
		byte data[] = (msg + secretPassphrase).getBytes();
		CRC16 crc = new CRC16();
		crc.update(data, 0, data.length);
		return "!" + PseudoBinary.encodePB(crc.getCRC());

	}

	/**
	 * This method generates a client msg id of at least 4 digits
	 * 
	 * @return msg
	 */
	private String clientMsgId() {
		// Math.random() * 9999 truncates to 0..9998; shorter numbers are padded with trailing
		// zeros, so 42 becomes "4200" and the id is always 4 characters.
		String msg = String.valueOf((int) (Math.random() * 9999));
		while (msg.length() < 4) {
			msg = msg + "0";
		}
		return msg;
	}

	private boolean isCorrectIMEI() {
		// Accepts exactly 15 characters that Long.parseLong can parse; anything else logs a
		// session failure and returns false.
		if (MT_IMEI_ID == null || MT_IMEI_ID.length() != 15) {
			session.failure("Invalid IMEI number '" + MT_IMEI_ID
					+ "'.IMEI Id for the station should be 15 digit number.");
			return false;
		}

		try {
			Long.parseLong(MT_IMEI_ID);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			session.failure("Invalid IMEI number '" + MT_IMEI_ID
					+ "'.IMEI Id for the station should be 15 digit number.");
			return false;
		}
		return true;
	}
	
	private String buildtPayloadData() throws ProtocolFailure {
		StringBuilder payloadString = new StringBuilder("");
		// Operations are concatenated in queue order with no separator, so PollLatest then
		// GetParameter "batt" gives "WX?batt?"; any unknown or unsupported type throws
		// ProtocolFailure and aborts the whole message.
		for (QueuedOperation oper : cfg.getQueuedOperations()) {
			QueuedOperationType opType = QueuedOperationType.fromString(oper
					.getOpType());
			if (opType == null)
				throw new ProtocolFailure("Invalid queued operation type '"
						+ oper.getOpType() + "' -- ignored.");
			switch (opType) {
			case PollLatest:
			case PollCurrent:
				payloadString.append("WX?");
				break;
			// PollTimeRange is built like SetParameter and needs both the name and value
			// properties.
			case PollTimeRange:
			case SetParameter:
				String paramName = oper.getProperty("name");
				String valueSpec = oper.getProperty("value");
				if (paramName == null) {
					Logger.instance().warning("No parameter to set.");
					throw new ProtocolFailure("Queued Operation '"
							+ opType.toString()
							+ "' has no paramater to set.");
				}
				if (valueSpec == null) {
					Logger.instance().warning("No value defined for parameter.");
					throw new ProtocolFailure("Queued Operation '"
							+ opType.toString()
							+ "' has no value  to set for paramter '"
							+ paramName + "'.");
				}
				// Spaces in the value become commas, so "1 2 3" is sent as "name=1,2,3".
				valueSpec = valueSpec.replace(" ", ",");
				payloadString.append(paramName + "=" + valueSpec);
				break;
			case GetParameter:
				paramName = oper.getProperty("name");
				if (paramName == null) {
					Logger.instance().warning("No parameter to get.");
					throw new ProtocolFailure("Queued Operation '"
							+ opType.toString()
							+ "' has no paramater to get.");
				}
				payloadString.append(paramName + "?");
				break;
			case SetClock:
				Date mydate = new Date();
				// Current time in the JVM's default time zone, as 14 digits from year to second.
				payloadString.append("time=" + sdf.format(mydate));
				break;
			
			default:
				throw new ProtocolFailure("Queued Operation '" + opType.toString()
						+ "' not supported -- skipped.");
			}
		}
		//
		return payloadString.toString();
	}

	// *******************************************************************************
	// THE FOLLOWING METHODS READ AND INTERPRET THE MT CONFIRMATION MESSAGE.
	// *******************************************************************************

	/*
	 * This method reads and interprets the MT confirmation message received
	 * on the session's device.
	 */
	private void readConfirmationMsg() {
		// Open the device.
		try {
			// When the device is closed, input is not set here.
			if (device.isOpen()) {
				input = device.getInputStream();
			}
			getMtConfirmMsg();
		} catch (DeviceFailure e) {
			session.getPlatformSessionConfig().addFailureCode(
					DapsFailureCode.DEVICE_FAILED);
			session.failure("Device Failure: " + e.getMessage());
		} catch (SBDFormatException ex) {
			// A malformed confirmation is recorded as PROTOCOL_FAILED; other errors, including end
			// of stream, count as DEVICE_FAILED.
			Logger.instance().warning(
					"iridium:2 Format Error on connection to "
							+ ((TcpCallOutSocket) device).getHost() + ": " + ex);
			session.getPlatformSessionConfig().addFailureCode(
					DapsFailureCode.PROTOCOL_FAILED);
			session.failure("MT Confirmation Format Error: " + ex.getMessage());
		} catch (Exception ex) {
			Logger.instance().warning(
					"iridium:2 Error on connection to "
							+ ((TcpCallOutSocket) device).getHost() + ": " + ex);
			session.getPlatformSessionConfig().addFailureCode(
					DapsFailureCode.DEVICE_FAILED);
			session.failure("MT Confirmation Read Error: " + ex.getMessage());
		}
	}

	private int readByte() throws IOException {
		int c = input.read();
		// End of stream throws EOFException, so a short confirmation ends in readConfirmationMsg's
		// generic handler.
		if (c == -1)
			throw new EOFException();
		numBytesRead++;
		return c;
	}

	/**
	 * Read an MT-Confirmation message from the device.
	 */
	private void getMtConfirmMsg() throws IOException, SBDFormatException {
		//
		int iei = readByte();
		if (iei != 0x01)
			throw new SBDFormatException(
					"First Confirmation IE must have number 1, got " + iei);
		// Two-byte big-endian length; 28 is the 3-byte prefix of the next IE plus its 25 data
		// bytes.
		int remLen = (readByte() << 8) + readByte();
		if (remLen != 28)
			throw new SBDFormatException(
					"First Confirmation IE must have length 28, got " + remLen);
		iei = readByte();
		if (iei != 0x44)
			throw new SBDFormatException(
					"MT Confirmation Message Header IEI must have number 68, got "
							+ iei);
		remLen = (readByte() << 8) + readByte();
		// 25 bytes: a 4-byte client id, the 15-byte IMEI, a 4-byte auto id and a 2-byte status,
		// read in that order below.
		if (remLen != 25)
			throw new SBDFormatException(
					"MT Confirmation message must have length 25, got " + remLen);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++)
			sb.append((char) readByte());
		final String confirmClientId = sb.toString();
		sb = new StringBuilder();
		for (int i = 0; i < 15; i++)
			sb.append((char) readByte());
		final String confirmImei = sb.toString();
		final int autoId = (readByte() << 24) + (readByte() << 16)
				+ (readByte() << 8) + readByte();
		// The cast makes the status signed: bytes 0xFF 0xFE give 65534, which becomes -2 and is
		// reported as an unknown IMEI.
		final short msgStatus = (short) ((readByte() << 8) + readByte());
		//
		session.debug("iridium Read MT Confirmation Message, clientId="
				+ confirmClientId + ", imei='" + confirmImei + "', autoId="
				+ autoId + ", msgStatus=" + msgStatus);
		
		// Positive statuses above 50 are not reported, and negative codes without a case fall to
		// the silent default.
		if (msgStatus >= 1 && msgStatus <= 50) {
			session.debug("Successfull, order of message in the MT message queue");
		}
		if (msgStatus == 0)
			session.debug("Successfull, no payload in message");

		if (msgStatus < 0) {
			switch (msgStatus) {
			case -1:
				session.failure("Invalid IMEI -  too few characters, non numeric characters");
				break;
			case -2:
				session.failure("Unknown IMEI - no provisioned on the GSS");
				break;
			case -3:
				session.failure("Payload sze exceeded maximum allowed");
				break;
			case -4:
				session.failure("Payload expected but none received");
				break;
			case -5:
				session.failure("MT message queue full (max of 50)");
				break;
			case -6:
				session.failure("MT resources unavailable");
				break;
			case -7:
				session.failure("Violation of MT Direct IP Protocol erorr");
				break;
			case -8:
				session.failure("Ring alerts to the given IMEI are disabled");
				break;
			case -9:
				session.failure("The given IMEI is not attached(not set to receive ring alerts)");
				break;
			case -10:
				session.failure("Source IP address rejected by MT filter");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Incoming DCP messages are ignored by this protocol.
	 */
	public void acceptDcpMsg(DcpMsg msg) {
		// Do Nothing
	}

	@Override
	public String getName() {
		return null;
	}

}
