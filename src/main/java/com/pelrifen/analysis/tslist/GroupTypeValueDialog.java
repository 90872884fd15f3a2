/*
 * Modal editor for one EnumValue's value, description and exec class name, built from
 * resource-bundle labels plus generic OK/Cancel labels. A caller constructs it, calls fillValues
 * with the value to edit, shows it (blocking, since it is modal), then reads wasChanged. OK copies
 * each differing field straight into the EnumValue and flags the change, while Cancel leaves the
 * object untouched and clears the flag. Both buttons reach this class through small adapter
 * listeners and end in closeDlg.
 */
package com.pelrifen.analysis.tslist;

import decodes.db.EnumValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class GroupTypeValueDialog extends JDialog
{
    private Border border1;
    private Border border2;
    private JPanel jPanel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JTextField enumNameField = new JTextField();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JPanel jPanel3 = new JPanel();
    private JPanel jPanel4 = new JPanel();
    private FlowLayout flowLayout2 = new FlowLayout();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    private JLabel jLabel4 = new JLabel();
    private JTextField valueField = new JTextField();
    private JTextField descriptionField = new JTextField();
    private JTextField execClassField = new JTextField();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

    /**
     * True only after OK found at least one field whose text differed from the EnumValue;
     * fillValues and Cancel reset it to false.
     */
    private boolean _wasChanged = false;
    /**
     * The EnumValue under edit; OK writes into this same object, so the caller sees the edits
     * without any copy being returned.
     */
    private EnumValue myEV;

    // Labels from the properties file.
    private String dialogTitle;
    private String mnemonicLabel;
    private String completeDescLabel;
    private String okLabel;
    private String cancelLabel;

    /**
     * Label strings are read before jbInit because jbInit copies them into the title, labels and
     * buttons.
     */
    public GroupTypeValueDialog( JFrame parent, ResourceBundle labels )
            throws HeadlessException
    {
        super( parent );
        try
        {
            dialogTitle = labels.getString( "GroupTypeValueDialog.dialogTitle" );
            mnemonicLabel = labels.getString( "GroupTypeValueDialog.mnemonicLabel" );
            completeDescLabel = labels.getString(
                    "GroupTypeValueDialog.completeDescLabel" );

            okLabel = TsDbEditor.getGenericLabels().getString( "okLabel" );
            cancelLabel = TsDbEditor.getGenericLabels().getString( "cancelLabel" );

            jbInit();
        }
        catch( Exception ex )
        {
            // A missing resource key throws before jbInit runs, so the dialog is still constructed
            // but never laid out or labelled.
            ex.printStackTrace( );
        }
        myEV = null;

        // The started flag makes the dialog move focus to the value field only on its first
        // activation, not each time it regains focus.
        this.addWindowListener(new WindowAdapter()
        {
            boolean started = false;
            public void windowActivated(WindowEvent e)
            {
                if (!started)
                {
                    valueField.requestFocus( );
                }
                started = true;
            }
        });
    }

    /**
     * Null EnumValue fields are shown as empty text, so pressing OK without edits still replaces a
     * null with "" and sets wasChanged, since "".equals(null) is false.
     */
    public void fillValues( EnumValue ev )
    {
        myEV = ev;
        enumNameField.setText( ev.dbenum.enumName );
        valueField.setText( ev.value != null ? ev.value : "" );
        descriptionField.setText( ev.description != null ? ev.description : "" );
        execClassField.setText( ev.execClassName != null ? ev.execClassName : "" );
        _wasChanged = false;
    }

    /**
     * Builds the layout: a centre grid of right-aligned labels in column 0 and horizontally
     * stretching fields in column 1, with the OK and Cancel buttons in a flow panel at the bottom.
     */
    private void jbInit( ) throws Exception
    {
        border1 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(115, 114, 105),new Color(165, 163, 151));
        border2 = BorderFactory.createLineBorder(SystemColor.controlText,1);
          // Being modal, setVisible(true) blocks the caller until closeDlg hides the dialog, so
          // wasChanged can be read right after showing it.
          this.setModal( true );
        this.setTitle( dialogTitle );
        jPanel1.setLayout(borderLayout1);
        this.setSize(new Dimension(500, 220));
        jLabel1.setText("Enumeration of Type:");
        enumNameField.setMinimumSize(new Dimension(130, 20));
        enumNameField.setPreferredSize(new Dimension(130, 20));
        enumNameField.setEditable(false);
        enumNameField.setText("enumNameHere");
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setVgap(10);
        jPanel3.setLayout(gridBagLayout1);
        jPanel4.setLayout(flowLayout2);
        okButton.setPreferredSize(new Dimension(100, 23));
        okButton.setText( okLabel );
        okButton.addActionListener(new GroupTypeValueDialog_okButton_actionAdapter(this));
        cancelButton.setPreferredSize(new Dimension(100, 23));
        cancelButton.setText( cancelLabel );
        cancelButton.addActionListener(new GroupTypeValueDialog_cancelButton_actionAdapter(this));
        flowLayout2.setHgap(15);
        flowLayout2.setVgap(10);
        jLabel2.setText( mnemonicLabel );
        jLabel3.setText( completeDescLabel );
        jLabel4.setText("Exec Class:");
        valueField.setMinimumSize(new Dimension(120, 20));
        valueField.setPreferredSize(new Dimension(120, 20));
        valueField.setText("");
        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setPreferredSize(new Dimension(240, 20));
        descriptionField.setText("");
        execClassField.setPreferredSize(new Dimension(240, 20));
        execClassField.setText("");
        jPanel4.add(okButton, null);
        jPanel4.add(cancelButton, null);
        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jLabel2,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.EAST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 20, 5, 0), 0, 0));
        jPanel3.add(jLabel3,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.EAST,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 20, 5, 0), 0, 0));
        // The right inset of 100, against 20 for the other fields, keeps the short value field
        // narrower than the description and exec class fields in the same column.
        jPanel3.add(valueField,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 2, 5, 100), 0, 0));
        jPanel1.add(jPanel4, BorderLayout.SOUTH);
        jPanel3.add(descriptionField,
                    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 2, 5, 20), 0, 0));
        jPanel3.add(jLabel4,
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.EAST,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 20, 5, 0), 0, 0));
        jPanel3.add(execClassField,
                    new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 2, 5, 20), 0, 0));
    }

    /**
     * Expects fillValues to have been called first, since each field's text is compared to, and
     * written into, myEV; the three checks are independent, so any one difference sets the flag.
     */
    void okButton_actionPerformed(ActionEvent e)
    {
        String fv = valueField.getText();
        if (!fv.equals(myEV.value))
        {
            _wasChanged = true;
            myEV.value = fv;
        }
        fv = descriptionField.getText();
        if (!fv.equals(myEV.description))
        {
            _wasChanged = true;
            myEV.description = fv;
        }
        fv = execClassField.getText();
        if (!fv.equals(myEV.execClassName))
        {
            _wasChanged = true;
            myEV.execClassName = fv;
        }
        closeDlg();
    }

    /**
     * Meaningful once the dialog has closed: true only if OK changed at least one field.
     */
    public boolean wasChanged()
    {
        return _wasChanged;
    }

    /**
     * Cancel never touches myEV, so clearing the flag is all that is needed to report no change.
     */
    void cancelButton_actionPerformed(ActionEvent e)
    {
        _wasChanged = false;
        closeDlg();
    }

    /**
     * Hiding ends the modal wait in the caller, and dispose then frees the window's native
     * resources.
     */
    void closeDlg()
    {
        setVisible(false);
        dispose();
    }
}
