/* Stand-in for OpenDCS ilex.util.BeanUtil: written from this project's callers. */
package ilex.util;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Sets bean properties from strings through their set methods. */
public class BeanUtil
{
	/** The date format for Date properties, "yyyy/MM/dd HH:mm:ss" in UTC. */
	public static DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	static
	{
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Calls the one-argument method "set" + prop (name matched ignoring case) with value
	 * converted to its parameter type: String, int, long, double, boolean, char, their wrapper
	 * classes, or Date (parsed with sdf).
	 * @return false if there is no such method or the value does not convert.
	 */
	public static boolean callSetMethod(Object bean, String prop, String value)
	{
		String mname = "set" + prop;
		for(Method m : bean.getClass().getMethods())
		{
			if (!m.getName().equalsIgnoreCase(mname) || m.getParameterTypes().length != 1)
				continue;
			Class<?> t = m.getParameterTypes()[0];
			Object arg;
			try
			{
				arg = convert(t, value);
			}
			catch(Exception ex)
			{
				continue;
			}
			if (arg == null && value != null && t != String.class)
				continue;
			try
			{
				m.invoke(bean, arg);
				return true;
			}
			catch(Exception ex)
			{
				Logger.instance().warning("Cannot call " + bean.getClass().getName() + "."
					+ m.getName() + "('" + value + "'): " + ex);
				return false;
			}
		}
		return false;
	}

	private static Object convert(Class<?> t, String v)
		throws Exception
	{
		if (t == String.class)
			return v;
		if (v == null)
			return null;
		String s = v.trim();
		if (t == int.class || t == Integer.class)
			return Integer.valueOf(s);
		if (t == long.class || t == Long.class)
			return Long.valueOf(s);
		if (t == double.class || t == Double.class)
			return Double.valueOf(s);
		if (t == boolean.class || t == Boolean.class)
			return Boolean.valueOf(TextUtil.str2boolean(s));
		if (t == char.class || t == Character.class)
			return s.length() > 0 ? Character.valueOf(s.charAt(0)) : null;
		if (t == Date.class)
		{
			synchronized(sdf)
			{
				return sdf.parse(s);
			}
		}
		return null;
	}
}
