/*
 * Shows a modal dialog for editing the properties of one time series data descriptor. When it is
 * built, the properties are loaded from the database into the descriptor and copied into a
 * separate Properties object that the edit table works on. Save commits the table, replaces the
 * descriptor's properties with that working copy and writes them back. Cancel closes the dialog
 * without touching the descriptor.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.PropertiesEditPanel;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class TsPropertiesDialog extends JDialog {

	private JPanel mainPanel = new JPanel();
	private JPanel tsPropertiesPanel = new JPanel();
	private JPanel buttonsPanel = new JPanel();
	private JPanel jPanel2 = new JPanel();

	private FlowLayout flowLayout1 = new FlowLayout();
	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JButton saveButton = new JButton();
	private JButton cancelButton = new JButton();

	private PropertiesEditPanel propEditPanel;

	private String saveLabel;
	private String cancelLabel;
	private String dialogTitle;
	private String panelTitle;

    /**
     * Working copy that the edit table shows, kept apart from dd's own properties until Save
     * copies it back.
     */
    private Properties otherProperties;
    /**
     * Field initializers run after super() but before the constructor body, so tsDb is already set
     * when init reads from it.
     */
    TempestTsdb tsDb=TsDbEditorFrame.getTsDb();
    private DataDescriptor dd;

	// Constructor for the properties of a time series data descriptor
	public TsPropertiesDialog(DataDescriptor dd, ResourceBundle labels)
	{
		// Modal, with the editor's main frame as owner; the title is left empty here and set later
		// in jbInit.
		super(TsDbEditorFrame.instance(), "", true);
		this.dd = dd;
		init(labels);
	}
	
	public TsPropertiesDialog(JDialog parent, DataDescriptor dd, ResourceBundle labels)
    {
        // Lets the dialog open modally on top of another dialog instead of the main frame.
        super(parent, "", true);
        this.dd = dd;
        init(labels);
    }
	
	private void init(ResourceBundle labels)
	{
		// Must exist before readTsProperties copies into it and before the edit panel is built on
		// it.
		otherProperties = new Properties();
		
		//Fill the Properties table 
		readTsProperties();
		
		// Built only after the read, so the table starts with the loaded values; if the read
		// failed, the working copy stays empty and the table is empty.
		propEditPanel =
			new PropertiesEditPanel(otherProperties);

		propEditPanel.setTitle("");
		propEditPanel.setBorder(null);
		propEditPanel.setProperties(otherProperties);
		
		setAllLabels(labels);
		
		try {
			jbInit();
			// Makes the Enter key trigger Save.
			getRootPane().setDefaultButton(saveButton);
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setAllLabels(ResourceBundle labels) 
	{
		dialogTitle = labels.getString("TsPropertiesDialog.dialogTitle");
		panelTitle = labels.getString("TsPropertiesDialog.panelTitle");
		saveLabel = TsDbEditor.getGenericLabels().getString("saveLabel");
		cancelLabel = TsDbEditor.getGenericLabels().getString("cancelLabel");
	}

	private TitledBorder titledBorder1;
	private Border border1;

	//  Method That Creates The Dialog Box 
	void jbInit() throws Exception {
		
		// The bordered panel shows panelTitle, and the window title is dialogTitle.
		titledBorder1 = new TitledBorder(
			BorderFactory.createLineBorder(
				new Color(153, 153, 153), 2), panelTitle);
		// Adds 5 pixels of padding inside the titled line border.
		border1 =
			BorderFactory.createCompoundBorder(
				titledBorder1,
				BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Fixes the edit table at 620 by 120 pixels, so pack() cannot shrink it below that.
		propEditPanel.setPreferredSize(new Dimension(620, 120));
		propEditPanel.setMinimumSize(new Dimension(620, 120));

		// Add other properties panel
		tsPropertiesPanel.add(
			propEditPanel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(10, 0, 10, 0),
				55,
				7));

		// Add a button panel
		saveButton.setText(saveLabel);
		saveButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveButton_actionPerformed(e);
				}
			});
		cancelButton.setText(cancelLabel);
		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButton_actionPerformed(e);
				}
			});

		flowLayout1.setHgap(35);
		flowLayout1.setVgap(10);

		setModal(true);
		setTitle(dialogTitle);
		buttonsPanel.setLayout(flowLayout1);
		buttonsPanel.add(saveButton, null);
		buttonsPanel.add(cancelButton, null);

		jPanel2.setLayout(borderLayout2);
		jPanel2.setBorder(border1);
		jPanel2.add(tsPropertiesPanel, BorderLayout.CENTER);

		// Add main panel
		getContentPane().add(mainPanel);
		mainPanel.setLayout(borderLayout1);
		mainPanel.add(jPanel2, BorderLayout.CENTER);
		mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
	}

	void readTsProperties() {
    	try { 
    		tsDb.fillTimeSeriesProps(dd); 
    		// Copies from the freshly filled descriptor into the working copy, which is the target
    		// of the copy.
    		PropertiesUtil.copyProps(otherProperties, dd.getProperties());
    	}
    	catch (DbIoException ex) {
			Logger.instance().failure(" Can not read TimeSeries properties from Database " + ex.getMessage());
			TsDbEditorFrame.instance().showError(ex.toString());
        }
	}
	
	void saveButton_actionPerformed(ActionEvent e) {
		// Runs first, so any edits the table commits are in place before saveChanges copies the
		// working copy.
		propEditPanel.saveChanges();
		saveChanges();
	}
	
	void closeDlg() {
		setVisible(false);
		dispose();
	}


	void cancelButton_actionPerformed(ActionEvent e) {
		closeDlg();
	}
	
	void saveChanges() {
		try { 
			// Clearing before the copy drops keys that were removed in the editor; otherwise they
			// would stay on the descriptor and be written again.
			dd.getProperties().clear();
			PropertiesUtil.copyProps(dd.getProperties(), otherProperties);
			tsDb.writeTimeSeriesProps(dd);
    	}
    	catch (DbIoException ex) {
			Logger.instance().failure(" Can not write TimeSeries properties to the Database " + ex.getMessage());
			// On a failed write, the descriptor in memory already holds the new values even though
			// the database does not.
			TsDbEditorFrame.instance().showError(ex.toString());
        }
	}
}
