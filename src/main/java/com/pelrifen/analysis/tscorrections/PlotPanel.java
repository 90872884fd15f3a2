/*
 * Builds a titled panel with three mutually exclusive radio buttons that let the user choose to
 * plot corrected data, original data, or both, and remembers that choice as one of the PLOT_
 * constants. Labels come from the resource bundle passed to the constructor. Each button's
 * listener calls one handler, which maps the clicked button's text back to a constant, and
 * getPlotRadioButton reports the current choice. The mode starts as PLOT_CORRECTED, with the
 * matching button preselected.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class PlotPanel extends JPanel
{
	private TitledBorder plotPanelTitledBorder;

	//class variables
	public final String PLOT_CORRECTED = "CORRECTED";
	public final String PLOT_ORIGINAL = "ORIGINAL";
	public final String PLOT_BOTH = "BOTH";
	private BorderLayout mainBorderLayout = new BorderLayout();
	private JPanel plotPanel = new JPanel();
	private GridBagLayout plotPanelGridBagLayout = new GridBagLayout();
	private JRadioButton correctedRadio = new JRadioButton();
	private JRadioButton originalRadio = new JRadioButton();
	private JRadioButton bothRadio = new JRadioButton();

	private TsCorrectionsPanel myParent;
	//make these radio buttons in a ButtonGroup so that only one can be selected at a time
	private ButtonGroup plotRadios = new ButtonGroup();

	/**
	 * Current plot mode; it only ever holds PLOT_CORRECTED, PLOT_ORIGINAL or PLOT_BOTH, because
	 * the constructor and each branch of the handler assign only those.
	 */
	private String plotRadioButton;
	//from ResourceBundle
	private String plotPanelTitle;
	private String plotCorrected;
	private String plotOriginal;
	private String plotBoth;

	//-------------------------------------------------------------
	// CONSTRUCTOR
	//-------------------------------------------------------------

	public PlotPanel(TsCorrectionsPanel parent, ResourceBundle labelDescriptions)
	{
		myParent = parent;
		// Kept in step with correctedRadio.setSelected(true) below, so a caller that reads the
		// mode before any click gets the mode the user sees.
		plotRadioButton = PLOT_CORRECTED;

		//load materials from resource bundle
		this.plotPanelTitle = labelDescriptions.getString("TsCorrectionsPanel.plotPanelTitle");
		this.plotCorrected = labelDescriptions.getString("TsCorrectionsPanel.plotCorrected");
		this.plotOriginal = labelDescriptions.getString("TsCorrectionsPanel.plotOriginal");
		this.plotBoth = labelDescriptions.getString("TsCorrectionsPanel.plotBoth");

		// Only errors from building the components are caught and printed; the object is still
		// constructed even if its layout is left partly built.
		try
		{
			correctedRadio.setSelected(true);
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------------
	// JBUILDER GUI BUILDER CODE
	//------------------------------------------------------------------

	private void jbInit() throws Exception
	{
		createPlotRadioPanel();
		this.setLayout(mainBorderLayout);
		this.add(plotPanel, BorderLayout.CENTER);
	}

	private void createPlotRadioPanel()
	{
		plotPanelTitledBorder = new TitledBorder(
				BorderFactory.createEtchedBorder(
						Color.white,
						new Color(148, 145, 140)),
				this.plotPanelTitle);

		//set layout & borders
		plotPanel.setLayout(plotPanelGridBagLayout);
		plotPanel.setBorder(plotPanelTitledBorder);

		correctedRadio.setText(this.plotCorrected);
		originalRadio.setText(this.plotOriginal);
		bothRadio.setText(this.plotBoth);

		// The three buttons stack in column 0, rows 0 to 2, with equal weights so they share any
		// extra height; each gets 3 pixels above it, with one extra pixel at the left of the first
		// and below the last.
		plotPanel.add(correctedRadio,
				new GridBagConstraints(
						0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 1, 1));
		plotPanel.add(originalRadio,
				new GridBagConstraints(
						0, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 1, 1));
		plotPanel.add(bothRadio,
				new GridBagConstraints(
						0, 2, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 1, 0), 1, 1));
		// Grouping makes selecting one button clear the others; the group itself stores no mode,
		// so the mode is tracked through the listeners.
		plotRadios.add(correctedRadio);
		plotRadios.add(originalRadio);
		plotRadios.add(bothRadio);
		correctedRadio.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						plotRadioButton_actionPerformed(e);
					}
				});
		originalRadio.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						plotRadioButton_actionPerformed(e);
					}
				});
		bothRadio.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						plotRadioButton_actionPerformed(e);
					}
				});

		// Fixes the height at 108 pixels; the 5-pixel width matters little because the panel sits
		// in the CENTER of a BorderLayout, which stretches it to the available width.
		plotPanel.setMinimumSize(new Dimension(5, 108));
		plotPanel.setPreferredSize(new Dimension(5, 108));
	}


	private void plotRadioButton_actionPerformed(ActionEvent e)
	{
		// A JRadioButton with no explicit action command reports its text, so the command is
		// compared with the bundle labels set in createPlotRadioPanel; any command matching
		// neither of the first two labels selects PLOT_BOTH.
		if(e.getActionCommand().equals(this.plotCorrected))
		{
			plotRadioButton = PLOT_CORRECTED;
		}
		else if(e.getActionCommand().equals(this.plotOriginal))
		{
			plotRadioButton = PLOT_ORIGINAL;
		}
		else
		{
			plotRadioButton = PLOT_BOTH;
		}

	}

	public String getPlotRadioButton()
	{
		return plotRadioButton;
	}
}
