package com.pelrifen.analysis.tscorrections;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The Panel containing Chart Operation buttons such as interpolate,
 * correct, approve, etc...
 *
 */
public class ChartOperationsButtonsPanel extends JPanel
{
	/**
	 * The outer panel holds a single grid panel in its centre.
	 */
	private BorderLayout mainBorderLayout = new BorderLayout();
	//panel for containing all the chart Operation buttons (Interpolate, Correct, etc..).
	private JPanel chartOperationsButtonPanel = new JPanel();
	private GridBagLayout chartOperationsPanelGridBagLayout = 
		new GridBagLayout();//layout for panel above.
	private JButton interpolateButton = new JButton(); //the Interpolate Button.
	private JButton correctButton = new JButton(); //the Correct Data Points Button.
	private JButton rejectButton = new JButton(); //the Reject Data Points Button.
	private JButton addConstButton = new JButton(); //the Add Const button.
	private JButton revertButton = new JButton(); //the revert button.
	private JButton reviewedButton = new JButton(); //the Reviewed Button.
	private JButton approvedButton =  new JButton(); //the Approved Button.
	
	/**
	 * Every button handler calls into this parent, so it must be non-null before any button is
	 * pressed.
	 */
	private TsCorrectionsPanel myParent; //parent handle.
	
	//BUTTON LABELS.
	private String interpolateButtonLabel;
	private String correctButtonLabel;
	private String rejectButtonLabel;
	private String addConstButtonLabel;
	private String revertButtonLabel;
	private String reviewedButtonLabel;
	private String approvedButtonLabel;
	
	/**
	 * Constructor
	 * @param parent - the parent handle.
	 * @param labels - the labels.
	 */
	public ChartOperationsButtonsPanel(TsCorrectionsPanel parent,
			ResourceBundle labels)
	{
		this.myParent = parent;
		// ResourceBundle.getString throws MissingResourceException for an absent key. All seven
		// ChartOperationsButtonsPanel keys must be in the bundle, or the constructor fails before
		// jbInit runs.
		interpolateButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.interpolateButton");
		correctButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.correctButton");
		rejectButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.rejectButton");
		addConstButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.addConstButton");
		revertButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.revertButton");
		reviewedButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.reviewedButton");
		approvedButtonLabel = labels.getString(
				"ChartOperationsButtonsPanel.approvedButton");
		
		// Errors from jbInit are printed and not rethrown, so construction can finish with a
		// partly built panel.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Initialize the GUI.
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		// Each listener forwards to a package-private handler, which passes the request to the
		// parent TsCorrectionsPanel. This panel keeps no selection or data of its own.
		interpolateButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				interpolateButton_actionPerformed(e);
			}
		});
		correctButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				correctButton_actionPerformed(e);
			}
		});
		rejectButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				rejectButton_actionPerformed(e);
			}
		});
		addConstButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				addConstButton_actionPerformed(e);
			}
			
		});
		revertButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				revertButton_actionPerformed(e);
			}
			
		});
		reviewedButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				reviewedButton_actionPerformed(e);
			}
		});
		approvedButton.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				approvedButton_actionPerformed(e);
			}
		});
		
		this.setLayout(mainBorderLayout);
		chartOperationsButtonPanel.setLayout(chartOperationsPanelGridBagLayout);

		
		interpolateButton.setText(interpolateButtonLabel);
		correctButton.setText(correctButtonLabel);
		rejectButton.setText(rejectButtonLabel);
		addConstButton.setText(addConstButtonLabel);
		revertButton.setText(revertButtonLabel);
		reviewedButton.setText(reviewedButtonLabel);
		approvedButton.setText(approvedButtonLabel);


		this.add(chartOperationsButtonPanel, BorderLayout.CENTER);
		// All buttons sit in column 0, one per row from 0 to 6. HORIZONTAL fill gives them one
		// common width. Weights of 0.0 keep the column at its preferred size, with spare space
		// going around the grid.
		chartOperationsButtonPanel.add(interpolateButton, 
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		chartOperationsButtonPanel.add(correctButton, 
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		chartOperationsButtonPanel.add(rejectButton, 
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		chartOperationsButtonPanel.add(addConstButton, 
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		chartOperationsButtonPanel.add(revertButton, 
				new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		// The 30-pixel top inset sets the reviewed and approved buttons apart from the editing
		// buttons above. All other rows use 5.
		chartOperationsButtonPanel.add(reviewedButton, 
				new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(30, 0, 0, 5), 0, 0));
		chartOperationsButtonPanel.add(approvedButton,
				new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 0, 0, 5), 0, 0));
		
		
	}//END METHOD jbInit()
	

	/**
	 * Interpolate Button Pressed.
	 * @param e action event.
	 */
	void interpolateButton_actionPerformed(ActionEvent e)
	{
		// Each handler ignores the event and calls only the matching parent method.
		myParent.interpolatePressed();
	}
	
	/**
	 * Correct Button Pressed.
	 * @param e action event.
	 */
	void correctButton_actionPerformed(ActionEvent e)
	{
		myParent.correctPressed();
	}
	
	/**
	 * Reject data points button pressed.
	 * @param e action event.
	 */
	void rejectButton_actionPerformed(ActionEvent e)
	{
		myParent.rejectPressed();
	}
	
	/**
	 * Add const button pressed.
	 * @param e action event.
	 */
	void addConstButton_actionPerformed(ActionEvent e)
	{
		myParent.addConstPressed();
	}
	
	/**
	 * Revert button pressed.
	 * @param e action event.
	 */
	void revertButton_actionPerformed(ActionEvent e)
	{
		myParent.revertPressed();
	}
	
	/**
	 * Set the selected data points to reviewed.
	 * @param e action event.
	 */
	void reviewedButton_actionPerformed(ActionEvent e)
	{
		myParent.reviewedPressed();
	}
	
	/**
	 * Set the selected data points to approved.
	 * @param e action event.
	 */
	void approvedButton_actionPerformed(ActionEvent e)
	{
		myParent.approvedPressed();
	}
	
}
