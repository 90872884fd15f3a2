/* Stand-in for OpenDCS ilex.util.PropertiesUtil: written from this project's callers. */
package ilex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Helpers for java.util.Properties, and for moving an object's public fields to and from
 * Properties by reflection.
 */
public class PropertiesUtil
{
	/** @return the value whose key matches name ignoring case, or null. */
	public static String getIgnoreCase(Properties props, String name)
	{
		if (props == null || name == null)
			return null;
		String v = props.getProperty(name);
		if (v != null)
			return v;
		for(Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); )
		{
			String k = (String)e.nextElement();
			if (k.equalsIgnoreCase(name))
				return props.getProperty(k);
		}
		return null;
	}

	/** Removes every key that matches name ignoring case. @return the last value removed. */
	public static String rmIgnoreCase(Properties props, String name)
	{
		String ret = null;
		ArrayList<Object> keys = new ArrayList<Object>(props.keySet());
		for(Object k : keys)
			if (k instanceof String && ((String)k).equalsIgnoreCase(name))
				ret = (String)props.remove(k);
		return ret;
	}

	/** Copies every entry of from into to. */
	public static void copyProps(Properties to, Properties from)
	{
		for(Enumeration<?> e = from.propertyNames(); e.hasMoreElements(); )
		{
			String k = (String)e.nextElement();
			to.setProperty(k, from.getProperty(k));
		}
	}

	/** @return the entries as "name=value" pairs, sorted by name, separated by ", ". */
	public static String props2string(Properties props)
	{
		if (props == null)
			return "";
		ArrayList<String> names = new ArrayList<String>();
		for(Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); )
			names.add((String)e.nextElement());
		Collections.sort(names);
		StringBuilder sb = new StringBuilder();
		for(String n : names)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(n).append('=').append(props.getProperty(n));
		}
		return sb.toString();
	}

	/**
	 * Sets each public, non-static, non-final field of obj of type String, char, boolean, int,
	 * long, double or float whose name matches a key (ignoring case). Keys that match no such
	 * field go into the object's public Properties field "otherProps", if it has one. A value that
	 * does not parse is logged and skipped.
	 */
	public static void loadFromProps(Object obj, Properties props)
	{
		Properties other = null;
		try
		{
			Field f = obj.getClass().getField("otherProps");
			if (f.getType() == Properties.class && !Modifier.isStatic(f.getModifiers()))
				other = (Properties)f.get(obj);
		}
		catch(Exception ex) { }

		for(Enumeration<?> e = props.propertyNames(); e.hasMoreElements(); )
		{
			String key = (String)e.nextElement();
			String value = props.getProperty(key);
			Field f = findField(obj, key);
			if (f == null)
			{
				if (other != null)
					other.setProperty(key, value);
				continue;
			}
			try
			{
				setField(obj, f, value);
			}
			catch(Exception ex)
			{
				Logger.instance().warning("Cannot set field '" + f.getName() + "' of "
					+ obj.getClass().getName() + " to '" + value + "': " + ex);
			}
		}
	}

	/**
	 * Writes each public, non-static scalar field of obj (as loadFromProps reads them) with a
	 * non-null value into props as "prefix+name=value", then the entries of a public
	 * "otherProps" field, if any, unchanged.
	 */
	public static void storeInProps(Object obj, Properties props, String prefix)
	{
		if (prefix == null)
			prefix = "";
		Properties other = null;
		for(Field f : obj.getClass().getFields())
		{
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod))
				continue;
			try
			{
				Object v = f.get(obj);
				if (f.getName().equals("otherProps") && f.getType() == Properties.class)
					other = (Properties)v;
				else if (v != null && isScalar(f.getType()))
					props.setProperty(prefix + f.getName(), v.toString());
			}
			catch(IllegalAccessException ex) { }
		}
		if (other != null)
			copyProps(props, other);
	}

	private static Field findField(Object obj, String name)
	{
		for(Field f : obj.getClass().getFields())
		{
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && isScalar(f.getType())
			 && f.getName().equalsIgnoreCase(name))
				return f;
		}
		return null;
	}

	private static boolean isScalar(Class<?> t)
	{
		return t == String.class || t == char.class || t == boolean.class || t == int.class
			|| t == long.class || t == double.class || t == float.class;
	}

	private static void setField(Object obj, Field f, String value)
		throws IllegalAccessException
	{
		Class<?> t = f.getType();
		String v = value.trim();
		if (t == String.class)
			f.set(obj, value);
		else if (t == char.class)
		{
			if (value.length() > 0)
				f.setChar(obj, value.charAt(0));
		}
		else if (t == boolean.class)
			f.setBoolean(obj, TextUtil.str2boolean(v));
		else if (t == int.class)
			f.setInt(obj, Integer.parseInt(v));
		else if (t == long.class)
			f.setLong(obj, Long.parseLong(v));
		else if (t == double.class)
			f.setDouble(obj, Double.parseDouble(v));
		else if (t == float.class)
			f.setFloat(obj, Float.parseFloat(v));
	}
}
