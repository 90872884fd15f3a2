/*
 * Builds the Swing form for the less common retrieval process settings: a titled north grid of
 * checkboxes and text fields, a properties editor in the center, and an in-line computation
 * section in the south. populateControlsFromObject copies a RetProcConfig onto the controls,
 * clearToDefaults resets them, and populateObjectFromControls writes them back, turning blank text
 * into null. Each checkbox enables or disables its related fields through an action listener, and
 * the load and reset paths set those enabled states directly. Extra properties pass through
 * setOtherProperties, which strips the "props." key prefix on load and adds it on save.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcConfig;

import decodes.dbeditor.PresentationGroupCombo;
import decodes.gui.PropertiesEditPanel;

import ilex.util.EnvExpander;
import ilex.util.LoadResourceBundle;
import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
This panel edits misc properties about the Retrieval Process Configuration object.
*/
public class RetProcAdvancedPanel extends JPanel
{
    /**
     * Static and shared by every instance; each constructor call reassigns both from RetProcMC
     * before any label text is read.
     */
    private static ResourceBundle labels = null;
    private static ResourceBundle genericLabels = null;
    private String module = "RetProcAdvancedPanel";
    private JPanel northPanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JCheckBox execAfterEachFileCheckbox = new JCheckBox();
    private JTextField execAfterFileTextField = new JTextField();
    private JCheckBox ignoreSensorCheckbox = new JCheckBox();
    private JCheckBox removeRedundantCheckbox = new JCheckBox();
    private JCheckBox onlyExecuteScriptCheckbox = new JCheckBox();
    private JTextField scriptsNameTextField = new JTextField();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JLabel presentationGroupLabel = new JLabel();
    private PresentationGroupCombo presentationGroupComboBox = new
        PresentationGroupCombo();
    private JPanel editPropPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JCheckBox enableCompCheckBox = new JCheckBox();
    private JLabel configFileLabel = new JLabel();
    private JTextField configFileTextField = new JTextField();
    private JLabel rdbFileDirLabel = new JLabel();
    private JTextField rdbFileDirTextField = new JTextField();
    private JCheckBox autoBuildCheckBox = new JCheckBox();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private TitledBorder northTitledBorder;
    private TitledBorder centerTitledBorder;
    private TitledBorder southTitledBorder;
    private Properties otherProperties;
    private PropertiesEditPanel propEditPanel;
	
