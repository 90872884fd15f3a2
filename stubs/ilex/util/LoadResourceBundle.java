/* Stand-in for OpenDCS ilex.util.LoadResourceBundle: written from this project's callers. */
package ilex.util;

import java.util.Locale;
import java.util.ResourceBundle;

/** Loads label bundles for a language, and fills printf-style label templates. */
public class LoadResourceBundle
{
	/**
	 * @param baseName bundle path such as "com/pelrifen/resources/generic"
	 * @param language a language code such as "en" or "es"; null or empty for the default
	 * @return the bundle for that language, falling back to the base bundle
	 */
	public static ResourceBundle getLabelDescriptions(String baseName, String language)
	{
		Locale loc = (language == null || language.trim().length() == 0)
			? Locale.getDefault() : new Locale(language.trim());
		return ResourceBundle.getBundle(baseName, loc);
	}

	/**
	 * Fills a template with the arguments as java.util.Formatter does ("%s", "%d"). If the
	 * template does not fit the arguments, the arguments are appended to it.
	 */
	public static String sprintf(String template, Object... args)
	{
		try
		{
			return String.format(template, args);
		}
		catch(java.util.IllegalFormatException ex)
		{
			StringBuilder sb = new StringBuilder(template);
			for(Object a : args)
				sb.append(' ').append(a);
			return sb.toString();
		}
	}
}
