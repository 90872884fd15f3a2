/*
 * Shows one alarm assertion in a modal dialog whose fields are mostly read-only, and lets the user
 * dismiss the alarm or edit its comment, saving through TempestTsdb. The constructor loads the
 * label text, builds the layout, and sends a window close down the same close() path that Cancel
 * uses. fillValues should run before the dialog is shown, because saveAlarm works on the alarm it
 * stores. Ticking the dismissed box stamps the user name and an end time. OK, or a confirmed
 * close, calls saveAlarm, which uses the checkbox's selected and enabled state to choose between
 * recording a new dismissal, updating the history comment and updating the assertion comment.
 * Unsaved-change detection rests on _wasChanged and the originalComments baseline, and a
 * successful save resets both.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Constants;
import decodes.gui.TopFrame;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AlarmAssertionsDialog extends JDialog
{
	/**
	 * Prefix for every log message this dialog writes.
	 */
	private String module = "AlarmAssertionsDialog";
	
	private String dialogTitle;
	private String dataIdLabelStr;
	private String siteLabelStr;
	private String tsNameLabelStr;
	private String assertTimeLabelStr;
	private String sourceLabelStr;
	private String severityLabelStr;
	private String flagLabelStr;
	private String endTimeLabelStr;
	private String messageLabelStr;
	private String dismissedLabelStr;
	private String dismissedByLabelStr;
	private String dismissAlarmButtonLabelStr;	
	private String commentLabelStr;
	private String okButtonLabelStr;
	private String cancelButtonLabelStr;
	private String resetRecord;
	private String selectOptionLabel;
	private String commentInfoMsg;
	private String dismissAlarmLabel;	
	private String infoLabel;
	private String saveChangesLabel;
	private JButton dismissAlarmButton;	
	private JButton okButton;

	/**
	 * Set when the user ticks the dismissed box and cleared by a confirmed untick or a successful
	 * save; close() uses it to decide whether to prompt.
	 */
	private boolean _wasChanged = false;
	/**
	 * End time stamped when the dismissed box is ticked; saveAlarm copies it into the alarm as the
	 * dismissal end time.
	 */
	Date currentTime = null;
	/**
	 * Trimmed comment text as last loaded or saved. close() compares against it to detect edits,
	 * and an untick restores it.
	 */
	private String originalComments;

	private JTextField dataIdTextField = new JTextField();
	private JTextField siteTextField = new JTextField();
	private JTextField tsNameTextField = new JTextField();
	private JTextField assertTimeTextField = new JTextField();
	private JTextField sourceTextField = new JTextField();
	private JTextField severityTextField = new JTextField();
	private JTextField flagTextField = new JTextField();
	private JTextField endTimeTextField = new JTextField();
	private JTextArea messageTextArea = new JTextArea();
	private JTextArea commentTextArea = new JTextArea();
	private JCheckBox dismissedCheck = new JCheckBox();
	private JTextField dismissedByTextField = new JTextField();

	private AlarmAssertionsFrame parent;
	private TempestTsdb tsDb;
	/**
	 * Alarm being shown, stored by fillValues; stays null until fillValues receives a non-null
	 * alarm.
	 */
	private AlarmAssertion  alarmAssertion;

	public AlarmAssertionsDialog(AlarmAssertionsFrame parent, TempestTsdb tempestTsdb, 
								ResourceBundle labels)
	{
		super(parent);
		this .parent = parent;
		this .tsDb = tempestTsdb;
		this .alarmAssertion  = null;
		// Labels must be loaded before jbInit, because jbInit builds the JLabels and buttons from
		// these strings.
		setAllLabels(labels);
		jbInit();
		// The default close is disabled so the title-bar close goes through close(), which can ask
		// to save or cancel the close instead of hiding the dialog at once.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter(){ 
			public void windowActivated(WindowEvent e)
			{
			}

			public void  windowClosing(WindowEvent evt) 
			{
				close();
			}
		} );	
	}
	
