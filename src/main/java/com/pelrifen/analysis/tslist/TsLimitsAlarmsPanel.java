/*
 * Swing panel that edits alarm limits for a time series: reject, red and yellow thresholds above
 * and below normal, rate-of-change bounds with a period and severity, and optionally several named
 * seasons that each carry limits of their own. setLimits loads one Limits or a list, and getLimits
 * or getLimitsArray rebuild Limits from the fields, optionally showing an error dialog. Only one
 * season is on screen at a time; the season combo's listener saves the form into the season shown
 * before loading the next, and requireAction mutes it during programmatic changes. Construction
 * runs setAllLabels, setComboBoxesData, then jbInit, because layout reads those strings and
 * combos.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.gui.JEnumComboBox;

import decodes.tsdb.IntervalCodes;
import decodes.util.DecodesSettings;

import ilex.gui.DateCalendar;
import ilex.gui.DateTimeCalendar;
import ilex.gui.TimeSpinner;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds every widget as a field so the fill and read methods can reach them; one shared set of
 * controls is reused for whichever season is selected, so every switch between seasons has to go
 * through saving the form and reloading it.
 */
public class TsLimitsAlarmsPanel extends JPanel {
    private String module = "TsLimitsAlarmsPanel";
    /**
     * Taken from the editor frame when the panel is created, since field initializers run before
     * the constructor body; setComboBoxesData needs it non-null to build the interval and severity
     * combos.
     */
    private TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
    /**
     * Limits for the non-seasonal case, or the first season after setLimits(ArrayList);
     * getDataFromFields replaces it with a fresh object on each call rather than editing it.
     */
    private Limits limits ;
    private GridBagLayout mainPanelGridBagLayout = new GridBagLayout();
    private JPanel valueLimitsAlarmsPanel = new JPanel();
    private GridBagLayout valueLimitsAlarmsGridBagLayout = new GridBagLayout();
    private JCheckBox enableValueLimitCheckBox = new JCheckBox();
    private JCheckBox rejectHighCheckBox = new JCheckBox();
    private JCheckBox redHighCheckBox = new JCheckBox();
    private JCheckBox yellowHighCheckBox = new JCheckBox();
    private JLabel normalLabel = new JLabel();
    private JCheckBox yellowLowCheckBox = new JCheckBox();
    private JCheckBox redLowCheckBox = new JCheckBox();
    private JCheckBox rejectLowCheckBox = new JCheckBox();
    private JLabel greaterEqualThanLabel = new JLabel();
    private JLabel greaterEqualThan2Label = new JLabel();
    private JLabel greaterEqualThan3Label = new JLabel();
    private JLabel lessEqualThanLabel = new JLabel();
    private JLabel lessEqualThan2Label = new JLabel();
    private JLabel lessEqualThan3Label = new JLabel();
    private JTextField rejectHighTextField = new JTextField();
    private JTextField redHighTextField = new JTextField();
    private JTextField yellowHighTextField = new JTextField();
    private JTextField normalTextField = new JTextField();
    private JTextField yellowLowTextField = new JTextField();
    private JTextField redLowTextField = new JTextField();
    private JTextField rejectLowTextField = new JTextField();
    private SeverityCombo redHighComboBox ;
    private SeverityCombo yellowHighComboBox ;
    private SeverityCombo yellowLowComboBox;
    private SeverityCombo redLowComboBox ;
    private JLabel severityLabel = new JLabel();
    private JLabel numMissingValuesLabel = new JLabel();
    private JTextField numMissingValuesTextField = new JTextField();
    private SeverityCombo numMissingValuesComboBox ;
    private JPanel rocPanel = new JPanel();
    private GridBagLayout rocPanelGridBagLayout = new GridBagLayout();
    private JCheckBox enableROCCheckBox = new JCheckBox();
    private JLabel rocLabel = new JLabel();
    private JCheckBox upperCheckBox = new JCheckBox();
    private JCheckBox lowerCheckBox = new JCheckBox();
    private JTextField upperTextField = new JTextField();
    private JTextField lowerTextField = new JTextField();
    private JLabel rocPerLabel = new JLabel();
    public JEnumComboBox rocPerComboBox ;
    private SeverityCombo rocSeverityComboBox ;
    private JLabel rocSeverityLabel = new JLabel();
    private JPanel seasonalLmtPanel = new JPanel();
    private JCheckBox enableSeasonalCheckBox = new JCheckBox();
    private JLabel enablSeasonLbl = new JLabel();
    private JLabel seasonNameLbl = new JLabel();
    private JLabel seasonStartLbl = new JLabel();
    private JLabel seasonEndLbl = new JLabel();
    private JComboBox seasonNameComboBox = new JComboBox();
    private DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
    private JButton newSeason = new JButton();
    private JButton deleteSeason = new JButton();
    /**
     * Season start and end pickers, built in jbInit. Other methods reach their parts by child
     * index, taking component 0 as the DateCalendar that holds the date text and component 1 as
     * the TimeSpinner that holds the time text, so both must exist before any season method runs.
     */
    private DateTimeCalendar calSeasonStart = null;
    private DateTimeCalendar calSeasonEnd = null;
    /**
     * Default season periods by season name, each value the start and end strings joined by a
     * space, for instance "Mar 01 00:00:00 Sep 30 23:59:59"; fillSeasonalLimits offers these names
     * and cuts a value at fixed offsets, and getLimitsArrayDataFromFields adds or updates entries.
     */
    public Properties seasonalProp = new Properties();
    /**
     * Per-season limits keyed by season name; the combo listener and fillDataFromFieldsToArray
     * write into it, and getLimitsArrayDataFromFields builds the returned list from its values, so
     * a season is returned only once its form has been stored here.
     */
    private HashMap<String, Limits> limitsHashMap = new HashMap<String, Limits>();
    /**
     * List handed in by setLimits and handed back by getLimitsArray; it is cleared and refilled on
     * every read, so the caller's own list object is the one that changes.
     */
    private ArrayList<Limits> limitsArrayList = new ArrayList<Limits>();
    /**
     * Name of the season whose values the form currently shows, or "" before any is chosen; the
     * combo listener compares each new selection against it to decide whether to save and switch.
     */
    private String selectedSeason = "";
    /**
     * Interval code of the series itself, set by the caller; a rate-of-change period longer than
     * this interval is reported as an error whenever a rate bound is set.
     */
    public String ddInterval = "";
    /**
     * Set true by getLimitsArrayDataFromFields when it reads seasonal limits; nothing in this
     * panel sets it back to false.
     */
    public boolean isSeasonalLmtEnabled = false;
    /**
     * While false, the season combo's listener does nothing, so adding, removing or re-selecting
     * items from code doesn't save the form into the wrong season.
     */
    private boolean requireAction = true;
    /**
     * Season names collected by setLimits from the named entries it loaded, in HashMap key order
     * rather than combo order.
     */
    public ArrayList<String> strlimitNames = new ArrayList<String>();

    private String valueLimitsAlarmsTitle;
    private String enableValueLimitLabelStr;
    private String rejectHighLabelStr;
    private String redHighLabelStr;
    private String yellowHighLabelStr;
    private String normalLabelStr;
    private String yellowLowLabelStr;
    private String redLowLabelStr;
    private String rejectLowLabelStr;
    private String greaterEqualThanLabelStr;
    private String lessEqualThanLabelStr;
    private String severityLabelStr;
    private String numMissingValuesLabelStr;
    private String rocPanelTitle;
    private String enableROCLabelStr;
    private String rocLabelStr;
    private String upperLabelStr;
    private String lowerLabelStr;
    private String rocPerLabelStr;

    private TitledBorder valueLimitsAlarmsPanelTitledBorder;
    private TitledBorder rocPanelTitledBorder;
    private TitledBorder seasonalTitledBorder;
    private TsDefinitionPanel myParent;
    private String rejectLErrMsg;
    private String redLErrMsg;
    private String yellowLErrMsg;
    private String yellowHErrMsg;
    private String redHErrMsg;
    private String rejectHErrMsg;
    private String upperErrMsg;
    private String lowerErrMsg;
    private String errorLabel;
    private String enableSeason;
    private String seasonEnd;
    private String seasonStart;
    private String seasonName;
    private String seasPanelTitle;
    private String perErrMsg;

    /**
     * Leaves the combos null and adds no components; the fill and read methods need the setup the
     * other constructor performs.
     */
    public TsLimitsAlarmsPanel(){
    }

