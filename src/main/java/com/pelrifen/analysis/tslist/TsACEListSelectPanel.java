/*
 * Shows the auto create exclude records in a sortable single-column-group table beside New, Edit,
 * Delete and Refresh buttons, with all texts taken from resource bundles. New and Edit fill a
 * TsACEDialog with a blank or selected record and launch it through the parent of the owning
 * TsACEListPanel. saveACE writes a record through the TempestTsdb from TsDbEditorFrame and adds it
 * to the table model only after the write succeeds. Delete asks for confirmation, deletes by
 * record id in the database and then removes the row. Refresh hands reloading to the
 * ACESelectTableModel.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.gui.SortingListTable;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This class is the panel to display the
 * Time Series Auto Create Exclude list.
 * All labels are read from the given resource bundle.
 */
public class TsACEListSelectPanel extends JPanel {

    private BorderLayout mainBorderLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
    private JPanel acExcludePanel = new JPanel();
    private GridBagLayout acExcludePanelGridBagLayout = new GridBagLayout();
    private JScrollPane acExcludeJScrollPane = new JScrollPane();
    private JButton newButton = new JButton();
    private JButton editButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton refreshButton = new JButton();

    private String newButtonLabelStr;
    private String editButtonLabelStr;
    private String deleteButtonLabelStr;
    private String refreshButtonLabelStr;
    /**
     * Column header texts filled by setAllLabels; public, unlike the button labels, and set once
     * per panel.
     */
    public String idColumnLabel;
    public String siteNameColumnLabel;
    public String dataTypeNameColumnLabel;

    public String module = "TsACEListSelectPanel";
    /**
     * Owning list panel; its parent is what launches the edit dialog in doOpen.
     */
    public TsACEListPanel tsACEListPanel;
    private ResourceBundle labelDescriptions;
    private String deleteConfirm, deleteConfirmMsg2, deleteErrMsg, editErrMsg, errorLabel;
    public String anyLabel;
    /**
     * Backs aceListTable; row indexes read from the table are passed straight to it for lookup and
     * removal.
     */
    private ACESelectTableModel aceModel;
    private SortingListTable aceListTable;

