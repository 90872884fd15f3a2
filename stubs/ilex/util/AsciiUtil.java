/* Stand-in for OpenDCS ilex.util.AsciiUtil: written from this project's callers. */
package ilex.util;

import java.io.ByteArrayOutputStream;

/** Conversions between binary strings and their printable escaped form. */
public class AsciiUtil
{
	/**
	 * Turns escapes into the bytes they stand for: \n, \r, \t, \b, \f, \\, \xHH (hex) and \NNN
	 * (octal). Any other character, or a backslash that starts no escape, is kept.
	 */
	public static byte[] ascii2bin(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (s == null)
			return out.toByteArray();
		int len = s.length();
		for(int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= len)
			{
				out.write((byte)c);
				continue;
			}
			char e = s.charAt(i + 1);
			switch(e)
			{
			case 'n': out.write('\n'); i++; break;
			case 'r': out.write('\r'); i++; break;
			case 't': out.write('\t'); i++; break;
			case 'b': out.write('\b'); i++; break;
			case 'f': out.write('\f'); i++; break;
			case '\\': out.write('\\'); i++; break;
			case 'x':
			case 'X':
			{
				int j = i + 2;
				int v = 0;
				while(j < len && j < i + 4 && Character.digit(s.charAt(j), 16) >= 0)
					v = v * 16 + Character.digit(s.charAt(j++), 16);
				if (j == i + 2)
					out.write('\\');
				else
				{
					out.write(v);
					i = j - 1;
				}
				break;
			}
			default:
				if (e >= '0' && e <= '7')
				{
					int j = i + 1;
					int v = 0;
					while(j < len && j < i + 4 && s.charAt(j) >= '0' && s.charAt(j) <= '7')
						v = v * 8 + (s.charAt(j++) - '0');
					out.write(v);
					i = j - 1;
				}
				else
					out.write('\\');
			}
		}
		return out.toByteArray();
	}

	/**
	 * The reverse of ascii2bin: \n, \r, \t and backslash as escapes, other bytes outside
	 * printable ASCII as \xHH.
	 */
	public static String bin2ascii(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for(byte x : b)
		{
			int c = x & 0xff;
			if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '\t') sb.append("\\t");
			else if (c == '\\') sb.append("\\\\");
			else if (c < 0x20 || c >= 0x7f)
				sb.append(String.format("\\x%02x", c));
			else
				sb.append((char)c);
		}
		return sb.toString();
	}

	/**
	 * Breaks text into lines of at most width characters, at blanks where possible. Existing
	 * line breaks are kept.
	 */
	public static String wrapString(String s, int width)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		String[] lines = s.split("\n", -1);
		for(int l = 0; l < lines.length; l++)
		{
			if (l > 0)
				sb.append('\n');
			String line = lines[l];
			while(line.length() > width)
			{
				int brk = line.lastIndexOf(' ', width);
				if (brk <= 0)
					brk = width;
				sb.append(line, 0, brk).append('\n');
				line = line.substring(brk).trim();
			}
			sb.append(line);
		}
		return sb.toString();
	}
}
