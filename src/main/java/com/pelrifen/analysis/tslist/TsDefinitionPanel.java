/*
 * Provides a Swing tab that edits one time series descriptor and its list of per-season limits,
 * with an identification panel stacked above a limits and alarms panel and an operations bar along
 * the bottom. setDataDescriptor loads a working copy and a baseline: the descriptor is copied, and
 * the limits read from the database go into two lists that hold the same Limits objects. Change
 * detection in hasChanged, hasAllLimitsChanged and hasLimitsChanged re-reads the sub-panels and
 * compares the working values with the baseline, passing each pair under comparison through the
 * limits and oldLimits fields. saveChanges first marks every limit as unchanged, added, modified
 * or deleted, checks the unique key, and writes the descriptor, the limits and the season
 * properties. It then makes the saved state the new baseline, and closeEntity prompts only when
 * hasChanged reports edits.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.dbeditor.ChangeTracker;
import decodes.tsdb.DbIoException;
import decodes.tsdb.IntervalCodes;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TsDefinitionPanel
    extends TsDbEditorTab
    implements TsEntityOpsController, ChangeTracker
{
    /**
     * Prefix placed before every log message this panel writes.
     */
    private String module = "TsDefinitionPanel";

    private BorderLayout mainBorderLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private GridBagLayout mainPanelGridBagLayout = new GridBagLayout();
    private TsEntityOpsPanel tsEntityOpsPanel;
    /**
     * Set through setParent; saveChanges, closeEntity and checkConstraints dereference it, so it
     * must be set before any of them runs.
     */
    private TsDbEditorFrame parent;

    private TsIdentificationPanel tsIdentificationPanel;
    private TsLimitsAlarmsPanel tsLimitsAlarmsPanel;

    /**
     * Working copy that edits are read into; every copyDataDescriptor call replaces it with a new
     * object.
     */
    private DataDescriptor dataDescriptor;
    /**
     * Baseline for change detection and unit conversion. After setDataDescriptor it is the
     * caller's own object, and after a save it is the saved working copy.
     */
    private DataDescriptor oldDataDescriptor;

    /**
     * Scratch pair with oldLimits: the loops in hasAllLimitsChanged and setLimitsStateInArray set
     * both fields before calling hasLimitsChanged, which compares them.
     */
    private Limits limits;
    /**
     * Working list of per-season limits; copyLimitsArray swaps in a new list that holds the same
     * Limits objects.
     */
    private ArrayList<Limits> limitsArray;
    private ArrayList<Limits> deleteLimitsArray = new ArrayList<Limits>();
    private Limits oldLimits;
    /**
     * Baseline list. It shares its element objects with limitsArray but not the list itself, so
     * entries added to the working list during a save leave it unchanged.
     */
    private ArrayList<Limits> oldlimitsArray;
    /**
     * Taken from the frame once, at construction, and may be null; the methods that reach the
     * database check it first.
     */
    private TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
    /**
     * Default season definitions keyed by season name, read from the database and handed to the
     * limits panel.
     */
    private Properties seasonalProp;

   //labels
    private String saveChangesLabel;
    private String checkConstraintsMsg;
    private String convertEngMsgPart1;
    private String convertEngMsgPart2;
    private String convertEngMsgPart3;
    private String correctionsButtonMsg;
    private String selectOptionLabel;
    private String infoLabel;

    /** Construct the panel */
    public TsDefinitionPanel(ResourceBundle labels)
    {
	// The sub-panels get this panel as their controller before the labels are loaded and the
	// layout is built.
	tsEntityOpsPanel = new TsEntityOpsPanel(this, labels);
	tsIdentificationPanel = new TsIdentificationPanel(this, labels);
	tsLimitsAlarmsPanel = new TsLimitsAlarmsPanel(this, labels);
	setAllLabels(labels);
        try
	{
            // A layout failure is only printed, which leaves the panel partly built.
            jbInit();
        }
	catch(Exception e)
	{
            e.printStackTrace();
        }
    }
    private void setAllLabels(ResourceBundle labels)
    {
      // Generic labels come from the editor's shared bundle and panel-specific ones from the given
      // bundle. A missing key makes ResourceBundle.getString throw MissingResourceException.
      saveChangesLabel = TsDbEditor.getGenericLabels().getString("saveChangesLabel");
      checkConstraintsMsg = labels.getString("TsDefinitionPanel.checkConstraintsMsg");
      convertEngMsgPart1 = labels.getString("TsDefinitionPanel.convertEngMsgPart1");
      convertEngMsgPart2 = labels.getString("TsDefinitionPanel.convertEngMsgPart2");
      convertEngMsgPart3 = labels.getString("TsDefinitionPanel.convertEngMsgPart3");
      selectOptionLabel = TsDbEditor.getGenericLabels().getString("selectOptionLabel");
      correctionsButtonMsg = labels.getString("TsDefinitionPanel.correctionsButtonMsg");
      infoLabel = TsDbEditor.getGenericLabels().getString("infoLabel");

    }

    /** Take care of in-depth initialization clerical work. */
    private void jbInit()
	throws Exception
    {
	// Both sub-panels sit in one GridBag column with equal weights, so any extra height is split
	// evenly between the two rows, while the ops panel stays at the bottom through
	// BorderLayout.SOUTH.
	mainPanel.setPreferredSize(new Dimension(600, 600));
	mainPanel.setLayout(mainPanelGridBagLayout);
	tsIdentificationPanel.setMinimumSize(new Dimension(600, 165));
	tsIdentificationPanel.setPreferredSize(new Dimension(600, 165));
	mainPanel.add(tsIdentificationPanel, new GridBagConstraints(0, 0, 1,
	    1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 55, 7));
	tsLimitsAlarmsPanel.setMinimumSize(new Dimension(600, 180));
	tsLimitsAlarmsPanel.setPreferredSize(new Dimension(600, 180));
	mainPanel.add(tsLimitsAlarmsPanel, new GridBagConstraints(0, 1, 1, 1,
	    1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 55, 7));
	setLayout(mainBorderLayout);
	add(mainPanel, java.awt.BorderLayout.CENTER);
	add(tsEntityOpsPanel, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Set parent.
     * @param parent
     */
    public void setParent(TsDbEditorFrame parent)
    {
	this.parent = parent;
    }

    /**
     * Get the parent.
     * @return parent
     */
    public TsDbEditorFrame getTsDbEditorFrameParent()
    {
	return parent;
    }

    /**
     * Set the data descriptor that is currently open inside this panel.
     * Used when a time series data descriptor is shown in a panel.
     * <p>
     * Note: it is the responsibility of the caller to make sure you have
     * not forgotten to save changes from a previous data descriptor.
     * @param dd set the data descriptor
     */
    public void setDataDescriptor(DataDescriptor dd)
    {
	// The caller's object itself becomes the baseline and a fresh copy becomes the working
	// descriptor, so edits never touch the baseline.
	this.oldDataDescriptor = dd;
	copyDataDescriptor(dd);
	tsIdentificationPanel.setDataDescriptor(dataDescriptor);

	// Both lists start empty for a new descriptor. copyLimitsArray then gives limitsArray a list
	// of its own, so the two lists are distinct from the start.
	limitsArray = new ArrayList<Limits>();
	oldlimitsArray = limitsArray;
	copyLimitsArray(limitsArray);
	int dataId = dataDescriptor.getDataId();
	try
	{
	    // An id of -1 marks a descriptor that is not yet stored and so has no limits to read;
	    // season defaults are still loaded for it.
	    if (dataId != -1)  // if we are not looking at a new Data Descriptor
	    {
		if(tsDb != null)
		{
		    // The limits that are read become the baseline list, and the working list is a new
		    // list over the same Limits objects.
		    limitsArray = tsDb.readAllLimits(dataId);
		    seasonalProp = tsDb.readSeasonProperty();
		    oldlimitsArray = limitsArray;
		    copyLimitsArray(limitsArray);
		}
		else
		{
		    Logger.instance().failure(module + ":setDataDescriptor() The TsDb obj is null.");
		}
            }
	    else
	    {
		if(tsDb != null)
		{
		    seasonalProp = tsDb.readSeasonProperty();
		}
	    }

	    // Passes null when the database object is missing.
	    tsLimitsAlarmsPanel.setSeasonalProp(seasonalProp);

	    // The identification panel is read without showing errors, only to find out whether an
	    // interval is set; ddInterval itself comes from the working copy.
	    if(tsIdentificationPanel.getDataDescriptor(false).getIntervalCode()!= null)
	    {
		tsLimitsAlarmsPanel.ddInterval = dataDescriptor.getIntervalCode();
	    }
	    tsLimitsAlarmsPanel.setLimits(limitsArray);
	}
	catch (DbIoException e)
	{
		// When the read fails, the error is logged and shown, and the limits panel does not
		// receive a new list.
		Logger.instance().failure(module + ":setDataDescriptor() Can not read limits data from the Database " + e.getMessage());
		TsDbEditorFrame.instance().showError(e.toString());
	}
    }


    /**
     * Sets the rate-of-change period of every working and baseline limit from the descriptor's
     * interval, then selects the matching entry in the panel's rate-of-change combo. A null
     * interval falls back to five minutes. Month, year and irregular leave the periods unchanged
     * and leave sec at 0. Example: a null interval sets each period to getIntervalSeconds("5min")
     * and looks up that same number of seconds for the combo.
     */
    private void setLimitPerComboBasedOnDdInterval()
    {
	    int sec = 0;
	    String intv = dataDescriptor.getIntervalCode();
	    if(intv == null || intv.equals("month") || intv.equals("year") || intv.equals("irregular"))
	    {
		if(intv == null)
		{
		    for(int i = 0 ; i < limitsArray.size() ; i++)
		    {
		        limits = limitsArray.get(i);
		        limits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds("5min"));
		    }
		    for(int i = 0 ; i < oldlimitsArray.size() ; i++)
		    {
		        oldLimits = oldlimitsArray.get(i);
		        oldLimits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds("5min"));
		    }
		    sec = IntervalCodes.getIntervalSeconds("5min");
		}
	    }
	    else
	    {
		for(int i = 0 ; i < limitsArray.size() ; i++)
		{
		    limits = limitsArray.get(i);
		    limits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(intv));
		}
		for(int i = 0 ; i < oldlimitsArray.size() ; i++)
		{
		    oldLimits = oldlimitsArray.get(i);
		    oldLimits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(intv));
		}
		sec = IntervalCodes.getIntervalSeconds(intv);
	    }
	    String strInt = tsLimitsAlarmsPanel.getIntervalCodes(sec);
	    // An empty string means the panel has no code for sec, so the current combo selection
	    // stays.
	    if(!strInt.equals(""))
	    {
		tsLimitsAlarmsPanel.rocPerComboBox.setSelection(strInt);
	    }
    }

    /**
     * Collect the fields from the user, including the data descriptor
     * and limits.
     * <p>
     * Note: this method copies data descriptor and limits objects.
     * @param showError display any errors to the user
     * @return true if data is valid
     */
    public boolean getFieldsFromUser(boolean showError)
    {

	// A null descriptor means the identification panel rejected the input; in that case nothing is
	// copied and the limits are not read.
	DataDescriptor dd = tsIdentificationPanel.getDataDescriptor(showError);
	if(dd != null)
	{
	    copyDataDescriptor(dd);
	    // ddInterval is set before the limits are read, so the limits panel works against the
	    // interval that was just entered.
	    tsLimitsAlarmsPanel.ddInterval = dd.getIntervalCode();
	}
	else
	{
	    return false;
	}

	Limits limits1 = tsLimitsAlarmsPanel.getLimits(showError);
	if(limits1 != null)
	{
	    // copyLimits builds a new Limits with the working descriptor's id and copies only the
	    // value and rate-of-change fields, not the season fields.
	    copyLimits(limits1);
	}
	else
	{
	    return false;
	}
        return true;
    }

    /**
     * Collect the fields from the user, including the data descriptor
     * and the list of limits.
     * <p>
     * Note: this method copies the data descriptor and the limits list.
     * @param showError display any errors to the user
     * @return true if data is valid
     */
    public boolean getFieldValuesFromUser(boolean showError)
    {

	// Follows the same order as getFieldsFromUser but takes the whole limits list. When the list
	// comes back null it returns false, and the descriptor copied before that stays in place.
	DataDescriptor dd = tsIdentificationPanel.getDataDescriptor(showError);
	if(dd != null)
	{
	    copyDataDescriptor(dd);
	    tsLimitsAlarmsPanel.ddInterval = dd.getIntervalCode();
	}
	else
	{
	    return false;
	}

	ArrayList<Limits>limitArray = tsLimitsAlarmsPanel.getLimitsArray(showError);
	if(limitArray != null)
	{
	    // The working list becomes a new list that holds the panel's Limits objects.
	    copyLimitsArray(limitArray);
	}
	else
	{
	    return false;
	}
        return true;
    }

  /**
   Save the data for all fields in the panel.
   */
  @Override
  public void saveEntity()
  {
    // Errors are shown to the user, and nothing is written if any field is invalid.
    if(getFieldValuesFromUser(true))
    {
       saveChanges();
    }
  }
  /**
   Called when this edit panel is about to close. Should ask the user
   what to do about unsaved changes. If user hits cancel, then the panel
   will not close.
   */
  @Override
  public void closeEntity()
  {
	  // Cancel keeps the tab open. Yes saves, and keeps the tab open if reading or saving fails.
	  // Any other answer, No included, falls through and removes the tab without saving.
	  if (hasChanged()){
                int returnValue = JOptionPane.showConfirmDialog(this, saveChangesLabel);
                if (returnValue == JOptionPane.CANCEL_OPTION)
                        return;
                if (returnValue == JOptionPane.YES_OPTION)
                {
                        // Reads and checks the descriptor and the whole limits list, as Save
                        // does, before saveChanges() writes them.
                        if(!getFieldValuesFromUser(true))
                        {
                                return;
                        }

                        if(!saveChanges())
                        {
                                return;
                        }
                }
	  }
  	// Reached when nothing changed, after No, or after a successful save.
  	parent.getTsListTabbedPane().remove(this);
  }

  /**
   * Stores the season definitions of the current limits as defaults,
   * asking the user before overwriting an existing definition.
   * @return true
   */
  private boolean hasPropertiesChanged()
  {
      // Each working entry's definition is its start and end dates joined by a space. An unknown
      // season name is stored without asking. A known name whose stored string differs prompts the
      // user, and only Yes overwrites it. The result is true in every case.
      for(int i=0; i < limitsArray.size(); i++)
      {
    	  String seasonName = limitsArray.get(i).getSeasonName();
    	  StringBuffer tmpSBuf = new StringBuffer(limitsArray.get(i).getSeasonStartDate() + " " 
        		  +limitsArray.get(i).getSeasonEndDate());
    	  if( seasonalProp.containsKey(seasonName) )
    		  { 			     
    			  if(!seasonalProp.get(seasonName).toString().equals(tmpSBuf.toString()))
    			  {	
    				  int selection = JOptionPane.showConfirmDialog(null,"You have changed the definition of "
    					+ "'" + seasonName + "'" + " . Do you want to save " +
    					"this as the default definition for " + "'" + seasonName  +  "'" + " ?" , "" ,JOptionPane.YES_NO_OPTION); 
    						if(selection == JOptionPane.YES_OPTION)
    						{
    							seasonalProp.put(seasonName,tmpSBuf.toString());
    						}			
    			  }		      
    		  }
    	  else
    	  {
    		  seasonalProp.put(seasonName,tmpSBuf.toString());
    	  }	    
      }
      return true;
  }
  /**
   Saves the changes without asking the user.
   @return true if saved.
   */
  @Override
  public boolean saveChanges()
  {
	// Runs before the database check, so states are set and deleted baseline entries are added to
	// limitsArray even when the save stops later.
	setLimitsStateInArray();
    try
    {
    	if(tsDb == null)
    	{
    		Logger.instance().failure( module + ":saveChanges() The TsDb obj is null.");
    		return false;
    	}

        parent.setStatusLabel("Saving!");

	// A result of true means the key clashes, so the descriptor is not written.
	if (checkConstraints()){
	    String msg = checkConstraintsMsg;
	    Logger.instance().failure(module + msg);
    	TsDbEditorFrame.instance().showError(msg);
	    return false;
	}

	tsDb.writeDataDescriptor(dataDescriptor);

                // Unit conversion is offered only when stored values exist. Example: baseline
                // "ft", new "m" and 120 stored values give a prompt that quotes 120 and both
                // units, and only Yes calls convertEngUnits with the old unit. A baseline of
                // "unknown" converts without asking.
                int numVals = tsDb.getNumValues(dataDescriptor);
                if (numVals > 0)
                {
                        // Ask if they want to convert engineering units.

                        String oldEu = oldDataDescriptor.getUnitsAbbr();
                        String newEu = dataDescriptor.getUnitsAbbr();
                        // A null baseline unit skips conversion, and the unit comparison ignores
                        // case.
                        if (oldEu != null && !oldEu.equalsIgnoreCase(newEu))
                        {
                                if(oldEu.equalsIgnoreCase("unknown")
                                  || JOptionPane.showConfirmDialog(this,
                                        convertEngMsgPart1 + numVals +
                                        convertEngMsgPart2 + oldEu +
                                        convertEngMsgPart3 + newEu + "]? ",
                                        selectOptionLabel, JOptionPane.YES_NO_OPTION)
                                        == JOptionPane.YES_OPTION)
                                {
                                        tsDb.convertEngUnits(dataDescriptor, oldEu);
                                }
                        }
                }

		// Ids are read after writeDataDescriptor, so every limit, including those marked deleted,
		// carries the id the descriptor holds after the write.
		for(int i=0; i<limitsArray.size(); i++)
		{
			limits = limitsArray.get(i);
			limits.setDataId(dataDescriptor.getDataId());
		}
		// The full list is written with its state-3 entries included; those entries are dropped
		// from the list only afterwards.
		tsDb.writeLimits(limitsArray, dataDescriptor);
        tsDb.writeSeasonProperty(tsLimitsAlarmsPanel.getSeasonalProp());
	// Refreshes the id, table and last-modified fields from the written descriptor and disables
	// the numeric checkbox.
	setTsIdentificationPanelValues();

	// The list panel gets the old baseline and the saved copy, so this call must come before
	// oldDataDescriptor is reassigned below.
	parent.getTsListPanel().modifyDataDescriptorList(oldDataDescriptor,dataDescriptor);

	updateTabTitle();
	// The saved working copy becomes the baseline. The copy that follows then gives the working
	// side a separate object, so later edits cannot change the baseline.
	oldDataDescriptor = dataDescriptor;
	//Update oldDataDesriptor so hasChanged() will return false until
	// a new change has been made.
	copyDataDescriptor(oldDataDescriptor);
	//drop the limits marked as deleted from the arraylist
	for(int i=0; i < limitsArray.size(); i++)
	{
		if(limitsArray.get(i).getLimitState() == 3)
		{
			limitsArray.remove(limitsArray.get(i));
			// Stepping back one index keeps the loop on the element that shifted into the removed
			// slot. Without it, the second of two deleted entries in a row would stay in the list.
			i--;
		}
	}
	// The stored season names: a season saved now is not new at the next save.
	tsLimitsAlarmsPanel.getStrlimitNames().clear();
	// Rebuilt from the cleaned list; hasAllLimitsChanged and setLimitsStateInArray treat any
	// season missing from this set as new.
	for(Limits l : limitsArray)
		if(l.getSeasonName() != null)
			tsLimitsAlarmsPanel.getStrlimitNames().add(l.getSeasonName());

	// The saved list becomes the baseline, and the working side gets a new list over the same
	// objects.
	oldlimitsArray = limitsArray;
	copyLimitsArray(oldlimitsArray);
    }
    catch (DbIoException ex)
    {
	// A database error skips the remaining steps, so the baseline is not updated and the status
	// label stays at "Saving!".
	String msg = " Can not write Time Series Definition to the Database " + ex.getMessage();
	Logger.instance().failure(module + msg);
    	TsDbEditorFrame.instance().showError(ex.toString());
        return false;
    }
    parent.setStatusLabel("Saved Done!");
    return true;
  }

  /**
   * Make sure that a data descriptor is not being modified to have
   * the same unique key as another entry in the database.
   * @return true if the key clashes with another entry and saving must stop
   */
  private boolean checkConstraints()
  {
	  // Only a new descriptor, or a change to site, data type, interval or statistics code,
	  // reaches the list panel's lookup; interval and statistics compare ignoring case. Example:
	  // editing only the description leaves dbids false, so the method returns false without a
	  // lookup.
	  boolean answer = false;
      boolean dbids = dataDescriptor.getDataId() == -1 ||
      (dataDescriptor.getSiteId() != oldDataDescriptor.getSiteId() ||
       dataDescriptor.getDataTypeId() != oldDataDescriptor.getDataTypeId() ||
       !dataDescriptor.getIntervalCode().equalsIgnoreCase(oldDataDescriptor.getIntervalCode()) ||
       !dataDescriptor.getStatisticsCode().equalsIgnoreCase(oldDataDescriptor.getStatisticsCode()) );
	if (dbids)
	{
	    answer = parent.getTsListPanel().verifyConstraints(dataDescriptor.getSiteId(),
							dataDescriptor.getDataTypeId(),
							dataDescriptor.getIntervalCode(),
							dataDescriptor.getStatisticsCode());
	}
	return answer;
  }

  private void setTsIdentificationPanelValues()
  {
	  // Called only from saveChanges after the writes, so these fields show the stored values.
	  tsIdentificationPanel.setTimeSeriesIDTextField(dataDescriptor.getDataId());
	  tsIdentificationPanel.setStorageTableTextField(dataDescriptor.getTableNumber());
	  tsIdentificationPanel.enableIsNumeicCheckBox(false);
	  tsIdentificationPanel.setLastModifiedTextField(dataDescriptor.getLastModified());
  }

  private void updateTabTitle()
  {
	  // The title is the site display name and the series name joined by a hyphen.
	  String title = dataDescriptor.getSite().getDisplayName() + "-" + dataDescriptor.getTsName(); // site display name
	  setTabName(title);
	  JTabbedPane jtp = parent.getTsListTabbedPane();
	  int i = jtp.indexOfComponent(this);
	  // indexOfComponent returns -1 when this panel is not a tab, and then only the stored tab
	  // name changes.
	  if (i != -1)
	  {
		  jtp.setTitleAt(i, title);
	  }
  }

  /**
   @return true if this panel's entity has changed.
   */
  @Override
  public boolean hasChanged()
  {
	  
    	// If the read fails, the part that failed and anything after it keep their previous
    	// values, so the comparisons below use the last successful read.
    	getFieldValuesFromUser(false); // only reads the values, no validation
    	// Fields are checked in a fixed order and the first difference returns true. Strings
    	// compare ignoring case; ids compare exactly.
    	if(oldDataDescriptor.getSiteId() != dataDescriptor.getSiteId())
    		return true;

    	if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getTsName(), dataDescriptor.getTsName()) == false)
    		return true;

    	if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getStatisticsCode(), dataDescriptor.getStatisticsCode()) == false)
    		return true;

    	if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getIntervalCode(), dataDescriptor.getIntervalCode()) == false)
    		return true;

        if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getDurationCode(), dataDescriptor.getDurationCode()) == false)
    		return true;

    	if(oldDataDescriptor.getDataTypeId() != dataDescriptor.getDataTypeId())
    		return true;

    	if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getUnitsAbbr(), dataDescriptor.getUnitsAbbr()) == false)
    		return true;

    	if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getPlatformDesignator(), dataDescriptor.getPlatformDesignator()) == false)
    		return true;

        if(TextUtil.strEqualIgnoreCase(oldDataDescriptor .getDecodesSensorName(), dataDescriptor.getDecodesSensorName()) == false)
    		return true;

    	if(TextUtil.strEqualIgnoreCase(oldDataDescriptor.getDescription(), dataDescriptor.getDescription()) == false)
    		return true;

    	// Limits are compared last, and only when every descriptor field matches.
    	if (hasAllLimitsChanged())
    		return true;

    return false;
  }


  private boolean hasLimitsChanged()
  {
      // Compares the limits field against oldLimits, so callers must set both first. Doubles
      // compare with an exact !=, so any change to a threshold counts. Season start, end and time
      // zone count only where the baseline has a value; a value added where the baseline had none
      // is not detected here.
      if (oldLimits.getValueLimitsEnabled() != limits.getValueLimitsEnabled())
	  return true;
      if (oldLimits.getRejectHighValue() != limits.getRejectHighValue())
	  return true;
      if (oldLimits.getRedHighValue() != limits.getRedHighValue())
	  return true;
      if (oldLimits.getYellowHighValue() != limits.getYellowHighValue())
	  return true;
      if (oldLimits.getRedLowValue() != limits.getRedLowValue())
	  return true;
      if (oldLimits.getYellowLowValue() != limits.getYellowLowValue())
	  return true;
      if (oldLimits.getRejectLowValue() != limits.getRejectLowValue())
	  return true;
      if (oldLimits.getRedHighSeverityId() != limits.getRedHighSeverityId())
	  return true;
      if (oldLimits.getYellowHighSeverityId() != limits.getYellowHighSeverityId())
	  return true;
      if (oldLimits.getYellowLowSeverityId() != limits.getYellowLowSeverityId())
	  return true;
      if (oldLimits.getRedLowSeverityId() != limits.getRedLowSeverityId())
	  return true;
      if (oldLimits.getRocLimitsEnabled() != limits.getRocLimitsEnabled())
	  return true;
      if (oldLimits.getHighRateOfChange() != limits.getHighRateOfChange())
	  return true;
      if (oldLimits.getLowRateOfChange() != limits.getLowRateOfChange())
	  return true;
      if (oldLimits.getRateOfChangePeriod() != limits.getRateOfChangePeriod())
	  return true;
      if (oldLimits.getRateOfChangeSeverityId() != limits.getRateOfChangeSeverityId())
	  return true;
     
      if(!( oldLimits.getSeasonStartDate() == null) && !oldLimits.getSeasonStartDate().equals(limits.getSeasonStartDate()))
    	  return true;
      if(!( oldLimits.getSeasonEndDate() == null) && !oldLimits.getSeasonEndDate().equals(limits.getSeasonEndDate()))
    	  return true;
      if(!(oldLimits.getSeasonTz() == null) && !oldLimits.getSeasonTz().equals(limits.getSeasonTz()))
    	  return true;
    
      return false;
  }

  private boolean hasAllLimitsChanged()
  {
      // check if addition of new limit took place
      if(oldlimitsArray.size()== 0)
      {
    	  // Three checks run in order. First, when there is no baseline, any working entry that
    	  // defines value or rate-of-change limits is a change. Second, any named working entry
    	  // whose season is missing from the panel's stored names is a change. Third, each
    	  // baseline entry is paired with working entries by season name and compared through
    	  // hasLimitsChanged.
    	  for(int i = 0; i < limitsArray.size(); i++)
    	  {
    		  if((limitsArray.get(i).valueLimitsDefined()) ||
    					(limitsArray.get(i).rocLimitsDefined()))
    				return true;
    	  }
      }
      // Example: stored names {"Summer"} and a working entry named "Winter" return true here,
      // before any field is compared.
      for(int l = 0; l < limitsArray.size(); l++)
      {
    	  if( ( limitsArray.get(l).getSeasonName() != null ) &&
    			  (!tsLimitsAlarmsPanel.getStrlimitNames().contains(limitsArray.get(l).getSeasonName())) )
    	  {
    		  return true;
    	  }
      }

      // check for modifications to previous values
      for(int i = 0; i < oldlimitsArray.size(); i++)
      {
    	  boolean isMatch = false;
    	  oldLimits = oldlimitsArray.get(i);
    	  for(int j = 0; j < limitsArray.size(); j++)
    	  {
    		  limits = limitsArray.get(j);
    		  // A pair that differs in whether it has a season name counts as a change at once,
    		  // even if a later working entry would have matched.
    		  if(!(oldLimits.getSeasonName() == null) && (limits.getSeasonName() == null))
    			       return true;
   			  if(!(limits.getSeasonName() == null) && (oldLimits.getSeasonName() == null))
        		   return true;

    		  // Reaching this point with either name set means both names are set; different names
    		  // move on to the next working entry.
    		  if(!( oldLimits.getSeasonName() == null) || !(limits.getSeasonName() == null))
    		  {
    			  if(oldLimits.getSeasonName().equals(limits.getSeasonName()))
    			  {
    				  isMatch = true;
    				  if(hasLimitsChanged())
    					  return true;
    				  else break;
    			  }
    			  continue;
    		  }
    		  // both limits have no season name
    		  if(hasLimitsChanged())
    			  return true;
    		  else break;
    	  }
    	  // A named baseline entry with no same-named working entry is a deleted season.
    	  if( isMatch == false )
    			  return oldLimits.getSeasonName() != null;
      }

      // Reached when the baseline is empty, or when every baseline entry had an unchanged working
      // entry with the same name.
      return false;
  }

  /*
   * Opens the corrections frame if the time series has values.
   */
  @Override
  public void correctionsEntity()
  {
	  // A null descriptor, or one not yet stored, does nothing. Otherwise the corrections frame
	  // opens only when the series already has values, and an information message is shown instead
	  // when it has none.
	  if(dataDescriptor != null && dataDescriptor.getDataId() != -1)
	  {
		if(tsDb == null)
		{
			Logger.instance().failure(module + ":correctionsEntity() The TsDb obj is null.");
			return;
		}
		if(tsDb.getNumValues(dataDescriptor)>0)
		{
			new TsCorrectionsFrame(tsDb, dataDescriptor);
		}
		else
		{
			JOptionPane.showMessageDialog(this, correctionsButtonMsg, infoLabel, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	  }

  }
  /**
   * copy data descriptor into current instance
   * @param dd data descriptor to copy
   */
  private void copyDataDescriptor(DataDescriptor dd)
  {
	// A new object is built on each call, so anyone holding the previous working copy keeps its
	// values.
	dataDescriptor = null;
	dataDescriptor = new DataDescriptor();
	dataDescriptor.setDataId(dd.getDataId());
	dataDescriptor.setSiteId(dd.getSiteId());
	// Site and data type are set only when present; otherwise the new object keeps its defaults.
	if (dd.getSite() != null) dataDescriptor.setSite(dd.getSite());
	dataDescriptor.setTsName(dd.getTsName());
	dataDescriptor.setStatisticsCode(dd.getStatisticsCode());
	dataDescriptor.setIntervalCode(dd.getIntervalCode());
	dataDescriptor.setDurationCode(dd.getDurationCode());
	dataDescriptor.setDataTypeId(dd.getDataTypeId());
	if (dd.getDataType() != null) dataDescriptor.setDataType(dd.getDataType());
	dataDescriptor.setUnitsAbbr(dd.getUnitsAbbr());
	dataDescriptor.setPlatformDesignator(dd.getPlatformDesignator());
	//Time zone is not copied.

        dataDescriptor.setDescription(dd.getDescription());
        dataDescriptor.setDecodesSensorName(dd.getDecodesSensorName());
        dataDescriptor.setTableNumber(dd.getTableNumber());

        dataDescriptor.setLastModified(dd.getLastModified());
        dataDescriptor.setLastReadFromDb(dd.getLastReadFromDb());
        dataDescriptor.setIsNumeric(dd.getIsNumeric());
        dataDescriptor.setFlags(dd.getFlags());
  }

  /**
   * copy Limits into current instance
   * @param lm limits to copy
   */
  private void copyLimits(Limits lm)
  {
	limits = null;
	// The id comes from the working descriptor, not from lm, so that descriptor should already be
	// current. Season name, dates, time zone and limit state are not copied.
	limits = new Limits(dataDescriptor.getDataId());
	limits.setValueLimitsEnabled(lm.getValueLimitsEnabled());
	limits.setRejectHighValue(lm.getRejectHighValue());
	limits.setRedHighValue(lm.getRedHighValue());
	limits.setYellowHighValue(lm.getYellowHighValue());
	limits.setYellowLowValue(lm.getYellowLowValue());
	limits.setRedLowValue(lm.getRedLowValue());
	limits.setRejectLowValue(lm.getRejectLowValue());
	limits.setRedHighSeverityId(lm.getRedHighSeverityId());
	limits.setYellowHighSeverityId(lm.getYellowHighSeverityId());
	limits.setYellowLowSeverityId(lm.getYellowLowSeverityId());
	limits.setRedLowSeverityId(lm.getRedLowSeverityId());
	limits.setRocLimitsEnabled(lm.getRocLimitsEnabled());
	limits.setHighRateOfChange(lm.getHighRateOfChange());
	limits.setLowRateOfChange(lm.getLowRateOfChange());
	limits.setRateOfChangePeriod(lm.getRateOfChangePeriod());
	limits.setRateOfChangeSeverityId(lm.getRateOfChangeSeverityId());
  }

  /**
   * copy LimitsArray into current instance
   * @param limitsArr to copy
   */
  private void copyLimitsArray(ArrayList<Limits> limitsArr)
  {
	// Copies references only. The new list is independent, but its Limits objects are the ones
	// held by limitsArr, so a change to an element shows through both lists.
	limitsArray = null;
	limitsArray = new ArrayList<Limits>();
	for(int i=0; i<limitsArr.size(); i++)
	{
		limitsArray.add(limitsArr.get(i));
	}
  }

  /**
   * Setting the right limit state in arraylist
   * 0-no change, 1-add, 2-modified, 3-deleted
   */
  private void setLimitsStateInArray()
  {
	  // Each baseline entry is paired with working entries by season name. When both are unnamed,
	  // the working entry gets state 2 or 0 and the whole method returns, skipping any remaining
	  // entries and the new-season pass below. An unnamed baseline with a named working entry
	  // marks that entry added. A named baseline with an unnamed working entry marks that entry
	  // modified, and the scan goes on. Equal names set 2 or 0 and stop the scan.
	  for(int o = 0; o < oldlimitsArray.size(); o++)
	  {
		  oldLimits = oldlimitsArray.get(o);
		  boolean isMatch = false;
		  boolean isAdded = false;
		  for(int l = 0; l < limitsArray.size(); l++)
		  {
			  limits = limitsArray.get(l);
			  if((oldLimits.getSeasonName() == null) && (limits.getSeasonName() == null))
			  {
				  if(hasLimitsChanged())
					  limits.setLimitState(2);
				  else
					  limits.setLimitState(0);
				  return;
			  }
			  else if((oldLimits.getSeasonName() == null) && !(limits.getSeasonName() == null))
			  {
				  limits.setLimitState(1);
				  isAdded = true;
				  continue;
			  }
			  else if(!(oldLimits.getSeasonName() == null) && (limits.getSeasonName() == null))
				  limits.setLimitState(2);
			  else if(oldLimits.getSeasonName().equals(limits.getSeasonName()))
			  {
				  isMatch = true;
				  if(hasLimitsChanged())
					  limits.setLimitState(2);
				  else
					  limits.setLimitState(0);
				  break;
			  }
		  }

		  // A named baseline entry with no working entry of the same name, or an unnamed one that
		  // met a named working entry, becomes a deletion record. Its thresholds are widened to
		  // extreme double values, its state becomes 3, and it is placed at the front of the
		  // working list for writeLimits.
		  if( ( (isMatch == false) && !(oldLimits.getSeasonName() == null) )|| isAdded )
		  {
			  oldLimits.redHighValue = Double.MAX_VALUE;
			  oldLimits.yellowHighValue = Double.MAX_VALUE;
			  oldLimits.rejectHighValue = Double.MAX_VALUE;
			  oldLimits.redLowValue = Double.NEGATIVE_INFINITY;
			  oldLimits.yellowLowValue = Double.NEGATIVE_INFINITY;
			  oldLimits.rejectLowValue = Double.NEGATIVE_INFINITY;
			  oldLimits.highRateOfChange = Double.MAX_VALUE;
			  oldLimits.lowRateOfChange = Double.NEGATIVE_INFINITY;
			  oldLimits.setLimitState(3);
			  limitsArray.add(0, oldLimits);
		  }
	  }
	  // Any named working entry that is not among the panel's stored season names is marked added,
	  // overriding any state set above. Example: stored {"Summer"} with working entries "Summer"
	  // and "Winter" gives "Winter" state 1.
	  for(int l = 0; l < limitsArray.size(); l++)
	  {
		  if( ( limitsArray.get(l).getSeasonName() != null ) &&
				  (!tsLimitsAlarmsPanel.getStrlimitNames().contains(limitsArray.get(l).getSeasonName())) )
		  {
			  limitsArray.get(l).setLimitState(1);
		  }
	  }
  }

	/**
	 * The body is empty, so a forced close neither prompts nor removes the tab here.
	 */
	@Override
	public void forceClose()
	{
	}

	/**
	 * Returns a fixed name, the same text as the log prefix in module.
	 */
	@Override
	public String getEntityName()
	{
		return "TsDefinitionPanel";
	}
}
