/*
 * Modal editor for one AutoCreateExclude record, in which the caller loads a record with
 * fillValues and the user sets a site and a data type. Site selection uses the site selector or
 * the "any" button, and the data type comes from an editable combo box. save checks the entries
 * and turns them into numeric ids, with -1 meaning "any", then rejects duplicates already in the
 * owning list panel and asks for confirmation when both are "any". It then hands a new record to
 * the list panel's saveACE. The _wasChanged flag, set by the field, combo and button listeners,
 * decides whether close offers to save first.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.AutoCreateExclude;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.gui.JEnumComboBox;

import decodes.db.DataType;
import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.dbeditor.SiteSelectDialog;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
* Add or edit dialog for a AutoCreate Exclude.
*/
public class TsACEDialog extends JDialog
{
	private JPanel mainPanel = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel dataPanel = new JPanel();
	private JPanel saveClosePanel = new JPanel();
	private FlowLayout flowLayout2 = new FlowLayout();
	private JButton saveButton = new JButton();
	private JButton closelButton = new JButton();
	private JLabel mainLabel = new JLabel();
	private JLabel subLabel = new JLabel();
	private JLabel subLabel2 = new JLabel();
	private JLabel siteLabel = new JLabel();
	private JButton siteSelectButton = new JButton();
	private JLabel dataTypeLabel = new JLabel();
	private JTextField siteNameTextField = new JTextField();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel recIdLabel = new JLabel();
	private JTextField recIdTextField = new JTextField();
	private JButton anyButton = new JButton();
	/**
	 * Set true by any user edit and cleared by fillValues and by a successful save; close reads it
	 * to decide whether to ask about unsaved changes.
	 */
	private boolean _wasChanged = false;

	private String module = "TsACEDialog";
	private TsDbEditorFrame parent;
	private TsACEListSelectPanel tsACEListSelectPanel;
	private TempestTsdb tsDb;
	private String dialogTitle;
	/**
	 * Site chosen through the selector; null stands either for "any" or for a site known only by
	 * the text in the name field, which save must then look up by name.
	 */
	private Site siteObj;
	private DataType dataTypeObj;
	/**
	 * Record being edited, where recId -1 marks a new one; save reads it, so fillValues must run
	 * before the dialog can be saved.
	 */
	private AutoCreateExclude ace;
	/**
	 * Lists the data type codes of the frame's current standard plus an entry shown as anyLabel;
	 * it is created in the constructor before jbInit lays it out and attaches its listener.
	 */
	private JEnumComboBox dataTypeComboBox;

	// Labels
	private String mainLabelStr;
	private String subLabelStr;
	private String subLabel2Str;
	private String recIdLabelStr;
	private String siteLabelStr;
	private String siteSelectButtonLabel;
	private String dataTypeLabelStr;
	private String saveButtonLabelStr;
	private String closeButtonLabelStr;
	private String anyLabel;
	private String anyButtonLabel;
	private String dialogTitleUnknownLabel;
	private String saveChangesLabel;
	private String siteEmptyErrMsg;
	private String siteNotFoundErrMsg;
	private String errorLabel;
	private String dataTEmptyErrMsg;
	private String siteDataTExistsErr;
	private String subLabel3Str;
	private String warningLabel;

