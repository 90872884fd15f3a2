/* Stand-in for OpenDCS ilex.util.HasProperties: written from this project's callers. */
package ilex.util;

import java.util.Enumeration;

/** An object holding named string properties. */
public interface HasProperties
{
	public void setProperty(String name, String value);

	public String getProperty(String name);

	public Enumeration getPropertyNames();

	public void rmProperty(String name);
}
