/* Stand-in for ilex.gui.GuiApp (OpenDCS): written from this project's callers. */
package ilex.gui;

/** Application-wide GUI settings, taken from the Java system properties (-Dname=value). */
public class GuiApp
{
	/** @return the integer property, or dflt if it is not set or not an integer. */
	public static int getIntProperty(String name, int dflt)
	{
		String s = System.getProperty(name);
		if (s == null)
			return dflt;
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch(NumberFormatException ex)
		{
			return dflt;
		}
	}
}
