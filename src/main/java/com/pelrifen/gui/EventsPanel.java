package com.pelrifen.gui;

/**
 * The scrolling panel of scheduler events in the retrieval-process monitor: the same panel
 * as ilex.gui.EventsPanel, with addLine(String) for each event.
 */
public class EventsPanel extends ilex.gui.EventsPanel
{
	public EventsPanel()
	{
		super();
	}
}
