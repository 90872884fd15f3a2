package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Tab that lists time series descriptors: title label on top, selection list in the center and
 * control buttons at the bottom. It receives the controller callbacks from the controls panel.
 * setParent must be called before open or delete, because both use the parent frame's tabbed pane.
 */
public class TsListPanel extends JPanel
	implements TsListControllers
{
	private BorderLayout borderLayout = new BorderLayout();
	private JLabel jLabel1 = new JLabel();
	
    private String module = "TsListPanel";

	private String listTitle;
	private String openErrorMsg;
	private String openErrorMsgEx;
	private String deleteErrorMsg;
	private String deleteErrorMsg2;
	private String deleteConfirmMsg;
	private String deleteConfirmMsg2;
	private String tabNameUnknown;
	private String deleteTsValMsg1;
	private String deleteTsValMsg2;	
	private String alarmDeleteMsg;
	
    private TsListSelectPanel tsListSelectPanel;
    private TsDbEditorFrame parent;
    private TsListControlsPanel controlsPanel;
    private ResourceBundle labelDescriptions = null;

    public TsListPanel(TempestTsdb tsDb, 
			   ResourceBundle labels)
    {
    	//***** Initialize the Labels  **********/
        listTitle = labels.getString("TsListPanel.tsListTitle");
        openErrorMsg = labels.getString("TsListPanel.openErrorMsg");
        openErrorMsgEx = labels.getString("TsListPanel.openErrorMsgEx");
        deleteErrorMsg =  labels.getString("TsListPanel.deleteErrorMsg");
        deleteErrorMsg2 =  labels.getString("TsListPanel.deleteErrorMsg2");
        deleteConfirmMsg = labels.getString("TsListPanel.deleteConfirmMsg");
        deleteConfirmMsg2 = labels.getString("TsListPanel.deleteConfirmMsg2");
        tabNameUnknown = labels.getString("TsListPanel.tabNameUnknown");
        deleteTsValMsg1 = labels.getString("TsListPanel.deleteTsValMsg1");
        deleteTsValMsg2 = labels.getString("TsListPanel.deleteTsValMsg2");       
        alarmDeleteMsg = labels.getString("TsListPanel.alarmDeleteMsg");
    
        tsListSelectPanel = new TsListSelectPanel(tsDb, labels, true);
        // Stays null until setParent is called; doOpen and deletePressed dereference it.
        parent = null;
		controlsPanel = new TsListControlsPanel(this, labels);
		labelDescriptions = labels;  
    
	// A layout failure is only printed, so the panel is still returned, possibly only partly
	// built.
	try {
	    	jbInit(); 
		} catch(Exception e) {
			e.printStackTrace();
       }
    }

	//*********** methods of TsListPanel *************************/

	/** 
	 * Set the Parent for this TstListPanel
	 */  
	public void setParent(TsDbEditorFrame parent) {
		this.parent = parent;
	}

	//*********** methods of TsList Controllers *******************/

	/**
	 * Open time series data description for editing
	 */
	public void openPressed() {

		DataDescriptor ddSelected;

		// Find the descriptor selected in the Select Panel
		ddSelected = tsListSelectPanel.getSelectedDataDescriptor();

		// A null descriptor means nothing is selected in the list, so nothing is opened.
		if  (ddSelected == null)  {
			TsDbEditorFrame.getInstance().showError(openErrorMsg);
		}
		else {
			try {
				doOpen(ddSelected);
			} catch (Exception ex) { 
				ex.printStackTrace(); 
				// Builds the same "site-tsName" text that doOpen uses as the tab title, so the
				// message names the tab.
				String tabName = (ddSelected.getSite() != null) ?
					ddSelected.getSite().getDisplayName() + "-" + ddSelected.getTsName()
					: tabNameUnknown + "-" + tabNameUnknown;
				TsDbEditorFrame.getInstance().showError(openErrorMsgEx
					 + " '" + tabName + "' : " + ex.toString());
			}
		}
       
	}


	/**
	 * Create a new time series definition
	 */
	public void newPressed() {
		doNew();
	}
    
    /**
     * Create a new Time series definition panel and add to the tabs
     * It is created but not yet saved to the Database
     * @return TsDefinitionPanel panel
     */
    public TsDefinitionPanel doNew()
    {
    	// The blank descriptor is not saved to the database until the definition panel saves it.
    	return  doOpen(new DataDescriptor());
    }

	/**
	 * Delete an existing time series definitions
	 */
	public void deletePressed() {

		DataDescriptor ddSelected;
		String tabName, deleteCfrOK;
		boolean confirm_delete = false;
		int choice = 0, tdCount = 0;

		// Find the descriptor selected in the TsListPanel
		ddSelected = tsListSelectPanel.getSelectedDataDescriptor();

		TempestTsdb tsDb = TsDbEditorFrame.getTsDb(); 
		// With no database, the count stays 0 and the plain confirmation is used.
		if  (tsDb != null && ddSelected != null) {
			// The stored value count is fetched so the confirmation can quote it.
			tdCount = tsDb.getNumValues(ddSelected);
		}
		else if (tsDb == null) {
			Logger.instance().failure(module + " The TsDb obj is null.");
		}

		if  (ddSelected == null)
			TsDbEditorFrame.getInstance().showError(deleteErrorMsg);

		else  {
  			// Must give the same key doOpen gives the tab, or an open editor for this series would
  			// not be found.
  			tabName = (ddSelected.getSite() != null) ?
				 ddSelected.getSite().getDisplayName() + "-" + ddSelected.getTsName()
				 : tabNameUnknown + "-" + tabNameUnknown;
			// Deletion is refused while an editor tab for this series is open.
			if  (parent.getTsListTabbedPane().findEditorFor(tabName) != null) {
				TsDbEditorFrame.getInstance().showError(deleteErrorMsg2);
				return;
			}

			// ask for confirmation
			if(tdCount > 0)
				deleteCfrOK = deleteTsValMsg1 + tdCount + deleteTsValMsg2;
			else
				deleteCfrOK = deleteConfirmMsg;
				
				
			choice = JOptionPane.showConfirmDialog(this, deleteCfrOK,
						    deleteConfirmMsg2,
						    JOptionPane.YES_NO_OPTION);
			if  (choice  !=  JOptionPane.YES_OPTION)
				return;
			
			// There is no editor, delete from database
		    try {
				
				if(tsDb != null) {
					
					/********* Delete the Time Series Definition **********/
					if(tsDb.findAlarmAssertionByDataId(ddSelected.getDataId())) {
						choice = JOptionPane.showConfirmDialog(this, alarmDeleteMsg,
							    deleteConfirmMsg2,
							    JOptionPane.YES_NO_OPTION);
						 if  (choice  ==  JOptionPane.YES_OPTION)
							confirm_delete=true;
					}
					else			
						confirm_delete=true;
					if(confirm_delete) {
						// The list entry is removed only after the database delete returns without
						// a DbIoException, so a failed delete leaves the list matching the
						// database.
						tsDb.deleteDataDescriptor(ddSelected);
						
						//  Remove time series id from list control and Data Descriptor list
						tsListSelectPanel.deleteDataDescriptor(ddSelected);
					}
		    	}		    
		    	else {
		    		Logger.instance().failure(module + " The TsDb obj is null.");
		    	}
			}
			catch (DbIoException ex) {
		    Logger.instance().failure(module + " Can not delete Time Series Definition from the Database " 
		    						  + ex.getMessage());
		    TsDbEditorFrame.getInstance().showError(ex.toString());
			}
		}
	}

    /**
     * Refresh the time series id list.
     */
    public void refresh() {
    	tsListSelectPanel.refreshDataDescriptorList();
    }
    
 	
   
    /**
     * Select the tab of an open time series definition panel, or create
     * a new one and add it to the tabs.
     * @return TsDefinitionPanel  the time series definition panel object.
     */
    public TsDefinitionPanel doOpen(DataDescriptor dd)
    {
     	// Tabs are keyed by "site-tsName", so each key has at most one editor tab; a second open
     	// of the same key selects the existing tab.
     	String  tabName;

		if  (dd.getSite() != null)
			tabName = dd.getSite().getDisplayName() + "-" + dd.getTsName();
		else {
			// A descriptor without a site, such as the one from doNew, gets tabNameUnknown twice,
			// e.g. "Unknown-Unknown". While that tab is open, further new or open requests without
			// a site select it instead of adding another.
			tabName = tabNameUnknown + "-" + tabNameUnknown;
		}

		TsDbEditorTabbedPane tabbedPane = parent.getTsListTabbedPane();
		TsDbEditorTab tab = tabbedPane.findEditorFor(tabName);
		if  (tab != null)  {
            tabbedPane.setSelectedComponent(tab);
			// Assumes any tab found by name in this pane is a TsDefinitionPanel; any other tab
			// type would throw ClassCastException.
			return (TsDefinitionPanel)tab;
		}
		else {

			// construct editor panel
            TsDefinitionPanel tsDefinitionPanel = new TsDefinitionPanel(labelDescriptions);
            tsDefinitionPanel.setTabName(tabName);
            tsDefinitionPanel.setDataDescriptor(dd);
			tsDefinitionPanel.setParent(parent);
			// Add file editor panel as tab in the tabbed pane with appropriate tab title
			tabbedPane.add(tabName, tsDefinitionPanel);
            tabbedPane.setSelectedComponent(tsDefinitionPanel);
			return tsDefinitionPanel;
		}
    }    

    
   
    /**
     * Modifies Time series data descriptor list
     * @param  orig_dd the old (original) time series data descriptor
     * @param  new_dd the new (updated) time series data descriptor
     */
    public void modifyDataDescriptorList(DataDescriptor orig_dd, DataDescriptor new_dd) {
    	tsListSelectPanel.modifyDataDescriptorList(orig_dd, new_dd);
    }
    
    public boolean ddExistsInList(String siteName, String tsName) {
    	return tsListSelectPanel.ddExistsInList(siteName, tsName);
    }
    
    public boolean verifyConstraints(int allowableLimit, int numberSelected, String sname, String sc)
    {
    	return tsListSelectPanel.verifyConstraints(allowableLimit, numberSelected, sname, sc);
    }
    
    
    public String getEntityType()
    {
            return("TimeSeriesList");
    }


	//***************************************************************/
	//******************** Utility Stuff ****************************/
	//***************************************************************/

	private void jbInit() throws Exception {

		setLayout(borderLayout);

		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText( listTitle );

		// Add  list control panel to the bottom of the TimeSeries List Panel.
		add(controlsPanel, BorderLayout.SOUTH);
		add(jLabel1, BorderLayout.NORTH);
		add(tsListSelectPanel, BorderLayout.CENTER);
	}
    
    
}