    /**
     * @param panel     the input panel obj
     * @param labelDesc the resource bundle of the labels
     */
    public TsACEListSelectPanel(TsACEListPanel panel, ResourceBundle labelDesc) {
        tsACEListPanel = panel;
        labelDescriptions = labelDesc;
        // Labels are loaded before the model and table exist, so every label field is already
        // filled when ACESelectTableModel receives this panel. A missing key makes
        // ResourceBundle.getString throw MissingResourceException, which this constructor does not
        // catch.
        setAllLabels(labelDescriptions);
        aceModel = new ACESelectTableModel(this);
        aceListTable = new SortingListTable(aceModel, new int[]{10, 33, 35});
        aceListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With single selection, getSelectedRow in edit and delete names the one row the user
        // picked.
        setMultipleACESelection(false);
        try {
            // If jbInit throws, the stack trace is printed and construction still finishes, so the
            // panel may lack some or all of its components.
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assign the labels for the edit comp to the internal var
     */
    private void setAllLabels(ResourceBundle labelDesc) {
        //Button
        newButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.newButtonLabel");
        editButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.editButtonLabel");
        deleteButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.deleteButtonLabel");
        refreshButtonLabelStr = labelDescriptions.getString("TsACEListSelectPanel.refreshButtonLabel");
        //Column Headers
        idColumnLabel = labelDescriptions.getString("TsACEListSelectPanel.idColumnLabel");
        siteNameColumnLabel = labelDescriptions.getString("TsACEListSelectPanel.siteNameColumnLabel");
        dataTypeNameColumnLabel = labelDescriptions.getString("TsACEListSelectPanel.dataTypeNameColumnLabel");

        // Uses the parameter rather than the field, but both hold the same bundle because the
        // constructor assigns the field first; this key sits under the TsListPanel prefix.
        deleteConfirmMsg2 = labelDesc.getString("TsListPanel.deleteConfirmMsg2");
        anyLabel = labelDescriptions.getString("TsACEListSelectPanel.anyLabel");
        editErrMsg = labelDescriptions.getString("TsACEListSelectPanel.editErrMsg");
        // The error title comes from the generic label bundle of TsDbEditor, not from the bundle
        // passed in.
        errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
        deleteErrMsg = labelDescriptions.getString("TsACEListSelectPanel.deleteErrMsg");
        deleteConfirm = labelDescriptions.getString("TsACEListSelectPanel.deleteConfirm");
    }

    /**
     * @param multi true if multiple aces can be selected
     */
    public void setMultipleACESelection(boolean multi) {
        ListSelectionModel lsm = aceListTable.getSelectionModel();
        // Switching back to SINGLE_SELECTION after a multiple selection lets the selection model
        // keep only one row.
        lsm.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Determines if an Auto Create Exclude with the same
     * input loc and dt id exists in the list
     *
     * @return true if such an ACE exists in the list
     **/
    public boolean aceExistsInList(int locId, int dtId) {
        // Delegates to the model, which holds the rows shown in the table.
        return aceModel.aceExistsInList(locId, dtId);
    }


    private void jbInit() throws Exception {
        this.setLayout(mainBorderLayout);

        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newButton_actionPerformed(e);
            }
        });
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editButton_actionPerformed(e);
            }
        });

        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteButton_actionPerformed(e);
            }
        });

        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshButton_actionPerformed(e);
            }
        });

        newButton.setText(newButtonLabelStr);
        editButton.setText(editButtonLabelStr);
        deleteButton.setText(deleteButtonLabelStr);
        refreshButton.setText(refreshButtonLabelStr);

        acExcludePanel.setLayout(acExcludePanelGridBagLayout);
        // The table goes into the scroll pane's viewport so it scrolls with its header.
        acExcludeJScrollPane.getViewport().add(aceListTable, null);

        // The scroll pane spans rows 0 to 3 of column 0 with weight 1.0, so it takes all spare
        // space while the zero-weight buttons stack in column 1.
        acExcludePanel.add(acExcludeJScrollPane, new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 5, 4, 5), 0, 0));
        acExcludePanel.add(newButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 12, 0, 12), 0, 0));
        acExcludePanel.add(editButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
        acExcludePanel.add(deleteButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
        // Anchored NORTH so the Refresh button stays directly under Delete when the table is
        // taller than the button column.
        acExcludePanel.add(refreshButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 2, 12), 16, 0));
        centerPanel.setLayout(centerPanelGridBagLayout);
        // The 30 pixel top inset and the 55 by 7 internal padding enlarge the framed area around
        // the table and buttons.
        centerPanel.add(acExcludePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                , new Insets(30, 0, 0, 0), 55, 7));
        this.add(centerPanel, BorderLayout.CENTER);
    }

    private void newButton_actionPerformed(ActionEvent e) {
        // A fresh AutoCreateExclude makes the same dialog serve for creating a record.
        doOpen(new AutoCreateExclude());
    }

    private void editButton_actionPerformed(ActionEvent e) {

        int selRow = aceListTable.getSelectedRow();
        // -1 means no row is selected; the user gets an error dialog and nothing opens.
        if (selRow == -1) {
            JOptionPane.showMessageDialog(this, editErrMsg, errorLabel, JOptionPane.ERROR_MESSAGE);
            return;
        }
        AutoCreateExclude tsACE = aceModel.getAutoCreateExcludeAt(selRow);
        doOpen(tsACE);

    }

    private void doOpen(AutoCreateExclude tsAce) {
        // A null record, possible if the model has nothing at the chosen row, is only logged and
        // no dialog appears.
        if (tsAce != null) {
            // The dialog receives this panel and the label bundle, then is filled with the record
            // before launch.
            TsACEDialog aceDialog = new TsACEDialog(this, labelDescriptions);
            aceDialog.fillValues(tsAce);
            tsACEListPanel.parent.launchDialog(aceDialog);
        }
        else {
            Logger.instance().failure(module + " The select Auto Create Exclude rec is null.");
        }
    }


    /**
     * Does nothing on null input. The database write happens first, so a DbIoException leaves the
     * table unchanged and is both logged and shown to the user; a missing TempestTsdb is only
     * logged, without any message to the user.
     */
    public void saveACE(AutoCreateExclude newTsACE) {
        if (newTsACE != null) {
            TempestTsdb theDb = TsDbEditorFrame.getTsDb();
            if (theDb != null) {
                try {
                    theDb.saveAutoCreteExclude(newTsACE);
                    // Reached only when saveAutoCreteExclude returned without throwing.
                    aceModel.addTsACE(newTsACE);
                }
                catch (DbIoException ex) {
                    Logger.instance().failure(module + " Can not save Time Series Auto Create Exclude" +
                            " record to the Database " + ex.getMessage());
                    TsDbEditorFrame.instance().showError(ex.toString());
                }
            }
            else {
                Logger.instance().failure(module + " The TsDb obj is null.");
            }
        }
    }

    private void deleteButton_actionPerformed(ActionEvent e) {
        int selRow = aceListTable.getSelectedRow();
        if (selRow == -1) {
            JOptionPane.showMessageDialog(this, deleteErrMsg, errorLabel, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // deleteConfirm is the message and deleteConfirmMsg2 the title; any answer other than YES,
        // closing the dialog included, cancels the delete.
        int resp = JOptionPane.showConfirmDialog(this, deleteConfirm, deleteConfirmMsg2, JOptionPane.YES_NO_OPTION);
        if (resp != JOptionPane.YES_OPTION) {
            return;
        }
        TempestTsdb theDb = TsDbEditorFrame.getTsDb();
        if (theDb != null) {
            // The record is read by the same row index that is removed later, so the database
            // delete and the row removal refer to one entry.
            AutoCreateExclude tsAce = aceModel.getAutoCreateExcludeAt(selRow);
            if (tsAce != null) {
                try {
                    theDb.deleteAutoCreateExclude(tsAce.getRecId());
                    // Only drop the row once the database delete succeeded
                    aceModel.deleteAutoCreateExcludeAt(selRow);
                }
                catch (DbIoException ex3) {
                    // On failure the row stays in the table, matching the database, and the error
                    // goes to both the log and the frame.
                    Logger.instance().failure(module + " Can not delete Time Series Auto Create Exclude " +
                            "record from the Database " + ex3.getMessage());
                    TsDbEditorFrame.instance().showError(ex3.toString());
                }
            }
            else {
                Logger.instance().failure(module + " The select Auto Create Exclude rec is null.");
            }
        }
        else {
            Logger.instance().failure(module + " The TsDb obj is null.");
        }

    }

    private void refreshButton_actionPerformed(ActionEvent e) {
        // Reloading is left wholly to the model; the selection here is not kept.
        aceModel.refresh();
    }

}