private void setAllLabels(ResourceBundle labels)
{
// Most field labels get a trailing colon. The checkbox, button and comment-border texts are used
// as stored. ResourceBundle.getString throws MissingResourceException for an absent key, so each
// key listed here must exist in the bundle.
dialogTitle = labels.getString("AlarmAssertionsDialog.dialogTitle");
dataIdLabelStr = labels.getString("AlarmAssertionsDialog.dataIdLabelStr") + ":";
siteLabelStr = labels.getString("AlarmAssertionsDialog.siteLabelStr") + ":";
tsNameLabelStr = labels.getString("AlarmAssertionsDialog.tsNameLabelStr") + ":";
assertTimeLabelStr = labels.getString("AlarmAssertionsDialog.assertTimeLabelStr") + ":";
sourceLabelStr = labels.getString("AlarmAssertionsDialog.sourceLabelStr") + ":";
severityLabelStr = labels.getString("AlarmAssertionsDialog.severityLabelStr") + ":";
flagLabelStr = labels.getString("AlarmAssertionsDialog.flagLabelStr") + ":";
endTimeLabelStr = labels.getString("AlarmAssertionsDialog.endTimeLabelStr") + ":";
messageLabelStr = labels.getString("AlarmAssertionsDialog.messageLabelStr") + ":";
dismissedLabelStr = labels.getString("AlarmAssertionsDialog.dismissedLabelStr");
dismissedByLabelStr = labels.getString("AlarmAssertionsDialog.dismissedByLabelStr") + ":";
dismissAlarmButtonLabelStr = labels.getString("AlarmAssertionsDialog.dismissAlarmButtonLabelStr");
commentLabelStr = labels.getString("AlarmAssertionsDialog.commentLabelStr");
okButtonLabelStr = labels.getString("AlarmAssertionsDialog.okButtonLabelStr");
cancelButtonLabelStr = labels.getString("AlarmAssertionsDialog.cancelButtonLabelStr");
resetRecord = labels.getString("AlarmAssertionsDialog.resetRecord");
// These three strings come from the shared generic bundle rather than the dialog's own bundle.
selectOptionLabel = AlarmAssertions.getGenericLabels().getString("selectOptionLabel");
commentInfoMsg = labels.getString("AlarmAssertionsDialog.commentInfoMsg");
dismissAlarmLabel = labels.getString("AlarmAssertionsDialog.dismissAlarmLabel");	
infoLabel = AlarmAssertions.getGenericLabels().getString("infoLabel");
saveChangesLabel = AlarmAssertions.getGenericLabels().getString("saveChangesLabel");
	}


	private void jbInit()
	{

		// Fields are made read-only before layout, so only the comment area and the dismissed
		// checkbox accept user input.
		disableFields();

		JPanel mainPanel = new JPanel();
		JPanel firstRowLeftPanel = new JPanel();
		JPanel firstRowRightPanel = new JPanel();
		JPanel messagePanel = new JPanel();
		JPanel commentPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		JLabel dataIdLabel = new JLabel(dataIdLabelStr);
		JLabel siteLabel = new JLabel(siteLabelStr);
		JLabel tsNameLabel = new JLabel(tsNameLabelStr);
		JLabel assertTimeLabel = new JLabel(assertTimeLabelStr);
		JLabel sourceLabel = new JLabel(sourceLabelStr);
		JLabel severityLabel = new JLabel(severityLabelStr);
		JLabel flagLabel = new JLabel(flagLabelStr);
		JLabel endTimeLabel = new JLabel(endTimeLabelStr);
		JLabel messageLabel = new JLabel(messageLabelStr);
		JLabel dismissedLabel = new JLabel(dismissedLabelStr);
		JLabel dismissedByLabel = new JLabel(dismissedByLabelStr);
		dismissAlarmButton = new JButton(dismissAlarmButtonLabelStr);	
		okButton = new JButton(okButtonLabelStr);
		JButton cancelButton = new JButton(cancelButtonLabelStr);


	
	   

	   // A user click on the checkbox fires an ActionEvent, in both directions. Calling
	   // setSelected from code does not, so the re-checks inside dismissAlarm_actionPerformed do
	   // not re-enter it.
	   dismissedCheck.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {

           dismissAlarm_actionPerformed(e);

         }

       });

	   
	   dismissAlarmButton.addActionListener(new java.awt.event.ActionListener() {
		

        public void actionPerformed(ActionEvent e) {

       	 
       	dismissAlarm_actionPerformed(e);
        	
        }
		});
	   
	   okButton.addActionListener(new java.awt.event.ActionListener() {
			

	        public void actionPerformed(ActionEvent e) {

	       	
	       	okButton_actionPerformed(e);
	        	
	        }
			});
	   cancelButton.addActionListener(new java.awt.event.ActionListener() {
		

        public void actionPerformed(ActionEvent e) {
       	
       	cancelButton_actionPerformed(e);
        }
		});
	   
		// A modal dialog blocks the caller of setVisible(true) until closeDlg hides it.
		this.setModal(true);
		this.setTitle(dialogTitle);
		this.setSize(new Dimension(700, 530));
		this.setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);

		mainPanel.setLayout(new GridBagLayout());
		firstRowLeftPanel.setLayout(new GridBagLayout());
		firstRowRightPanel.setLayout(new GridBagLayout());
		messagePanel.setLayout(new GridBagLayout());
		commentPanel.setLayout(new GridBagLayout());
		buttonPanel.setLayout(new GridBagLayout());

		// Main grid: the two field columns sit in row 0, the message in row 1, the dismissed row
		// in row 2, the comment in row 4 and the buttons in row 5. Each spans both columns and
		// stretches horizontally.
		mainPanel.add(firstRowLeftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,0.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 2, 5));
		mainPanel.add(firstRowRightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 10), 2, 5));
		mainPanel.add(messagePanel, new GridBagConstraints(0, 1, 2, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 2, 5));
		mainPanel.add(commentPanel, new GridBagConstraints(0, 4, 2, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 2, 5));
		mainPanel.add(buttonPanel, new GridBagConstraints(0, 5, 2, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10,5, 10), 2, 5));


		

		// The data id field is given a tiny size and widened through the 62-pixel ipadx in its
		// constraints, so its width stays fixed. The other fields fill their cells instead.
		dataIdTextField.setMinimumSize(new Dimension(2, 20));
		dataIdTextField.setPreferredSize(new Dimension(2, 20));
		
		
		firstRowLeftPanel.add(dataIdLabel, new GridBagConstraints(0, 0, 1, 1, 0,0.0
		   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,0, 0), 2, 5));
		firstRowLeftPanel.add(dataIdTextField, new GridBagConstraints(1, 0, 1, 1, 0,0.0
		   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0,0, 1), 62,5));
		firstRowLeftPanel.add(siteLabel, new GridBagConstraints(0, 1, 1, 1, 0,0.0
		   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,0, 0), 2, 5));
		firstRowLeftPanel.add(siteTextField, new GridBagConstraints(1, 1, 1, 1, 1.0,0.0
		   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,0, 1), 62,5));
		firstRowLeftPanel.add(tsNameLabel, new GridBagConstraints(0, 2, 1, 1, 0,0.0
		   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,0, 0), 2, 5));
		firstRowLeftPanel.add(tsNameTextField, new GridBagConstraints(1, 2, 1, 1, 1.0,0.0
		   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,0, 1), 62,5));
		firstRowLeftPanel.add(assertTimeLabel, new GridBagConstraints(0, 3, 1, 1, 0,0.0
		   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,0, 0), 2, 5));
		firstRowLeftPanel.add(assertTimeTextField, new GridBagConstraints(1, 3, 1, 1, 1.0,0.0
				   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,0, 1), 62,5));

		firstRowRightPanel.add(sourceLabel, new GridBagConstraints(0, 0, 1, 1, 0,0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,0, 0), 2, 5));
		firstRowRightPanel.add(sourceTextField, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,0, 1), 62,5));
		firstRowRightPanel.add(severityLabel, new GridBagConstraints(0, 1, 1, 1, 0,0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,0, 0), 2, 5));
		firstRowRightPanel.add(severityTextField, new GridBagConstraints(1, 1, 1, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0,0, 1), 62,5));
		firstRowRightPanel.add(flagLabel, new GridBagConstraints(0, 2, 1, 1, 0,0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,0, 0), 2, 5));
		firstRowRightPanel.add(flagTextField, new GridBagConstraints(1, 2, 1, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0,0, 1), 62,5));
		firstRowRightPanel.add(endTimeLabel, new GridBagConstraints(0, 3, 1, 1, 0,0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,0, 0), 2, 5));
		firstRowRightPanel.add(endTimeTextField, new GridBagConstraints(1, 3, 1, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0,0, 1), 62,5));

		messageTextArea.setMinimumSize(new Dimension(250, 45));
		// Line wrap keeps long messages inside the 250-pixel-wide scroll pane instead of scrolling
		// sideways.
		messageTextArea.setLineWrap(true);
		JScrollPane mmessageScrollPane = new JScrollPane(messageTextArea);
		mmessageScrollPane.setPreferredSize(new Dimension(250, 45));
		messagePanel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0,0.0
			   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 18,0, 0), 2, 5));
		messagePanel.add(mmessageScrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,0, 1), 62,5));

		
        JPanel dismissedByPanelRow = new JPanel();
        dismissedByPanelRow.setLayout(new GridBagLayout());
        
		JPanel dismissedPanel = new JPanel(new GridBagLayout());
		// The left inset of 32 on the checkbox and 60 on the dismissed-by label shift this row so
		// it lines up roughly with the field columns above.
		dismissedPanel.add(dismissedCheck, new GridBagConstraints(0, 0, 1, 1, 0,0.0
				   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 32,0, 0), 2, 5));
		dismissedPanel.add(dismissedLabel, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
				   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0,0, 0), 2, 5));
		JPanel dismissedByPanel = new JPanel(new GridBagLayout() );
		dismissedByPanel.add(dismissedByLabel, new GridBagConstraints(0, 0, 1, 1, 0,0.0
				   ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 60,0, 0), 2, 5));
		dismissedByPanel.add(dismissedByTextField, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
				   ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0,0, 1), 2, 5));

		dismissedByPanelRow.add(dismissedPanel, new GridBagConstraints(0, 0, 1, 1, 0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 40,0, 0), 62,5));
		dismissedByPanelRow.add(dismissedByPanel, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 40,0, 0), 62,5));
		mainPanel.add(dismissedByPanelRow, new GridBagConstraints(0, 2, 2, 1, 1.0,0.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10,10, 10), 2, 5));
		
		
		
		
		JScrollPane commentScrollPane = new JScrollPane();
		// The comment area is placed in the viewport directly rather than passed to the
		// JScrollPane constructor. The effect is the same: the area becomes the scrolled view.
		commentScrollPane.getViewport().add(commentTextArea,null);
		commentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				   Color.white,new Color(148, 145, 140)),commentLabelStr));
		   commentScrollPane.setPreferredSize(new Dimension(422, 65));
		   commentTextArea.setMinimumSize(new Dimension(250, 65));
		   commentTextArea.setLineWrap(true);
		// Weights of 1.0 and fill BOTH let the comment scroll pane grow with the titled panel.
		commentPanel.add(commentScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0,1.0
				   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5,0, 5), 0, 0));


		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0,0.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10,0, 10), 2, 5));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0,0.0
			   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10,0, 10), 2, 5));

	}



	private void disableFields()
	{
	   // The dismissed-by field is filled only by code, from the user.name property, never typed
	   // by the user.
	   dataIdTextField.setEditable(false);
       siteTextField.setEditable(false);
       tsNameTextField.setEditable(false);
       assertTimeTextField.setEditable(false);
       sourceTextField.setEditable(false);
       severityTextField.setEditable(false);
       flagTextField.setEditable(false);
       endTimeTextField.setEditable(false);
       messageTextArea.setEditable(false);
       dismissedByTextField.setEditable(false);
	}



	/**
	 * A null alarm is ignored, leaving the fields and the stored alarm unchanged.
	 */
	public void fillValues(AlarmAssertion aAlarm)
	{
	   if(aAlarm!=null)
	   {
		   this.alarmAssertion = aAlarm; 

       // A data id of -1 is treated as having no id, so the field is left as it was rather than
       // showing "-1".
       if(aAlarm.getDataId()!=-1)
       {
    	   dataIdTextField.setText(""+aAlarm.getDataId());
       }
       if(aAlarm.getDataDescriptor() != null)
       {
    	   if(aAlarm.getDataDescriptor().getSite()!= null)
           {
    		   String siteString = aAlarm.getDataDescriptor().getSite().getDisplayName();
    		   // Every nullable value is shown as an empty string, so the text fields never
    		   // display "null".
    		   siteTextField.setText(siteString == null?"":siteString);
           }
           tsNameTextField.setText(aAlarm.getDataDescriptor().getTsName() == null?"":aAlarm.getDataDescriptor().getTsName());
       }

       assertTimeTextField.setText(aAlarm.getAssertTime() == null?"":
    	   Constants.defaultDateFormat.format(aAlarm.getAssertTime()).toString());
       sourceTextField.setText(aAlarm.getDisplaySource() == null?"":aAlarm.getDisplaySource());
       severityTextField.setText(aAlarm.getDisplaySeverity() == null?"":aAlarm.getDisplaySeverity());
       // The flag field shows the numeric flag value converted to limit codes by the database
       // object, not the raw number.
       flagTextField.setText(tsDb.flags2LimitCodes(aAlarm.getFlagValue()));
      setEndTime(aAlarm.getEndTime());
      messageTextArea.setText(aAlarm.getMessage()==null?"":aAlarm.getMessage());
       dismissedCheck.setSelected(aAlarm.isWasDismissed());
       // An already-dismissed alarm gets a checked, disabled box. saveAlarm then takes the
       // history-comment branch for it, and the user cannot undo the dismissal here.
       if(aAlarm.isWasDismissed())
       {
    	   dismissedCheck.setEnabled(false);
       }
       dismissedByTextField.setText(aAlarm.getDismissedBy() == null?"":aAlarm.getDismissedBy());
       commentTextArea.setText(aAlarm.getComment() == null?"":aAlarm.getComment());
      // The baseline is taken from the field after trimming, so leading or trailing blanks in the
      // stored comment do not count as an edit later.
      originalComments = commentTextArea.getText().trim();
	   }
	}
	


	private void dismissAlarm_actionPerformed(ActionEvent e)
	{

	   // This runs after the click has toggled the box, so isSelected reports the new state: true
	   // means the user has just ticked it.
	   if(dismissedCheck.isSelected())
	   {
		   _wasChanged = true;
	       String name = null;
	       try{
	           // If a security manager refuses the property, the warning is logged and the
	           // dismissed-by field keeps its previous text. The end time is still stamped.
	           name = System.getProperty("user.name");
	           dismissedByTextField.setText(name);
	       }
		  catch(SecurityException se)
		  {
			   Logger.instance().warning(module + " Can not read username from the System " + se.getMessage());
		  }
		     currentTime = new Date();
		     setEndTime(currentTime);
	   }
	   else
	   {   int result =  JOptionPane.showConfirmDialog(this,resetRecord,selectOptionLabel, JOptionPane.YES_NO_OPTION);
	   		 // Closing the confirm box counts the same as No: the tick is put back and nothing
	   		 // else changes.
	   		 if(result == JOptionPane.CLOSED_OPTION)
	   		 {
	   			dismissedCheck.setSelected(true);
	   			return;
	   		 }
	   		else if(result == JOptionPane.YES_OPTION)
	   		{
	   		  // Yes undoes the pending dismissal. The dismissed-by and end-time displays are
	   		  // cleared and the comment reverts to the baseline, so close() sees nothing to save.
	   		  _wasChanged = false;
	   		  dismissedByTextField.setText("");
				endTimeTextField.setText("");
           commentTextArea.setText(originalComments);
	   		}
	   		else if(result == JOptionPane.NO_OPTION)
	   		{ 
	   			dismissedCheck.setSelected(true);
	   			return;
	   		}
	   }
	}
	   
	private void setEndTime(Date endTime)
	{
	   // Shared by fillValues and the tick handler; a null date shows as an empty field.
	   endTimeTextField.setText( endTime==null?"":Constants.defaultDateFormat.format(endTime).toString());
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
      // The dialog stays open when the save fails or the dismissal comment is missing, so the user
      // can correct it and retry.
      boolean savedAlarm = saveAlarm();
      if(savedAlarm)
      {
   	   close();
      }
	}