    public RetProcAdvancedPanel(JFrame owner)
    {
		labels = RetProcMC.getLabels();
	    genericLabels = RetProcMC.getGenericLabels();
        // The three borders share the same etched white and grey style and differ only in their
        // localized title.
        northTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white,new Color(148, 145, 140)),
            labels.getString("RetProcAdvancedPanel.miscellaneous"));
        centerTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white,new Color(148, 145, 140)),
            labels.getString("RetProcAdvancedPanel.otherProperties"));
        southTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
            Color.white,new Color(148, 145, 140)),
            labels.getString("RetProcAdvancedPanel.inLineComputation"));
        // If building the properties editor or laying out the form throws, the error is printed
        // and logged as fatal, but the constructor still returns, leaving a partly built panel.
        try
        {
            otherProperties = new Properties();
            propEditPanel = new PropertiesEditPanel(otherProperties);
            propEditPanel.setOwnerFrame(owner);
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.instance().fatal(module
                + "Unable to start up. " + e.getMessage());
        }
    }

    /**
     * Sets texts and listeners, then places the controls with GridBagConstraints. Labels and
     * checkboxes sit in column 1 and text fields in column 12 with weightx 1.0, so only the fields
     * grow when the panel widens. It is called from the constructor after propEditPanel exists,
     * because it adds that editor to the center.
     */
    private void jbInit() throws Exception
    {
        /*----------------------[1]northPanel----------------------*/
        ignoreSensorCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.ignoreSensorLimits"));
        northPanel.setLayout(gridBagLayout1);
        execAfterEachFileCheckbox.setToolTipText("");
        execAfterEachFileCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.execAfterEachFile"));
        // The listener only toggles the text field's enabled state. Programmatic setSelected calls
        // fire no ActionEvent, so the load and reset methods set the enabled states themselves.
        execAfterEachFileCheckbox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                execAfterEachFileCheckbox_actionPerformed(e);
            }
        });
        execAfterFileTextField.setText("");
        removeRedundantCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.removeRedundantData"));
        onlyExecuteScriptCheckbox.setText(
            labels.getString("RetProcAdvancedPanel.onlyExecScripts"));
        onlyExecuteScriptCheckbox.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    onlyExecuteScriptCheckbox_actionPerformed(e);
                }
            });
        scriptsNameTextField.setText("");
        this.setLayout(borderLayout1);
        presentationGroupLabel.setText(
            labels.getString("RetProcAdvancedPanel.decodesPresentGroup"));
        /*----------------------[3]southPanel----------------------*/
        southPanel.setLayout(gridBagLayout2);
        enableCompCheckBox.setText(
            labels.getString("RetProcAdvancedPanel.enableComputations"));
        configFileLabel.setText(
            labels.getString("RetProcAdvancedPanel.configFile"));
        configFileTextField.setText("");
        rdbFileDirLabel.setText(
            labels.getString("RetProcAdvancedPanel.rdbFileDir"));
        rdbFileDirTextField.setText("");
        autoBuildCheckBox.setText(
            labels.getString("RetProcAdvancedPanel.autoBuildRDB"));
        northPanel.setBorder(northTitledBorder);
        editPropPanel.setLayout(gridBagLayout3);
        this.add(northPanel, BorderLayout.NORTH);
        propEditPanel.setPreferredSize(new Dimension(620, 310));
        propEditPanel.setMinimumSize(new Dimension(620, 310));
        propEditPanel.setBorder(centerTitledBorder);
        this.add(southPanel, BorderLayout.SOUTH);
        southPanel.setBorder(southTitledBorder);

        //------------------------
        //----AddToNorthPanel
        //------------------------
        northPanel.add(onlyExecuteScriptCheckbox, new GridBagConstraints(1, 3, 11, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 4, 0));

        northPanel.add(removeRedundantCheckbox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 3, 3), 19, 0));

        // North rows run top to bottom: exec-after-file (0), ignore sensor limits (1), remove
        // redundant data (2), only-execute scripts (3), and presentation group (4 to 6).
        northPanel.add(ignoreSensorCheckbox, new GridBagConstraints(1, 1, 11, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 3, 1), 4, 0));
        northPanel.add(execAfterEachFileCheckbox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 3, 2), 40, 0));
        // The label spans rows 4 through 6 (gridheight 3) while the combo sits on row 6, and it
        // gets 17 by 10 pixels of internal padding.
        northPanel.add(presentationGroupLabel, new GridBagConstraints(1, 4, 1, 3, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 3, 0), 17, 10));

        //------------------------
        //----AddToSouthPanel
        //------------------------

        southPanel.add(rdbFileDirLabel,
            new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 8, 3));

        // South rows: the enable checkbox (0), the config file label (1) beside its field spanning
        // rows 1 and 2, the RDB dir label spanning rows 2 and 3 beside its field on row 3, and the
        // auto-build checkbox on row 5.
        southPanel.add(enableCompCheckBox,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 8, 0));
            enableCompCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableCompCheckBox_actionPerformed(e);
            }
        });
        // The left inset of 82 indents the auto-build box beneath the enable checkbox, and the box
        // spans both columns.
        southPanel.add(autoBuildCheckBox,
            new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 82, 3, 0), 59, 0));
        southPanel.add(configFileLabel,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 3, 0), 8, 5));
        // Text fields use weightx 1.0, HORIZONTAL fill and a right inset of 10, plus a large ipadx
        // so they start wide.
        northPanel.add(execAfterFileTextField,
            new GridBagConstraints(12, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 10), 410, 0));
        northPanel.add(scriptsNameTextField,
            new GridBagConstraints(12, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 10), 410, 0));
        northPanel.add(presentationGroupComboBox,
            new GridBagConstraints(12, 6, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 10), 383, 0));
        southPanel.add(configFileTextField,
            new GridBagConstraints(1, 1, 1, 2, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 10), 290, 0));

        southPanel.add(rdbFileDirTextField,
            new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 10), 384, 0));

        this.add(editPropPanel, BorderLayout.CENTER);
        // The editor fills the whole center cell (weights 1.0, fill BOTH) and keeps the 620 by 310
        // preferred and minimum size set above.
        editPropPanel.add(propEditPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 27));
        this.setSize(new Dimension(650, 700));
    }

    /**
     * Enables the exec-after-file text field when the checkbox is selected,
     * and disables it otherwise.
     *
     * @param e the action event (unused)
     */
    private void execAfterEachFileCheckbox_actionPerformed(ActionEvent e)
    {
        execAfterFileTextField.setEnabled(execAfterEachFileCheckbox.isSelected());
    }

    /**
     * Enables the script name text field when the checkbox is selected,
     * and disables it otherwise.
     *
     * @param e the action event (unused)
     */
    private void onlyExecuteScriptCheckbox_actionPerformed(ActionEvent e)
    {
        scriptsNameTextField.setEnabled(onlyExecuteScriptCheckbox.isSelected());
    }

    /**
     * Enables the computation controls when the checkbox is selected,
     * and disables them otherwise.
     *
     * @param e the action event (unused)
     */
    private void enableCompCheckBox_actionPerformed(ActionEvent e)
    {
        configFileTextField.setEnabled(enableCompCheckBox.isSelected());
        rdbFileDirTextField.setEnabled(enableCompCheckBox.isSelected());
        autoBuildCheckBox.setEnabled(enableCompCheckBox.isSelected());
    }

    /**
     * Populates the screen with the data from RetProcConfig object.
     *
     * @param rpc RetProcConfig
     */
    public void populateControlsFromObject(RetProcConfig rpc)
    {
        // A null config leaves every control as it is.
        if (rpc == null)
            return;

        // Each checkbox is set together with the enabled state of its dependent controls, because
        // setSelected fires no ActionEvent and the listeners would not run.
        execAfterEachFileCheckbox.setSelected(rpc.execCmdAfterFile);
        execAfterFileTextField.setEnabled(rpc.execCmdAfterFile);
        // A null string keeps the field's current text rather than blanking it, so text from an
        // earlier load or from clearToDefaults remains.
        if (rpc.cmdAfterFile != null)
            execAfterFileTextField.setText(rpc.cmdAfterFile);
        ignoreSensorCheckbox.setSelected(rpc.ignoreSensorLimits);
        removeRedundantCheckbox.setSelected(rpc.removeRedundantData);
        onlyExecuteScriptCheckbox.setSelected(rpc.onlyExecuteScriptsNamed);
        scriptsNameTextField.setEnabled(rpc.onlyExecuteScriptsNamed);
        if (rpc.scriptsName != null)
            scriptsNameTextField.setText(rpc.scriptsName);
        if(rpc.presentationGroup != null)
            presentationGroupComboBox.setSelection(rpc.presentationGroup);
        enableCompCheckBox.setSelected(rpc.enableComputation);
        configFileTextField.setEnabled(rpc.enableComputation);
        rdbFileDirTextField.setEnabled(rpc.enableComputation);
        autoBuildCheckBox.setEnabled(rpc.enableComputation);
        if (rpc.configFile != null)
            configFileTextField.setText(rpc.configFile);
        if (rpc.rdbFileDir != null)
            rdbFileDirTextField.setText(rpc.rdbFileDir);
        autoBuildCheckBox.setSelected(rpc.autoBuildRDBFname);
        if(rpc.otherProps != null)
        {
            // Keys read from the config lose their "props." prefix, so "props.abc" becomes "abc".
            // The editor is then given this new copy, and populateObjectFromControls reads it back
            // later.
            otherProperties = setOtherProperties(rpc.otherProps, "READ");
            propEditPanel.setProperties(otherProperties);
        }

    }

    /**
     * Resets the controls to their default values.
     */
    public void clearToDefaults()
    {
        execAfterEachFileCheckbox.setSelected(false);
        execAfterFileTextField.setEnabled(false);
        execAfterFileTextField.setText("");
        ignoreSensorCheckbox.setSelected(false);
        removeRedundantCheckbox.setSelected(false);
        onlyExecuteScriptCheckbox.setSelected(false);
        scriptsNameTextField.setEnabled(false);
        scriptsNameTextField.setText("");
        // "(none)" is the entry that populateObjectFromControls maps back to a null presentation
        // group.
        presentationGroupComboBox.setSelection("(none)");
        enableCompCheckBox.setSelected(false);
        configFileTextField.setEnabled(false);
        rdbFileDirTextField.setEnabled(false);
        autoBuildCheckBox.setEnabled(false);
        // The default keeps the $DECODES_INSTALL_DIR token unexpanded, and that text is what gets
        // stored on save.
        configFileTextField.setText("$DECODES_INSTALL_DIR/computations.conf");
        rdbFileDirTextField.setText("");
        autoBuildCheckBox.setSelected(false);
        // Clears the same Properties object the editor currently holds, then hands it over again
        // and redraws it so the table shows no rows.
        otherProperties.clear();
        propEditPanel.setProperties(otherProperties);
        propEditPanel.redrawTable();
    }

    /**
     * Take the values on the screen and put then on the retrieval process config object.
     *
     * @param rpc RetProcConfig
     * @return RetProcConfig
     * @throws BadFieldException
     */
    public RetProcConfig populateObjectFromControls(RetProcConfig rpc)
        throws BadFieldException
    {
		/*-----------------------------
		 * 01. Takes the values from the screen and sets them on the object
		 *-----------------------------*/
        rpc.execCmdAfterFile = execAfterEachFileCheckbox.isSelected();
        // rpc is updated in place as each control is read and is returned. If a BadFieldException
        // is thrown later, rpc already holds the values set before that point. Text is trimmed and
        // blank input becomes null, so "  " is stored as null.
        rpc.cmdAfterFile = execAfterFileTextField.getText().trim();
        if (rpc.cmdAfterFile.length() == 0) rpc.cmdAfterFile = null;
        rpc.ignoreSensorLimits = ignoreSensorCheckbox.isSelected();
        rpc.removeRedundantData = removeRedundantCheckbox.isSelected();
        rpc.onlyExecuteScriptsNamed = onlyExecuteScriptCheckbox.isSelected();
        rpc.scriptsName = scriptsNameTextField.getText().trim();
        if (rpc.scriptsName.length() == 0)
            rpc.scriptsName = null;
        // The selected item is cast to String and trimmed. An empty selection or the "(none)"
        // entry becomes null.
        rpc.presentationGroup = (String)presentationGroupComboBox.getSelectedItem();
        rpc.presentationGroup = rpc.presentationGroup.trim();
        if(rpc.presentationGroup.length() == 0 || rpc.presentationGroup.equals("(none)"))
            rpc.presentationGroup = null;
        rpc.enableComputation = enableCompCheckBox.isSelected();
        // configFile is taken without trimming, so only a zero-length field becomes null.
        rpc.configFile = configFileTextField.getText();
        if(rpc.configFile.length() == 0)
            rpc.configFile = null;
        rpc.autoBuildRDBFname = autoBuildCheckBox.isSelected();
        // rdbFileDir stays an empty string, not null, through the directory check below and is set
        // to null only afterwards.
        rpc.rdbFileDir = rdbFileDirTextField.getText().trim();
        /*-----------------------------
		 * 02. Verify the file directory
		 * If computations are enabled and the directory does not exist,
		 * ask the user whether to create it
		 *-----------------------------*/
        if(enableCompCheckBox.isSelected()
            && rpc.rdbFileDir != null
            && rpc.rdbFileDir.length()>0)
        {
            // Environment tokens are expanded only for the existence check.
            // "$DECODES_INSTALL_DIR/rdb" is tested at its expanded path, while rpc keeps the
            // unexpanded text.
            File dir = new File(EnvExpander.expand(rpc.rdbFileDir));
            if (!dir.isDirectory())
            {
                int r =
                    JOptionPane.showConfirmDialog(this,
                        LoadResourceBundle.sprintf(labels.getString("RetProcAdvancedPanel.rdbFileDirErr"),
                        rpc.rdbFileDir),
                        labels.getString("RetProcGeneralPanel.createDirectory"),
                        JOptionPane.YES_NO_OPTION);
                // Answering No leaves the directory missing, and saving continues without error.
                if (r == JOptionPane.YES_OPTION)
                    try
                    {
                        // A false return from mkdirs becomes an IOException with an empty message,
                        // so the catch below reports the localized text with nothing appended.
                        if (!dir.mkdirs())
                            throw new IOException("");
                    }
                    catch (Exception ex)
                    {
                        // The exception carries the RDB dir text field, which identifies the
                        // control whose value was rejected.
                        throw new BadFieldException(rdbFileDirTextField,
                            LoadResourceBundle.sprintf(labels.getString("RetProcGeneralPanel.cannotCreateOutputDir"),
                            rpc.rdbFileDir) + ex.getMessage());
                    }
            }
        }
		/*-----------------------------
		 * 03. In case of the rdb file dir is empty, its put null in this field
		 *-----------------------------*/
        if(rpc.rdbFileDir.length()==0)
            rpc.rdbFileDir = null;
		/*-----------------------------
		 * 04. Get the other properties
		 *-----------------------------*/
        propEditPanel.saveChanges();
        // saveChanges is called on the editor first, so the copy is taken after the editor has
        // saved its changes. In the copy every key gets the "props." prefix, so "abc" is stored as
        // "props.abc".
        rpc.otherProps = setOtherProperties(otherProperties, "SAVE");
        return rpc;
    }
    
    /**
     * 			 Setting the value de properties present on the other properties
     * 			 section
     * @param prop
     * @return Properties
     */
	private Properties setOtherProperties(Properties prop, String method_) 
	{
		String   key;
		String   value;
		// Always returns a new Properties object, which is empty when prop is null. The input is
		// not modified. Names come from propertyNames, which also covers defaults, and are sorted
		// before copying.
		Properties tempProp = new Properties ();		
		if(prop != null)
		{
			Vector vec = new Vector();
			Enumeration prop_names = prop.propertyNames();			
			// Sacamos todos los nombre
			while (prop_names.hasMoreElements()) 
			{
				vec.add(prop_names.nextElement());
			}	
			// Ordenando
			Collections.sort(vec);
			// Llenando el Properties
			for (String i : (Vector<String>) vec) 
			{ 				
				key   = i;
				value = prop.getProperty(key);
				// Entries with an empty key are dropped. With "SAVE" every key gains the "props."
				// prefix. With "READ" only keys starting with that prefix lose their first six
				// characters. Any other method string copies the keys unchanged.
				if(!key.equals(""))
				{
					// Cuando se guardan los parametros se llenan con el prefijo "props."
					if(method_.equalsIgnoreCase("SAVE"))   key = "props."+key; 
					else if(method_.equalsIgnoreCase("READ"))
					{
						//Cuando se leen se deben de quitar el prefijo "props."
						if(key.startsWith("props."))
							key = key.substring(6);
					}
					
					tempProp.setProperty(key, value);
				}
			}				
		}
		return tempProp;
	}
}
