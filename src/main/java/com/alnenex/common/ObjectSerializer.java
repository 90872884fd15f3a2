/*
 * Turns Serializable objects into strings and back. serialize writes the object with Java
 * serialization and encodeBytes maps each byte to two letters; deserialize decodes the letters and
 * reads the object. null and the empty string both stand for "no object" on either side.
 */
package com.alnenex.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		String result = "";
		if (obj == null) {
			return result;
		} else {
		ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
		ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
		objStream.writeObject(obj);
		objStream.close();
		return encodeBytes(serialObj.toByteArray());
		}
	}

	public static Object deserialize(String str) throws IOException,
			ClassNotFoundException {
		if (str == null || str.length() == 0) {
			return null;
		} else {
		ByteArrayInputStream serialObj = new ByteArrayInputStream(
				decodeBytes(str));
		ObjectInputStream objStream = new ObjectInputStream(serialObj);
		return objStream.readObject();
		}
	}

	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Each nibble maps to 'a'..'p': byte 0x3C gives "dm", and -1 gives "pp" because the
			// 0xF mask removes the sign extension of the shift.
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
			strBuf.append((char) (((bytes[i]) & 0xF) + ('a')));
		}
		return strBuf.toString();
	}

	public static byte[] decodeBytes(String str) {
		// Expects an even-length string of 'a'..'p' letters; "pp" first yields (byte)240 = -16,
		// then += 15 gives -1.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}

}
