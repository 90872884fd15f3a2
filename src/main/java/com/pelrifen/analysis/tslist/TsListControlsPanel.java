/*
 * Button bar that forwards each press to a TsListControllers, so one panel serves any list
 * implementing open, new, delete and refresh, shown left to right in that order.
 */
package com.pelrifen.analysis.tslist;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of Open, New, Delete and Refresh buttons below a list; each calls its controller.
 */
public class TsListControlsPanel extends JPanel
{
	private TsListControllers controller;

	public TsListControlsPanel(TsListControllers controller, ResourceBundle labels)
	{
		this.controller = controller;
		setLayout(new FlowLayout(FlowLayout.CENTER, 20, 8));
		// The listeners read the controller field at press time through the outer instance.
		add(makeButton(labels.getString("TsListControlsPanel.openButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { TsListControlsPanel.this.controller.openPressed(); } }));
		add(makeButton(labels.getString("TsListControlsPanel.newButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { TsListControlsPanel.this.controller.newPressed(); } }));
		add(makeButton(labels.getString("TsListControlsPanel.deleteButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { TsListControlsPanel.this.controller.deletePressed(); } }));
		add(makeButton(labels.getString("TsListControlsPanel.refreshButton"), new ActionListener()
		{ public void actionPerformed(ActionEvent e) { TsListControlsPanel.this.controller.refresh(); } }));
	}

	/**
	 * Each button gets exactly the one listener given.
	 */
	private JButton makeButton(String label, ActionListener listener)
	{
		JButton button = new JButton(label);
		button.addActionListener(listener);
		return button;
	}
}
