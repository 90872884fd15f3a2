/* Stand-in for OpenDCS lritdcs.LritDcsFileReader: written from this project's callers. */
package lritdcs;

import ilex.util.Logger;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.CRC32;

import lrgs.common.DcpAddress;
import lrgs.common.DcpMsg;

/**
 * Reads the DCP messages of an LRIT-DCS spool file. The file starts with a 64-byte ASCII header:
 * file name (32, blank padded), whole file length (8 decimal digits), CRC-32 of everything after
 * the header (8 hex digits), 16 reserved. The messages follow, one after another:
 * <ul>
 * <li>DOMSAT-6 headers (dom6): a 37-byte ASCII header (address 8 hex, time yyDDDHHmmss UTC,
 *   failure code, ..., data length in the last 5 digits), then the data;</li>
 * <li>otherwise an 11-byte binary header (address 4, time 4 as epoch seconds, failure code 1,
 *   data length 2, all big-endian), then the data; the message gets a 37-byte DOMSAT header
 *   made from it.</li>
 * </ul>
 */
public class LritDcsFileReader
{
	public static final int FILE_HEADER_LENGTH = 64;
	public static final int DOM6_HEADER_LENGTH = 37;
	public static final int BIN_HEADER_LENGTH = 11;

	private String path;
	private boolean dom6;
	private byte[] fileBytes = null;
	private long declaredLength = 0;
	private long declaredCRC = 0;
	private int pos = FILE_HEADER_LENGTH;
	private SimpleDateFormat hdrDateFmt = new SimpleDateFormat("yyDDDHHmmss");

	public LritDcsFileReader(String path, boolean dom6)
	{
		this.path = path;
		this.dom6 = dom6;
		hdrDateFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Reads the file and its header. */
	public void load()
		throws Exception
	{
		fileBytes = Files.readAllBytes(new File(path).toPath());
		if (fileBytes.length < FILE_HEADER_LENGTH)
			throw new Exception("File shorter than its " + FILE_HEADER_LENGTH + "-byte header");
		String hdr = new String(fileBytes, 0, FILE_HEADER_LENGTH, "ISO-8859-1");
		try
		{
			declaredLength = Long.parseLong(hdr.substring(32, 40).trim());
			declaredCRC = Long.parseLong(hdr.substring(40, 48).trim(), 16);
		}
		catch(NumberFormatException ex)
		{
			throw new Exception("Bad file header length or CRC: " + ex);
		}
		pos = FILE_HEADER_LENGTH;
	}

	/** @return true if the file is as long as its header says (false while still being written). */
	public boolean checkLength()
	{
		return fileBytes != null && fileBytes.length == declaredLength;
	}

	/** @return true if the CRC-32 of the messages matches the header. */
	public boolean checkCRC()
	{
		if (fileBytes == null)
			return false;
		CRC32 crc = new CRC32();
		crc.update(fileBytes, FILE_HEADER_LENGTH, fileBytes.length - FILE_HEADER_LENGTH);
		return crc.getValue() == declaredCRC;
	}

	/** @return the next message, or null at the end of the file or at a truncated message. */
	public DcpMsg getNextMsg()
	{
		if (fileBytes == null)
			return null;
		try
		{
			return dom6 ? nextDom6() : nextBinary();
		}
		catch(Exception ex)
		{
			Logger.instance().warning("LRIT file " + path + " bad message at offset " + pos + ": " + ex);
			pos = fileBytes.length;
			return null;
		}
	}

	private DcpMsg nextDom6()
		throws Exception
	{
		if (fileBytes.length - pos < DOM6_HEADER_LENGTH)
			return null;
		String hdr = new String(fileBytes, pos, DOM6_HEADER_LENGTH, "ISO-8859-1");
		int len = Integer.parseInt(hdr.substring(32, 37).trim());
		int total = DOM6_HEADER_LENGTH + len;
		if (fileBytes.length - pos < total)
			throw new Exception("message of " + len + " bytes runs past the end");
		DcpMsg msg = new DcpMsg();
		byte[] b = new byte[total];
		System.arraycopy(fileBytes, pos, b, 0, total);
		pos += total;
		msg.set(b, total);
		msg.setDcpAddress(new DcpAddress(hdr.substring(0, 8)));
		msg.setXmitTime(parseTime(hdr.substring(8, 19)));
		msg.setFailureCode(hdr.charAt(19));
		return finish(msg);
	}

	private DcpMsg nextBinary()
		throws Exception
	{
		if (fileBytes.length - pos < BIN_HEADER_LENGTH)
			return null;
		int addr = getInt(pos, 4);
		long secs = getInt(pos + 4, 4) & 0xffffffffL;
		char fc = (char)(fileBytes[pos + 8] & 0xff);
		int len = getInt(pos + 9, 2);
		if (fileBytes.length - pos - BIN_HEADER_LENGTH < len)
			throw new Exception("message of " + len + " bytes runs past the end");
		Date t = new Date(secs * 1000L);
		DcpAddress da = new DcpAddress(addr);
		String hdr = da.toString() + hdrDateFmt.format(t) + fc + "000000" + "000" + "U" + "LR"
			+ String.format("%05d", len);
		byte[] h = hdr.getBytes("ISO-8859-1");
		byte[] b = new byte[h.length + len];
		System.arraycopy(h, 0, b, 0, h.length);
		System.arraycopy(fileBytes, pos + BIN_HEADER_LENGTH, b, h.length, len);
		pos += BIN_HEADER_LENGTH + len;
		DcpMsg msg = new DcpMsg(b, b.length);
		msg.setDcpAddress(da);
		msg.setXmitTime(t);
		msg.setFailureCode(fc);
		return finish(msg);
	}

	private DcpMsg finish(DcpMsg msg)
	{
		msg.setCarrierStart(msg.getXmitTime());
		msg.setLocalReceiveTime(new Date());
		return msg;
	}

	private int getInt(int off, int n)
	{
		int v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 8) | (fileBytes[off + i] & 0xff);
		return v;
	}

	private Date parseTime(String s)
	{
		try { return hdrDateFmt.parse(s); }
		catch(ParseException ex) { return null; }
	}
}
