/*
 * Builds a centred row of four buttons whose labels come from the resource bundle and whose clicks
 * call the zoom and pan handlers of the owning TsCorrectionsPanel. The row keeps no chart state of
 * its own; each click simply forwards to the parent.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons above the chart: zoom in, zoom out, move left, move right.
 */
public class ChartZoomInOutButtonsPanel extends JPanel
{
	/**
	 * Read by the listeners at click time, so it must be non-null before any button is pressed.
	 */
	private TsCorrectionsPanel myParent;

	public ChartZoomInOutButtonsPanel(TsCorrectionsPanel parent, ResourceBundle labels)
	{
		this.myParent = parent;
		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
		// getString throws if a key is absent, so the bundle needs all four keys; the order of the
		// adds is the left-to-right order on screen.
		add(makeButton(labels.getString("ChartZoomInOutButtonsPanel.zoomInButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.zoomInPressed(); } }));
		add(makeButton(labels.getString("ChartZoomInOutButtonsPanel.zoomOutButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.zoomOutPressed(); } }));
		add(makeButton(labels.getString("ChartZoomInOutButtonsPanel.leftButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.leftArrowPressed(); } }));
		add(makeButton(labels.getString("ChartZoomInOutButtonsPanel.rightButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.rightArrowPressed(); } }));
	}

	/**
	 * Shared by the four buttons so each gets its label and one listener in a single step.
	 */
	private JButton makeButton(String label, ActionListener listener)
	{
		JButton button = new JButton(label);
		button.addActionListener(listener);
		return button;
	}
}