	public TsACEDialog(TsACEListSelectPanel tsACEListSelectPanel,
					   ResourceBundle labels) throws HeadlessException{
		// The owner frame is reached through the list panel, so TsACEListPanel.setParent must
		// already have run or parent stays null.
		super( tsACEListSelectPanel.tsACEListPanel.parent );
		parent = tsACEListSelectPanel.tsACEListPanel.parent;
		this.tsACEListSelectPanel = tsACEListSelectPanel;
		tsDb = TsDbEditorFrame.getTsDb();
		dialogTitle = "";
		siteObj = null;
		dataTypeObj = null;

		// Initialize labels
		setAllLabels(labels);

		try
		{
			// The combo box has to exist before jbInit, which configures it, adds it to the grid
			// and listens to it.
			if(tsDb!=null)
				dataTypeComboBox = new JEnumComboBox(tsDb.getDataTypesByStandard(
						 TsDbEditorFrame.getDataTypeStandard()), true, anyLabel,"");
			else
				Logger.instance().failure(module + " The TsDb obj is null.");

			recIdTextField.setEditable(false);
			jbInit();
		}
		catch (Exception e) {
			// Any setup failure is reported in the owner frame and then rethrown unchecked, so the
			// caller never receives a half-built dialog.
			e.printStackTrace();
			parent.showError(e.toString());
			throw new RuntimeException(e);
		}

		// Ask if the user wants to save, when doing so.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Because the default close does nothing, the window close box reaches close() only
		// through this listener and gets the same unsaved-changes prompt as the Close button.
		addWindowListener(new WindowAdapter() {

			// Focus moves to the site field on the first activation only, not each time the dialog
			// is re-activated, for example after the site selector closes.
			boolean started = false;
			public void windowActivated( WindowEvent wevt ){
				if( !started )
					siteNameTextField.requestFocus();
				started = true;
			}

			public void windowClosing( WindowEvent e ) {
				close();
			}
		});
	}

	/**
	 * Sets all the labels for the dialog.
	 */
	private void setAllLabels(ResourceBundle labels){
	// Labels
	mainLabelStr = labels.getString("TsACEDialog.mainLabel");
	subLabelStr = labels.getString("TsACEDialog.subLabel");
	subLabel2Str = labels.getString("TsACEDialog.subLabel2");
	// The colon-suffixed strings are used as field captions beside the inputs.
	recIdLabelStr = labels.getString("TsACEDialog.recIdLabel") + ": ";
	siteLabelStr = labels.getString("TsACEDialog.siteLabel") + ": ";
	siteSelectButtonLabel = labels.getString("TsACEDialog.siteSelectButtonLabel");
	dataTypeLabelStr = labels.getString("TsACEDialog.dataTypeLabel") + ": ";
	saveButtonLabelStr = labels.getString("TsACEDialog.saveButtonLabel");
	closeButtonLabelStr = labels.getString("TsACEDialog.closeButtonLabel");
	// Taken from the list panel's key so this dialog's "any" text matches the list; save compares
	// both the site text and the data type against it, ignoring case.
	anyLabel = labels.getString("TsACEListSelectPanel.anyLabel");
	dialogTitleUnknownLabel = labels.getString("TsACEDialog.dialogTitleUnknownLabel");
	anyButtonLabel = labels.getString("TsACEDialog.anyButtonLabel");
	saveChangesLabel = TsDbEditor.getGenericLabels().getString(
			"saveChangesLabel");
	siteEmptyErrMsg = labels.getString("TsACEDialog.siteEmptyErrMsg");
	siteNotFoundErrMsg = labels.getString("TsACEDialog.siteNotFoundErrMsg");
	errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
	dataTEmptyErrMsg = labels.getString("TsACEDialog.dataTEmptyErrMsg");
	siteDataTExistsErr = labels.getString("TsACEDialog.siteDataTExistsErr");
	subLabel3Str = labels.getString("TsACEDialog.subLabel3Str");
	warningLabel = TsDbEditor.getGenericLabels().getString("warningLabel");}

