/* Part of the stand-in for OpenDCS lrgs.gui: the English labels read through MessageBrowser. */
package lrgs.gui;

import java.util.ListResourceBundle;

/** English labels of the LRGS GUI, with the generic OK and cancel. */
public class LrgsGuiLabels extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][]
		{
			{ "OK", "OK" },
			{ "cancel", "Cancel" },
			{ "SearchCriteriaEditor.both", "Both" },
			{ "SearchCriteriaEditor.east", "East" },
			{ "SearchCriteriaEditor.west", "West" },
			{ "SearchCriteriaEditor.channelSelect", "Select Channels" },
			{ "SearchCriteriaEditor.spacecraft", "Spacecraft:" },
			{ "SearchCriteriaEditor.baud", "Baud:" },
		};
	}
}
