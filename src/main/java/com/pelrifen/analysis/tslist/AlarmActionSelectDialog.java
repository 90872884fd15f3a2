/*
 * Shows a modal window listing the alarm actions read from the database so the user can pick one
 * or more. init loads the table model and labels, then jbInit lays out the table above Select and
 * Cancel buttons. Both buttons hide and dispose the dialog. After it closes, the caller reads
 * either the single chosen action or the array of selected actions. A cancel is recorded in a flag
 * that makes that array empty.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;

import decodes.gui.SortingListTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class AlarmActionSelectDialog extends JDialog
{
    private ActionsSelectTableModel alarmActionsListTableModel;
    private SortingListTable alarmActionsListTable;
    private JPanel panel1 = new JPanel();
    private JPanel jPanel1 = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JButton selectButton = new JButton();
    private JButton cancelButton = new JButton();
    private TitledBorder titledBorder1;
    private String frameTitle;
    private String titleLabel;
    private Border border1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
   	private JScrollPane alarmActionsJScrollPane = new JScrollPane();
    private String selectButtonLabel;
    private String cancelButtonLabel;
    private TsAlarmSeverityPanel parent;
	/**
	 * Select sets this to the first selected row's action, or to null when no row was selected;
	 * Cancel also clears it.
	 */
	private AlarmAction alarmAction;
	/**
	 * True only after Cancel; getSelectedAlarmActions then returns an empty array.
	 */
	private boolean cancelled;

    public AlarmActionSelectDialog(ResourceBundle dialogLabels,
			TsAlarmSeverityPanel parent)
    {
        // The owner is the editor frame and modal is true, so showing the dialog blocks the caller
        // until closeDlg hides it; the title is set later in jbInit.
        super(TsDbEditorFrame.instance(), "", true);
        init(dialogLabels, parent);
    }

    private void init(ResourceBundle labels, TsAlarmSeverityPanel parent)
    {
		this.parent = parent;
        alarmActionsListTableModel = new ActionsSelectTableModel(parent);
        // This constructor leaves the model empty. The load call reads the actions from the
        // database and sorts them by id; without it the table would show no rows.
        alarmActionsListTableModel.getAlarmActionList();
        alarmActionsListTable = new SortingListTable(alarmActionsListTableModel, new int[] {10, 33, 48});
        alarmActionsListTable.getTableHeader().setReorderingAllowed(false);
        // Multiple selection is what lets getSelectedAlarmActions return more than one action.
        alarmActionsListTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		alarmAction = null;

        frameTitle = labels.getString("AlarmActionSelectDialog.frameTitle");
        titleLabel = labels.getString("AlarmActionSelectDialog.titleLabel");
        selectButtonLabel = TsDbEditor.getGenericLabels().getString("selectLabel");
        cancelButtonLabel = TsDbEditor.getGenericLabels().getString("cancelLabel");

        try
        {
            jbInit();
            // Pressing Enter in the dialog triggers Select.
            getRootPane().setDefaultButton(selectButton);
            pack();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
		cancelled = false;
    }
    void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2),titleLabel);
        border1 = BorderFactory.createCompoundBorder(titledBorder1,BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel1.setLayout(borderLayout1);
        jPanel1.setLayout(flowLayout1);
        selectButton.setText(selectButtonLabel);
        selectButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    selectButton_actionPerformed(e);
                }
            });
        cancelButton.setText(cancelButtonLabel);
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        flowLayout1.setHgap(35);
        flowLayout1.setVgap(10);
        this.setModal(true);
		this.setTitle(frameTitle);
        jPanel2.setLayout(borderLayout2);
        jPanel2.setBorder(border1);
        this.getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(selectButton, null);
        jPanel1.add(cancelButton, null);
        panel1.add(jPanel2, BorderLayout.CENTER);
		alarmActionsJScrollPane.getViewport().add(alarmActionsListTable, null);
		jPanel2.add(alarmActionsJScrollPane, BorderLayout.CENTER);
    }
    void selectButton_actionPerformed(ActionEvent e)
    {
		// getSelectedRow gives -1 when nothing is chosen; the dialog still closes and cancelled
		// stays false.
		int selrow = alarmActionsListTable.getSelectedRow();
		if(selrow == -1) {
			alarmAction = null;
		}
		else {
			alarmAction = alarmActionsListTableModel.getAlarmActionAt(selrow);
		}
        closeDlg();
    }
    void closeDlg()
    {
        setVisible(false);
        dispose();
    }

    void cancelButton_actionPerformed(ActionEvent e) {
		alarmAction = null;
		cancelled = true;
        closeDlg();
    }
	public AlarmAction getSelectedAlarmAction() {
		return alarmAction;
	}
	public AlarmAction[] getSelectedAlarmActions()
	{
		if (cancelled)
			return new AlarmAction[0];
		// Reads the table's selection at call time, which closing the dialog leaves in place, so
		// calling this after the dialog returns still sees the user's rows.
		int selrows[] = alarmActionsListTable.getSelectedRows();
		AlarmAction ret[] = new AlarmAction[selrows.length];
		for(int i=0; i<selrows.length; i++)
			ret[i] = alarmActionsListTableModel.getAlarmActionAt(selrows[i]);
		return ret;
	}
}