private boolean saveAlarm()
{
  // The trimmed text is used both for the empty check and as the value sent to the update calls.
  // The untrimmed text is what gets stored on the alarm object.
  String comment = commentTextArea.getText().trim();

  //save dismissed alarm 
   if(dismissedCheck.isSelected() && dismissedCheck.isEnabled())
   {
	   //check comment
      if(comment.equalsIgnoreCase(""))
      {
      // A new dismissal needs a comment. Whitespace only counts as empty, and the dialog stays
      // open.
      JOptionPane.showMessageDialog(this, commentInfoMsg,infoLabel, JOptionPane.INFORMATION_MESSAGE);
   	return false;
      }
      else
      {
   	// currentTime was stamped when the box was ticked, so the recorded end time is the moment of
   	// ticking, not the moment of pressing OK.
   	alarmAssertion.setEndTime(currentTime);
   	alarmAssertion.setWasDismissed(dismissedCheck.isSelected());
   	alarmAssertion.setDismissedBy(dismissedByTextField.getText());
   	alarmAssertion.setComment(commentTextArea.getText());
   	try
   	{
   	   // History is written before the assertion is deleted. The checkbox is disabled between the
   	   // two steps, so any later save of this alarm takes the history-comment branch.
   	   tsDb.writeAlarmHistory(alarmAssertion);
   	   dismissedCheck.setEnabled(false);
         tsDb.deleteAlarmAssertion(alarmAssertion.getDataId(), alarmAssertion.getSourceId()); 
     		//remove this alarm from Active Alarms list  		
     		parent.alarmChangedToDismissed(alarmAssertion);			
   	}
   	catch(DbIoException sqle)
   	{
   	   // On a failed write the error is logged and shown, the alarm's dismissed flag is set back
   	   // to false, and false keeps the dialog open.
   	   Logger.instance().failure(module + " Can not write Alarm Assertion History to the Database " + sqle.getMessage());
   	   TopFrame.instance().showError(sqle.toString());
   	   alarmAssertion.setWasDismissed(false);
   	   return false;
   	}
      }
   }
   else if(dismissedCheck.isSelected() && !dismissedCheck.isEnabled())
   {
    	//updates comment in the Alarm_History
     if(!comment.equalsIgnoreCase(""))
     {
    	 alarmAssertion.setComment(commentTextArea.getText());
   		 try{
    		   // A blank comment skips the update entirely, yet the method still returns true, so
    		   // clearing a comment is never written to the database.
    		   tsDb.updateAlarmHistory(alarmAssertion.getDataId(),alarmAssertion.getSourceId(),comment);
   		  }
   		  catch(DbIoException sqle)
   		  {
   		   Logger.instance().failure(module + " Can not update Alarm History Comment in the Database " + sqle.getMessage());
   		   TopFrame.instance().showError(sqle.toString());
   		   return false;
   		  }
      }
   }
   else
   {
    	//updates comment in the Alarm_Assertion
     if(!comment.equalsIgnoreCase(""))
     {
    	alarmAssertion.setComment(commentTextArea.getText());
    	 try{
   		  tsDb.updateAlarmAssertion(alarmAssertion.getDataId(),alarmAssertion.getSourceId(),comment);
   		 }
   		 catch(DbIoException sqle)
   		 {
   		  Logger.instance().failure(module + " Can not update Alarm Assertion Comment in the Database " + sqle.getMessage());
   		  TopFrame.instance().showError(sqle.toString());
   		  return false;
   		 }
    	}
   }
   // After a successful save the current comment becomes the new baseline and the flag is cleared,
   // so the close() that follows does not prompt again.
   originalComments = commentTextArea.getText().trim();
   //reset the flag used to confirm unsaved changes on close
   _wasChanged = false;
   return true;
}



	private void cancelButton_actionPerformed(ActionEvent e)
	{
		// Cancel does not discard edits silently; it goes through the same unsaved-change prompt
		// as the window close.
		close();
	}

	private void close()
	{
	  String comment = commentTextArea.getText().trim();
	  // The comparison ignores case and surrounding blanks. For example, a baseline of "pump ok"
	  // and an edited "Pump OK " count as unchanged, so no prompt appears.
	  if(_wasChanged || !comment.equalsIgnoreCase(originalComments))
	  {
		 // While the box is still enabled, a pending change may include a new dismissal, so the
		 // dismiss prompt is used. Otherwise only a comment edit is possible, and the generic save
		 // prompt is used.
		 String msg = dismissedCheck.isEnabled()?dismissAlarmLabel:saveChangesLabel;
	     // With no option type given, the confirm dialog offers Yes, No and Cancel.
	     int response = JOptionPane.showConfirmDialog(
				this, msg);
	     // Cancel keeps the dialog open. Yes saves and closes only if the save succeeds. No, or
	     // closing the prompt, falls through and discards the changes.
	     if (response == JOptionPane.CANCEL_OPTION)
	       return;
	     else if (response == JOptionPane.YES_OPTION)
	     {
	    	boolean dialogSaved =saveAlarm();
	    	if (!dialogSaved)
	    	{
	    	  return;
	    	}
	     }
	   }
	  closeDlg();
	}

	void closeDlg()
	{
		// The dialog is hidden first, which releases the modal block in the code that showed it,
		// and then disposed to free its native window resources.
		this.setVisible(false);
		this.dispose();
	}



}
