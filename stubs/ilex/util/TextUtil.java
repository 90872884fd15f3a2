/* Stand-in for OpenDCS ilex.util.TextUtil: written from this project's callers. */
package ilex.util;

/** String helpers. */
public class TextUtil
{
	/** @return true if both are null or both are equal. */
	public static boolean strEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** @return true if both are null or both are equal ignoring case. */
	public static boolean strEqualIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Compares ignoring case; null sorts before any string. */
	public static int strCompareIgnoreCase(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** @return true for "true", "yes", "on", "y", "t" or "1" (any case), else false. */
	public static boolean str2boolean(String s)
	{
		if (s == null)
			return false;
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("y")
			|| s.equals("t") || s.equals("1");
	}

	/** @return s cut or padded with blanks on the right to exactly len characters (null as ""). */
	public static String setLengthLeftJustify(String s, int len)
	{
		if (s == null)
			s = "";
		if (s.length() >= len)
			return s.substring(0, len);
		StringBuilder sb = new StringBuilder(s);
		while(sb.length() < len)
			sb.append(' ');
		return sb.toString();
	}

	/** @return s centred in a field of len blanks; cut to len if longer. */
	public static String strcenter(String s, int len)
	{
		if (s == null)
			s = "";
		if (s.length() >= len)
			return s.substring(0, len);
		int left = (len - s.length()) / 2;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < left; i++)
			sb.append(' ');
		sb.append(s);
		while(sb.length() < len)
			sb.append(' ');
		return sb.toString();
	}

	/**
	 * Splits a word at its capitals: "PortName" gives "Port Name". A capital that follows a
	 * lower-case letter or digit starts a new word.
	 */
	public static String capsExpand(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (i > 0 && Character.isUpperCase(c)
			 && (Character.isLowerCase(s.charAt(i - 1)) || Character.isDigit(s.charAt(i - 1))))
				sb.append(' ');
			sb.append(c);
		}
		return sb.toString();
	}
}
