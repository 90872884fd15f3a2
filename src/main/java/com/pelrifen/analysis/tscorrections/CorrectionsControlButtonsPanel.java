/*
 * Builds the bottom row of the corrections editor: four buttons, labelled from the resource
 * bundle, that forward save, undo, redo and close clicks to the owning TsCorrectionsPanel. The row
 * holds only the parent reference; all editing state lives in the parent.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of buttons at the bottom of the corrections editor: save, undo, redo, close.
 */
public class CorrectionsControlButtonsPanel extends JPanel
{
	/**
	 * Dereferenced only inside the listeners, so a null parent fails on the first click, not at
	 * construction.
	 */
	private TsCorrectionsPanel myParent;

	public CorrectionsControlButtonsPanel(TsCorrectionsPanel parent, ResourceBundle labels)
	{
		this.myParent = parent;
		// Centred with 20 px between buttons and 6 px above and below.
		setLayout(new FlowLayout(FlowLayout.CENTER, 20, 6));
		// A missing label key throws from getString here and the panel is never built; save ends
		// up leftmost.
		add(makeButton(labels.getString("CorrectionsControlButtonsPanel.saveButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.savePressed(); } }));
		add(makeButton(labels.getString("CorrectionsControlButtonsPanel.undoButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.undoPressed(); } }));
		add(makeButton(labels.getString("CorrectionsControlButtonsPanel.redoButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.redoPressed(); } }));
		add(makeButton(labels.getString("CorrectionsControlButtonsPanel.closeButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { myParent.closePressed(); } }));
	}

	/**
	 * Creates one labelled button wired to its listener for each of the four adds.
	 */
	private JButton makeButton(String label, ActionListener listener)
	{
		JButton button = new JButton(label);
		button.addActionListener(listener);
		return button;
	}
}
