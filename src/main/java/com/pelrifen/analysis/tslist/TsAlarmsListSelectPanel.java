/*
 * Builds a two-part Swing panel: a titled box with a sortable table of severities above a titled
 * box with a sortable table of alarm actions, each with New, Edit, Delete and Refresh buttons in a
 * column on its right. The constructor fills the label strings first, then creates the table
 * models and SortingListTables, and only then calls jbInit, which needs both the labels and the
 * tables to build the layout. Button presses are handled in neither table: each one is forwarded
 * to the owning TsAlarmsListPanel. The public getters, refresh, delete, exists and modify helpers
 * below give access to the selection and row data, and each of them delegates to the severity
 * model or the action model.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;

import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * A panel listing the severities and the alarm actions, with buttons to
 * create, edit, delete and refresh them.
 */
public class TsAlarmsListSelectPanel extends JPanel
{
    private BorderLayout mainBorderLayout = new BorderLayout();
    private TitledBorder actionPanelTitledBorder;
    private JScrollPane jScrollPane = new JScrollPane();
    private JPanel centerPanel = new JPanel();
    private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();

    private JPanel severityPanel = new JPanel();
    private TitledBorder severityPanelTitledBorder;
    private GridBagLayout severityPanelGridBagLayout = new GridBagLayout();

    private JPanel actionPanel = new JPanel();
    private GridBagLayout actionPanelGridBagLayout = new GridBagLayout();

    private JScrollPane severityJScrollPane = new JScrollPane();
    private JScrollPane actionJScrollPane = new JScrollPane();

    private JButton severityNewButton = new JButton();
    private JButton severityEditButton = new JButton();
    private JButton severityDeleteButton = new JButton();
    private JButton severityRefreshButton = new JButton();

    private JButton actionNewButton = new JButton();
    private JButton actionEditButton = new JButton();
    private JButton actionDeleteButton = new JButton();
    private JButton actionRefreshButton = new JButton();

    public String                   module = "TsAlarmsListSelectPanel";
    /**
     * Owner that receives every button press; set before jbInit wires the buttons.
     */
    private TsAlarmsListPanel       tsAlarmsListPanel;

    // Labels from the resource bundle
    public String severitiesPanelTitleLabelStr;
    public String actionsPanelTitleLabelStr;
    public String newButtonLabelStr;
    public String editButtonLabelStr;
    public String deleteButtonLabelStr;
    public String refreshButtonLabelStr;
    public String idColumnLabel;
    public String nameColumnLabel;
    public String descriptionColumnLabel;

    /**
     * Each model is paired with the SortingListTable built on it: the table shows and selects
     * rows, while the model holds the rows that the getters and the modify, delete and exists
     * helpers work on.
     */
    private SeveritiesSelectTableModel      severityModel;
    private SortingListTable                severityListTable;
    private ActionsSelectTableModel         actionModel;
    private SortingListTable                actionListTable;

