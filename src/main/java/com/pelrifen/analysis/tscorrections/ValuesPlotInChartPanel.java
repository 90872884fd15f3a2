/*
 * Shows five labelled, read-only counts of chart values: rejected, missing, red critical, yellow
 * warning and green good, in a two-column grid inside an etched border with an empty title. The
 * constructor first reads the label texts from the resource bundle and then calls jbInit, which
 * copies them into the labels, so the strings have to be ready before the layout is built. Each
 * count field has a setter and a getter that only write or read its text.
 */
package com.pelrifen.analysis.tscorrections;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ValuesPlotInChartPanel extends JPanel
{
    TitledBorder numberOfValuesTitledBorder;
    BorderLayout mainBorderLayout = new BorderLayout();
    JPanel numberOfValuesPanel = new JPanel();
    GridBagLayout numberOfValuesPanelGridBagLayout = new GridBagLayout();
    JLabel rejectedLabel = new JLabel();
    JLabel missingLabel = new JLabel();
    JLabel redCriticalLabel = new JLabel();
    JLabel yellowWarningLabel = new JLabel();
    JLabel greenGoodLabel = new JLabel();
    JTextField rejectedTextField = new JTextField();
    JTextField missingTextField = new JTextField();
    JTextField redCriticalTextField = new JTextField();
    JTextField yellowWarningTextField = new JTextField();
    JTextField greenGoodTextField = new JTextField();

    TsCorrectionsPanel myParent;

    /**
     * Label texts from the bundle with a colon appended, set before jbInit puts them into the
     * labels.
     */
    String rejectedLabelStr;
    String missingLabelStr;
    String redCriticalLabelStr;
    String yellowWarningLabelStr;
    String greenGoodLabelStr;

    /**
     * Constructor
     * @param parent the parent
     * @param labelDescriptions locale dependent strings
     */
    public ValuesPlotInChartPanel(TsCorrectionsPanel parent, ResourceBundle labelDescriptions)
    {
        // A missing bundle key throws MissingResourceException from getString and stops
        // construction, while an exception from jbInit is only printed, leaving the panel partly
        // built.
        myParent = parent;

        // Retrieve strings from the resouce bundle.
        rejectedLabelStr = labelDescriptions.getString("ValuesPlotInChartPanel.rejected") + ":";
        missingLabelStr = labelDescriptions.getString("ValuesPlotInChartPanel.missing") + ":";
        redCriticalLabelStr = labelDescriptions.getString("ValuesPlotInChartPanel.redCritical") + ":";
        yellowWarningLabelStr = labelDescriptions.getString("ValuesPlotInChartPanel.yellowWarning") + ":";
        greenGoodLabelStr = labelDescriptions.getString("ValuesPlotInChartPanel.greenGood") + ":";

        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Column 0 holds the labels, anchored east with no stretch, and column 1 holds the fields with
     * weightx 1.0 and horizontal fill, so extra width goes to the fields. The gridy value, not the
     * add order, fixes the rows: rejected 0, missing 1, red 2, yellow 3, green 4.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(mainBorderLayout);
        numberOfValuesPanel.setLayout(numberOfValuesPanelGridBagLayout);
        numberOfValuesTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white, new Color(148, 145, 140)),"");
        numberOfValuesPanel.setBorder(numberOfValuesTitledBorder);
        rejectedLabel.setText(rejectedLabelStr);
        missingLabel.setText(missingLabelStr);
        redCriticalLabel.setText(redCriticalLabelStr);
        yellowWarningLabel.setText(yellowWarningLabelStr);
        greenGoodLabel.setText(greenGoodLabelStr);

        // The fields are display-only, so their text changes only through the setters below.
        rejectedTextField.setEditable(false);
        missingTextField.setEditable(false);
        redCriticalTextField.setEditable(false);
        yellowWarningTextField.setEditable(false);
        greenGoodTextField.setEditable(false);

        this.add(numberOfValuesPanel, BorderLayout.CENTER);
        // Each field gets ipadx 27 and ipady 1 on top of its preferred size; the first row has top
        // inset 0 and later rows 2, all with a 6-pixel right margin.
        numberOfValuesPanel.add(rejectedTextField,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 27, 1));
        numberOfValuesPanel.add(missingTextField,
            new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 6), 27, 1));
        numberOfValuesPanel.add(redCriticalTextField,
            new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 6), 27, 1));
        numberOfValuesPanel.add(yellowWarningTextField,
            new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 6), 27, 1));
        numberOfValuesPanel.add(greenGoodTextField,
            new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 6), 27, 1));
        // Labels sit 2 pixels from the left edge with ipadx 3; green is added before red and
        // yellow, yet its gridy of 4 still puts it last.
        numberOfValuesPanel.add(rejectedLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 3, 1));
        numberOfValuesPanel.add(missingLabel,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 3, 1));
        numberOfValuesPanel.add(greenGoodLabel,
            new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 3, 1));
        numberOfValuesPanel.add(redCriticalLabel,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 3, 1));
        numberOfValuesPanel.add(yellowWarningLabel,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 3, 1));
    }

    /**
     * Text is stored without parsing, so any string, even an empty one, is shown as given; each
     * getter returns its field's current text.
     */
    public void setRejectedTextField(String str)
    {
        rejectedTextField.setText(str);
    }

    public String getRejectedTextField()
    {
        return rejectedTextField.getText();
    }


    public void setMissingTextField(String str)
    {
        missingTextField.setText(str);
    }

    public String getMissingTextField()
    {
        return missingTextField.getText();
    }


    public void setRedCriticalTextField(String str)
    {
        redCriticalTextField.setText(str);
    }

    public String getRedCriticalTextField()
    {
        return redCriticalTextField.getText();
    }


    public void setYellowWarningTextField(String str)
    {
        yellowWarningTextField.setText(str);
    }

    public String getYellowWarningTextField()
    {
        return yellowWarningTextField.getText();
    }


    public void setGreenGoodTextField(String str)
    {
        greenGoodTextField.setText(str);
    }

    public String getGreenGoodTextField()
    {
        return greenGoodTextField.getText();
    }
}
