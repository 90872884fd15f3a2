/*
 * Builds and drives the identification section of one time series definition tab. It is a Swing
 * panel that shows a DataDescriptor's site, parameter name, statistics, interval and duration
 * codes, data type, units, platform designator and sensor name on the left. On the right it shows
 * facts read from the time series database (id, storage table, last change, computation source,
 * data range, value count), with a description box below. setDataDescriptor copies a descriptor
 * into the widgets and queries the database, and getDataFromFields or getDataDescriptor write the
 * edits back into that same descriptor, optionally checking required fields. Site, parameter name
 * and units change only through the button handlers, which reject a site/parameter pair already in
 * the TsListPanel and retitle the owning tab. The database handle is read once from
 * TsDbEditorFrame when the panel is created and used by every method.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbDataSource;
import com.pelrifen.gui.JEnumComboBox;

import decodes.db.Constants;
import decodes.db.DataType;
import decodes.db.EngineeringUnit;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.dbeditor.SiteSelectDialog;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class TsIdentificationPanel  extends JPanel
{


	/**
	 * Prefix put in front of every message this panel sends to the Logger.
	 */
	private String module  =  "TsIdentificationPanel";

	/**
	 * Descriptor being shown and edited; getDataFromFields, the two setters for id and table, and
	 * the units handler dereference it directly, so setDataDescriptor must have stored a non-null
	 * descriptor before any of them run.
	 */
	private DataDescriptor dataDescriptor;

	/**
	 * Read in the field initializer, which runs before the constructor body, so the combo boxes
	 * are built from whatever database TsDbEditorFrame holds at that moment; when it is null the
	 * combo boxes are never created.
	 */
	private TempestTsdb tsDb = TsDbEditorFrame.getTsDb();
	
	private GridBagLayout mainPanelGridBagLayout = new GridBagLayout();

	/**
	 * Owning tab; used to rename the tab and to reach the frame's time series list for duplicate
	 * checks.
	 */
	private TsDefinitionPanel myParent = null;

	private JPanel leftTopPanel = new JPanel();
	private GridBagLayout leftTopPanelGridBagLayout = new GridBagLayout();
	private JLabel siteLabel = new JLabel();
	private JTextField siteTextField = new JTextField();
	private JButton siteSelectButton = new JButton();
	private JLabel paramNameLabel = new JLabel();
	private JTextField paramNameTextField = new JTextField();
	private JButton paramNameRenameButton = new JButton();
	private JLabel statCodeLabel = new JLabel();
	private JLabel intervalLabel = new JLabel();
	private JLabel durationLabel = new JLabel();
	private JLabel dataTypeLabel = new JLabel();
	private JLabel engUnitsLabel = new JLabel();
	private JTextField engUnitsTextField = new JTextField();
	private JButton engUnitsSelectButton  = new JButton();
	private JLabel platDesgLabel = new JLabel();
	private JTextField platDesgTextField = new JTextField();
	private JLabel sensorNameLabel = new JLabel();
	private JTextField sensorNameTextField = new JTextField();
	/**
	 * Fixed text, not taken from the resource bundle, placed beside the sensor name row.
	 */
	private JLabel decodesDBLabel = new JLabel("(DECODES DB)");
	
	private JPanel rightTopPanel = new JPanel();
	private GridBagLayout rightTopPanelGridBagLayout = new GridBagLayout();
	private   JLabel timeSeriesIdLabel = new JLabel();
	private JTextField timeSeriesIdTextField = new JTextField();
	private JLabel storageTableLabel = new JLabel();
	private JTextField storageTableTextField = new JTextField();
	private JLabel lastModifiedLabel = new JLabel();
	private JTextField lastModifiedTextField = new JTextField();
	/**
	 * Disabled by fillFields once the descriptor has a data id, and re-enabled only through
	 * enableIsNumeicCheckBox.
	 */
	private JCheckBox isNumericCheckBox = new JCheckBox();
	private JCheckBox computedFromCheckBox = new JCheckBox();
	private JLabel computedFromLabel = new JLabel();
	private JTextField computedFromTextField = new JTextField();
	private JLabel earliestDataLabel = new JLabel();
	private JTextField earliestDataTextField = new JTextField();
	private JLabel latestDataLabel = new JLabel();
	private JTextField latestDataTextField = new JTextField();
	private JLabel numValuesLabel = new JLabel();
	private JTextField numValuesTextField = new JTextField();
	/**
	 * Count of stored values as last read by fillFields; 0 until then, and it decides both whether
	 * the computation lookup runs and whether the count field shows a number.
	 */
	private int numValues;

	private JPanel descriptionPanel = new JPanel();
	private GridBagLayout descPanelGridBagLayout = new GridBagLayout();
	private   JLabel descriptionLabel = new JLabel();
	private JTextArea descriptionTextArea = new JTextArea();
	private   JScrollPane descTextAreaScrollPane = new JScrollPane();
	
	private JButton addPropertiesButton = new JButton();
	
	/**
	 * Kept so the units and properties dialogs receive the same label bundle as this panel.
	 */
	private ResourceBundle labelDescriptions = null;


	//labels
	private String  identificationTitle;
	/**
	 * The label strings below are filled by setAllLabels; most have a colon appended there so the
	 * layout code can use them as-is.
	 */
	private String siteLabelStr;
	private String siteSelectButtonLabel;
	private String paramNameLabelStr;
	private String paramNameRenameButtonLabel;
	private String addPropertiesLabel;
	private String statCodeLabelStr;
	private String intervalLabelStr;
	private String durationLabelStr;
	private String dataTypeLabelStr;
	private String engUnitsLabelStr;
	private String platDesgLabelStr;
	private String sensorNameLabelStr;
	private String timeSeriesIdLabelStr;
	private String storageTableLabelStr;
	private String lastModifiedLabelStr;
	private String isNumericLabelStr;
	private String computedFromLabelStr;
	private String earliestDataLabelStr;
	private String latestDataLabelStr;
	private String numValuesLabelStr;
	private String descriptionLabelStr;
	private TitledBorder mainPanelTitledBorder;
	
	//error msgs
	private String siteNotEmptyLabel;
	/**
	 * Validation messages, each appended on its own line by getDataFromFields, plus the prompts
	 * and errors used by the rename and site handlers.
	 */
	private String paramNameNotEmptyLabel;
	private String statCodeNotEmptyLabel;
	private String intervalNotEmptyLabel;
	private String durationNotEmptyLabel;
	private String engNotEmptyLabel;
	private String paramNameRequired;
	private String paramNameErrorMsg;
	private String timeseriesNameErrorMsg;
	private String errorLabel;


	/**
	 * The four combo boxes are created in setComboBoxesData from lists the database reports and
	 * stay null if no database was available.
	 */
	private JEnumComboBox durationComboBox;

	private JEnumComboBox intervalComboBox;

	private JEnumComboBox statCodeComboBox;

	private JEnumComboBox dataTypeComboBox;
	
	
	

	/**
	 * creates time series identification tab
	 * @param definitionPanel
	 * @param labelResources
	 */
	public TsIdentificationPanel(TsDefinitionPanel definitionPanel, ResourceBundle labelResources)
	{
		// Parent and bundle are stored first because the button handlers and dialogs rely on them
		// later.
		this.myParent = definitionPanel;
		this.numValues = 0;
		this.labelDescriptions = labelResources;
		// Runs outside the try block, so a missing bundle key throws MissingResourceException out
		// of the constructor rather than being printed.
		setAllLabels(labelResources);
		
		try
		{
			// Site, parameter name and units are read-only here and can only be changed through
			// their buttons, which enforce the duplicate check.
			siteTextField.setEditable(false);
			paramNameTextField.setEditable(false);
			engUnitsTextField.setEditable(false);
			timeSeriesIdTextField.setEditable(false);
			storageTableTextField.setEditable(false);
			lastModifiedTextField.setEditable(false);

			//These text fields using for information must be greyed and disabled
			computedFromCheckBox.setEnabled(false);
			computedFromTextField.setEditable(false);
			earliestDataTextField.setEditable(false);
			latestDataTextField.setEditable(false);
			numValuesTextField.setEditable(false);
			// Combo boxes must exist before jbInit, which adds them to the left panel.
			setComboBoxesData();
			jbInit();

		}
		catch(Exception e)
		{
			// Any failure while building the widgets is only printed, leaving a partially laid out
			// panel.
			e.printStackTrace();
		}
	}

	/**
	 * Loads every visible string under keys prefixed with the class name; labels that sit before a
	 * field get a trailing colon, while the check box and button texts do not.
	 */
	private void setAllLabels(ResourceBundle rb)
	{
		identificationTitle = rb.getString("TsIdentificationPanel.identificationTitle");
		siteLabelStr = rb.getString("TsIdentificationPanel.siteLabel") +":";
		siteSelectButtonLabel = rb.getString("TsIdentificationPanel.siteSelectButtonLabel");
		paramNameLabelStr = rb.getString("TsIdentificationPanel.paramNameLabel")+":";
		paramNameRenameButtonLabel = rb.getString("TsIdentificationPanel.paramNameRenameButtonLabel");
		statCodeLabelStr = rb.getString("TsIdentificationPanel.statCodeLabel")+":";
		intervalLabelStr = rb.getString("TsIdentificationPanel.intervalLabel")+":";
		durationLabelStr = rb.getString("TsIdentificationPanel.durationLabel")+":";
		dataTypeLabelStr = rb.getString("TsIdentificationPanel.dataTypeLabel")+":";
		engUnitsLabelStr = rb.getString("TsIdentificationPanel.engUnitsLabel")+":";
		platDesgLabelStr = rb.getString("TsIdentificationPanel.platDesgLabel")+":";
		sensorNameLabelStr = rb.getString("TsIdentificationPanel.sensorNameLabel")+":";
		timeSeriesIdLabelStr = rb.getString("TsIdentificationPanel.timeSeriesIdLabel")+":";
		storageTableLabelStr = rb.getString("TsIdentificationPanel.storageTableLabel")+":";
		lastModifiedLabelStr = rb.getString("TsIdentificationPanel.lastModifiedLabel")+":";
		isNumericLabelStr = rb.getString("TsIdentificationPanel.isNumericLabel");
		computedFromLabelStr = rb.getString("TsIdentificationPanel.computedFromLabel")+":";
		earliestDataLabelStr = rb.getString("TsIdentificationPanel.earliestDataLabel")+":";
		latestDataLabelStr = rb.getString("TsIdentificationPanel.latestDataLabel")+":";
		numValuesLabelStr = rb.getString("TsIdentificationPanel.numValuesLabel")+":";
		descriptionLabelStr = rb.getString("TsIdentificationPanel.descriptionLabel")+":";

		siteNotEmptyLabel = rb.getString("TsIdentificationPanel.siteNotEmptyLabel");
		paramNameNotEmptyLabel = rb.getString("TsIdentificationPanel.paramNameNotEmptyLabel");
		paramNameRequired = rb.getString("TsIdentificationPanel.paramNameRequired");;
		paramNameErrorMsg = rb.getString("TsIdentificationPanel.paramNameErrorMsg");
		timeseriesNameErrorMsg = rb.getString("TsIdentificationPanel.timeseriesNameErrorMsg");
		statCodeNotEmptyLabel = rb.getString("TsIdentificationPanel.statCodeNotEmptyLabel");
		intervalNotEmptyLabel = rb.getString("TsIdentificationPanel.intervalNotEmptyLabel");
		durationNotEmptyLabel = rb.getString("TsIdentificationPanel.durationNotEmptyLabel");
		engNotEmptyLabel = rb.getString("TsIdentificationPanel.engNotEmptyLabel");
		// The error dialog title comes from the editor's shared generic bundle, not from the
		// bundle passed in.
		errorLabel = TsDbEditor.getGenericLabels().getString("errorLabel");
		addPropertiesLabel = rb.getString("TsIdentificationPanel.addPropertiesLabel");
	}
	
	/**
	 * Each combo box is filled from the codes the database reports as valid; data types are
	 * limited to the frame's current data type standard, the same standard getDataFromFields uses
	 * to turn a selection back into a DataType.
	 */
	private void setComboBoxesData()
	{
		if(tsDb != null){
			this.durationComboBox = new JEnumComboBox(tsDb.getValidDurationCodes());
			this.intervalComboBox = new JEnumComboBox(tsDb.getValidIntervalCodes());
			this.statCodeComboBox = new JEnumComboBox(tsDb.getValidTableSelectors());
			this.dataTypeComboBox = new JEnumComboBox(tsDb.getDataTypesByStandard(TsDbEditorFrame.getDataTypeStandard()));

		}
		else{
			Logger.instance().failure(module+" The TsDb obj is null.");
		}		
	}

	/**
	 * set DataDescriptor obj and populate fields
	 * @param dd DataDescriptor obj
	 */
	public void setDataDescriptor(DataDescriptor dd)
	{
		// The field is replaced even when dd is null, in which case the widgets keep showing the
		// previous descriptor.
		this.dataDescriptor = dd;
		if(this.dataDescriptor != null)
			fillFields();
		else
			Logger.instance().failure(module+":setDataDescriptor The Data Descriptor obj is null.");
	}


	/**
	 * fill fields with data from  Data Descriptor obj
	 */
	private void fillFields()
	{
		//set site name 
		String siteName = "";
		// Site text is the Site's display name, or blank when the descriptor has no Site object.
		if(dataDescriptor.getSite() != null)
			siteName = dataDescriptor.getSite().getDisplayName();

		siteTextField.setText(siteName ==null? "":siteName);
		paramNameTextField.setText(dataDescriptor.getTsName() ==null? "":dataDescriptor.getTsName());
		// The three code combo boxes are set straight from the descriptor's strings.
		statCodeComboBox.setSelection(dataDescriptor.getStatisticsCode());
		intervalComboBox.setSelection(dataDescriptor.getIntervalCode());
		durationComboBox.setSelection(dataDescriptor.getDurationCode());

		DataType dataType = dataDescriptor.getDataType();
		// With no data type the combo box keeps whatever it showed for the previous descriptor.
		if(dataType != null)
			dataTypeComboBox.setSelection(dataType.getCode());
		engUnitsTextField.setText(dataDescriptor.getUnitsAbbr() ==null? "":dataDescriptor.getUnitsAbbr());
		platDesgTextField.setText(dataDescriptor.getPlatformDesignator() ==null ? "":dataDescriptor.getPlatformDesignator());
		sensorNameTextField.setText(dataDescriptor.getDecodesSensorName() == null ? "": dataDescriptor.getDecodesSensorName());

		// A data id of -1 marks a series not yet stored, so the id field stays blank; id 1234
		// would show as "1234".
		timeSeriesIdTextField.setText("");
		
		if(dataDescriptor.getDataId() != -1)
			timeSeriesIdTextField.setText(""+dataDescriptor.getDataId());
		// The table number is shown for every descriptor, stored or not.
		storageTableTextField.setText(""+dataDescriptor.getTableNumber());
			
		//setting last modified time
		setLastModifiedTextField(dataDescriptor.getLastModified());

		//disable the 'isNumeric' checkbox if the Data Id is assigned,
		//that means that the time series was established in DB,
		//and we can't redefine it as "Non-numeric"
		
		if(dataDescriptor.getDataId() != -1)
			isNumericCheckBox.setEnabled(false);
		// The check box state is copied even when it has just been disabled, so a stored series
		// still shows its numeric flag.
		isNumericCheckBox.setSelected(dataDescriptor.getIsNumeric());

		//connect to DB and get data analysis parameters
		if(tsDb != null)
		{
			// Cleared first so a descriptor with no computation does not inherit the previous
			// one's text.
			computedFromCheckBox.setSelected(false);
			computedFromTextField.setText("");
			String computedFrom = tsDb.getComputedFrom(dataDescriptor);
			// Any non-empty computedFrom string from the database ticks the box and is shown as
			// given.
			if(computedFrom != null && ! computedFrom.equals(""))
			{
				computedFromCheckBox.setSelected(true);
				computedFromTextField.setText(computedFrom);
			}
			Date earliestDataDate = tsDb.getEarliestDataDate(dataDescriptor);
			// Missing dates leave the field blank; otherwise the date is written with the DECODES
			// default date format.
			earliestDataTextField.setText(earliestDataDate == null? "":Constants.defaultDateFormat.format(earliestDataDate).toString());
			Date latestDataDate = tsDb.getLatestDataDate(dataDescriptor);
			latestDataTextField.setText(latestDataDate == null? "":Constants.defaultDateFormat.format(latestDataDate).toString());
			// The count is stored in the field so the later display step can use it.
			this.numValues = tsDb.getNumValues(dataDescriptor);
			if (numValues > 0)
			{
				//need to check if data is computed:
				//get the data source of the latest value and look up its computation
				int firstId = tsDb.getSourceIdAt(dataDescriptor, latestDataDate);
				try
				{

					
					TsdbDataSource src = tsDb.readTsdbDataSource(firstId);
					if (src != null)
					{
						int compId = src.getCompId();
						if (compId != -1)
						{
							computedFromCheckBox.setSelected(true);
							DbComputation comp = tsDb.getComputationById(compId);
							// When the computation record cannot be loaded, the id is shown
							// instead, e.g. "comp ID 42".
							computedFromTextField.setText( comp==null ? "comp ID "+compId : comp.getName());
						}
					}
				}
				catch (Exception ex)
				{
					// Lookup failures are only printed; the fields keep what getComputedFrom
					// produced.
					System.err.println(ex);
				}
					
			}
		}
		else
			Logger.instance().failure(module+" The TsDb obj is null.");


		// A count of zero leaves the field blank instead of showing "0".
		numValuesTextField.setText("");
		if(numValues > 0)
			numValuesTextField.setText(""+numValues);
		// Null description becomes an empty area.
		descriptionTextArea.setText(dataDescriptor.getDescription() == null? "":dataDescriptor.getDescription());

	}


	/**
	 * 
	 * @return DataDescriptor obj
	 */
	public DataDescriptor getDataDescriptor(boolean selections)
	{
		// Returns the same descriptor object, updated in place, or null when selections is true
		// and a required field is missing.
		if(getDataFromFields(selections))
			return dataDescriptor;
		else
			return null;
	}


	/**
	 * fill data descriptor object with data from the fields
	 * @param needToCompleteAll - check if all fields are filled.
	 * @return - "false" if fields aren't filled correct, "true" in other case
	 */
	public boolean getDataFromFields(boolean needToCompleteAll)
	{
		// Collects one message per missing field so the user sees them all in a single dialog.
		StringBuffer fillProblems = new StringBuffer();

		//get Site name 
		String siteName = siteTextField.getText().trim();

		try
		{
			// The Site is resolved from the id the site handler stored, not from the text field;
			// if the lookup fails it is logged and the descriptor keeps its previous Site.
			dataDescriptor.setSite(tsDb.getSiteById(dataDescriptor.getSiteId()));
		}
		catch (DbIoException e)
		{
			Logger.instance().failure(module+" "+e.toString());
		}
		catch (NoSuchObjectException e)
		{
			Logger.instance().failure(module+" "+e.toString());
		}

		// The emptiness check uses the displayed text, independent of whether the id lookup above
		// succeeded.
		if(siteName == null || siteName.equals(""))
			if(needToCompleteAll)
				fillProblems.append(siteNotEmptyLabel+"\n");

		String paramName = paramNameTextField.getText().trim();
		// Every value is written into the descriptor whether or not validation later fails, so a
		// false return still leaves the descriptor changed.
		dataDescriptor.setTsName(paramName);
		if(paramName == null || paramName.equals(""))
			if(needToCompleteAll)
				fillProblems.append(paramNameNotEmptyLabel+"\n");

		// Selections are stored before being checked, so an empty code is written into the
		// descriptor too.
		dataDescriptor.setStatisticsCode(statCodeComboBox.getSelection());
		dataDescriptor.setIntervalCode(intervalComboBox.getSelection());
		dataDescriptor.setDurationCode(durationComboBox.getSelection());

		//check all necessary fields are filled
		if(statCodeComboBox.getSelection() == null || statCodeComboBox.getSelection().equals(""))
			if(needToCompleteAll)
				fillProblems.append(statCodeNotEmptyLabel+"\n");

		if(intervalComboBox.getSelection() == null || intervalComboBox.getSelection().equals(""))
			if(needToCompleteAll)
				fillProblems.append(intervalNotEmptyLabel+"\n");
		
		if(durationComboBox.getSelection() == null || durationComboBox.getSelection().equals(""))
			if(needToCompleteAll)
				fillProblems.append(durationNotEmptyLabel+"\n");
					
		// The selected code is mapped back to a DataType under the frame's standard; an empty or
		// unknown code leaves the descriptor's existing data type unchanged.
		String dataType = dataTypeComboBox.getSelection();
		
		if(dataType != null && ! dataType.equals(""))
		{
			DataType dt = DataType.getDataType(TsDbEditorFrame.getDataTypeStandard(), dataType);
			if(dt != null)
				dataDescriptor.setDataType(dt);
		}

		String eng = engUnitsTextField.getText().trim();
		// Units are stored as the trimmed text; the units message is the last one appended, so it
		// carries no newline.
		dataDescriptor.setUnitsAbbr(eng);
		
		if(eng == null || eng.equals(""))
			if(needToCompleteAll)
				fillProblems.append(engNotEmptyLabel);

		// A blank platform designator is stored as null rather than as an empty string; the sensor
		// name below follows the same rule.
		String platDesg = platDesgTextField.getText().trim();
		if(platDesg == null || platDesg.equals(""))
			platDesg = null;
		
		dataDescriptor.setPlatformDesignator(platDesg);
		
		String sn = sensorNameTextField.getText().trim();
		
		if(sn == null || sn.equals(""))
			sn = null;
		
		dataDescriptor.setDecodesSensorName(sn);
		// Description is stored trimmed, and an empty area is stored as an empty string, not null.
		dataDescriptor.setDescription(descriptionTextArea.getText().trim());
		// The numeric flag is copied even while the check box is disabled.
		dataDescriptor.setIsNumeric(isNumericCheckBox.isSelected());
		
		//if fillProblems is not empty - show error message,
		//the info about the Data Descriptor needs to be completed
		if(needToCompleteAll && fillProblems.length() > 0)
		{
			JOptionPane.showMessageDialog(this, fillProblems.toString(),errorLabel,JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
			return true;

	}


	/**
	 * set Time series ID field
	 * @param tsId  the Time series ID
	 */
	public void setTimeSeriesIDTextField(int tsId)
	{
		// Keeps the descriptor and the visible id in step; it does not touch the numeric check
		// box.
		dataDescriptor.setDataId(tsId);
		timeSeriesIdTextField.setText(""+tsId);
	}

	/** Sets the storage table a save gave the series, in the descriptor and its field. */
	public void setStorageTableTextField(int tableNumber)
	{
		dataDescriptor.setTableNumber(tableNumber);
		storageTableTextField.setText(""+tableNumber);
	}


	/**
	 * Enable/disable "isNumeric" checkbox 
	 * @param enabled "true" - checkbox will be enabled, in other case false, checkbox will be disabled
	 */
	public void enableIsNumeicCheckBox(boolean enabled)
	{
		// Lets a caller undo the disabling that fillFields applies to stored series.
		isNumericCheckBox.setEnabled(enabled);
	}


	/**
	 * sets Last modified date in text field 
	 * @param modDate
	 */
	public void setLastModifiedTextField(Date modDate)
	{
		// A null date clears the field; otherwise the DECODES default date format is used.
		lastModifiedTextField.setText(modDate== null? "":Constants.defaultDateFormat.format(modDate).toString());
	}

	private void jbInit() throws Exception
	{
		// The whole panel gets an etched, titled border using the localized section title.
		mainPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),identificationTitle);
		this.setLayout(mainPanelGridBagLayout);
		this.setBorder(mainPanelTitledBorder);

		// Each button listener only forwards to the matching public handler, so the handlers can
		// also be called directly.
		siteSelectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				siteSelectButton_actionPerformed(e);
			}
		});

		paramNameRenameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				paramNameRenameButton_actionPerformed(e);
			}
		});
		
		addPropertiesButton.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				addPropertiesButton_actionPerformed(e);
			}
		});

		engUnitsSelectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				engUnitsSelectButton_actionPerformed(e);
			}
		});



		// Both top panels are filled before they are added to this panel.
		setLeftTopPanelComponents();
		setRightTopPanelComponents();

		// Fixed minimum and preferred sizes; the two 299-pixel top panels share row 0 with equal
		// weights, so extra width is split between them.
		this.setMinimumSize(new Dimension(600, 140));
		this.setPreferredSize(new Dimension(600, 140));

		leftTopPanel.setPreferredSize(new Dimension(299, 20));
		leftTopPanel.setMinimumSize(new Dimension(299, 20));
		this.add(leftTopPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.EAST,GridBagConstraints.BOTH, new Insets(0, 25, 0, 5), 55, 7));

		rightTopPanel.setPreferredSize(new Dimension(299, 20));
		rightTopPanel.setMinimumSize(new Dimension(299, 20));

		this.add(rightTopPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0, 15, 0, 30), 55, 7));

		descriptionPanel.setPreferredSize(new Dimension(600, 73));
		descriptionPanel.setMinimumSize(new Dimension(600, 73));
		descriptionPanel.setLayout(descPanelGridBagLayout);

		descTextAreaScrollPane.setPreferredSize(new Dimension(335, 45));
		descriptionTextArea.setMinimumSize(new Dimension(335, 45));
		descriptionTextArea.setLineWrap(true);


		// The text area becomes the scroll pane's view; line wrap plus the always-shown vertical
		// bar keeps long descriptions inside the fixed 335-pixel width.
		descTextAreaScrollPane.getViewport().add(descriptionTextArea, null);
		descTextAreaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		descriptionLabel.setText(descriptionLabelStr);

		descriptionPanel.add(descriptionLabel,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 2, 5));

		descriptionPanel.add(descTextAreaScrollPane, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 40, 5));

		// The description row spans both columns (grid width 2); its zero vertical weight leaves
		// the extra height to the top panels.
		this.add(descriptionPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 25, 0, 25), 55, 7));

	}

	private void setRightTopPanelComponents()
	{
		rightTopPanel.setLayout(rightTopPanelGridBagLayout);
		timeSeriesIdLabel.setText(timeSeriesIdLabelStr);
		storageTableLabel.setText(storageTableLabelStr);
		lastModifiedLabel.setText(lastModifiedLabelStr);

		isNumericCheckBox.setText(isNumericLabelStr);
		computedFromLabel.setText(computedFromLabelStr);

		earliestDataLabel.setText(earliestDataLabelStr);
		latestDataLabel.setText(latestDataLabelStr);
		numValuesLabel.setText(numValuesLabelStr);

		// Labels sit in column 0 aligned right and their fields in column 1, one row each for rows
		// 0 to 7.
		rightTopPanel.add(timeSeriesIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
		rightTopPanel.add(timeSeriesIdTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0, 0, 0, 1), 58, 5));
		rightTopPanel.add(storageTableLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		rightTopPanel.add(storageTableTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 0, 0, 1), 58, 5));
		rightTopPanel.add(lastModifiedLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		rightTopPanel.add(lastModifiedTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		// The numeric check box has no label cell and sits alone in column 1 of row 3.
		rightTopPanel.add(isNumericCheckBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
		// The computed-from check box and its label share a FlowLayout panel so both fit in the
		// single label column.
		JPanel computedFromPanel = new JPanel();
		computedFromPanel.setLayout(new FlowLayout());
		computedFromPanel.add(computedFromCheckBox);
		computedFromPanel.add(computedFromLabel);
		rightTopPanel.add(computedFromPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
		rightTopPanel.add(computedFromTextField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 62, 5));
		rightTopPanel.add(earliestDataLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 2, 5));
		rightTopPanel.add(earliestDataTextField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 62, 5));
		rightTopPanel.add(latestDataLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		rightTopPanel.add(latestDataTextField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		rightTopPanel.add(numValuesLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		rightTopPanel.add(numValuesTextField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 1), 62, 5));
		// Row 8 is unused, so the properties button ends up directly under the count row, pushed
		// down by its 30-pixel top inset.
		rightTopPanel.add(addPropertiesButton, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(30, 30, 0, 30), 0, 0));
	}

	/**
	 * Lays out three columns: label, field, and for site, parameter name and units an action
	 * button.
	 */
	private void setLeftTopPanelComponents()
	{
		leftTopPanel.setLayout(leftTopPanelGridBagLayout);
		siteLabel.setText(siteLabelStr);
		siteSelectButton.setText(siteSelectButtonLabel);
		paramNameLabel.setText(paramNameLabelStr);
		paramNameRenameButton.setText(paramNameRenameButtonLabel);
		addPropertiesButton.setText(addPropertiesLabel);
		statCodeLabel.setText(statCodeLabelStr);
		intervalLabel.setText(intervalLabelStr);
		durationLabel.setText(durationLabelStr);
		dataTypeLabel.setText(dataTypeLabelStr);
		engUnitsLabel.setText(engUnitsLabelStr);
		// The units button reuses the site button's text.
		engUnitsSelectButton.setText(siteSelectButtonLabel);
		platDesgLabel.setText(platDesgLabelStr);
		sensorNameLabel.setText(sensorNameLabelStr);

		leftTopPanel.add(siteLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add(siteTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(siteSelectButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		leftTopPanel.add(paramNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add(paramNameTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(paramNameRenameButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		leftTopPanel.add(statCodeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add( statCodeComboBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(intervalLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add( intervalComboBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(durationLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add( durationComboBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(dataTypeLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add( dataTypeComboBox, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(engUnitsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		// Grid coordinates, not the order of add calls, decide placement, so the button lands in
		// column 2 after the units field.
		leftTopPanel.add(engUnitsSelectButton, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		leftTopPanel.add(engUnitsTextField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(platDesgLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add(platDesgTextField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(sensorNameLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,GridBagConstraints.EAST,GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 2, 5));
		leftTopPanel.add(sensorNameTextField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 1), 62, 5));
		leftTopPanel.add(decodesDBLabel, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 22, 5));

	}

	/**
	 * "Select" button for choosing site
	 * @param e
	 */
	public void siteSelectButton_actionPerformed(ActionEvent e)
	{
		
		// Single selection, because only one site can belong to a descriptor.
		SiteSelectDialog sitePanel = new SiteSelectDialog();
		sitePanel.setMultipleSelection(false);
		TsDbEditorFrame.instance().launchDialog(sitePanel);
		
		// The selection is read as soon as launchDialog returns; null means no site was chosen and
		// nothing changes.
		Site selectedSite = sitePanel.getSelectedSite();
		
		if(selectedSite != null)
		{
			
			SiteName sn = selectedSite.getPreferredName();
			
			if(sn != null)
			{
				String newSite = sn.getNameValue();
				// Choosing the name already shown, ignoring case, does nothing.
				if(!newSite.equalsIgnoreCase(siteTextField.getText()))
				{
					String param = paramNameTextField.getText().trim();
					//check new site and param combination in this tab or thru all tabs
					if(dataDescriptor != null && dataDescriptor.getSite() != null && newSite.equalsIgnoreCase(dataDescriptor.getSite().getDisplayName()))
					{
						siteTextField.setText(newSite);
						dataDescriptor.setSiteId(selectedSite.getId());
						resetTabName(newSite, param);
						return;
					}
					
					// ddExistsInList has already shown the error, so the field and descriptor stay
					// as they were.
					if(ddExistsInList(param, newSite))
						return;
					else
					{
						siteTextField.setText(newSite);
						// Only the site id is stored; getDataFromFields later resolves the Site
						// object from it.
						dataDescriptor.setSiteId(selectedSite.getId());
						resetTabName(newSite, param);
					}
				}
			}
		}
		
		
	}

	/**
	 * update param name if it was changed by button "Rename" 
	 * @param e
	 */
	public void paramNameRenameButton_actionPerformed(ActionEvent e)
	{
		// A null answer means the prompt was cancelled.
		String res = JOptionPane.showInputDialog(this,paramNameRequired);

		if(res == null)
			return;

		String paramName = res.trim();
		String site = siteTextField.getText().trim();
		String oldParamName = paramNameTextField.getText().trim();

		// An empty answer is ignored; the error is shown only when the current name is also empty.
		if(paramName.length() == 0)
		{
			//if old param name is empty and new also - message about incorrect name
			if(oldParamName.length() ==  0)
				TsDbEditorFrame.instance().showError(paramNameErrorMsg);
			return;
		}
		if(dataDescriptor != null)
		{
			// Retyping the current name, ignoring case, changes nothing.
			if(paramName.equalsIgnoreCase(paramNameTextField.getText().trim()))
				return;
			//check new site and param combination in this tab or thru all tabs
			if(paramName.equalsIgnoreCase(dataDescriptor.getTsName()))
			{
				paramNameTextField.setText(paramName);
				resetTabName(site, paramName.toUpperCase());
				return;
			}
		}

		// Any other name must not already exist for this site in the time series list.
		if(ddExistsInList(paramName, site))
			return;
		else
		{
			paramNameTextField.setText(paramName);
			resetTabName(site, paramName);
		}
	}


	/**
	 *checks if data descriptor with given parameters  already existed in TsList 
	 * @param paramName - param name to check
	 * @param siteName - site name to check
	 * @return true if DD already existed in list 
	 */
	private boolean ddExistsInList(String paramName, String siteName) 
	{
		// Asks the list panel, reached through the parent tab and frame, with site first and
		// parameter second, and shows the shared error when the pair is taken.
		if(myParent.getTsDbEditorFrameParent().getTsListPanel().ddExistsInList(siteName, paramName))
		{
			TsDbEditorFrame.instance().showError(timeseriesNameErrorMsg);
			return true;
		}
		return false;
		
	}

	/**
	 * Reset tab name when site or param name was changed
	 * @param site - site name
	 * @param paramName  - param name
	 */
	private void resetTabName(String site, String paramName)
	{
		// Empty or null parts become "unknown", so site "" with parameter "Stage" gives
		// "unknown-Stage".
		site = site == null || site.equals("") ? "unknown" : site;
		paramName = paramName == null || paramName.equals("") ? "unknown" : paramName;
		String newTabName = site+"-"+paramName;
		// The name is stored on the parent tab as well as written into the tabbed pane's title.
		myParent.setTabName(newTabName);
		JTabbedPane tabPanel = myParent.getTsDbEditorFrameParent().getTsListTabbedPane();
		int tabIdx = tabPanel.indexOfComponent(myParent);
		// indexOfComponent returns -1 when the parent is not in the tabbed pane, and the title is
		// then left alone.
		if(tabIdx != -1)
			tabPanel.setTitleAt(tabIdx, newTabName);
	}
	
	public void engUnitsSelectButton_actionPerformed(ActionEvent e)
	{
		// The dialog gets this panel's label bundle and allows a single choice.
		EngUnitsSelectDialog engUnitsDialog = new EngUnitsSelectDialog(labelDescriptions);
		engUnitsDialog.setMultipleSelection(false);
		TsDbEditorFrame.instance().launchDialog(engUnitsDialog);
		
		EngineeringUnit selectedAbbr = engUnitsDialog.getSelectedEngUnit();
		
		if(selectedAbbr != null)
		{
			 // The abbreviation is trimmed and, unlike the site, written into the descriptor
			 // immediately as well as shown.
			 String newEngUnits = selectedAbbr.abbr;
		
			if(newEngUnits != null)
			{
				newEngUnits = newEngUnits.trim();
				engUnitsTextField.setText(newEngUnits);
				dataDescriptor.setUnitsAbbr(newEngUnits);
			}
		}
	}
	
	/**
	 * launch dialog to add/edit desired properties for this time series 
	 * @param actionEvent
	 */
	public void addPropertiesButton_actionPerformed(ActionEvent actionEvent)
	{
		
		// The dialog receives this panel's descriptor object itself, not a separate copy made
		// here.
		TsPropertiesDialog propDialog = new TsPropertiesDialog(dataDescriptor, labelDescriptions);
		TsDbEditorFrame.instance().launchDialog(propDialog);
	}

}