    /**
     * TsAlarmsListSelectPanel constructor
     *
     * @param aParent  the TsAlarmsListPanel that this panel is on.
     * @param labels   the ResourceBundle to get text strings from
     */
    public TsAlarmsListSelectPanel( TsAlarmsListPanel aParent, ResourceBundle labels )
    {
        tsAlarmsListPanel = aParent;
        severitiesPanelTitleLabelStr = labels.getString("TsAlarmsListSelectPanel.severitiesPanelTitle");
        actionsPanelTitleLabelStr = labels.getString("TsAlarmsListSelectPanel.actionsPanelTitle");
        newButtonLabelStr = labels.getString("TsAlarmsListSelectPanel.newButtonLabel");
        editButtonLabelStr = labels.getString("TsAlarmsListSelectPanel.editButtonLabel");
        deleteButtonLabelStr = labels.getString("TsAlarmsListSelectPanel.deleteButtonLabel");
        refreshButtonLabelStr = labels.getString("TsAlarmsListSelectPanel.refreshButtonLabel");
        idColumnLabel = labels.getString("TsAlarmsListSelectPanel.idColumnLabel");
        nameColumnLabel = labels.getString("TsAlarmsListSelectPanel.nameColumnLabel");
        descriptionColumnLabel = labels.getString("TsAlarmsListSelectPanel.descriptionColumnLabel");

        // Both models receive this panel while it is still being built, so they are created only
        // after all label fields above are filled.
        severityModel = new SeveritiesSelectTableModel(this);
        // Relative column widths: id, name, description
        severityListTable = new SortingListTable(severityModel,
            new int[] { 10, 33, 48 });
        severityListTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        // Starts in single-selection mode. Callers may switch to multiple selection, but
        // getSelectedSeverity still returns only one row.
        setMultipleSeveritiesSelection(false);

        actionModel = new ActionsSelectTableModel(this);
        actionListTable = new SortingListTable(actionModel,
                new int[] { 10, 33, 48 });
        actionListTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        setMultipleActionsSelection(false);

        // If jbInit throws, the stack trace is printed and construction continues, so the caller
        // gets a panel whose layout may be incomplete.
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /** Sets the severity list table to allow for multiple or one selection only. */
    public void setMultipleSeveritiesSelection(boolean v)
    {
        // true selects MULTIPLE_INTERVAL_SELECTION, which allows several separate ranges of rows;
        // false limits the table to one row.
        severityListTable.getSelectionModel().setSelectionMode(
           v ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                ListSelectionModel.SINGLE_SELECTION);
    }

    /** Sets the alarm action list table to allow for multiple or one selection only. */
    public void setMultipleActionsSelection(boolean v)
    {
        actionListTable.getSelectionModel().setSelectionMode(
           v ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Builds the severity box, then the action box with the same grid geometry, stacks the two in
     * centerPanel, and places centerPanel in the CENTER of this panel's BorderLayout.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(mainBorderLayout);
        // Etched border with a white highlight and a gray shadow, titled with the localized
        // severities title read in the constructor.
        severityPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        		new Color(148, 145, 140)), severitiesPanelTitleLabelStr);

        // Each listener calls a public *_actionPerformed method, so the same behaviour can also be
        // triggered without a click.
        severityNewButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                severityNewButton_actionPerformed(e);
            }
        });
        severityEditButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                severityEditButton_actionPerformed(e);
            }
        });
        severityDeleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                severityDeleteButton_actionPerformed(e);
            }
        });
        severityRefreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                severityRefreshButton_actionPerformed(e);
            }
        });
        severityNewButton.setText(newButtonLabelStr);
        severityEditButton.setText(editButtonLabelStr);
        severityDeleteButton.setText(deleteButtonLabelStr);
        severityRefreshButton.setText(refreshButtonLabelStr);
        severityPanel.setLayout(severityPanelGridBagLayout);
        severityPanel.setBorder(severityPanelTitledBorder);
        severityJScrollPane.getViewport().add(severityListTable, null);
        // The table's scroll pane sits in column 0 and spans rows 0 to 3 (gridheight 4) with
        // weights 1.0 and fill BOTH, so it takes all extra space while the button column keeps its
        // preferred width.
        severityPanel.add(severityJScrollPane,
                          new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.BOTH
                                                 , new Insets(4, 5, 4, 5), 0, 0));
        // Buttons stack in column 1, rows 0 to 3, with weight 0 and fill HORIZONTAL, so all four
        // stretch to the width of the widest. Edit, Delete and Refresh add 16 px of internal
        // width; New adds none.
        severityPanel.add(severityNewButton,
                          new GridBagConstraints(1, 0, 1, 1, 0, 0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(2, 12, 0, 12), 0, 0));
        severityPanel.add(severityEditButton,
                          new GridBagConstraints(1, 1, 1, 1, 0, 0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(5, 12, 2, 12), 16, 0));
        severityPanel.add(severityDeleteButton,
                          new GridBagConstraints(1, 2, 1, 1, 0, 0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(5, 12, 2, 12), 16, 0));
        // Refresh is anchored NORTH, so if its row ends up taller than the button, the button sits
        // at the top of the row rather than in the middle.
        severityPanel.add(severityRefreshButton,
                          new GridBagConstraints(1, 3, 1, 1, 0, 0
                                                 , GridBagConstraints.NORTH
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(5, 12, 2, 12), 16, 0));

        actionPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        		new Color(148, 145, 140)), actionsPanelTitleLabelStr);

        actionNewButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionNewButton_actionPerformed(e);
            }
        });
        actionEditButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionEditButton_actionPerformed(e);
            }
        });
        actionDeleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionDeleteButton_actionPerformed(e);
            }
        });
        actionRefreshButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionRefreshButton_actionPerformed(e);
            }
        });
        actionNewButton.setText(newButtonLabelStr);
        actionEditButton.setText(editButtonLabelStr);
        actionDeleteButton.setText(deleteButtonLabelStr);
        actionRefreshButton.setText(refreshButtonLabelStr);
        actionPanel.setLayout(actionPanelGridBagLayout);
        actionPanel.setBorder(actionPanelTitledBorder);
        actionJScrollPane.getViewport().add(actionListTable, null);
        // Uses the same constraints as the severity box, so the two tables and button columns line
        // up vertically.
        actionPanel.add(actionJScrollPane,
                          new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.BOTH
                                                 , new Insets(4, 5, 4, 5), 0, 0));
        actionPanel.add(actionNewButton,
                          new GridBagConstraints(1, 0, 1, 1, 0, 0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(2, 12, 0, 12), 0, 0));
        actionPanel.add(actionEditButton,
                          new GridBagConstraints(1, 1, 1, 1, 0, 0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(5, 12, 2, 12), 16, 0));
        actionPanel.add(actionDeleteButton,
                          new GridBagConstraints(1, 2, 1, 1, 0, 0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(5, 12, 2, 12), 16, 0));
        actionPanel.add(actionRefreshButton,
                          new GridBagConstraints(1, 3, 1, 1, 0, 0
                                                 , GridBagConstraints.NORTH
                                                 , GridBagConstraints.HORIZONTAL
                                                 , new Insets(5, 12, 2, 12), 16, 0));

        centerPanel.setLayout(centerPanelGridBagLayout);
        // Both boxes have weighty 1.0, so extra height is split evenly between them. The 30 px top
        // inset here and the 30 px bottom inset below add space outside the pair, and ipadx 55 and
        // ipady 7 enlarge each box's minimum size.
        centerPanel.add(severityPanel,
                          new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.BOTH
                                                 , new Insets(30, 0,0,0), 55, 7));
        centerPanel.add(actionPanel,
                          new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                                 , GridBagConstraints.CENTER
                                                 , GridBagConstraints.BOTH
                                                 , new Insets(0,0, 30, 0), 55, 7));

        this.add(centerPanel, BorderLayout.CENTER);
    }


    /**
     * Each of these handlers ignores the event and only calls the matching TsAlarmsListPanel
     * method; that method is expected to call back into the helpers below, for example to get the
     * selection or to refresh a list.
     */
    public void severityNewButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.severityNewPressed();
    }


    public void severityEditButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.severityEditPressed();
    }


    public void severityDeleteButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.severityDeletePressed();
    }

    public void severityRefreshButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.severityRefreshPressed();
    }

    public void actionNewButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.actionNewPressed();
    }


    public void actionEditButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.actionEditPressed();
    }


    public void actionDeleteButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.actionDeletePressed();
    }

    public void actionRefreshButton_actionPerformed(ActionEvent e)
    {
        tsAlarmsListPanel.actionRefreshPressed();
    }


    /** @return selected severity (null if none) */
    public Severity getSelectedSeverity()
    {
        // getSelectedRow returns -1 when no row is selected. In multiple-selection mode it returns
        // the lowest selected index. That index is passed to the model unchanged.
        int rowidx = severityListTable.getSelectedRow();

        if(rowidx == -1) return null;
        return severityModel.getSeverityAt(rowidx);
    }

    /** @return selected alarmAction. (null if none) */
    public AlarmAction getSelectedAlarmAction()
    {
        // Same rule as for severities: -1 gives null, otherwise the row at the first selected
        // index is fetched from the action model.
        int rowidx = actionListTable.getSelectedRow();

        if(rowidx == -1) return null;
        return actionModel.getAlarmActionAt(rowidx);
    }

    /**
     * Keeps no state of its own: what gets reloaded, and from where, is decided by
     * ActionsSelectTableModel.refresh.
     */
    public void refreshAlarmActionList()
    {
        actionModel.refresh();
    }

    public void refreshSeverityList()
    {
        severityModel.refresh();
    }

    /**
     * Removal is done by the model, so the table changes only through it.
     */
    public void deleteAlarmAction(AlarmAction aa)
    {
        actionModel.deleteAlarmAction(aa);
    }

    public void deleteSeverity(Severity s)
    {
        severityModel.deleteSeverity(s);
    }

    /**
     * The name-matching rule, including how case is treated, belongs to ActionsSelectTableModel.
     */
    public boolean aaExistsInList( String name )
    {
        return actionModel.aaExistsInList(name);
    }

    public boolean severityExistsInList( String name )
    {
        return severityModel.severityExistsInList(name);
    }

    /**
     * Passes the existing row object and its replacement to the model, which decides how to find
     * and update the row.
     */
    public void modifyAlarmActionList( AlarmAction rowToChange, AlarmAction newValue )
    {
        actionModel.modifyAlarmActionList(rowToChange, newValue);
    }

    /**
     * Severity counterpart of modifyAlarmActionList; the model locates rowToChange and applies
     * newValue.
     */
    public void modifySeverityList( Severity rowToChange, Severity newValue )
    {
        severityModel.modifySeverityList(rowToChange, newValue);
    }
}