    /**
     * Strings are loaded first because jbInit sets them on the widgets, and the combos are created
     * before jbInit lays them out. The rate check boxes are disabled because their state follows
     * the upper and lower text fields through setCheckBoxes. If tsDb is null the combos stay null,
     * jbInit throws on its first use of one, and the catch only prints the trace, leaving the
     * panel partly built.
     */
    public TsLimitsAlarmsPanel(TsDefinitionPanel parent, ResourceBundle labels) {

        myParent = parent;
        setAllLabels(labels);
        try{
            upperCheckBox.setEnabled(false);
            lowerCheckBox.setEnabled(false);
            setComboBoxesData();
            jbInit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads every label and message from the bundle; ResourceBundle.getString throws
     * MissingResourceException on an absent key, and since this call sits outside the
     * constructor's try block, one missing key aborts construction before any layout is done.
     */
    private  void setAllLabels(ResourceBundle rb){

        valueLimitsAlarmsTitle = rb.getString("TsLimitsAlarmsPanel.valueLimitsAlarmsTitle");
        enableValueLimitLabelStr=rb.getString("TsLimitsAlarmsPanel.enableValueLimitLabel");
        rejectHighLabelStr = rb.getString("TsLimitsAlarmsPanel.rejectHighLabel");
        rejectLowLabelStr = rb.getString("TsLimitsAlarmsPanel.rejectLowLabel");
        redHighLabelStr = rb.getString("TsLimitsAlarmsPanel.redHighLabel");
        yellowHighLabelStr = rb.getString("TsLimitsAlarmsPanel.yellowHighLabel");
        normalLabelStr = rb.getString("TsLimitsAlarmsPanel.normalLabel");
        yellowLowLabelStr = rb.getString("TsLimitsAlarmsPanel.yellowLowLabel");
        redLowLabelStr = rb.getString("TsLimitsAlarmsPanel.redLowLabel");
        severityLabelStr = rb.getString("TsLimitsAlarmsPanel.severityLabel");
        greaterEqualThanLabelStr = rb.getString("TsLimitsAlarmsPanel.greaterEqualThanLabel");
        lessEqualThanLabelStr = rb.getString("TsLimitsAlarmsPanel.lessEqualThanLabel");
        rocPanelTitle = rb.getString("TsLimitsAlarmsPanel.rocPanelTitle");
        enableROCLabelStr = rb.getString("TsLimitsAlarmsPanel.enableROCLabel");
        rocLabelStr = rb.getString("TsLimitsAlarmsPanel.rocLabel");
        // The upper and lower strings get a trailing colon here because they serve as row captions
        // in the rate panel as well as check box texts.
        upperLabelStr = rb.getString("TsLimitsAlarmsPanel.upperLabel") + ":";
        lowerLabelStr = rb.getString("TsLimitsAlarmsPanel.lowerLabel") + ":";
        rocPerLabelStr = rb.getString("TsLimitsAlarmsPanel.rocPerLabel");
        numMissingValuesLabelStr = rb.getString("TsLimitsAlarmsPanel.numMissingValuesLabel");
        rejectLErrMsg= rb.getString("TsLimitsAlarmsPanel.rejectLErrMsg");
        redLErrMsg= rb.getString("TsLimitsAlarmsPanel.redLErrMsg");
        yellowLErrMsg= rb.getString("TsLimitsAlarmsPanel.yellowLErrMsg");
        yellowHErrMsg= rb.getString("TsLimitsAlarmsPanel.yellowHErrMsg");
        redHErrMsg= rb.getString("TsLimitsAlarmsPanel.redHErrMsg");
        rejectHErrMsg= rb.getString("TsLimitsAlarmsPanel.rejectHErrMsg");
        upperErrMsg= rb.getString("TsLimitsAlarmsPanel.upperErrMsg");
        lowerErrMsg= rb.getString("TsLimitsAlarmsPanel.lowerErrMsg");
        // The error dialog title comes from the editor's shared generic bundle, not from rb.
        errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
        enableSeason=rb.getString("TsLimitsAlarmsPanel.enableSeasonalLimitLabel");
        seasonStart=rb.getString("TsLimitsAlarmsPanel.seasonStartLabel");
        seasonEnd=rb.getString("TsLimitsAlarmsPanel.seasonEndLabel");
        seasonName=rb.getString("TsLimitsAlarmsPanel.seasonNameLabel");
        seasPanelTitle= rb.getString("TsLimitsAlarmsPanel.seasonalPanelTitle");
        perErrMsg=rb.getString("TsLimitsAlarmsPanel.perErrMsg");
    }

    /**
     * Creates the interval and severity combos only when a database object exists; otherwise it
     * logs a failure and leaves all of them null.
     */
    private void setComboBoxesData(){

        if(tsDb!=null){

            // The period combo offers the database's valid interval codes minus "irregular"; its
            // first entry is what the fill and clear methods fall back to through
            // setSelectedIndex(0).
            rocPerComboBox=new JEnumComboBox(tsDb.getValidIntervalCodes(), false,"");
            rocPerComboBox.exclude("irregular");
            redHighComboBox = new SeverityCombo(true);
            yellowHighComboBox = new SeverityCombo(true);
            yellowLowComboBox = new SeverityCombo(true);
            redLowComboBox = new SeverityCombo(true);
            numMissingValuesComboBox = new SeverityCombo(true);
            rocSeverityComboBox = new SeverityCombo(true);

        }else{
            Logger.instance().failure(module+":setComboBoxesData The TsDb obj is null.");
        }
    }

    /**
     * Loads a single Limits into the form with fillFields; a null argument still replaces the
     * current limits with null and only logs, leaving the fields as they were.
     */
    public void setLimits(Limits tsLimits){

        limits = tsLimits;

        if(limits != null){

            fillFields();
        }else{
            Logger.instance().failure(module+":setLimits The Limits obj is null.");
        }
    }

    /**
     * Loads a list of Limits. Entries with a season name go into limitsHashMap and into the season
     * combo in start-date order, and the form shows the earliest season; if no entry has a name,
     * the first entry is shown as plain limits with seasons off; an empty or null list only resets
     * the period combo and logs.
     */
    public void setLimits(ArrayList<Limits> limitsArr){

        limitsArrayList = limitsArr;
        // temp maps each start date back to its season name so that, once sortHelper is sorted,
        // the names can be added in date order.
        HashMap<Date,String> temp = new HashMap<Date,String>();
        ArrayList<Date> sortHelper= new ArrayList<Date>();
        if(limitsArrayList!= null && limitsArrayList.size()>0){

            for (int i = 0; i < limitsArrayList.size(); i++) {
                String name = limitsArrayList.get(i).getSeasonName();
                if(name!=null &&  name.length() != 0 && !name.equals("")){
                    limitsHashMap.put(limitsArrayList.get(i).getSeasonName(), limitsArrayList.get(i));
                    // Start dates are derived from the stored strings before they are collected;
                    // when a string fails to parse, convertStringToDate leaves that Limits
                    // unchanged.
                    convertStringToDate(limitsArrayList.get(i));
                    sortHelper.add(limitsArrayList.get(i).getStartDate());
                    temp.put(limitsArrayList.get(i).getStartDate(), name);
                }
            }

            if(sortHelper.size() > 0){

                // Example: seasons starting "Jun 01" and "Mar 15" give sortHelper [Mar 15, Jun
                // 01], so the combo lists the March season first.
                Collections.sort(sortHelper);

                for (int i = 0; i < sortHelper.size(); i++) {
                    // Muting the listener matters because the first addItem into an empty combo
                    // also selects that item, which would otherwise run the save-and-switch logic
                    // while the form is still empty.
                    requireAction = false;
                    seasonNameComboBox.addItem(temp.get(sortHelper.get(i)));
                    requireAction = true;
                }

                strlimitNames.addAll(limitsHashMap.keySet());

                // Item 0 holds the earliest season; its Limits become limits and are shown through
                // selectSeason, which also fills the date pickers and enables the season controls.
                limits = limitsHashMap.get(seasonNameComboBox.getItemAt(0));
                enableSeasonalCheckBox.setSelected(true);
                enableSeasonalCheckBox.setEnabled(true);
                selectSeason(limits);
                seasonNameComboBox.setSelectedItem(seasonNameComboBox.getItemAt(0));

            }else{

                // No named entries: the first entry is treated as plain limits. The check box ends
                // up unselected but enabled, so the user can still turn seasons on.
                limits = limitsArrayList.get(0);
                enableSeasonalCheckBox.setSelected(false);
                enableSeasonalCheckBox.setEnabled(false);
                enableSeasonalCheckBox.setEnabled(true);

                fillFields();
            }
        }else{
            enableSeasonalCheckBox.setSelected(false);
            enableSeasonalCheckBox.setEnabled(false);
            enableSeasonalCheckBox.setEnabled(true);
            // Nothing to show: the period combo falls back to its first entry, the limit fields
            // keep their current text, and limits is left unchanged, while limitsArrayList now
            // holds the argument as given.
            rocPerComboBox.setSelectedIndex(0);
            Logger.instance().failure(module+":setLimits The Limits obj is null.");
        }
    }

    /**
     * Copies one Limits into the form. A value equal to its sentinel (Double.MAX_VALUE for high
     * limits and the upper rate, negative infinity for low limits and the lower rate) means unset
     * and leaves its check box and text field untouched, so whatever an earlier season left there
     * stays unless clearlimits ran first, as it does in seasonComboAction. The rate period is
     * turned back into an interval code, an unknown period selecting the first entry.
     */
    private void fillLimitsFields(Limits lObj){

        enableValueLimitCheckBox.setSelected(lObj.getValueLimitsEnabled());
        if(lObj.getRejectHighValue()!=Double.MAX_VALUE){
            rejectHighCheckBox.setSelected(true);
            rejectHighTextField.setText(""+lObj.getRejectHighValue());
        }

        if(lObj.getRedHighValue()!=Double.MAX_VALUE){
            redHighCheckBox.setSelected(true);
            redHighTextField.setText(""+lObj.getRedHighValue());
        }

        redHighComboBox.setSelection(lObj.getRedHighSeverityId());

        if(lObj.getYellowHighValue()!=Double.MAX_VALUE){
            yellowHighCheckBox.setSelected(true);
            yellowHighTextField.setText(""+lObj.getYellowHighValue());
        }

        yellowHighComboBox.setSelection(lObj.getYellowHighSeverityId());

        if(lObj.getYellowLowValue() != Double.NEGATIVE_INFINITY){
            yellowLowCheckBox.setSelected(true);
            yellowLowTextField.setText(""+lObj.getYellowLowValue());
        }

        yellowLowComboBox.setSelection(lObj.getYellowLowSeverityId());

        if(lObj.getRedLowValue() != Double.NEGATIVE_INFINITY){
            redLowCheckBox.setSelected(true);
            redLowTextField.setText(""+lObj.getRedLowValue());
        }

        redLowComboBox.setSelection(lObj.getRedLowSeverityId());

        if(lObj.getRejectLowValue() != Double.NEGATIVE_INFINITY){
            rejectLowCheckBox.setSelected(true);
            rejectLowTextField.setText(""+lObj.getRejectLowValue());
        }

        // The missing-value count is never taken from the Limits: its text is emptied and its
        // severity combo set to -1 on every fill.
        numMissingValuesTextField.setText("");
        numMissingValuesComboBox.setSelection(-1);

        enableROCCheckBox.setSelected(lObj.getRocLimitsEnabled());

        if(lObj.getHighRateOfChange()!=Double.MAX_VALUE){
            upperCheckBox.setSelected(true);
            upperTextField.setText(""+lObj.getHighRateOfChange());
        }

        if(lObj.getLowRateOfChange()  != Double.NEGATIVE_INFINITY){
            lowerCheckBox.setSelected(true);
            lowerTextField.setText(""+lObj.getLowRateOfChange());
        }
        // Example: a stored period of 3600 seconds gives "hour", which is selected; 7200 matches
        // no listed value, so getIntervalCodes returns "" and the first combo entry is chosen
        // instead.
        String per=getIntervalCodes(lObj.getRateOfChangePeriod());
        if(!per.equals("")){
            rocPerComboBox.setSelection(per);
        }else {
            rocPerComboBox.setSelectedIndex(0);
        }
        rocSeverityComboBox.setSelection(lObj.getRateOfChangeSeverityId());

    }

    /**
     * Same steps as fillLimitsFields but reads the limits field; setLimits(Limits) and the
     * unnamed-list case of setLimits use it. Sentinel values leave their fields untouched, so this
     * method only sets fields and never empties them.
     */
    private void fillFields(){

        enableValueLimitCheckBox.setSelected(limits.getValueLimitsEnabled());
        if(limits.getRejectHighValue()!=Double.MAX_VALUE){
            rejectHighCheckBox.setSelected(true);
            rejectHighTextField.setText(""+limits.getRejectHighValue());
        }

        if(limits.getRedHighValue()!=Double.MAX_VALUE){
            redHighCheckBox.setSelected(true);
            redHighTextField.setText(""+limits.getRedHighValue());
        }

        redHighComboBox.setSelection(limits.getRedHighSeverityId());

        if(limits.getYellowHighValue()!=Double.MAX_VALUE){
            yellowHighCheckBox.setSelected(true);
            yellowHighTextField.setText(""+limits.getYellowHighValue());
        }

        yellowHighComboBox.setSelection(limits.getYellowHighSeverityId());

        if(limits.getYellowLowValue() != Double.NEGATIVE_INFINITY){
            yellowLowCheckBox.setSelected(true);
            yellowLowTextField.setText(""+limits.getYellowLowValue());
        }

        yellowLowComboBox.setSelection(limits.getYellowLowSeverityId());

        if(limits.getRedLowValue() != Double.NEGATIVE_INFINITY){
            redLowCheckBox.setSelected(true);
            redLowTextField.setText(""+limits.getRedLowValue());
        }

        redLowComboBox.setSelection(limits.getRedLowSeverityId());

        if(limits.getRejectLowValue() != Double.NEGATIVE_INFINITY){
            rejectLowCheckBox.setSelected(true);
            rejectLowTextField.setText(""+limits.getRejectLowValue());
        }

        numMissingValuesTextField.setText("");
        numMissingValuesComboBox.setSelection(-1);

        enableROCCheckBox.setSelected(limits.getRocLimitsEnabled());

        if(limits.getHighRateOfChange()!=Double.MAX_VALUE){
            upperCheckBox.setSelected(true);
            upperTextField.setText(""+limits.getHighRateOfChange());
        }

        if(limits.getLowRateOfChange()  != Double.NEGATIVE_INFINITY){
            lowerCheckBox.setSelected(true);
            lowerTextField.setText(""+limits.getLowRateOfChange());
        }
        String per=getIntervalCodes(limits.getRateOfChangePeriod());
        if(!per.equals("")){
            rocPerComboBox.setSelection(per);
        }else {
            rocPerComboBox.setSelectedIndex(0);
        }
        rocSeverityComboBox.setSelection(limits.getRateOfChangeSeverityId());
    }

    /**
     * Rebuilds limits from the form and returns it, or null when validation fails with warn set;
     * with warn false getDataFromFields always returns true, so this never returns null.
     */
    public Limits getLimits(boolean warn){

        if(getDataFromFields(warn))
            return limits;
        else return null;
    }

    /**
     * With warn false both branches of getLimitsArrayDataFromFields report success, so the list is
     * always returned; it is the list setLimits received, refilled in place.
     */
    public ArrayList<Limits> getLimitsArray(boolean warn){

        // Null when validation fails.
        if(getLimitsArrayDataFromFields(warn))
            return limitsArrayList;
        else return null;
    }

    /**
     * Builds a fresh Limits from the form and, unless warn is set and some check failed, stores it
     * in limitsHashMap under strSeason, replacing that season's previous entry. With warn false it
     * always stores and returns true, even when fields failed to parse or the period overlaps
     * another season; the errors are collected but never shown.
     */
    public boolean fillDataFromFieldsToArray(boolean warn, String strSeason) {

        StringBuffer strErrMsg = new StringBuffer();
        Limits lmt = new Limits(-1);

        if (enableSeasonalCheckBox.isSelected()) {

            lmt.setSeasonName(strSeason);
            // Season dates are stored as text: the calendar's date text, a space, then the
            // spinner's time text, so "Mar 01" and "00:00:00" give "Mar 01 00:00:00", the form
            // convertStringToDate parses and selectSeason splits at offsets 6 and 7.
            lmt.setSeasonStartDate((new StringBuffer(((DateCalendar) calSeasonStart.getComponent(0)).textFieldEditor.getText())).append(" " + ((JSpinner.DateEditor)((TimeSpinner) calSeasonStart.getComponent(1)).myspinner.getEditor()).getTextField().getText()).toString());
            lmt.setSeasonEndDate((new StringBuffer(((DateCalendar) calSeasonEnd.getComponent(0)).textFieldEditor.getText())).append(" " + ((JSpinner.DateEditor)((TimeSpinner) calSeasonEnd.getComponent(1)).myspinner.getEditor()).getTextField().getText()).toString());
            // The zone recorded is the default zone's short daylight-time name, taken from this
            // machine rather than from the pickers.
            lmt.setSeasonTz(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));

            // validateDates runs only when seasons are on, and it also sets the start and end Date
            // fields on lmt. Its message is appended even with warn false, though it is shown only
            // when warn is set.
            if (!validateDates(lmt))
                strErrMsg.append("Season Period overlaps with an existing season.\n");
        }

        lmt.setValueLimitsEnabled(enableValueLimitCheckBox.isSelected());
        // Each limit is parsed with its unset sentinel passed as the default: Double.MAX_VALUE for
        // the high values and the upper rate, negative infinity for the low values and the lower
        // rate. A NumberFormatException stores -300 for that limit and, with warn, adds that
        // limit's own message.
        try {
            lmt.setRejectHighValue(Limits.convertToDoubleValue(rejectHighTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            lmt.setRejectHighValue(-300);
            if (warn) {
                strErrMsg.append(rejectHErrMsg + "\n");
            }
        }
        try {
            lmt.setRedHighValue(Limits.convertToDoubleValue(redHighTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            lmt.setRedHighValue(-300);
            if (warn) {
                strErrMsg.append(redHErrMsg + "\n");
            }
        }
        try {
            lmt.setYellowHighValue(Limits.convertToDoubleValue(yellowHighTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            lmt.setYellowHighValue(-300);
            if (warn) {
                strErrMsg.append(yellowHErrMsg + "\n");
            }
        }
        try {
            lmt.setYellowLowValue(Limits.convertToDoubleValue(yellowLowTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            lmt.setYellowLowValue(-300);
            if (warn) {
                strErrMsg.append(yellowLErrMsg + "\n");
            }
        }
        try {
            lmt.setRedLowValue(Limits.convertToDoubleValue(redLowTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            lmt.setRedLowValue(-300);
            if (warn) {
                strErrMsg.append(redLErrMsg + "\n");
            }

        }
        try {
            lmt.setRejectLowValue(Limits.convertToDoubleValue(rejectLowTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            lmt.setRejectLowValue(-300);
            if (warn) {
                strErrMsg.append(rejectLErrMsg + "\n");
            }
        }
        // Only the red and yellow limits carry a severity here; the reject limits have none.
        lmt.setRedHighSeverityId(redHighComboBox.getSelection());
        lmt.setYellowHighSeverityId(yellowHighComboBox.getSelection());
        lmt.setYellowLowSeverityId(yellowLowComboBox.getSelection());
        lmt.setRedLowSeverityId(redLowComboBox.getSelection());

        lmt.setRocLimitsEnabled(enableROCCheckBox.isSelected());

        try {
            lmt.setHighRateOfChange(Limits.convertToDoubleValue(upperTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            lmt.setHighRateOfChange(-300);
            if (warn) {
                strErrMsg.append(upperErrMsg + "\n");
            }
        }
        try {
            lmt.setLowRateOfChange(Limits.convertToDoubleValue(lowerTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            lmt.setLowRateOfChange(-300);
            if (warn) {
                strErrMsg.append(lowerErrMsg + "\n");
            }
        }
        // An empty period selection leaves the rate period at whatever new Limits(-1) gives it.
        String per = rocPerComboBox.getSelection();
        if (!per.equals("")) {
            // A period longer than the series interval is an error only when a rate bound is set.
            // Example: period "day" (86400 s) on an "hour" series (3600 s) with upper rate 5 adds
            // perErrMsg; with both rate fields at their sentinels it passes. The period is stored
            // either way.
            if (IntervalCodes.getIntervalSeconds(per) > IntervalCodes.getIntervalSeconds(ddInterval)) {
                if (lmt.getHighRateOfChange() != Double.MAX_VALUE || lmt.getLowRateOfChange() != Double.NEGATIVE_INFINITY) {
                    if (warn) {
                        strErrMsg.append(perErrMsg + "\n");
                    }
                }
            }
            lmt.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(per));
        }
        lmt.setRateOfChangeSeverityId(rocSeverityComboBox.getSelection());
        // Errors block the store and return false only when warn is set; the dialog then lists
        // every failed field at once, one per line.
        if (warn && strErrMsg.length() > 0) {
            JOptionPane.showMessageDialog(this, strErrMsg.toString(), errorLabel, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Keyed by the season name passed in, which the combo listener picks as the season being
        // left, not the one being opened.
        limitsHashMap.put(strSeason, lmt);
        return true;
    }

    /**
     * Reads the form into limitsArrayList and returns whether validation passed. In seasonal mode
     * the list holds one Limits per stored season; otherwise it holds only the freshly built
     * limits. Even when validation fails the list is still rebuilt and seasonalProp may still be
     * updated, so callers must check the result.
     */
    public boolean getLimitsArrayDataFromFields(boolean warn) {

        boolean isValidData;
        if (enableSeasonalCheckBox.isSelected()) {
            // The form is saved into the selected season, warning if warn is set, before the list is
            // rebuilt from every stored season, so the latest edits are included. The rebuilt list
            // follows HashMap order, not start-date order.
            isValidData = fillDataFromFieldsToArray(warn, (String) seasonNameComboBox.getSelectedItem());
            limitsArrayList.clear();
            limitsArrayList.addAll(limitsHashMap.values());
            for (int i = 0; i < limitsArrayList.size(); i++) {
                String sName = limitsArrayList.get(i).getSeasonName();
                // seasonDuration joins start and end, e.g. "Mar 01 00:00:00" and "Sep 30
                // 23:59:59", into the single string that seasonalProp keeps and fillSeasonalLimits
                // later cuts apart.
                StringBuffer seasonDuration = (new StringBuffer(limitsArrayList.get(i).getSeasonStartDate() + " " + limitsArrayList.get(i).getSeasonEndDate()));
                // For a season already in seasonalProp with different dates, the user (if warn) is asked
                // whether to overwrite the stored default. A season not there yet is added without
                // asking.
                if (seasonalProp.containsKey(sName)) {
                    if (warn && !seasonalProp.get(sName).toString().equals(seasonDuration.toString())) {
                        int confirm = JOptionPane.showConfirmDialog(null, "You have changed the definition of '" + sName + "' . Do you want to save this as the default definition for '" + sName + "' ?", "", JOptionPane.YES_NO_OPTION);
                        if (confirm == JOptionPane.YES_OPTION) {
                            seasonalProp.put(sName, seasonDuration.toString());
                        }
                    }
                } else {
                    seasonalProp.put(sName, seasonDuration.toString());
                }
            }
            isSeasonalLmtEnabled = true;
        } else {
            // Seasons off: only the form counts, and any entries still in limitsHashMap are
            // ignored.
            isValidData = getDataFromFields(warn);
            limitsArrayList.clear();
            limitsArrayList.add(limits);
        }
        return isValidData;
    }

    /**
     * Replaces limits with a new object built from the form on every call, so objects handed out
     * earlier by getLimits keep their old values. Parsing, sentinel defaults, the -300 fallback
     * and the period check match fillDataFromFieldsToArray, without the season dates. Returns
     * false only when warn is set and some field failed, after showing all messages in one dialog.
     */
    public boolean getDataFromFields(boolean warn){

        StringBuffer strErrMsg = new StringBuffer();
        limits = new Limits(-1);

        limits.setValueLimitsEnabled(enableValueLimitCheckBox.isSelected());

        try {
            limits.setRejectHighValue(Limits.convertToDoubleValue(rejectHighTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            limits.setRejectHighValue(-300);
            if (warn) {
                strErrMsg.append(rejectHErrMsg + "\n");
            }
        }
        try {
            limits.setRedHighValue(Limits.convertToDoubleValue(redHighTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            limits.setRedHighValue(-300);
            if (warn) {
                strErrMsg.append(redHErrMsg + "\n");
            }
        }
        try {
            limits.setYellowHighValue(Limits.convertToDoubleValue(yellowHighTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            limits.setYellowHighValue(-300);
            if (warn) {
                strErrMsg.append(yellowHErrMsg + "\n");
            }
        }
        try {
            limits.setYellowLowValue(Limits.convertToDoubleValue(yellowLowTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            limits.setYellowLowValue(-300);
            if (warn) {
                strErrMsg.append(yellowLErrMsg + "\n");
            }
        }
        try {
            limits.setRedLowValue(Limits.convertToDoubleValue(redLowTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            limits.setRedLowValue(-300);
            if (warn) {
                strErrMsg.append(redLErrMsg + "\n");
            }

        }
        try {
            limits.setRejectLowValue(Limits.convertToDoubleValue(rejectLowTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            limits.setRejectLowValue(-300);
            if (warn) {
                strErrMsg.append(rejectLErrMsg + "\n");
            }
        }
        limits.setRedHighSeverityId(redHighComboBox.getSelection());
        limits.setYellowHighSeverityId(yellowHighComboBox.getSelection());
        limits.setYellowLowSeverityId(yellowLowComboBox.getSelection());
        limits.setRedLowSeverityId(redLowComboBox.getSelection());

        limits.setRocLimitsEnabled(enableROCCheckBox.isSelected());

        try {
            limits.setHighRateOfChange(Limits.convertToDoubleValue(upperTextField.getText(), Double.MAX_VALUE));
        } catch (NumberFormatException ex) {
            limits.setHighRateOfChange(-300);
            if (warn) {
                strErrMsg.append(upperErrMsg + "\n");
            }
        }
        try {
            limits.setLowRateOfChange(Limits.convertToDoubleValue(lowerTextField.getText(), Double.NEGATIVE_INFINITY));
        } catch (NumberFormatException ex) {
            limits.setLowRateOfChange(-300);
            if (warn) {
                strErrMsg.append(lowerErrMsg + "\n");
            }
        }
        String per = rocPerComboBox.getSelection();
        if (!per.equals("")) {
            if (IntervalCodes.getIntervalSeconds(per) > IntervalCodes.getIntervalSeconds(ddInterval) &&
                    (limits.getHighRateOfChange() != Double.MAX_VALUE ||
                            limits.getLowRateOfChange() != Double.NEGATIVE_INFINITY)) {

                if (warn) {
                    strErrMsg.append(perErrMsg + "\n");
                }
            }
            limits.setRateOfChangePeriod(IntervalCodes.getIntervalSeconds(per));

        }
        limits.setRateOfChangeSeverityId(rocSeverityComboBox.getSelection());

        if (warn && strErrMsg.length() > 0) {
            JOptionPane.showMessageDialog(this, strErrMsg.toString(), errorLabel, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }
    
    /**
     * Builds the layout. The key listener is attached first, and the season calendars are created
     * before initialize registers listeners that use them. The seasonal panel is added only when
     * DecodesSettings enables seasonal limits, in row 0 across both columns; the value panel from
     * createValueLimits and the rate panel sit side by side in row 1.
     */
    private void  jbInit() throws Exception {
        setTextFieldsKeyListener();
        seasonNameComboBox.setPreferredSize(new Dimension(30, 20));
        seasonNameComboBox.setMinimumSize(new Dimension(20, 20));
        enableSeasonalCheckBox.setPreferredSize(new Dimension(80, 16));
        seasonNameLbl.setPreferredSize(new Dimension(85, 16));
        enablSeasonLbl.setPreferredSize(new Dimension(86, 16));

        this.setLayout(mainPanelGridBagLayout);
        // Both pickers start at today with date format "MMM dd" in the default zone, giving date
        // text such as "Mar 01", the six characters that selectSeason and fillSeasonalLimits take
        // with substring(0, 6).
        calSeasonStart =new DateTimeCalendar(seasonStart,new Date(), "MMM dd" ,TimeZone.getDefault().getID());
        calSeasonStart.setPreferredSize(new Dimension(40, 35));
        calSeasonStart.setMinimumSize(new Dimension(40, 35));
        calSeasonEnd =new DateTimeCalendar(seasonEnd,new Date(), "MMM dd",TimeZone.getDefault().getID());
        calSeasonEnd.setPreferredSize(new Dimension(40, 35));
        calSeasonEnd.setMinimumSize(new Dimension(40, 35));

        enableSeasonalCheckBox.setText(enableSeason);
        seasonNameLbl.setText(seasonName);
        seasonStartLbl.setText(seasonStart);
        seasonEndLbl.setText(seasonEnd);
        seasonEndLbl.setEnabled(false);
        newSeason.setText("New Season");
        newSeason.setPreferredSize(new Dimension(120,25));
        newSeason.setHorizontalTextPosition(SwingConstants.LEFT);
        newSeason.setMinimumSize(new Dimension(70, 25));
        deleteSeason.setText("Delete Season");
        deleteSeason.setPreferredSize(new Dimension(120,25));
        seasonalLmtPanel.setPreferredSize(new Dimension(700, 130));
        seasonalTitledBorder=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),seasPanelTitle);
        seasonalLmtPanel.setBorder(seasonalTitledBorder);
        seasonalLmtPanel.setLayout(new GridBagLayout());
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the check box spans the rest of the
        // first row.
        seasonalLmtPanel.add(enableSeasonalCheckBox,new GridBagConstraints(0, 0, 0, 1, 0.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        seasonalLmtPanel.add(seasonNameLbl,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        seasonalLmtPanel.add(seasonNameComboBox,new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        seasonalLmtPanel.add(calSeasonStart,new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        seasonalLmtPanel.add(calSeasonEnd,new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        seasonalLmtPanel.add(newSeason,new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
        seasonalLmtPanel.add(deleteSeason,new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
        initialize();
        createValueLimits();
        JLabel upperPer = new JLabel();
        upperPer.setText(upperLabelStr);
        upperPer.setHorizontalTextPosition(SwingConstants.RIGHT);
        upperPer.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel lowerPer = new JLabel();
        lowerPer.setText(lowerLabelStr);
        lowerPer.setHorizontalTextPosition(SwingConstants.RIGHT);
        lowerPer.setHorizontalAlignment(SwingConstants.RIGHT);
        rocPanelTitledBorder=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),rocPanelTitle);
        rocPanel.setBorder(rocPanelTitledBorder);
        rocPanel.setLayout(rocPanelGridBagLayout);
        enableROCCheckBox.setText(enableROCLabelStr);
        rocLabel.setText(rocLabelStr);
        upperCheckBox.setText(upperLabelStr);
        lowerCheckBox.setText(lowerLabelStr);
        rocPerLabel.setText(rocPerLabelStr);
        rocPerComboBox.setMinimumSize(new Dimension(11, 18));
        rocPerComboBox.setPreferredSize(new Dimension(11, 18));
        rocSeverityComboBox.setMinimumSize(new Dimension(29, 18));
        rocSeverityComboBox.setPreferredSize(new Dimension(29, 18));
        rocSeverityLabel.setText(severityLabelStr);
        rocPanel.add(enableROCCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
        rocPanel.add(rocLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 22), 2, 5));
        rocPanel.add(upperTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 30), 80, 5));
        rocPanel.add(lowerTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 30), 80, 5));
        rocPanel.add(rocPerLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 2, 5));
        rocPanel.add(rocPerComboBox, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 30), 80, 5));
        rocPanel.add(rocSeverityLabel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
        if( DecodesSettings.instance().enableSeasonalLimits ){
            this.add(seasonalLmtPanel,new GridBagConstraints(0, 0, 2, 1,1.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        }
        this.add(rocPanel,new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 55, 7));
        rocPanel.add(lowerPer,new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 13, 0, 3), 2, 5));
        rocPanel.add(upperPer, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 0, 3), 4, 5));
        rocPanel.add(rocSeverityComboBox, new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 17, 22, 28), 80, 5));
    }
    
    /**
     * Wires the season controls. Two listeners watch the enable check box: the action listener,
     * which only user clicks fire, opens the season prompt when the box becomes checked; the
     * change listener runs disableSeason whenever the box's model changes while it is unchecked,
     * including setSelected(false) calls made elsewhere in this class.
     */
    private void  initialize(){
        enableSeasonalCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(enableSeasonalCheckBox.isSelected())
                    fillSeasonalLimits();
            }
        });

        // A ChangeListener also hears rollover, arm and press changes, so disableSeason can run
        // several times in a row; each run repeats the same disabling steps.
        enableSeasonalCheckBox.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if(!enableSeasonalCheckBox.isSelected()){
                    disableSeason();
                }
            }
        });

        newSeason.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillSeasonalLimits();
            }
        });

        // Deletes the selected season after confirmation. requireAction is off while the item is
        // removed, so the combo's automatic reselection doesn't save the form into a neighbouring
        // season; the form is then reloaded from the new first season by calling seasonComboAction
        // directly. Removing the last season unchecks the box, which runs disableSeason through
        // the change listener.
        deleteSeason.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String seasonName = (String)seasonNameComboBox.getSelectedItem();
                int confirm = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete "+seasonName+" .","",JOptionPane.YES_NO_OPTION);//States yes/no afirmation dialog
                if(confirm == JOptionPane.YES_OPTION){
                    requireAction = false;
                    seasonNameComboBox.removeItem(seasonName);
                    if(seasonNameComboBox.getItemCount() == 0){
                        enableSeasonalCheckBox.setSelected(false);
                        selectedSeason = "";
                        limitsHashMap.remove(seasonName);
                        requireAction = true;
                    }else{
                        limitsHashMap.remove(seasonName);
                        seasonNameComboBox.setSelectedIndex(0);
                        seasonComboAction();
                        selectedSeason = (String)seasonNameComboBox.getSelectedItem();
                        requireAction = true;
                    }
                }
            }
        });

        // Save-and-switch listener. When the user picks a different season, the form is stored
        // under selectedSeason, or under the new name if none was shown yet, with warnings on; on
        // success the new season is loaded and becomes selectedSeason. On failure the old season
        // is re-selected, or, if there was none, seasons are turned off after a message.
        seasonNameComboBox.addActionListener(
                new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        if(requireAction){
                            if(seasonNameComboBox.getItemCount() != 0 && seasonNameComboBox.getSelectedItem()!=null){

                                if(!selectedSeason.equals((String)seasonNameComboBox.getSelectedItem())){
                                    boolean success;
                                    if(selectedSeason != null && selectedSeason.length()>0 && selectedSeason != ""){
                                        success = fillDataFromFieldsToArray(true,selectedSeason);
                                    }else{
                                        success = fillDataFromFieldsToArray(true,(String)seasonNameComboBox.getSelectedItem());
                                    }

                                    if(success){
                                        seasonComboAction();
                                        selectedSeason = (String)seasonNameComboBox.getSelectedItem();
                                    }else{
                                        if(!selectedSeason.equals("")){
                                            // Re-selecting selectedSeason fires this listener
                                            // again with requireAction still true; that pass takes
                                            // the else branch below, so the form is cleared and
                                            // refilled from the last stored copy of that season,
                                            // or left empty if it was never stored.
                                            seasonNameComboBox.setSelectedItem(selectedSeason);
                                        }else{
                                            JOptionPane.showMessageDialog(null, "Please correct Limits & Alarm values to proceed. ","Error",JOptionPane.ERROR_MESSAGE);
                                            enableSeasonalCheckBox.setSelected(false);
                                        }
                                    }
                                }else{
                                    // Reached when the selection equals selectedSeason, which also
                                    // happens because JComboBox.setSelectedItem fires an action
                                    // event even for an unchanged item; limitsHashMap.get gives
                                    // null for a season never stored, and selectSeason then leaves
                                    // the cleared form as it is.
                                    clearlimits();
                                    selectSeason(limitsHashMap.get(selectedSeason));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Turning seasons off is refused while more than one season exists: the message is shown and
     * the box re-checked, and setSelected fires no action event, so the name prompt doesn't
     * reopen. With one season or none, the combo is emptied and the season controls disabled; that
     * season's entry stays in limitsHashMap, which getLimitsArrayDataFromFields ignores while the
     * box is unchecked.
     */
    private void  disableSeason(){
        if(seasonNameComboBox.getItemCount() > 1){
            JOptionPane.showMessageDialog(null, "More than one season defined. Seasonal Limits can be disbled only when one season is defined. Please delete unwanted seasons to proceed.","Error",JOptionPane.ERROR_MESSAGE);
            enableSeasonalCheckBox.setSelected(true);
        }else{
            // Emptying the combo moves the selection to null; the combo listener skips an empty
            // combo, so nothing is saved.
            seasonNameComboBox.removeAllItems();
            seasonNameLbl.setEnabled(false);
            seasonNameComboBox.setEnabled(false);
            calSeasonStart.setEnabled(false);
            calSeasonEnd.setEnabled(false);
            newSeason.setEnabled(false);
            deleteSeason.setEnabled(false);
            ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(false);
            ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(false);
        }
    }
    
    /**
     * Shows a stored season: each stored string, e.g. "Mar 01 00:00:00", is split into the date
     * text up to offset 6 ("Mar 01") and the time text from offset 7 ("00:00:00"), the season
     * controls are enabled, and the limits are copied in with fillLimitsFields. A null Limits or
     * one without a season name changes nothing; a string too short to split throws, and the catch
     * only prints it, so the pickers may be half filled.
     */
    private void  selectSeason(Limits lmt){
        try {
            if (lmt != null) {
                if(lmt.getSeasonName() != null && !lmt.getSeasonName().equals("")){
                    ((DateCalendar) calSeasonStart.getComponent(0))
                            .textFieldEditor.setText(lmt.getSeasonStartDate().substring(0, 6));
                    ((JSpinner.DateEditor) ((TimeSpinner) calSeasonStart.getComponent(1))
                            .myspinner.getEditor()).getTextField()
                            .setText(lmt.getSeasonStartDate().substring(7));
                    ((DateCalendar) calSeasonEnd.getComponent(0))
                            .textFieldEditor.setText(lmt.getSeasonEndDate().substring(0, 6));
                    ((JSpinner.DateEditor) ((TimeSpinner) calSeasonEnd.getComponent(1))
                            .myspinner.getEditor()).getTextField()
                            .setText(lmt.getSeasonEndDate().substring(7));
                    ((DateCalendar) calSeasonStart.getComponent(0))
                            .textLabel.setEnabled(true);
                    ((DateCalendar) calSeasonEnd.getComponent(0))
                            .textLabel.setEnabled(true);
                    seasonNameLbl.setEnabled(true);
                    seasonNameComboBox.setEnabled(true);
                    calSeasonStart.setEnabled(true);
                    calSeasonEnd.setEnabled(true);
                    newSeason.setEnabled(true);
                    deleteSeason.setEnabled(true);
                    fillLimitsFields(lmt);
                }
            }
        }catch (Exception e) { e.printStackTrace();}

    }
    
    /**
     * Prepares the pickers for a new season: both dates are set to now and every season control is
     * enabled; the limit fields are left for clearlimits.
     */
    private void  emptySeason(){
        calSeasonStart.setDate(new Date());
        calSeasonEnd.setDate(new Date());
        ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(true);
        ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(true);
        seasonNameLbl.setEnabled(true);
        seasonNameComboBox.setEnabled(true);
        calSeasonStart.setEnabled(true);
        calSeasonEnd.setEnabled(true);
        newSeason.setEnabled(true);
        deleteSeason.setEnabled(true);
        calSeasonStart.setDate(new Date());
        calSeasonEnd.setDate(new Date());
    }

    /**
     * Prompts for a season name with an editable combo of the names in seasonalProp, sorted.
     * Cancel or an empty name turns seasons off. A name not in seasonalProp, once confirmed, is
     * added to the season combo with today's dates and a cleared form; a known name not yet in the
     * combo is added with its default period; one already there is only selected. Each selection
     * passes through the combo listener, which first saves the season being left.
     */
    private void  fillSeasonalLimits(){
        JPanel panel = new JPanel(new GridLayout(2,1));
        panel.add(new JLabel("Please enter season name:"));
        Object[] seasonNames = ((seasonalProp.keySet()).toArray());
        Arrays.sort(seasonNames);
        JComboBox temp = new JComboBox(seasonNames);
        temp.setEditable(true);
        panel.add(temp);
        // A new JFrame serves as the dialog owner; closing the window returns CLOSED_OPTION, which
        // is not OK_OPTION, so it falls to the else branch and turns seasons off like Cancel.
        int seasonSelected = JOptionPane.showOptionDialog(new JFrame(),panel,"Season Name",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,null,null);

        if(seasonSelected  == JOptionPane.OK_OPTION){
            String seasonSelection = (String)temp.getSelectedItem();

            if(seasonSelection != null && seasonSelection.length() != 0 && seasonSelection != ""){
                boolean exist = false;
                // exist is true only when the text matches one of the offered names exactly, so a
                // name differing only in case counts as new.
                for(int i =0; i<temp.getItemCount() ; i++){
                    if(seasonSelection.equals(temp.getItemAt(i))){
                        exist = true;
                        break;
                    }
                }
                if(!exist){
                    int confirmSeason = JOptionPane.showConfirmDialog(null, "This season does not exist. Would you like to create it.","",JOptionPane.OK_CANCEL_OPTION);
                    // JOptionPane.YES_OPTION and OK_OPTION are both 0, so pressing OK in this
                    // OK/Cancel dialog creates the season.
                    if( confirmSeason == JOptionPane.YES_OPTION){
                        seasonNameComboBox.addItem(seasonSelection);
                        seasonNameComboBox.setSelectedItem(seasonSelection);
                        emptySeason();
                        clearlimits();
                    }
                    else{
                        enableSeasonalCheckBox.setSelected(false);
                    }
                }else{
                    boolean exist1 = false;
                    for(int i =0; i<seasonNameComboBox.getItemCount() ; i++){
                        if(((String)seasonNameComboBox.getItemAt(i)).equals(seasonSelection)){
                            exist1 = true;
                            break;
                        }
                    }
                    if(!exist1){
                        seasonNameComboBox.addItem(seasonSelection);
                        seasonNameComboBox.setSelectedItem(seasonSelection);
                        // The stored value is cut by position: for "Mar 01 00:00:00 Sep 30
                        // 23:59:59", offsets 0-6 give "Mar 01", 7-15 "00:00:00", 16-22 "Sep 30"
                        // and 23 onward "23:59:59". These fills run after setSelectedItem, so the
                        // listener's save used the pickers' earlier values.
                        String time = seasonalProp.getProperty(seasonSelection);
                        ((DateCalendar)calSeasonStart.getComponent(0)).textFieldEditor.setText(time.substring(0,6));
                        ((DateCalendar)calSeasonStart.getComponent(0)).textLabel.setEnabled(true);
                        ((DateCalendar)calSeasonEnd.getComponent(0)).textFieldEditor.setText(time.substring(16,22));
                        ((DateCalendar)calSeasonEnd.getComponent(0)).textLabel.setEnabled(true);
                        ((JSpinner.DateEditor)((TimeSpinner) calSeasonStart.getComponent(1)).myspinner.getEditor()).getTextField().setText(time.substring(7,15));
                        ((JSpinner.DateEditor)((TimeSpinner) calSeasonEnd.getComponent(1)).myspinner.getEditor()).getTextField().setText(time.substring(23));
                        seasonNameLbl.setEnabled(true);
                        seasonNameComboBox.setEnabled(true);
                        calSeasonStart.setEnabled(true);
                        calSeasonEnd.setEnabled(true);
                        newSeason.setEnabled(true);
                        deleteSeason.setEnabled(true);
                    }else{
                        // Already in the combo: selecting it loads its stored limits through the
                        // combo listener, or reloads them if it is the season already shown.
                        seasonNameComboBox.setSelectedItem(seasonSelection);
                    }
                }
            }else{
                JOptionPane.showMessageDialog(null, "Season Name can not be empty.","Error",JOptionPane.ERROR_MESSAGE);
                enableSeasonalCheckBox.setSelected(false);
            }
        }
        else{
            enableSeasonalCheckBox.setSelected(false);
        }
    }
    
    private void  launchLmtDlg(){
        JDialog lmtDlg = new JDialog();
        lmtDlg.getContentPane().add(valueLimitsAlarmsPanel);
        lmtDlg.getContentPane().add(rocPanel);
    }
    
    /**
     * Empties every limit and rate text field, unchecks both enable boxes and puts every combo on
     * its first entry; the season name and dates are not changed.
     */
    private void  clearlimits(){
        enableROCCheckBox.setSelected(false);
        enableValueLimitCheckBox.setSelected(false);
        rejectHighTextField.setText("");
        redHighTextField.setText("");
        yellowHighTextField.setText("");
        normalTextField.setText("");
        yellowLowTextField.setText("");
        redLowTextField.setText("");
        rejectLowTextField.setText("");
        numMissingValuesTextField.setText("");
        redHighComboBox.setSelectedIndex(0);
        yellowHighComboBox.setSelectedIndex(0);
        yellowLowComboBox.setSelectedIndex(0);
        redLowComboBox.setSelectedIndex(0);
        numMissingValuesComboBox.setSelectedIndex(0);
        enableROCCheckBox.setSelected(false);
        upperTextField.setText("");
        lowerTextField.setText("");
        rocPerComboBox.setSelectedIndex(0);
        rocSeverityComboBox.setSelectedIndex(0);
    }
    
    /**
     * Lays out the value-limits panel as a grid: column 0 holds a coloured caption, column 1 the
     * greater-or-equal or less-or-equal label, column 2 the threshold field and column 3 the
     * severity combo. Rows run reject high (1), red high (2), yellow high (4), normal (5), yellow
     * low (6), red low (7) and reject low (8), with the missing-value count in row 9; the reject
     * rows have no severity combo. The panel goes into column 0, row 1 of this panel.
     */
    private void  createValueLimits(){
        valueLimitsAlarmsPanelTitledBorder=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),valueLimitsAlarmsTitle);
        valueLimitsAlarmsPanel.setBorder(valueLimitsAlarmsPanelTitledBorder);
        valueLimitsAlarmsPanel.setLayout(valueLimitsAlarmsGridBagLayout);
        enableValueLimitCheckBox.setText(enableValueLimitLabelStr);
        rejectHighCheckBox.setBackground(Color.cyan);
        rejectHighCheckBox.setBorderPainted(true);
        rejectHighCheckBox.setText(rejectHighLabelStr);
        redHighCheckBox.setBackground(Color.RED);
        redHighCheckBox.setBorderPainted(true);
        redHighCheckBox.setText(redHighLabelStr);
        yellowHighCheckBox.setBackground(Color.yellow);
        yellowHighCheckBox.setBorderPainted(true);
        yellowHighCheckBox.setText(yellowHighLabelStr);
        normalLabel.setBackground(Color.green);
        normalLabel.setText(normalLabelStr);
        normalLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        normalLabel.setHorizontalAlignment(SwingConstants.CENTER);
        normalLabel.setOpaque(true);
        yellowLowCheckBox.setBackground(Color.yellow);
        yellowLowCheckBox.setBorderPainted(true);
        yellowLowCheckBox.setText(yellowLowLabelStr);
        redLowCheckBox.setBorderPainted(true);
        redLowCheckBox.setText(redLowLabelStr);
        rejectLowCheckBox.setBackground(Color.cyan);
        rejectLowCheckBox.setBorderPainted(true);
        rejectLowCheckBox.setText(rejectLowLabelStr);
        greaterEqualThanLabel.setText(greaterEqualThanLabelStr);
        greaterEqualThan2Label.setText(greaterEqualThanLabelStr);
        greaterEqualThan3Label.setText(greaterEqualThanLabelStr);
        lessEqualThanLabel.setText(lessEqualThanLabelStr);
        lessEqualThan2Label.setText(lessEqualThanLabelStr);
        lessEqualThan3Label.setText(lessEqualThanLabelStr);
        severityLabel.setText(severityLabelStr);
        rejectHighTextField.setMinimumSize(new Dimension(5, 18));
        rejectHighTextField.setPreferredSize(new Dimension(5, 18));
        redHighTextField.setMinimumSize(new Dimension(5, 18));
        redHighTextField.setPreferredSize(new Dimension(5, 18));
        redHighComboBox.setMinimumSize(new Dimension(11, 18));
        redHighComboBox.setPreferredSize(new Dimension(11, 18));
        yellowHighComboBox.setMinimumSize(new Dimension(18, 18));
        yellowHighComboBox.setPreferredSize(new Dimension(18, 18));
        rejectHighCheckBox.setPreferredSize(new Dimension(61, 21));
        rejectHighCheckBox.setMinimumSize(new Dimension(61, 21));
        redHighCheckBox.setPreferredSize(new Dimension(75, 21));
        redHighCheckBox.setMinimumSize(new Dimension(75, 21));
        yellowHighCheckBox.setPreferredSize(new Dimension(89, 21));
        yellowHighCheckBox.setMinimumSize(new Dimension(89, 21));
        normalLabel.setPreferredSize(new Dimension(65, 21));
        normalLabel.setMinimumSize(new Dimension(65, 21));
        yellowLowCheckBox.setPreferredSize(new Dimension(88, 21));
        yellowLowCheckBox.setMinimumSize(new Dimension(88, 21));
        redLowCheckBox.setPreferredSize(new Dimension(72, 22));
        redLowCheckBox.setBackground(Color.RED);
        redLowCheckBox.setMinimumSize(new Dimension(72, 22));
        rejectLowCheckBox.setPreferredSize(new Dimension(58, 21));
        rejectLowCheckBox.setMinimumSize(new Dimension(58, 21));
        numMissingValuesLabel.setText(numMissingValuesLabelStr);
        numMissingValuesLabel.setPreferredSize(new Dimension(58, 21));
        numMissingValuesLabel.setMinimumSize(new Dimension(58, 21));
        numMissingValuesLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        numMissingValuesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        numMissingValuesTextField.setMinimumSize(new Dimension(5, 18));
        numMissingValuesTextField.setPreferredSize(new Dimension(5, 18));
        numMissingValuesComboBox.setMinimumSize(new Dimension(11, 18));
        numMissingValuesComboBox.setPreferredSize(new Dimension(11, 18));

        // The coloured captions in column 0 are separate labels; setOpaque(true) is what makes a
        // JLabel paint its background colour.
        JLabel rejectHighColorLabel = new JLabel();
        rejectHighColorLabel.setBackground(Color.cyan);
        rejectHighColorLabel.setText(rejectHighLabelStr);
        rejectHighColorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        rejectHighColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rejectHighColorLabel.setOpaque(true);
        rejectHighColorLabel.setPreferredSize(new Dimension(61, 21));
        rejectHighColorLabel.setMinimumSize(new Dimension(61, 21));
        JLabel redHighColorLabel = new JLabel();
        redHighColorLabel.setBackground(Color.RED);
        redHighColorLabel.setText(redHighLabelStr);
        redHighColorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        redHighColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        redHighColorLabel.setOpaque(true);
        redHighColorLabel.setPreferredSize(new Dimension(75, 21));
        redHighColorLabel.setMinimumSize(new Dimension(75, 21));
        JLabel yellowHighColorLabel = new JLabel();
        yellowHighColorLabel.setBackground(Color.yellow);
        yellowHighColorLabel.setText(yellowHighLabelStr);
        yellowHighColorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        yellowHighColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        yellowHighColorLabel.setOpaque(true);
        yellowHighColorLabel.setPreferredSize(new Dimension(89, 21));
        yellowHighColorLabel.setMinimumSize(new Dimension(89, 21));
        JLabel yellowLowColorLabel = new JLabel();
        yellowLowColorLabel.setBackground(Color.yellow);
        yellowLowColorLabel.setText(yellowLowLabelStr);
        yellowLowColorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        yellowLowColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        yellowLowColorLabel.setOpaque(true);
        yellowLowColorLabel.setPreferredSize(new Dimension(88, 21));
        yellowLowColorLabel.setMinimumSize(new Dimension(88, 21));
        JLabel redLowColorLabel = new JLabel();
        redLowColorLabel.setBackground(Color.RED);
        redLowColorLabel.setText(redLowLabelStr);
        redLowColorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        redLowColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        redLowColorLabel.setOpaque(true);
        redLowColorLabel.setPreferredSize(new Dimension(72, 21));
        redLowColorLabel.setMinimumSize(new Dimension(72, 21));
        JLabel rejectLowColorLabel = new JLabel();
        rejectLowColorLabel.setBackground(Color.cyan);
        rejectLowColorLabel.setText(rejectLowLabelStr);
        rejectLowColorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        rejectLowColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rejectLowColorLabel.setOpaque(true);
        rejectLowColorLabel.setPreferredSize(new Dimension(58, 21));
        rejectLowColorLabel.setMinimumSize(new Dimension(58, 21));
        // These sizes apply to this whole panel, not to valueLimitsAlarmsPanel.
        this.setMinimumSize(new Dimension(600, 140));
        this.setPreferredSize(new Dimension(600, 140));
        yellowLowComboBox.setMinimumSize(new Dimension(13, 18));
        yellowLowComboBox.setPreferredSize(new Dimension(13, 18));
        redLowComboBox.setMinimumSize(new Dimension(13, 18));
        redLowComboBox.setPreferredSize(new Dimension(13, 18));
        this.add(valueLimitsAlarmsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 55, 7));
        valueLimitsAlarmsPanel.add(redHighComboBox, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(enableValueLimitCheckBox, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
        valueLimitsAlarmsPanel.add(rejectHighColorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 48, 5));
        valueLimitsAlarmsPanel.add(greaterEqualThanLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(redHighColorLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 34, 5));
        valueLimitsAlarmsPanel.add(greaterEqualThan2Label, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(greaterEqualThan3Label, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(yellowHighColorLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 20, 5));
        valueLimitsAlarmsPanel.add(severityLabel, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 2, 5));
        valueLimitsAlarmsPanel.add(yellowHighComboBox, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(normalLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 44, 5));
        valueLimitsAlarmsPanel.add(lessEqualThanLabel, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(yellowLowComboBox, new GridBagConstraints(3, 6, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(rejectHighTextField, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(redHighTextField, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(yellowHighTextField, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(yellowLowTextField, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(yellowLowColorLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 21, 5));
        valueLimitsAlarmsPanel.add(lessEqualThan2Label, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(redLowTextField, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(redLowComboBox, new GridBagConstraints(3, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 151, 5));
        valueLimitsAlarmsPanel.add(redLowColorLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 37, 5));
        valueLimitsAlarmsPanel.add(lessEqualThan3Label, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 1, 0, 0), 1, 5));
        valueLimitsAlarmsPanel.add(rejectLowTextField, new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(rejectLowColorLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 51, 5));
        valueLimitsAlarmsPanel.add(numMissingValuesLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 66, 5));
        valueLimitsAlarmsPanel.add(numMissingValuesTextField, new GridBagConstraints(2, 9, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 80, 5));
        valueLimitsAlarmsPanel.add(numMissingValuesComboBox, new GridBagConstraints(3, 9, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 151, 5));
    }
    
    /**
     * One listener serves all eight threshold and rate fields, calling setCheckBoxes on every key
     * press, release and typed event.
     */
    private void  setTextFieldsKeyListener(){
        KeyListener kl= new KeyListener(){

            public void keyPressed(KeyEvent e){setCheckBoxes(e);}
            public void keyReleased(KeyEvent e){setCheckBoxes(e);}
            public void keyTyped(KeyEvent e){setCheckBoxes(e);}

        };

        rejectHighTextField.addKeyListener(kl);
        redHighTextField.addKeyListener(kl);
        yellowHighTextField.addKeyListener(kl);
        yellowLowTextField.addKeyListener(kl);
        redLowTextField.addKeyListener(kl);
        rejectLowTextField.addKeyListener(kl);
        upperTextField.addKeyListener(kl);
        lowerTextField.addKeyListener(kl);
    }
    
    /**
     * Sets each limit's check box from whether its text field holds anything besides spaces, e.g.
     * typing "5" into the red-high field checks redHighCheckBox and deleting it unchecks it. All
     * eight boxes are recomputed on each key event, whatever field it came from, and the event
     * itself is not read. Numbers aren't checked here; that happens when the form is read.
     */
    public void  setCheckBoxes(KeyEvent e){
        if(!rejectHighTextField.getText().trim().equals("")){
            rejectHighCheckBox.setSelected(true);
        }else
            rejectHighCheckBox.setSelected(false);
        if(!redHighTextField.getText().trim().equals("")){
            redHighCheckBox.setSelected(true);
        }else redHighCheckBox.setSelected(false);
        if(!yellowHighTextField.getText().trim().equals("")){
            yellowHighCheckBox.setSelected(true);
        }else
            yellowHighCheckBox.setSelected(false);
        if(!yellowLowTextField.getText().trim().equals("")){
            yellowLowCheckBox.setSelected(true);
        }else
            yellowLowCheckBox.setSelected(false);
        if(!redLowTextField.getText().trim().equals("")){
            redLowCheckBox.setSelected(true);
        }else
            redLowCheckBox.setSelected(false);
        if(!rejectLowTextField.getText().trim().equals("")){
            rejectLowCheckBox.setSelected(true);
        }else
            rejectLowCheckBox.setSelected(false);
        if(!upperTextField.getText().trim().equals("")){
            upperCheckBox.setSelected(true);
        }else
            upperCheckBox.setSelected(false);
        if(!lowerTextField.getText().trim().equals("")){
            lowerCheckBox.setSelected(true);
        }else
            lowerCheckBox.setSelected(false);
    }

    /**
     * Returns the live Properties object, so changes made later by getLimitsArrayDataFromFields
     * show through it.
     */
    public java.util.Properties getSeasonalProp() {
        return seasonalProp;
    }

    /**
     * Hands both objects to PropertiesUtil.copyProps rather than reassigning the field, so
     * seasonalProp stays the same object that getSeasonalProp returned.
     */
    public void  setSeasonalProp(java.util.Properties prop_) {
        PropertiesUtil.copyProps(seasonalProp, prop_);
    }
    
    /**
     * Centres d_ over this panel's bounds and shows it; an offset that would go negative because
     * the dialog is larger is clamped to 0. Example: a 600 by 140 panel at (10, 20) and a 400 by
     * 300 dialog give xoff 100 and yoff (140-300)/2 = -80, clamped to 0, so the dialog lands at
     * (110, 20).
     */
    private void  launch(JDialog d_) {
        Dimension frmsize = this.getSize();
        Point frmloc = this.getLocation();
        Dimension tsize = d_.getPreferredSize();
        int xoff = (frmsize.width - tsize.width) / 2;
        if (xoff < 0)
            xoff = 0;
        int yoff = (frmsize.height - tsize.height) / 2;
        if (yoff < 0)
            yoff = 0;

        d_.setLocation(frmloc.x + xoff, frmloc.y + yoff);
        d_.setVisible(true);
    }

    /**
     * Clears the form, then loads the selected season's stored limits if any exist; a season not
     * yet stored, such as one just created in fillSeasonalLimits, keeps the cleared form.
     */
    private void  seasonComboAction(){
        clearlimits();
        if(limitsHashMap != null && limitsHashMap.containsKey(seasonNameComboBox.getSelectedItem()) ){
            selectSeason(limitsHashMap.get(seasonNameComboBox.getSelectedItem()));
        }
    }

    public ArrayList<String> getStrlimitNames() {
        return strlimitNames;
    }

    /**
     * Replaces the list object, unlike setSeasonalProp, so lists returned earlier by
     * getStrlimitNames no longer follow this field.
     */
    public void setStrlimitNames(ArrayList<String> strlimitNames) {
        this.strlimitNames = strlimitNames;
    }

    /**
     * Returns false when lmt starts after it ends, overlaps any other stored season, or its dates
     * cannot be read. As a side
     * effect, it sets lmt's start and end dates.
     */
    private boolean validateDates(Limits lmt) {
        boolean returnVal = true;
        try {
            ArrayList alTemp = new ArrayList();
            convertStringToDate(lmt);
            // The start must not be after the end. Because convertStringToDate puts a season whose
            // end month is earlier into the next year, "Nov 01" to "Feb 28" passes, but "Mar 20"
            // to "Mar 10" stays within one year and fails.
            if (lmt.getStartDate().compareTo(lmt.getEndDate()) > 0)
                return false;
            else {
                // The season being checked is removed by name from a copy of the map, so it is
                // never compared with its own stored version and the stored map is untouched.
                if (limitsHashMap != null) {
                    // compare against the other seasons without touching the stored ones
                    HashMap<String, Limits> temp = new HashMap<String, Limits>(limitsHashMap);
                    if (temp.size() > 0) {
                        temp.remove(lmt.getSeasonName());
                    }
                    alTemp.addAll(temp.values());
                    for (int i = 0; i < alTemp.size(); i++) {
                        Limits curr = (Limits) alTemp.get(i);
                        // Each other season's Date fields are recomputed from its strings before
                        // comparing, so they use the same current-year placement as lmt.
                        convertStringToDate(curr);
                        // Two seasons are apart only if lmt lies wholly before curr's start or
                        // wholly after curr's end, using strict before and after, so a season
                        // ending exactly when another starts counts as overlapping. Example: lmt
                        // Mar 01 to May 31 against curr Jun 01 to Aug 31 passes, since both lmt
                        // dates fall before Jun 01. The loop stops at the first overlap.
                        if ((lmt.getStartDate().before(curr.getStartDate()) && lmt.getEndDate().before(curr.getStartDate())) ||
                                (lmt.getStartDate().after(curr.getEndDate()) && lmt.getEndDate().after(curr.getEndDate()))) {
                            returnVal = true;
                        } else {
                            returnVal = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnVal = false;
        }

        return returnVal;
    }
    
    /**
     * Parses the season's start and end strings with "MMM dd HH:mm:ss" and stores them as Dates in
     * the current year. The parsed dates carry no year, so it is set explicitly: when the start
     * month is later than the end month the end goes into next year, e.g. "Nov 01 00:00:00" to
     * "Feb 28 00:00:00" becomes November this year to February next year. A null Limits or string
     * does nothing; a parse failure is printed and leaves the Date fields as they were.
     */
    private void convertStringToDate(Limits lmt) {

        try {
            if(lmt != null && lmt.getSeasonStartDate() != null && lmt.getSeasonEndDate() != null){
                String startDateStr = lmt.getSeasonStartDate();
                String endDateStr = lmt.getSeasonEndDate();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
                Calendar stDate = Calendar.getInstance();
                stDate.setTime((sdf.parse(startDateStr)));
                stDate.setTimeZone(TimeZone.getDefault());
                Calendar endDate = Calendar.getInstance();
                endDate.setTime((sdf.parse(endDateStr)));
                endDate.setTimeZone(TimeZone.getDefault());
                if (stDate.get(Calendar.MONTH) <= endDate.get(Calendar.MONTH)) {
                    stDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    endDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                } else {
                    stDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    endDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) + 1);
                }

                lmt.setStartDate(stDate.getTime());
                lmt.setEndDate(endDate.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    
    private void  sortDates(){

    }
    
    /**
     * Turns a period in seconds back into the interval code the period combo lists, for the ten
     * exact values shown, e.g. 900 gives "15min" and 2678400 gives "month". Any other value,
     * including 0, 1 or a negative one, gives "", which the fill methods answer by selecting the
     * first combo entry.
     */
    public String getIntervalCodes(int per) {
        if (per > 1) {
            if (per == 3600)
                return "hour";
            if (per == 86400)
                return "day";
            if (per == 2678400)
                return "month";
            if (per == 31536000)
                return "year";
            if (per == 300)
                return "5min";
            if (per == 600)
                return "10min";
            if (per == 900)
                return "15min";
            if (per == 1200)
                return "20min";
            if (per == 1800)
                return "30min";
            if (per == 360)
                return "6min";
        }
        return "";
    }
}
