/* Stand-in for OpenDCS lrgs.gui.MessageBrowser: written from this project's callers (its label bundles only). */
package lrgs.gui;

import decodes.util.DecodesSettings;

import java.util.Locale;
import java.util.ResourceBundle;

/** The label bundles of the LRGS GUI, in the language of DecodesSettings. */
public class MessageBrowser
{
	private static ResourceBundle labels = null;

	/** @return the LRGS GUI labels (lrgs.gui.LrgsGuiLabels). */
	public static synchronized ResourceBundle getLabels()
	{
		if (labels == null)
		{
			String lang = DecodesSettings.instance().language;
			labels = ResourceBundle.getBundle("lrgs.gui.LrgsGuiLabels",
				lang == null || lang.trim().length() == 0 ? Locale.getDefault() : new Locale(lang.trim()));
		}
		return labels;
	}

	/** @return the generic labels (OK, cancel), kept in the same bundle. */
	public static ResourceBundle getGenericLabels()
	{
		return getLabels();
	}
}
