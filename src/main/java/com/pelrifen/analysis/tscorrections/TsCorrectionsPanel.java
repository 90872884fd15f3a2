package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;

import ilex.gui.DateTimeCalendar;
import ilex.util.AsciiUtil;
import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jfree.chart.axis.DateAxis;

public class TsCorrectionsPanel extends JPanel
{
	private String module="TsCorrectionsPanel";
	private final char KEYBOARDENTRY = 'K';
	private final char INTERPOLATE = 'I';
	private BorderLayout mainBorderLayout = new BorderLayout();
	private BorderLayout mainPanelBorderLayout = new BorderLayout();
	private JPanel mainPanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private BorderLayout topBorderLayout = new BorderLayout();
	private JPanel labelPanel = new JPanel();
	private FlowLayout labelFlowLayout = new FlowLayout();
	private JLabel timeSeriesLabel = new JLabel();
	private JPanel timePlotRefPanel = new JPanel();
	private GridBagLayout timePlotRefGridBagLayout = new GridBagLayout();
	private JPanel timeRangePanel = new JPanel();
	private JButton plotButton = new JButton();
	private GridBagLayout timeRangeGridBagLayout = new GridBagLayout();
	private JPanel chartPanel = new JPanel();
	private GridBagLayout chartPanelGridBagLayout = new GridBagLayout();
	private JPanel chartTableZoomsPanel = new JPanel();
	private GridBagLayout chartTableZoomsPanelGridBagLayout = new GridBagLayout();
	private JPanel centerPanelRight = new JPanel();
	private GridBagLayout centerPanelRightGridBagLayout = new GridBagLayout();
	private JPanel centerPanel = new JPanel();
	private GridBagLayout centerPanelGridBagLayout = new GridBagLayout();
	private ResourceBundle labelDescriptions;
	private TitledBorder timeRangeTitledBorder;
	private TsCorrectionsFrame myParent;
	private String timeSeriesName;
	private DataDescriptor dataDescriptor;
	private TempestTsdb tsDb;
	private JCheckBox plotDataPoints;
	private long tRangeToSearch;
	private boolean leftArrowPressed, rightArrowPressed, hasChanged;
	/**
	 * Static, so every panel instance shares one zoom level. Each constructor and each Plot press
	 * set it back to 0 for all of them.
	 */
	private static double zoomCounter;
	public boolean dataPoints;
	private TitledBorder mainPanelTitledBorder;
	
	private TsCorrectionsPanelHelper tsCorrectionsHelper;
	private String userName; 
	private int appId;
	private String selectedTVMsgPart1, selectedTVMsgPart2, selectedTVMsgPart3;

	/** CTimeSeries object for the corrected time series. */
	private CTimeSeries correctedTs;

	/** CTimeSeries for the original time series. */
	private CTimeSeries originalTs;
	private Limits limitsObj;
	/** Stack to hold operations performed on original time series. */
	private Stack<Operation> opStack, redoStack;
	private String computedFromMsg;
	private String timeRangePanelTitle, timeRangeFrom, timeRangeTo, plotButtonLabel, saveChangesLabel;
	private String plotsWithDotsLabel, selectRowWarning, warningLabel, enterCorrectVal;
	private String addConsVal, userInputErrorMsg, errorLabel, selectOptionLabel, dateErrorMsg;
  private DateTimeCalendar dateTimeCalendarFrom;
  private DateTimeCalendar dateTimeCalendarTo;
	private ReferencePointPanel refPointPanel;
	private ChartZoomInOutButtonsPanel chartZoomInOutButtonsPanel;
	private TimeSeriesChartPanel timeSeriesChartPanel;
	private ValuesPlotInChartPanel valuesPlotInChartPanel;
	private ChartOperationsButtonsPanel chartOperationsButtonsPanel;
	private CorrectionsControlButtonsPanel controlButtonsPanel;