	private void jbInit() throws Exception {

		// Add listener to the text fields.
		setTextFieldsKeyListener();

		anyButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent event){

				anyButton_actionPerformed(event);
			}
		});

		siteSelectButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				siteSelectButton_actionPerformed(event);
			}
		});

		anyButton.setText(anyButtonLabel);
		siteSelectButton.setText(siteSelectButtonLabel);

		// Being editable lets a code that is not listed be typed in; save then falls back to the
		// editor text and may store a new data type.
		dataTypeComboBox.setEditable(true);

		dataTypeComboBox.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent evt){
				enableSaveButton(true);
			}
		});

		setModal(true);
		setTitle("");
		mainPanel.setLayout(borderLayout1);
		setSize(new Dimension(580, 235));
		flowLayout1.setVgap(10);
		dataPanel.setLayout(gridBagLayout1);
		saveClosePanel.setLayout(flowLayout2);
		saveButton.setText(saveButtonLabelStr);
		saveButton.addActionListener(new TsACEDialog_saveButton_actionAdapter(this));
		closelButton.setText(closeButtonLabelStr);
		closelButton.addActionListener(new TsACEDialog_closeButton_actionAdapter(this));
		flowLayout2.setHgap(15);
		flowLayout2.setVgap(10);
		siteLabel.setText(siteLabelStr);
		dataTypeLabel.setText(dataTypeLabelStr);
		siteNameTextField.setText("");
		siteNameTextField.setEditable(false);

		// Add the Save and Close buttons into south panel.
		saveClosePanel.add(saveButton, null);
		saveClosePanel.add(closelButton, null);

		JPanel panelLabels = new JPanel(new BorderLayout());

		mainLabel.setText(mainLabelStr);
		subLabel.setText(subLabelStr);
		subLabel2.setText(subLabel2Str);
		//centering the text
		mainLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subLabel.setHorizontalAlignment(SwingConstants.CENTER);
		subLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		panelLabels.add(mainLabel, BorderLayout.NORTH);
		panelLabels.add(subLabel, BorderLayout.CENTER);
		panelLabels.add(subLabel2, BorderLayout.SOUTH);

		mainPanel.add(panelLabels, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(dataPanel, BorderLayout.CENTER);
		recIdLabel.setText(recIdLabelStr);

		// The grid puts record id in row 0, then the site field with the any and select buttons in
		// columns 2 and 3 in row 1, then the data type combo spanning columns 1 to 2 in row 2.
		dataPanel.add(recIdLabel,
					  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
											 , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
		dataPanel.add(recIdTextField,
					  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
											 , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
											 new Insets(10, 2, 1, 70), 0, 0));
		dataPanel.add(siteLabel,
					  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
											 , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 20, 5, 0), 0, 0));
		dataPanel.add(siteNameTextField,
					  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
											 , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
											 new Insets(10, 2, 5, 10), 0, 0));
		dataPanel.add(anyButton,
					  new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
											 , GridBagConstraints.WEST, GridBagConstraints.NONE,
											 new Insets(10, 2, 5, 10), 0, 0));
		dataPanel.add(siteSelectButton,
					  new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
											 , GridBagConstraints.WEST, GridBagConstraints.NONE,
											 new Insets(10, 2, 5, 140), 0, 0));
		dataPanel.add(dataTypeLabel,
					  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
											 , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 20, 5, 0), 0, 0));
		dataPanel.add(dataTypeComboBox,
					  new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
											 , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
											 new Insets(5, 2, 5, 80), 0, 0));

		mainPanel.add(saveClosePanel, BorderLayout.SOUTH);

	}

	/**
	* Adds listeners for the text fields.
	*/
	private void setTextFieldsKeyListener(){

		// Every key event in the site field marks the dialog as changed, even though that field is
		// read-only.
		KeyListener listener = new KeyListener(){
			public void keyPressed(KeyEvent evt){
				enableSaveButton(true);
			}
			public void keyReleased(KeyEvent evt){
				enableSaveButton(true);
			}
			public void keyTyped(KeyEvent evt){
				enableSaveButton(true);
			}
		};

		siteNameTextField.addKeyListener(listener);
	}

	/**
	 * Records whether the dialog data has been changed.
	 * @param is true if there are unsaved changes
	 */
	private void enableSaveButton(boolean is){
		_wasChanged = is;
	}

	/**
	 * Performs the action of selecting a Site.
	 * @param e
	 */
	private void siteSelectButton_actionPerformed(ActionEvent e){

		// Single selection only; the chosen site is read as soon as launchDialog returns.
		SiteSelectDialog dlg = new SiteSelectDialog(this);
		dlg.setMultipleSelection(false);

		parent.launchDialog(dlg);

		Site site = dlg.getSelectedSite();
		if( site != null ){

			SiteName siteN = site.getPreferredName();

			// When the site has no preferred name, the text and siteObj are left as they were, yet
			// the dialog is still marked as changed.
			if(siteN != null){

				String nameVal = siteN.getNameValue();
				siteNameTextField.setText(nameVal.toUpperCase());
				siteObj = site;
			}
			enableSaveButton(true);
		}
	}

	/**
	* Sets the site to "any".
	* @param e
	*/
	private void anyButton_actionPerformed(ActionEvent e){

	// Clearing siteObj and showing anyLabel makes save store site id -1.
	siteNameTextField.setText(anyLabel);
	siteObj = null;
	enableSaveButton(true);
	}

	/**
	* Receives a AutoCreateExclude object and loads it data into the dialog.
	* @param Aceobj
	*/
	public void fillValues(AutoCreateExclude Aceobj){

		ace = Aceobj;

		// A new record only gets the generic title and leaves the fields untouched.
		if( ace.getRecId() == -1 )
			dialogTitle = dialogTitleUnknownLabel;
		else{

			// A null site or data type is shown as anyLabel; a site displayed as ABC with no data
			// type gives the title "ABC-" followed by anyLabel.
			String siteId = anyLabel;
			String dataTypeId = anyLabel;

			if( ace.getSite() != null )
				siteId = ace.getSite().getDisplayName();
			if( ace.getDataType() != null )
				dataTypeId = ace.getDataType().getCode();

			dialogTitle = siteId + "-" + dataTypeId;

			siteNameTextField.setText(siteId);
			dataTypeComboBox.setSelection(dataTypeId);

			recIdTextField.setText(""+ace.getRecId());
		}

		setTitle(dialogTitle);
		// Clears any change flag raised while the fields were being filled, so a freshly loaded
		// record closes without a prompt.
		enableSaveButton(false);
	}

	/**
	 * Executes the save method when the "Save" button is clicked.
	 * @param e
	 */
	void saveButton_actionPerformed(ActionEvent e){
		save();
	}

	/**
	 * Saves the values entered in the dialog as an AutoCreateExclude.
	 * @return if the object has been correctly saved, true. False, otherwise.
	 */
	private boolean save(){

		// if no site is chosen, an error message will be displayed.
		String siteName = siteNameTextField.getText().trim();

		// After trim, a name made only of spaces counts as empty.
		if(siteName == null || siteName.equals("")){
			JOptionPane.showMessageDialog(this, siteEmptyErrMsg,
					errorLabel, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The ids are resolved below, with -1 meaning "any" for both.
		int siteId, dataTypeId;
		siteId = 0;
		dataTypeId = 0;

		// If the site value is not -1 (AnyLabel) try to get its value.
		if(!siteName.equalsIgnoreCase(anyLabel)){

			// A null siteObj with a real name happens when the text came from fillValues, so the
			// name is looked up and -1 from lookupSiteID means the site is unknown.
			if(siteObj == null){

				try{

				siteId = tsDb.lookupSiteID(siteName);
				 //check if site name exists in DB
					if(siteId == -1){
						JOptionPane.showMessageDialog(this, siteNotFoundErrMsg,
								errorLabel, JOptionPane.ERROR_MESSAGE);
						return false;
					}

					// If the id exists but the Site object cannot be loaded, the id is still used
					// and the record is saved with no Site attached.
					try{
						siteObj = tsDb.getSiteById(siteId);
					}
					catch(NoSuchObjectException ex){
						siteObj = null;
					}

				}
				catch(DbIoException ex){
					// A database I/O error is logged and shown in the frame, and nothing is saved.
					Logger.instance().failure( module+" Cannot get data id for "+
					siteName + ex.getMessage());
					parent.showError(ex.toString());
					return false;
				}
			}
			else
				siteId = siteObj.getId();
		}
		else
			siteId = -1;

		// An empty selection means the user typed a code, so the editor's raw text is used
		// instead.
		String dataT  = dataTypeComboBox.getSelection();

		if(dataT == null || dataT.equals("")){
			dataT = dataTypeComboBox.getEditor().getItem().toString();
			if( dataT == null || dataT.equals("") ){
				JOptionPane.showMessageDialog(this, dataTEmptyErrMsg,
						errorLabel, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if(!dataT.equalsIgnoreCase(anyLabel)){

			// Id -1 here means the code is not yet stored, so the data type set is written and the
			// code looked up again to get its new id.
			dataTypeObj = DataType.getDataType(TsDbEditorFrame.getDataTypeStandard(), dataT);
			dataTypeId = dataTypeObj.getId();


		if (dataTypeId == -1) {

			try {
				Database.getDb().dataTypeSet.write();

				dataTypeObj = DataType.getDataType(TsDbEditorFrame.getDataTypeStandard(), dataT);
				dataTypeId = dataTypeObj.getId();
			}
			catch (DatabaseException e2) {
				Logger.instance().failure(
				        module + " Can not write new Data Type to the Database " + e2.getMessage());
				parent.showError(e2.toString());
				return false;
			}
		}
		}
		else {
			dataTypeId = -1;
			dataTypeObj = null;
		}


		// When an existing record keeps its own site and data type ids, the duplicate check is
		// skipped so it does not match itself. For example, editing site 12 with type 5 and
		// keeping both skips the check, while changing the type to 7 runs it.
		boolean mustBeVerify = true;

		// Verify if the object is been editing.
		if( ace.getRecId() != -1 ){

			if( siteId == ace.getSiteId() &&
			    dataTypeId == ace.getDataTypeId() )
				mustBeVerify = false;
		}

		// verify if an ACE with the same SiteId and DataId exists on the list
		if( mustBeVerify ){
			if (tsACEListSelectPanel.aceExistsInList(siteId, dataTypeId)) {

				parent.showError(siteDataTExistsErr);
				return false;
			}
		}

		// if both are "any", a confirmation is requested
		if (!warnUser(siteId, dataTypeId))
			return false;

		// updates the object data
		int acId = ace.getRecId();
		// A new object is built rather than changing the loaded one, so the record id carries over
		// and stays -1 for a new entry.
		ace = new AutoCreateExclude();

		ace.setRecId(acId);
		ace.setSiteId(siteId);
		ace.setDataTypeId(dataTypeId);
		ace.setSite(siteObj);
		ace.setDataType(dataTypeObj);

		// saves the object
		tsACEListSelectPanel.saveACE(ace);	
		
		dialogTitle = siteName + "-" + dataT;
		// Shows the record id as saveACE leaves it in the object.
		recIdTextField.setText(""+ace.getRecId());
		setTitle(dialogTitle);

		// Fix the site name
		if(siteId == -1){
			siteNameTextField.setText(siteName);
		}
		
		// The flag is cleared before closing, so each successful save disposes the dialog with no
		// further prompt.
		enableSaveButton(false);
		closeDlg();

		return true;
	}

	/**
	 * Warns the user before saving an ACE whose site and data type are both "any".
	 * @param siteId the site id
	 * @param dataTypeId the data type id
	 * @return true if the user confirms or no warning is needed. False, otherwise.
	 */
	private boolean warnUser(int siteId, int dataTypeId){

		// Only the combination of "any" site and "any" data type asks for confirmation; closing
		// the confirm box counts as No.
		if( (siteId == -1) && (dataTypeId == -1) ){

			int val = JOptionPane.showConfirmDialog(this, subLabelStr+"\n"+
					subLabel2Str+"\n"+subLabel3Str ,
                    warningLabel, JOptionPane.YES_NO_OPTION);

				if( val == JOptionPane.YES_OPTION )
					return true;
				else
					if( val == JOptionPane.NO_OPTION )
						return false;
					else
						return false;
		}

		return true;
	}

	/**
	 * Execute the close method when the "Close" button is clicked.
	 * @param e
	 */
	void closeButton_actionPerformed(ActionEvent e){
		close();
	}

	/**
	 * Quits the dialog taking account if the changes were Canceled, Saved,
	 * or ignored.
	 */
	private void close(){

		// Cancel keeps the dialog open, Yes saves and keeps it open if save fails, and No or
		// dismissing the prompt discards the edits and closes.
		if( _wasChanged ) {

			int val = JOptionPane.showConfirmDialog(this,saveChangesLabel);

			if( val == JOptionPane.CANCEL_OPTION )
				return;

			if( val == JOptionPane.YES_OPTION ){

				if( !save() )
					return;
			}
		}
		closeDlg();
	}

	/**
	 * Makes the dialog invisible and dispose all the resources which host.
	 */
	void closeDlg() {
		// Shared by the close path and by a successful save.
		setVisible(false);
		dispose();
	}
}
