/*
 * Shows a modal dialog that wraps a TsListSelectPanel for picking data descriptors, with Select
 * and Cancel buttons beneath it. Every constructor passes an empty title to the superclass and
 * then calls init. init reads the localized strings, builds the panel, lays out the widgets, makes
 * Select the default button and packs the dialog. Because the dialog is modal, a caller's
 * setVisible(true) blocks until Select or Cancel closes it. The caller then reads the result with
 * getSelectedDD for one descriptor, or with getSelectedDataDescriptors when multiple selection was
 * enabled through setMultipleSelection before the dialog was shown.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
*  Use this class to open as a pop-up dialog panel with a table for selecting
*  one or more Data Descriptors.
*/
public class TsDataDescriptorSelectDialog extends JDialog
{
    private Border border1;
    private String cancelLabel;
    /**
     * Set only by Cancel; decides whether getSelectedDataDescriptors asks the panel or returns an
     * empty array.
     */
    private boolean cancelled;
    /**
     * Descriptor captured when Select is pressed; null before that and after Cancel.
     */
    private DataDescriptor dd;
    private TsListSelectPanel ddSelectPanel;
    private String dialogTitle;
    private String panelTitle;
    private String selectLabel;
    private TitledBorder titledBorder1;
    private JPanel panel1 = new JPanel();
    private JPanel jPanel1 = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JButton selectButton = new JButton();
    private JButton cancelButton = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();

    /**
    *  Constructor for dialog with the editor frame as its owner.
    */
    public TsDataDescriptorSelectDialog(TempestTsdb app, ResourceBundle labels,
        ResourceBundle genericLabels)
    {
        // Owned by the editor frame instance and modal; the real title is set later in jbInit from
        // dialogTitle.
        super(TsDbEditorFrame.instance(), "", true);
        init(app, labels, genericLabels);
    }

    /**
    *  Constructor for dialog given a parent dialog frame.
    *
    *  @param parent the parent dialog calling this dialog
    */
    public TsDataDescriptorSelectDialog(JDialog parent,
                TempestTsdb app, ResourceBundle labels,
                ResourceBundle genericLabels)
    {
        super(parent, "", true);
        init(app, labels, genericLabels);
    }

    /**
    *  Constructor for dialog given a frame window.
    *
    *  @param frame the JFrame that is calling this dialog
    */
    public TsDataDescriptorSelectDialog(JFrame frame,
                TempestTsdb app, ResourceBundle labels,
                ResourceBundle genericLabels)
    {
        super(frame, "", true);
         init(app, labels, genericLabels);
    }

    /** Called from each constructor to initialize the dialog. */
    private void init( TempestTsdb app, ResourceBundle labels,
                ResourceBundle genericLabels)
    {
        dd = null;

        setAllLabels( labels, genericLabels );
        // Created after setAllLabels and before jbInit, because jbInit adds this panel to the
        // layout.
        ddSelectPanel = new TsListSelectPanel( app, labels, true);
        try
        {
            jbInit();
            // Pressing Enter anywhere in the dialog triggers Select.
            getRootPane().setDefaultButton(selectButton);
            pack();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Runs even if jbInit failed, so a new dialog always starts as not cancelled.
        cancelled = false;
    }

    private void setAllLabels(ResourceBundle labels, ResourceBundle genericLabels)
    {
        dialogTitle = labels.getString("TsDataDescriptorSelectDialog.dialogTitle");
        panelTitle = labels.getString("TsDataDescriptorSelectDialog.panelTitle");
        selectLabel = genericLabels.getString("selectLabel");
        cancelLabel = genericLabels.getString("cancelLabel");
    }

    void jbInit() throws Exception
    {
        // Gray 2-px line border titled with panelTitle; the compound border adds a 5-px empty
        // margin inside it around the selection panel.
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(
                            153, 153, 153), 2), panelTitle);
        border1 = BorderFactory.createCompoundBorder(titledBorder1, BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel1.setLayout(borderLayout1);
        jPanel1.setLayout(flowLayout1);
        selectButton.setText(selectLabel);
        selectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                selectButton_actionPerformed(e);
            }
        });
        cancelButton.setText(cancelLabel);
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        flowLayout1.setHgap(35);
        flowLayout1.setVgap(10);
        setModal(true);
        setTitle(dialogTitle);
        jPanel2.setLayout(borderLayout2);
        jPanel2.setBorder(border1);
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(selectButton, null);
        jPanel1.add(cancelButton, null);
        panel1.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(ddSelectPanel, BorderLayout.CENTER);
    }

    void selectButton_actionPerformed(ActionEvent e)
    {
        // The selection is read before closeDlg. dispose releases the window, but this field keeps
        // the value, so getSelectedDD still works after the dialog is closed.
        dd = ddSelectPanel.getSelectedDataDescriptor();
        closeDlg();
    }

    void closeDlg()
    {
        setVisible(false);
        dispose();
    }

    void cancelButton_actionPerformed(ActionEvent e)
    {
        // Clears any earlier selection so that getSelectedDD returns null after Cancel.
        dd = null;
        cancelled = true;
        closeDlg();
    }

    /**
    * @return the selected Data Descriptor, or null if cancelled.
    */
    public DataDescriptor getSelectedDD()
    {
        return dd;
    }

    /**
    * @return array containing zero or more DataDescriptors. Essential if
    * multiple selection enabled.
    */
    public DataDescriptor[] getSelectedDataDescriptors()
    {
        // Unlike getSelectedDD, this asks the panel at call time, so it reflects whatever the
        // panel shows as selected when it is called. After Cancel it returns an empty array rather
        // than null.
        if (cancelled)
            return new DataDescriptor[0];
        else
            return ddSelectPanel.getSelectedDataDescriptors();
    }

    /**
    * Set this flag to allow multiple selection of data descriptors.
    */
    public void setMultipleSelection(boolean tf)
    {
        // Must be called before the dialog is shown, since showing it blocks until the user closes
        // it.
        ddSelectPanel.setMultipleSelection(tf);
    }
}
