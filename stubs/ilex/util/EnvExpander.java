/* Stand-in for OpenDCS ilex.util.EnvExpander: written from this project's callers. */
package ilex.util;

import java.util.Properties;

/**
 * Expands "$NAME" and "${NAME}" in a string, and a leading "~" to the user's home directory.
 * A name is looked up in the given properties first, then as a Java system property, then in
 * the environment. DCSTOOL_HOME, DECODES_INSTALL_DIR and LRGSHOME fall back on each other's
 * system properties and on the user's home directory. Unknown names are left as written.
 */
public class EnvExpander
{
	public static String expand(String str)
	{
		return expand(str, null);
	}

	public static String expand(String str, Properties props)
	{
		if (str == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		int len = str.length();
		if (str.startsWith("~") && (len == 1 || str.charAt(1) == '/' || str.charAt(1) == '\\'))
		{
			sb.append(System.getProperty("user.home"));
			i = 1;
		}
		while(i < len)
		{
			char c = str.charAt(i);
			if (c != '$' || i + 1 >= len)
			{
				sb.append(c);
				i++;
				continue;
			}
			int start, end, next;
			if (str.charAt(i + 1) == '{')
			{
				start = i + 2;
				end = str.indexOf('}', start);
				if (end < 0)
				{
					sb.append(c);
					i++;
					continue;
				}
				next = end + 1;
			}
			else
			{
				start = i + 1;
				end = start;
				while(end < len && (Character.isLetterOrDigit(str.charAt(end)) || str.charAt(end) == '_'))
					end++;
				next = end;
			}
			String name = str.substring(start, end);
			String value = name.length() == 0 ? null : lookup(name, props);
			if (value == null)
				sb.append(str, i, next);
			else
				sb.append(value);
			i = next;
		}
		return sb.toString();
	}

	private static String lookup(String name, Properties props)
	{
		String v = null;
		if (props != null)
			v = PropertiesUtil.getIgnoreCase(props, name);
		if (v == null)
			v = System.getProperty(name);
		if (v == null)
			v = System.getenv(name);
		if (v == null)
		{
			String[] homes = { "DCSTOOL_HOME", "DECODES_INSTALL_DIR", "LRGSHOME" };
			for(String h : homes)
				if (h.equals(name))
				{
					for(String o : homes)
					{
						v = System.getProperty(o);
						if (v == null)
							v = System.getenv(o);
						if (v != null)
							break;
					}
					if (v == null)
						v = System.getProperty("user.home");
				}
		}
		return v;
	}
}