 public TsCorrectionsPanel(ResourceBundle labelDescriptions, TsCorrectionsFrame myParent)
 {
 	this.labelDescriptions = labelDescriptions;
 	this.myParent = myParent;
		timeSeriesName = this.myParent.getTimeSeriesName();
		dataDescriptor = this.myParent.getDataDescriptor();
		tsDb = TsCorrectionsFrame.getTsDb();
		zoomCounter = 0;
		tRangeToSearch = 0;
		leftArrowPressed = false;
		rightArrowPressed = false;
		hasChanged = false;
		dataPoints = false;
		// The helper must exist before the next lines, since user name, application id, limits and
		// the computed-value message all come from it.
		tsCorrectionsHelper = new TsCorrectionsPanelHelper(tsDb,labelDescriptions);
		userName = tsCorrectionsHelper.getLogOnUserName();
		appId = tsCorrectionsHelper.getAppIdByCorrectionsName();
 	limitsObj = readLimitsObj(dataDescriptor.getDataId());
 	opStack = new Stack<Operation>();
 	redoStack = new Stack<Operation>();
 	computedFromMsg = checkIfComputedVal(dataDescriptor);
		// Labels are loaded before the calendars are built, because the calendars take the From
		// and To labels.
		setAllLabels(labelDescriptions);
		long day_mSec = 60L*60L*24L*1000L;
		// the goal is to display the data for yesterday
		Date yesterday = new Date((System.currentTimeMillis()/day_mSec - 1L) * day_mSec);
		// Both calendars work in UTC, as do the dates formatted in getSelectedTimedVariable.
		dateTimeCalendarFrom = new DateTimeCalendar(timeRangeFrom,yesterday,"dd MMM yyyy",
			"UTC");
		dateTimeCalendarTo = new DateTimeCalendar(timeRangeTo,new Date(),"dd MMM yyyy",
			"UTC");
  	refPointPanel = new ReferencePointPanel(this, labelDescriptions, dataDescriptor.getDataId());
		chartZoomInOutButtonsPanel = new ChartZoomInOutButtonsPanel(this,labelDescriptions);
		String units = dataDescriptor.getUnitsAbbr();
		timeSeriesChartPanel = new TimeSeriesChartPanel(this,labelDescriptions,units,"UTC",limitsObj);
		valuesPlotInChartPanel = new ValuesPlotInChartPanel(this,labelDescriptions);
		// The summary fields stay blank until setNumsPlotInChart fills them after a plot with
		// data.
		valuesPlotInChartPanel.setRejectedTextField("");
		valuesPlotInChartPanel.setMissingTextField("");
		valuesPlotInChartPanel.setRedCriticalTextField("");
		valuesPlotInChartPanel.setYellowWarningTextField("");
		valuesPlotInChartPanel.setGreenGoodTextField("");
		chartOperationsButtonsPanel = new ChartOperationsButtonsPanel(this,labelDescriptions);
		controlButtonsPanel = new CorrectionsControlButtonsPanel(this,labelDescriptions);
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			// A layout failure is only printed; the panel is then left partly built.
			ex.printStackTrace();
		}
	}

	/**
	 * Sets all string labels to the input resource bundle.
	 * @param labelDescriptions the resource bundle containing all available labels.
	 */
	private void setAllLabels(ResourceBundle labelDescriptions)
	{
		timeRangePanelTitle = labelDescriptions.getString("TsCorrectionsPanel.timeRangePanelTitle");
		timeRangeFrom = TsCorrectionsFrame.getGenericLabels().getString("fromLabel");
		timeRangeTo = TsCorrectionsFrame.getGenericLabels().getString("toLabel");
		plotButtonLabel = labelDescriptions.getString("TsCorrectionsPanel.plotButtonLabel");
		saveChangesLabel = TsCorrectionsFrame.getGenericLabels().getString("saveChangesLabel");
		plotsWithDotsLabel = labelDescriptions.getString("TsCorrectionsPanel.plotWithDotsLabel");
		selectRowWarning = labelDescriptions.getString("TsCorrectionsPanel.selectRowWarning");
    warningLabel = TsCorrectionsFrame.getGenericLabels().getString("warningLabel");
    enterCorrectVal = labelDescriptions.getString("TsCorrectionsPanel.enterCorrectVal");
    addConsVal = labelDescriptions.getString("TsCorrectionsPanel.addConstVal");
    userInputErrorMsg = labelDescriptions.getString("TsCorrectionsPanel.userInputErrorMsg");
    errorLabel = TsCorrectionsFrame.getGenericLabels().getString("errorLabel");
    selectedTVMsgPart1 = labelDescriptions.getString("TsCorrectionsPanel.selectedTVMsgPart1");
    selectedTVMsgPart2 = labelDescriptions.getString("TsCorrectionsPanel.selectedTVMsgPart2");
    selectedTVMsgPart3 = labelDescriptions.getString("TsCorrectionsPanel.selectedTVMsgPart3");
    selectOptionLabel = TsCorrectionsFrame.getGenericLabels().getString("selectOptionLabel");
    dateErrorMsg = labelDescriptions.getString("TsCorrectionsPanel.dateErrorMsg");
	}

	private void jbInit() throws Exception
	{
		timeSeriesLabel.setFont(new java.awt.Font("Dialog", 1, 14));
		timeSeriesLabel.setText(timeSeriesName);
		labelPanel.setLayout(labelFlowLayout);
		labelPanel.add(timeSeriesLabel, null);
		topPanel.setLayout(topBorderLayout);
		topPanel.add(labelPanel, BorderLayout.NORTH);
		timeRangePanel.setMinimumSize(new Dimension(150, 130));
		timeRangePanel.setPreferredSize(new Dimension(150, 130));
		timeRangePanel.setLayout(timeRangeGridBagLayout);
		timeRangeTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
			new Color(148, 145, 140)),timeRangePanelTitle);
		timeRangePanel.setBorder(timeRangeTitledBorder);
		
		timeRangePanel.add(dateTimeCalendarFrom.getDateTimePanel(), new GridBagConstraints(0, 0, 2, 
			1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 
			55, 1));
		timeRangePanel.add(dateTimeCalendarTo.getDateTimePanel(), new GridBagConstraints(0, 1, 2, 
			1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 16, 10, 0), 
			55, 1));
		timeRangePanel.add(plotButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 5, 0), 0, 0));
		plotButton.setText(plotButtonLabel);
		plotButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				plotButton_actionPerformed(e);
			}
		});
		
		plotDataPoints = new JCheckBox(plotsWithDotsLabel);
		plotDataPoints.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Before any data is loaded the checkbox toggles without replotting.
					if (ifTsHasData())
						plotWithDataPoints_actionPerformed(e);
				}
			});
		timeRangePanel.add(plotDataPoints, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 57, 7));
		timePlotRefPanel.setLayout(timePlotRefGridBagLayout);
		timePlotRefPanel.add(timeRangePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 1, 0, 0), 55, 1));
		timePlotRefPanel.add(refPointPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 1));
		topPanel.add(timePlotRefPanel, BorderLayout.CENTER);
		chartPanel.setLayout(chartPanelGridBagLayout);
		chartPanel.add(timeSeriesChartPanel, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 57, 7));
		chartTableZoomsPanel.setLayout(chartTableZoomsPanelGridBagLayout);
		chartTableZoomsPanel.add(chartZoomInOutButtonsPanel, new GridBagConstraints(0, 0, 
			1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
			new Insets(0, 0, 0, 0), 57, 3));
		chartTableZoomsPanel.add(chartPanel, new GridBagConstraints(0, 1, 1, 3, 1.0, 1.0, 
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 57, 7));
		centerPanelRight.setLayout(centerPanelRightGridBagLayout);
		centerPanelRight.setMinimumSize(new Dimension(310, 440));
		centerPanelRight.add(valuesPlotInChartPanel, new GridBagConstraints(0, 0, 1, 1, 
			1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(25, 0, 10, 5), 33, 0));
		centerPanelRight.add(chartOperationsButtonsPanel, new GridBagConstraints(0, 1, 1, 1, 
			1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(30, 0, 0, 5), 55, 7));
		centerPanel.setLayout(centerPanelGridBagLayout);
		centerPanel.add(chartTableZoomsPanel,new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 55, 7));
		centerPanel.add(centerPanelRight, new GridBagConstraints(1, 0, 1, 3, 1.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
			new Insets(0, 0, 0, 5), 33, 7));
		mainPanelTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
			Color.white,new Color(148, 145, 140)),"");
		mainPanel.setBorder(mainPanelTitledBorder);
		mainPanel.setLayout(mainPanelBorderLayout);
		mainPanel.setMinimumSize(new Dimension(723, 760));
		mainPanel.setPreferredSize(new Dimension(723, 760));
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		this.setLayout(mainBorderLayout);
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(controlButtonsPanel, BorderLayout.SOUTH);
		this.setMinimumSize(new Dimension(763, 760));
		this.setPreferredSize(new Dimension(763, 760));

	}

	/**
	 * Sets the start time to the input date.
	 * @param startTime the new start time input by the user.
	 */
	public void setFromDate(Date startTime)
	{
		if (startTime != null)
			dateTimeCalendarFrom.setDate(startTime);
	}

	/**
	 * Sets the end time to the input date.
	 * @param endTime the new end time input by the user.
	 */
	public void setToDate(Date endTime)
	{
		if (endTime != null)
			dateTimeCalendarTo.setDate(endTime);
	}

	/**
	 * Plots the time series data with the data points.
	 * @param e the event that is triggered by user's selecting the checkbox
	 * named "Plot with data points".
	 */
	private void plotWithDataPoints_actionPerformed(ActionEvent e)
	{
		plotAndRescaled();  
	}

	/**
	 * This method will plot and rescale the chart depending on previous zoom level.    
	 */
	private void plotAndRescaled()
	{  
    // The visible axis range is captured before replotting and put back afterwards, so edits and
    // the dots checkbox keep the window the user was looking at while zoomed.
    DateAxis back_axis = 
    	(DateAxis)timeSeriesChartPanel.getTheChart().getXYPlot().getDomainAxis();
    long min = back_axis.getMinimumDate().getTime();
    long max = back_axis.getMaximumDate().getTime();
    tRangeToSearch = 0;
		leftArrowPressed = false;
		rightArrowPressed = false;
		// Every caller, including edits, undo and redo, leaves the plot in dots mode; only the
		// Plot button turns it off.
		dataPoints = true;
		createTSToPlot(dateTimeCalendarFrom.getDate(),dateTimeCalendarTo.getDate());
		if (zoomCounter > 0)
		{
      // Replays the zoom steps from 0 up to the current level in 0.5 steps. At zoomCounter 1.0
      // that is three calls, with 0, 0.5 and 1.0.
      for (double i = 0; i <= zoomCounter; i += 0.5)
      	timeSeriesChartPanel.zoomInDomainAxis(i);
      DateAxis axis = (DateAxis)timeSeriesChartPanel.getTheChart().getXYPlot().getDomainAxis();
      axis.setMinimumDate(new Date(min));
      axis.setMaximumDate(new Date(max));
		}  
	}

	/**
	 * Plots the time series data after setting up all flags to the default state.
	 * @param e the event that is triggered by user's pressing the plot button.
	 */
	private void plotButton_actionPerformed(ActionEvent e)
	{
		tRangeToSearch = 0;
		// Plot starts from an unzoomed chart without dots, unlike the replot after edits.
		zoomCounter = 0;
		leftArrowPressed = false;
		rightArrowPressed = false;
		dataPoints = false;
    createTSToPlot(dateTimeCalendarFrom.getDate(),dateTimeCalendarTo.getDate());
  }

	/**
	 * Extracts time series data from the database and populates it to the chart panel.
	 */
	private void createTSToPlot(Date startTmp, Date endTmp)
	{
		// A missing date silently skips the plot; equal start and end dates are allowed.
		if (startTmp == null || endTmp == null)
		  return;
		else
		{
			if (startTmp.getTime() > endTmp.getTime())
			{
				JOptionPane.showMessageDialog(this,dateErrorMsg, "Error!",JOptionPane.ERROR_MESSAGE);
				return;
			}
			ArrayList<CTimeSeries> allTimeSeries = new ArrayList<CTimeSeries>();
			try
			{
				// The chart's current series are taken before the reload below replaces
				// correctedTs and originalTs. They hold the unsaved edits that the merge steps add
				// back.
				CTimeSeries correctedTsTemp = timeSeriesChartPanel.getCorrectedTs();
				CTimeSeries originalTsTemp = timeSeriesChartPanel.getOriginalTs();
				createCorrectOriginalTsFromDb(allTimeSeries,startTmp,endTmp);
				// Clamping runs on the freshly read data before the merge, so the merge can still
				// widen the calendars to cover edited samples outside the read range.
				checkFromAndToDates();
				mergeCorrectedTimeSeries(correctedTsTemp);
				mergeOriginalTimeSeries(originalTsTemp);
				setNumberOfValuesInChart(correctedTs);
				ArrayList<DataDescriptor> allDataDescriptors =
						refPointPanel.getRefPointTableModel().getAllDataDescriptorsInList();
				CTimeSeries refTs; 
				for (DataDescriptor dd: allDataDescriptors)
					{
						// Reference series use the range as passed to this method. A widening done
						// inside createCorrectOriginalTsFromDb changes only that method's own
						// parameters and doesn't reach here.
						refTs = new CTimeSeries(dd.getDataId(),dd.getIntervalCode(),dd.getStatisticsCode());
						tsDb.fillTimeSeriesWithRejected(refTs,startTmp,endTmp);
						allTimeSeries.add(refTs);
					}
				// The list order is corrected series, then original series, then each reference
				// series in the order the reference table model returns them.
				timeSeriesChartPanel.updateChartTablePanel(allTimeSeries);
			}
			catch(DbIoException e)
			{
				Logger.instance().failure(module+" Can not read Time Series from the Database "+e.getMessage());
				JOptionPane.showMessageDialog(this,AsciiUtil.wrapString(e.toString(),80), "Error!",
					JOptionPane.ERROR_MESSAGE);
			}
			catch (BadTimeSeriesException e)
			{
				String q = module+" Can not read Time Series from the Database "+e.getMessage();
				Logger.instance().failure(q);
				System.err.println(q);
				e.printStackTrace(System.err);
				JOptionPane.showMessageDialog(this,AsciiUtil.wrapString(e.toString(),80), "Error!",
					JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
	}

	public void refreshPressed()
	{
		
	}

	 /**
	 * Creates time series containing original and corrected data for the given
	 * time series identifier and date range. If tRangeToSearch is greater than
	 * zero and the corrected series holds a single point in time, the range is
	 * widened by half of tRangeToSearch in the direction of the pressed arrow
	 * and the corrected data is read again.
	 * @param tSeries the list containing all the time series data.
	 * @param startTmp the start date.
	 * @param endTmp the end date.
	 * @throws DbIoException if an error occurs while reading from database.
	 * @throws BadTimeSeriesException if an error occurs while creating the 
	 * time series.
	 */
	private void createCorrectOriginalTsFromDb(ArrayList<CTimeSeries> tSeries, 
		Date startTmp, Date endTmp)
			throws DbIoException, BadTimeSeriesException
	{
		correctedTs = new CTimeSeries(dataDescriptor.getDataId(),
			dataDescriptor.getIntervalCode(),dataDescriptor.getStatisticsCode());
		tsDb.fillTimeSeriesWithRejected(correctedTs,startTmp,endTmp);
		if (tRangeToSearch > 0)
		{
			TimedVariable tv = correctedTs.sampleAt(0);
			long firstTVTime = (tv != null ? tv.getTime().getTime() : 0);
			long lastTVTime = 0;
			tv = correctedTs.sampleAt(correctedTs.size() - 1);
			lastTVTime = (tv != null ? tv.getTime().getTime() : 0);
			// A single timestamp means the window holds one point in time. The range grows by half
			// of tRangeToSearch past that point, e.g. 7200000 ms gives an end 3600000 ms after it.
			// The calendar is moved so the widened range shows.
			if (firstTVTime == lastTVTime && leftArrowPressed)
			{
				endTmp = new Date(lastTVTime + tRangeToSearch/2);
				dateTimeCalendarTo.setDate(endTmp);
				tsDb.fillTimeSeriesWithRejected(correctedTs,startTmp,endTmp);
			}
			else if (firstTVTime == lastTVTime && rightArrowPressed)
			{
				startTmp = new Date(firstTVTime - tRangeToSearch/2);
				dateTimeCalendarFrom.setDate(startTmp);
				tsDb.fillTimeSeriesWithRejected(correctedTs,startTmp,endTmp);				
			}

		}
		tSeries.add(correctedTs);
		originalTs = new CTimeSeries(dataDescriptor.getDataId(),
			dataDescriptor.getIntervalCode(),dataDescriptor.getStatisticsCode());
		// The original series is read over the same, possibly widened, range as the corrected one.
		tsDb.fillOriginalTimeSeries(originalTs,startTmp,endTmp);
		tSeries.add(originalTs);
	}
	
	/**
	 * This method merges the corrected time series from the opStack with the time series 
	 * which is read from the database for the given date/time range. Helps to maintain 
	 * the original state of the corrected time series which are not yet been saved in 
	 * database.
	 * @param tsFromOpStack the corrected time series extracted from the opStack.
	 */
	private void mergeCorrectedTimeSeries(CTimeSeries tsFromOpStack)
	{
		// The previous chart samples are added onto the freshly read series only while unsaved
		// edits exist. After a save or before any edit, the database data stands alone.
		if (tsFromOpStack != null && hasChanged)
			{
				for(int i = 0; i < tsFromOpStack.size(); i++)
          {
            TimedVariable prevTv = tsFromOpStack.sampleAt(i);
            correctedTs.addSample(prevTv);
          }
				TimedVariable firstTV = correctedTs.sampleAt(0);
				TimedVariable lastTV = correctedTs.sampleAt(correctedTs.size() - 1);
				if (firstTV == null || lastTV == null)
					return;
				long fromDtTm = dateTimeCalendarFrom.getDate().getTime();
				long toDtTm = dateTimeCalendarTo.getDate().getTime();
				// The calendars then follow the merged data's first and last times, which may
				// widen the range past what checkFromAndToDates set.
				if (fromDtTm != firstTV.getTime().getTime() ||
					toDtTm != lastTV.getTime().getTime())
				{
					if (firstTV != null)
						dateTimeCalendarFrom.setDate(firstTV.getTime());
					if (lastTV != null)
						dateTimeCalendarTo.setDate(lastTV.getTime());
				}
			}
	}

	/**
	 * This method merges the original time series from the opStack with the time series 
	 * which is read from the database for the given date/time range. Helps to maintain 
	 * the original state of the original time series which are not yet been saved in 
	 * database.
	 * @param tsFromOpStack the original time series extracted from the opStack.
	 */
	private void mergeOriginalTimeSeries(CTimeSeries tsFromOpStack)
	{
		if(tsFromOpStack != null && hasChanged)
			{
				for(int j = 0; j < tsFromOpStack.size(); j++)
          {
            TimedVariable prevTv = tsFromOpStack.sampleAt(j);
            originalTs.addSample(prevTv);
          }
			} 
	}
	
	/**
	 * Checks if the start and end time are within range of the time series 
	 * data; if not, sets them to the times of the first and last values. 
	 */
	private void checkFromAndToDates()
	{
		// Only narrows: From moves later to the first sample and To earlier to the last, never
		// outward.
		long fromDtTm = dateTimeCalendarFrom.getDate().getTime();
		TimedVariable firstTV = correctedTs.sampleAt(0);
		if (firstTV != null && fromDtTm < firstTV.getTime().getTime())
			dateTimeCalendarFrom.setDate(firstTV.getTime());
		long toDtTm = dateTimeCalendarTo.getDate().getTime();
		TimedVariable lastTV = correctedTs.sampleAt(correctedTs.size() - 1);
		if (lastTV != null && toDtTm > lastTV.getTime().getTime())
			dateTimeCalendarTo.setDate(lastTV.getTime());
	}

	/**
	 * This method will fill the text fields in the valuesPlotInChartPanel
	 * with the corresponding numbers. 
	 * @param corTs the corrected time series.
	 */
	private void setNumberOfValuesInChart(CTimeSeries corTs)
	{
		if (ifTsHasData())
			tsCorrectionsHelper.setNumberOfValuesInChart(corTs,this);
	}
	
	/**
	 * Called back by the helper from setNumberOfValuesInChart with the count for each category.
	 */
	public void setNumsPlotInChart(int numOfRejVals, int numOfMissVals,
		int numOfRedCVals,int numOfYellowVals,int numOfGreenVals)
	{
    valuesPlotInChartPanel.setRejectedTextField("" + numOfRejVals);
		valuesPlotInChartPanel.setMissingTextField("" + numOfMissVals);
    valuesPlotInChartPanel.setRedCriticalTextField("" + numOfRedCVals);
    valuesPlotInChartPanel.setYellowWarningTextField("" + numOfYellowVals);
    valuesPlotInChartPanel.setGreenGoodTextField("" + numOfGreenVals);  
	}
	
	/**
	 * This method will tell the corresponding chart on what to do when the left 
	 * arrow key is pressed.   
	 */
	public void leftArrowPressed()
	{
		if (ifTsHasData())
			timeSeriesChartPanel.leftRightArrows("left");   
	}

	/**
	 * This method will tell the corresponding chart on what to do when the right 
	 * arrow key is pressed.   
	 */
	public void rightArrowPressed()
	{
		if (ifTsHasData())
			timeSeriesChartPanel.leftRightArrows("right");   
	}

	/**
	 * This method will return the entire time series current time range.
	 * It basically gets a time variable at index 0 and a time variable at
	 * the last index and subtracts the time in milli seconds.
	 * @return the time series current time range.
	 */
	private long getTsCurrentTimeRange()
	{
		long firstTimeInGivenTSRange;
		long lastTimeInGivenTSRange;
		TimedVariable xx = correctedTs.sampleAt(0);
		firstTimeInGivenTSRange = (xx != null ? xx.getTime().getTime() : 0);
		xx = correctedTs.sampleAt(correctedTs.size() - 1);
		lastTimeInGivenTSRange = (xx != null ? xx.getTime().getTime() : 0);		
	  // Missing first or last samples count as time 0. One sample gives 0, and samples at 0 and
	  // 21600000 ms give a range of 21600000 ms.
	  return lastTimeInGivenTSRange - firstTimeInGivenTSRange;
	}

	/**
	 * This method will tell the corresponding chart on what to do when the zoom
	 * in button is pressed.   
	 */
	public void zoomInPressed()
	{
		if (ifTsHasData())
		{
			// Zoom steps by 0.5 and the new level is passed, so one press from 0 zooms at 0.5.
			zoomCounter += 0.5;
			timeSeriesChartPanel.zoomInDomainAxis(zoomCounter);
		}
	}

	/**
	 * This method will tell the corresponding chart on what to do when the zoom
	 * out button is pressed.   
	 */ 
	public void zoomOutPressed()
	{
		if (ifTsHasData())
		{
			// The level never drops below 0; a zoom-out at 0 does nothing.
			if (zoomCounter > 0)
			{
				zoomCounter -= 0.5;
				timeSeriesChartPanel.zoomOutDomainAxis(zoomCounter);
			}
		}
	}

	/**
	 * Checks to see if the corrected time series has data.
	 * @return true if the series is not null and number of values 
	 * greater than 0; false otherwise.
	 */
	private boolean ifTsHasData()
	{
		// correctedTs stays null until the first plot, so every edit, zoom and arrow action does
		// nothing before then.
		return (correctedTs != null && correctedTs.size() > 0);
	}

	/**
	 * This method performs following:
	 * Check whether corrected time series array is empty.
	 * Gets rows which user selected.
	 * Check whether user wants to modify a value that the system 
	 * has calculated using an equation.
	 * Gets time series array that corresponds to the selected 
	 * rows from the parent table model.
	 * Perform interpolatePressed for all user selected TimedVariable's 
	 * from the corresponding time series.
	 * Pushes the operation on the stack.
	 * Resets the limit flags.
	 * Refreshes the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void interpolatePressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
			if (!modifyComputedVal())
				return;
			TimedVariable [] tvs = getSelectedTimedVariable(true);
			if (tvs == null)
				return;
			// The redo history is cleared only after every prompt has passed, so backing out of a
			// dialog keeps redo available.
			clearRedoStack();
			// The source id depends on the operation kind, INTERPOLATE here and KEYBOARDENTRY for
			// typed values.
			int sourceId = tsCorrectionsHelper.getSourceId(userName,appId,INTERPOLATE);
			InterpolateOp intrOp = new InterpolateOp(tvs,timeSeriesChartPanel,sourceId);
			intrOp.doOp();
			pushOnOpStack(intrOp);
			resetLimitFlags();
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}

	/**
	 * Perfoms following:
	 * Check whether corrected time series array is empty.
	 * Gets rows which user selected.
	 * Check whether user wants to modify a value that the system 
	 * has calculated using an equation.
	 * Gets time series array that corresponds to the selected 
	 * rows from the parent table model.
	 * Get from the user the new value to which user wants to set 
	 * to all the selected TimedVariable's values.
	 * Perform correctPressed for all user selected TimedVariable's 
	 * from the corresponding time series.
	 * Pushes the operation on the stack.
	 * Resets the limit flags.
	 * Refreshes the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void correctPressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
			if (!modifyComputedVal())
				return;
			TimedVariable [] tvs = getSelectedTimedVariable(true);
			if (tvs == null)
				return;
			Double newValue = getNewValueFromUser(enterCorrectVal);
			if (newValue == null)
				return;
			clearRedoStack();
			int sourceId = tsCorrectionsHelper.getSourceId(userName,appId,KEYBOARDENTRY);
			CorrectOp correctOp = new CorrectOp(tvs,timeSeriesChartPanel,newValue,sourceId);
			correctOp.doOp();
			pushOnOpStack(correctOp);
			resetLimitFlags();
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}

	/**
	 * Perfoms following:
	 * Check whether corrected time series array is empty.
	 * Gets rows which user selected.
	 * Gets time series array that corresponds to the selected 
	 * rows from the parent table model.
	 * Perform rejectPressed for all user selected TimedVariable's 
	 * from the corresponding time series.
	 * Pushes the operation on the stack.
	 * Refreshes the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void rejectPressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
      TimedVariable [] tvs = getSelectedTimedVariable(true);
      if (tvs == null)
      	return;
      clearRedoStack();
			RejectOp rejectOp = new RejectOp(tvs,timeSeriesChartPanel);
			rejectOp.doOp();
			pushOnOpStack(rejectOp);
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}

	/**
	 * Perfoms following:
	 * Check whether corrected time series array is empty.
	 * Gets rows which user selected.
	 * Check whether user wants to modify a value that the system 
	 * has calculated using an equation.
	 * Gets time series array that corresponds to the selected 
	 * rows from the parent table model.
	 * Get from the user the new value that user wants to add 
	 * as a constant to all the selected TimedVariable's values.
	 * Perform addConstPressed for all user selected TimedVariable's 
	 * from the corresponding time series.
	 * Pushes the operation on the stack.
	 * Resets the limit flags.
	 * Refreshes the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void addConstPressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
			if (!modifyComputedVal())
				return;
			TimedVariable [] tvs = getSelectedTimedVariable(true);
			if (tvs == null)
				return;
			Double newValue = getNewValueFromUser(addConsVal);
			// An empty, invalid or zero constant ends here with no operation recorded; -0.0 also
			// compares equal to 0.0.
			if (newValue == null || newValue == 0.0)
				return;
			clearRedoStack();
			int sourceId = tsCorrectionsHelper.getSourceId(userName,appId,KEYBOARDENTRY);
			AddConstOp addConstOp = new AddConstOp(tvs,timeSeriesChartPanel,newValue,sourceId);
			addConstOp.doOp();
			pushOnOpStack(addConstOp);
			resetLimitFlags();
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}

	/**
	 * Perfoms following:
	 * Check whether corrected time series array is empty.
	 * Gets rows which user selected.
	 * Gets time series array that corresponds to the selected 
	 * rows from the parent table model.
	 * Perform revertPressed for all user selected TimedVariable's 
	 * from the corresponding time series.
	 * Pushes the operation on the stack.
	 * Refreshes the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void revertPressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
			TimedVariable [] tvs = getSelectedTimedVariable(true);
			if (tvs == null)
				return;
      clearRedoStack();
			RevertOp revertOp = new RevertOp(tvs,timeSeriesChartPanel);
			revertOp.doOp();
			pushOnOpStack(revertOp);
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}

	/**
	 * This method performs following:
	 * Check whether corrected time series array is not empty.
	 * Get the user selected rows from the table.
	 * Gets TimedVariable's from the Time Series referenced by the selected
	 * rows without asking for confirmation about rejected ones.
	 * Mark all the TimedVariable's as "Reviewed" in the given time series.
	 * Pushes the operation on the stack.
	 * Refreshes the time series data in the time series chart panel.
	 */
	public void reviewedPressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
			// Reviewed and approved don't warn about rejected values and only refresh the table,
			// without replotting.
			TimedVariable [] tvs = getSelectedTimedVariable(false);
			if (tvs == null)
				return;
      clearRedoStack();
			ReviewedOp reviewOp = new ReviewedOp(tvs,timeSeriesChartPanel);
			reviewOp.doOp();
			pushOnOpStack(reviewOp);
      timeSeriesChartPanel.refreshTable();
		}
	}

	/**
	 * This method performs following:
	 * Check whether corrected time series array is not empty.
	 * Get the user selected rows from the table.
	 * Gets TimedVariable's from the Time Series referenced by the selected
	 * rows without asking for confirmation about rejected ones.
	 * Mark all the TimedVariable's as "Approved" in the given time series.
	 * Pushes the operation on the stack.
	 * Refreshes the time series data in the time series chart panel.
	 */
	public void approvedPressed()
	{
		if (ifTsHasData())
		{
			int[] rows = getSelectedRows();
			if (rows == null)
				return;
			TimedVariable [] tvs = getSelectedTimedVariable(false);
			if (tvs == null)
				return;
      clearRedoStack();
			ApprovedOp approvedOp = new ApprovedOp(tvs,timeSeriesChartPanel);
			approvedOp.doOp();
			pushOnOpStack(approvedOp);
      timeSeriesChartPanel.refreshTable();
		}
	}

	/**
	 * Gets the row on which user selected a cell.
	 * @return the row number(s) selected by the user.
	 */
	private int[] getSelectedRows()
	{
		int [] rows = timeSeriesChartPanel.getSelectedRows();
		if (rows.length == 0)
		{
			JOptionPane.showMessageDialog(this,selectRowWarning,
				warningLabel, JOptionPane.WARNING_MESSAGE);
			return null;
		} 
		return rows;
	}

	/**
	 * This method will get the TimedVariables that correspond to the selected rows
	 * and will check if any of them is rejected. If so and confirmation is asked for,
	 * the user is shown the rejected values: when all selected values are rejected an
	 * error is shown and null returned, otherwise the user is asked whether to go on.
	 * @param askForConfirmation whether rejected values shall be reported to the user.
	 * @return the array of user selected TimedVariables from the table if the user
	 * wants to continue the operation and null otherwise. 
	 */
	private TimedVariable[] getSelectedTimedVariable(boolean askForConfirmation)
	{
		SimpleDateFormat tz  = new SimpleDateFormat("ddMMMyyyy, HH:mm");
		tz.setTimeZone(TimeZone.getTimeZone("UTC"));
		TimedVariable [] tvs = timeSeriesChartPanel.getSelectedTimedVariables();
		StringBuffer message = new StringBuffer();
		int rejCount = 0;
		for(TimedVariable xx : tvs)
		{
			int vflags = xx.getFlags();
			vflags &= DataFlag.REV_LEVEL_MASK;
			if (vflags == DataFlag.RL_REJECTED)
			{
				Date dateOfRejectedVal = xx.getTime();
				message.append(selectedTVMsgPart1+" "+tz.format(dateOfRejectedVal)+"\n");
				rejCount++;
			}
		}
		// Without confirmation, rejected values are neither reported nor removed, and the whole
		// selection is returned.
		if (askForConfirmation && message.length() > 0)
		{
			message.append(selectedTVMsgPart2);
			// If at least one selected value is not rejected the user may go on. If every one is
			// rejected the operation is refused outright.
			if (rejCount < tvs.length)
			{
				message.append(selectedTVMsgPart3);
				int xx = JOptionPane.showConfirmDialog(this,message.toString(),
					selectOptionLabel, JOptionPane.YES_NO_OPTION);
				// With a Yes/No dialog, Yes returns 0, the value OK_OPTION shares with YES_OPTION.
				// Closing the dialog gives CLOSED_OPTION, which ends in the last branch and also
				// cancels.
				if (xx == JOptionPane.CANCEL_OPTION)
					return null;
				else if (xx == JOptionPane.OK_OPTION)
					return tvs;
				else if (xx == JOptionPane.NO_OPTION)
					return null;
				else 
					return null;
			}
			else 
			{
				JOptionPane.showMessageDialog(this,message.toString(),
					"Error!",JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		return tvs;
	}

	/**
	 * Get the new modified value from user.
	 * @param labelText the label that describes what the user wants to do.  
	 * @return the new value user entered. Return null if user did not
	 * enter any value or entered none numeric characters.
	 */
	private Double getNewValueFromUser(String labelText)
	{
			// Null means the user cancelled the dialog.
			String str = JOptionPane.showInputDialog(this,labelText);
			if (str == null)
				return null;
			str = str.trim();
			if (!str.equals(""))
			{
				try
				{
				  // parseDouble also accepts forms such as "NaN" and "Infinity", which are
				  // returned like any other number.
				  double dd = Double.parseDouble(str);
				  return new Double(dd);
				}
				catch(NumberFormatException ee)
				{
					JOptionPane.showMessageDialog(this,userInputErrorMsg,
						errorLabel, JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			else 
				return null;
	}

	/**
	 * Check if the user selected a data that was computed from
	 * some equation.  If so, the user will be warned that modifying
	 * this data may corrupt the equation. If the user says go ahead,
	 * returns true. If not, false. If data does not have an associated
	 * equation then return true.
	 * @return true if user want to modify the value; false otherwise.
	 */
	private boolean modifyComputedVal()
	{
		// A null or empty message means no warning applies, so no prompt is shown and the edit
		// proceeds.
		if (computedFromMsg != null && computedFromMsg.length() > 0)
		{
			int xx = JOptionPane.showConfirmDialog(this,computedFromMsg,
					selectOptionLabel, JOptionPane.YES_NO_OPTION);
				// Same mapping as in getSelectedTimedVariable: Yes is OK_OPTION, and No or closing
				// the dialog refuses the edit.
				if (xx == JOptionPane.CANCEL_OPTION)
					return false;
				else if (xx == JOptionPane.OK_OPTION)
					return true;
				else if (xx == JOptionPane.NO_OPTION)
					return false;
				else 
					return false;
		}
		else 
			return true;
	}

	/**
	 * Asks the helper whether the values of the given data descriptor are computed.
	 * @param originalDd the data descriptor to check.
	 * @return the warning message to show, empty or null if none.
	 */
	private String checkIfComputedVal(DataDescriptor originalDd)
	{
		return tsCorrectionsHelper.checkIfComputedVal(originalDd);
	}
	
	/**
	 * Reads the Limits object for the given time series identifier.
	 * @param tsId the time series identifier.
	 * @return the corresponding Limits object.
	 */
	public Limits readLimitsObj(int tsId)
	{
		return tsCorrectionsHelper.readLimitsObj(tsId);
	}
	
	/**
	 * Resets time series limit flags.
	 */
	private void resetLimitFlags()
	{
		limitsObj = readLimitsObj(dataDescriptor.getDataId());
		tsCorrectionsHelper.resetTsLimitFlags(limitsObj,dataDescriptor,timeSeriesChartPanel);
	}

	public void savePressed()
	{
		saveChanges();
	}

	/**
	 * Saves the corrected and original time series data in the database.
	 * @return true if no errors occurred; false otherwise.
	 */
	private boolean saveChanges()
	{
		// The fields are replaced with the chart panel's series, which the operations were applied
		// through, before writing.
		correctedTs = timeSeriesChartPanel.getCorrectedTs();
		originalTs = timeSeriesChartPanel.getOriginalTs(); 
		try
		{
			// The corrected series is written first. If writing the original then fails, false is
			// returned and hasChanged stays true even though the corrected write already ran.
			if (correctedTs != null)
				tsDb.saveTimeSeries(correctedTs);
			if (originalTs != null)
				tsDb.saveOriginalTimeSeries(originalTs);
		}
		catch(DbIoException e)
		{
			Logger.instance().failure(module+" Can not write Time Series to the Database "+e.getMessage());
			JOptionPane.showMessageDialog(this,AsciiUtil.wrapString(e.toString(),80), "Error!",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		catch (BadTimeSeriesException e)
		{
			Logger.instance().failure(module+" Can not write Time Series to the Database "+e.getMessage());
			JOptionPane.showMessageDialog(this,AsciiUtil.wrapString(e.toString(),80), "Error!",
				JOptionPane.ERROR_MESSAGE);	
			return false;
		}
		// Only a fully successful save clears hasChanged. opStack is kept, so undo still works on
		// saved edits.
		hasChanged = false;
		return true;
	}

	/**
	 * Pushes the given operation on the stack.
	 * @param op the operation to perform.
	 */
	private void pushOnOpStack(Operation op)
	{
		if (opStack != null)
		{
			// Leaves redoStack alone. redoPressed pushes through here, and clearing it would
			// discard the remaining redo entries.
			opStack.push(op);
			hasChanged = true;
		}
	}

	/**
	 * Clears the re do stack.
	 */
	private void clearRedoStack()
	{
		if (redoStack != null)
			redoStack.clear();
	}
	
	/**
	 * This method performs following:
	 * It checks whether stack is not empty by calling empty() method on the opStack object.
	 * Remove original Time Series data from the stack by calling method pop()
	 * on the opStack object.
	 * Call undo method on Operation object that has been removed from the stack.
	 * Set flag hasChanged to true.
	 * Push previously removed Operation object on the redoStack.
	 * Reset limit flags.
	 * Refresh the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void undoPressed()
	{
		if (!opStack.empty())
		{
			Operation op = opStack.pop();
			op.undo();
			// Undo marks the series changed even when it returns to the saved state, so closing
			// will still offer to save.
			hasChanged = true;
			if (redoStack != null)
				redoStack.push(op);
			// Only operations that change values re-read the limits and reset the limit flags.
			// Reject, revert, reviewed and approved leave them as they are.
			if (op instanceof CorrectOp || op instanceof InterpolateOp ||
				op instanceof AddConstOp)
				resetLimitFlags();
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}

	/**
	 * This method performs following:
	 * It checks whether stack is not empty by calling empty() method on the redoStack object.
	 * Remove previous actions performed on original time series data from the stack by 
	 * calling method pop() on the redoStack object.
	 * Call redo method on Operation object that has been removed from the stack.
	 * Sets hasChanged to true.
	 * Push previously removed Operation object on the opStack.
	 * Reset limit flags.
	 * Refresh the time series data in the time series chart panel.
	 * Refresh the summary panel.
	 */
	public void redoPressed()
	{
		if (!redoStack.empty())
		{
			Operation op = redoStack.pop();
			op.redo();
			hasChanged = true;
			pushOnOpStack(op);
			// Same rule as in undoPressed: only value-changing operations reset the limit flags.
			if (op instanceof CorrectOp || op instanceof InterpolateOp ||
				op instanceof AddConstOp)
				resetLimitFlags();
      timeSeriesChartPanel.refreshTable();
      plotAndRescaled();
		}
	}
	
	/**
	 * Offers to save unsaved changes, then closes the parent frame.
	 */
	public void closePressed()
	{
		if (hasChanged)
    {
      int xx = JOptionPane.showConfirmDialog(this,saveChangesLabel);
      // The default dialog offers Yes, No and Cancel. Yes saves and stays open if saving fails, No
      // closes without saving, and Cancel stays. Closing the dialog returns CLOSED_OPTION, which
      // also closes without saving.
      if (xx == JOptionPane.CANCEL_OPTION)
         return;
      else if (xx == JOptionPane.OK_OPTION)
      	if (!saveChanges())
      		return;
    }
		myParent.closePressed();
	}

	/**
	 * @return the myParent
	 */
	public TsCorrectionsFrame getMyParent()
	{
		return myParent;
	}

	/**
	 * @return the tsDb
	 */
	public TempestTsdb getTsDb()
	{
		return tsDb;
	}

	/**
	 * @return the dateTimeCalendarTo
	 */
	public DateTimeCalendar getDateTimeCalendarTo()
	{
		return dateTimeCalendarTo;
	}

	/**
	 * @return the dateTimeCalendarFrom
	 */
	public DateTimeCalendar getDateTimeCalendarFrom()
	{
		return dateTimeCalendarFrom;
	}

	/**
	 * @return the plotDataPoints
	 */
	public JCheckBox getPlotDots()
	{
		return plotDataPoints;
	}

	public String getEntityName()
	{
		return module;
	}
}
