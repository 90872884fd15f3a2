package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;
import com.pelrifen.analysis.tsdb.Limits;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.TimeSeriesHelper;

import ilex.gui.ColumnGroup;
import ilex.gui.GroupableTableHeader;
import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * This class is responsible for drawing the corrected time series. Also is responsible
 * for creating the table where raw data is shown too. It is also responsible for the
 * zooming in and out of the graph. The variable that is responsible for keeping track
 * of the selected rows from the table or from the graph is "selectingRowsFromGraph".
 * When is "false" is when the selection is being done from the table, so is left user to
 * decide when to clean the selection. On the other hand when is "true" this class is
 * responsible for clearing the grey rectangle showing the selection made on the graph and
 * cleaning also the table selection.
 *
 */
public class TimeSeriesChartPanel extends JPanel implements ChartMouseListener
{
     // debugging string
     private String module = "TimeSeriesChartPanel";
     private TimeSeriesTableModel tableModel ;
     private ChartPanelExt chartPanel ;
     private JFreeChart theChart ;
     private TsCorrectionsPanel myParent ;
     private JTable table ;
     private TimeSeriesChartPanelHelper tsChartPanelHelper ;
     
     // dataset that keeps the same number of series as the number of
     // different units in the metadata of the original time series. Normally
     // has 1 series, but may have 2 or more
     private TimeSeriesCollection[] datasets ;
     
     // this is the corrected time series
     private CTimeSeries correctedTs ;
     
     // this time zone string is set by the client. The charts need to be drawn
     // based on it. 
     private String timeZoneStr ;

     // labels used for the chart and the table
     private String dateTimeLabel, overwrittenLabel, valuesLabel, sourceLabel, metersLabel ;
     private String limLabel, revLabel, chartXLabel ;
     
     // limits are set depending on the site
     private Limits limits ;
     
     // variables used while zooming in and out in the domain axis
     private long origMinDate, origMaxDate ;
     private int moveCount = 0 ;
     
     // tells us whether the table row selection has been made from the chart or from
     // the table. 
     private boolean selectingRowsFromGraph ;
     
     /**
      * Constructor
      * @param myParent
      * @param db
      * @param units
      */
     public TimeSeriesChartPanel(TsCorrectionsPanel myParent, ResourceBundle db, 
    		 String units, String timeZoneStr, Limits limits)
     {
          this.myParent = myParent ;
          // A null or empty zone falls back to "UTC". This value is shared by the helper, the
          // table model and every TimeZone lookup. TimeZone.getTimeZone maps an unknown ID to GMT.
          if ( timeZoneStr == null || timeZoneStr.equals("") )
               this.timeZoneStr = "UTC" ;
          else this.timeZoneStr = timeZoneStr ;
          this.tsChartPanelHelper = new TimeSeriesChartPanelHelper(this.timeZoneStr);
          this.limits = limits ;
          this.selectingRowsFromGraph = false ;
          // Labels must be loaded before createChartTablePanel, which uses chartXLabel and the two
          // column-group labels.
          setAllLabels(db) ;
          createChartTablePanel(units);
     }

     /**
      * Sets all labels used in the chart or the table
      * @param db
      */
     private void setAllLabels(ResourceBundle db)
     {
          dateTimeLabel = db.getString("TimeSeriesChartPanel.dateTimeLabel") ;
          overwrittenLabel = db.getString("TimeSeriesChartPanel.overwrittenLabel") ;
          valuesLabel = db.getString("TimeSeriesChartPanel.valuesLabel") ;
          sourceLabel = db.getString("TimeSeriesChartPanel.sourceLabel") ;
          metersLabel = db.getString("TimeSeriesChartPanel.metersLabel") ;
          limLabel = db.getString("TimeSeriesChartPanel.limLabel") ;
          revLabel = db.getString("TimeSeriesChartPanel.revLabel") ;
          chartXLabel = db.getString("TimeSeriesChartPanel.chartXLabel") ;
     }

     /**
      * Builds the main panels related with the chart and the table. This method
      * creates the chart with its needed defaults and the table too. It also does
      * some layout of the panels.
      * @param units : units of the original time series
      */
     public void createChartTablePanel(String units)
     {
          setLayout(new BorderLayout()) ;

          // chart panel and properties
          theChart = ChartFactory.createTimeSeriesChart("", this.chartXLabel, "( " + units + " )",
                    null, true, true, false) ;
          JPanel cpPanel = new JPanel(new GridBagLayout()) ;
          this.chartPanel = new ChartPanelExt(theChart) ;
          this.chartPanel.setRefreshBuffer(true);
          this.chartPanel.setPreferredSize(new Dimension(600, 180));
          this.chartPanel.setMinimumSize(new Dimension(600, 180)) ;
          this.chartPanel.setDomainZoomable(true);
          // Zooming is limited to the time axis.
          this.chartPanel.setRangeZoomable(false);
          this.chartPanel.setTheJfreeChart(this.theChart);
          this.chartPanel.setParent(this);
          this.chartPanel.addChartMouseListener(this);
          CompoundBorder border =
               BorderFactory.createCompoundBorder(
                                                  BorderFactory.createEmptyBorder(4,4,4,4),
                                                  BorderFactory.createEtchedBorder());
          this.chartPanel.setBorder(border);

          cpPanel.add(this.chartPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                                                               GridBagConstraints.CENTER,
                                                               GridBagConstraints.BOTH,
                                                               new Insets(0,0,0,0), 55, 7)) ;

          // table panel and properties
          JPanel tPanel = new JPanel(new BorderLayout()) ;
          tPanel.setPreferredSize(new Dimension(400, 225));
          tPanel.setMinimumSize(new Dimension(400, 225));
          tPanel.setBorder(BorderFactory.createEmptyBorder(0,4,4,4));

          this.tableModel = new TimeSeriesTableModel(this, timeZoneStr, units) ;
          
          // The header is replaced so grouped headers can be drawn. The cast to
          // GroupableTableHeader below depends on this override.
          table = new JTable(tableModel) {
               protected JTableHeader createDefaultTableHeader()
               {
                    return new GroupableTableHeader(columnModel) ;
               }
          } ;

          SelectionListener listener = new SelectionListener(table);
          // Listening on the column selection model too means a column selection change also
          // clears the graph area.
          table.getSelectionModel().addListSelectionListener(listener) ;
          table.getColumnModel().getSelectionModel().addListSelectionListener(listener) ;

          TableColumnModel cm = table.getColumnModel() ;
          // Column indexes assume the model has at least 8 columns: 0 is the date, 1-3 are grouped
          // under the overwritten label, 4-6 under the values label, and 7 comes last.
          cm.getColumn(0).setMinWidth(120) ;
          // Top level column Overwritten  :
          ColumnGroup g_OW = new ColumnGroup(this.overwrittenLabel) ;
          g_OW.add(cm.getColumn(1)) ;
          g_OW.add(cm.getColumn(2)) ;
          g_OW.add(cm.getColumn(3)) ;
          // Top level column Values  :
          ColumnGroup g_Val = new ColumnGroup(this.valuesLabel) ;
          g_Val.add(cm.getColumn(4)) ;
          g_Val.add(cm.getColumn(5)) ;
          g_Val.add(cm.getColumn(6)) ;

          cm.getColumn(7).setMinWidth(85) ;
          GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
          header.addColumnGroup(g_OW);
          header.addColumnGroup(g_Val);

          tPanel.add(new JScrollPane(this.table), BorderLayout.CENTER) ;

          cpPanel.add(tPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                          GridBagConstraints.CENTER,
                                                          GridBagConstraints.BOTH,
                                                          new Insets(0,0,0,0), 55, 7)) ;

          add(cpPanel, BorderLayout.CENTER) ;
          
     }

     /**
      * This method is responsible for collecting the data set with which the chart and
      * the table need to be redrawn 
      * @param data
      */
     public void updateChartTablePanel(ArrayList<CTimeSeries> data)
     {
          // Must be set before plotDataOnChart, which reads the units, SDI and samples of
          // correctedTs.
          this.correctedTs = data.get(0) ;
          // this is the original time series
          CTimeSeries timeSerie = data.get(1) ;
          // Removes the original series from the caller's list, so the caller's list changes. The
          // list needs at least two entries: index 0 is the corrected series and index 1 the
          // original. Everything left after the removal is plotted, with the corrected series
          // still at index 0.
          data.remove(1) ; // we don't want the original time series bothering us
          plotDataOnChart(data) ;
          // The table still gets the original series even though the chart never plots it.
          this.tableModel.setCTimeSeries(correctedTs, timeSerie);
          this.tableModel.fireTableDataChanged() ;
     }

     /**
      * This method takes a time series and creates a dataset with the unit specified
      * in the metadata of the time series
      * @param pos : position of the collection in the array of collections
      * @param key : to add to the dataset
      * @param timeSerie
      * @return
      */
     private XYDataset createDataset( int pos, String key, CTimeSeries timeSerie, boolean isAlreadyInChart)
     {
          TimeSeries ts = new TimeSeries(key, Minute.class) ;
          TimeZone tz = TimeZone.getTimeZone(this.timeZoneStr) ;
          ts.clear() ;
          for ( int i = 0 ; i < timeSerie.size() ; i++)
          {
               // java.util.Date
               TimedVariable tv = timeSerie.sampleAt(i) ;
               try {
                	   if ( (tv.getFlags() & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED )
                		   continue ;
                    double value = tv.getDoubleValue();
                    Date date = tv.getTime() ;
                    // Minute periods are built in the panel time zone. Two samples in the same
                    // minute collapse into one point, and the later sample's value wins.
                    ts.addOrUpdate(new Minute(date, tz), value) ;
               }
               catch (NoConversionException e) {
                    // the value can't be converted to a number, so it is not added
                    Logger.instance().log(4, e.toString()) ;
               }
          }
          
          // Only valid after an earlier call in the same plotDataOnChart pass created
          // datasets[pos]. The new series is added to that collection.
          if ( isAlreadyInChart ) // is already in the chart don't create a new dataset
          {
               this.datasets[pos].addSeries(ts) ;
               return this.datasets[pos] ;
          }
          
          // The collection uses the panel time zone, so the points line up with the Minute periods
          // built above.
          this.datasets[pos] = new TimeSeriesCollection(tz) ;
          this.datasets[pos].addSeries(ts) ;
          return this.datasets[pos] ;
     }

     /**
      * Plots the data into the chart. There might be multiple time series to be plotted
      * and the color scheme changes if there are multiple units so the lines won't overlap.
      * The first unit is supposed to be the one dominating the other units so the color
      * scheme changes only for the other units in order to provide a function to help differentiate
      * the lines. No extra markers are needed to have the limits done for every unit. The
      * limits are only set to the unit dominating the chart. 
      * @param data
      */
     private void plotDataOnChart(ArrayList<CTimeSeries> data)
     {
          // set the markers for limits when the data has to be plotted or added to the chart
          readLimits(this.correctedTs.getSDI()) ;
          // readLimits replaces this.limits with the limits for the corrected series' SDI on every
          // update. The limits passed to the constructor only last until the first update.
          double maxLimit = this.tsChartPanelHelper.findMaxLimits(this.limits) ;
          double minLimit = this.tsChartPanelHelper.findMinLmits(this.limits) ;
          // Called once per pass, before the series loop makes any setYRangeAxisBoundaries call.
          this.tsChartPanelHelper.resetTsMainMaxMin(); 
          // rebuild the chart if a different data set needs to be displayed
          theChart = ChartFactory.createTimeSeriesChart("", this.chartXLabel, "( " +
                         this.correctedTs.getUnitsAbbr() + " )",
                    null, true, true, false) ;
          this.chartPanel.setChart(theChart) ;
          this.chartPanel.setTheJfreeChart(this.theChart);
          this.chartPanel.setParent(this);
          this.chartPanel.cleanSelectedArea();

          // With an empty corrected series the chart is left blank. datasets and
          // origMinDate/origMaxDate keep their values from the previous update.
          if ( this.correctedTs.size() == 0 )
               return ;
          // first set the array of datasets and the hashmap
          XYDataset[] xyDataset = new XYDataset[data.size()] ;
          HashMap<String, Integer> diffUnits = new HashMap<String,Integer>() ;
          this.datasets = new TimeSeriesCollection[data.size()] ;

          SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy HH:mm");
          DecimalFormat numberFormat = new DecimalFormat("###0.00");

          int pos = 0 ;
          for (pos = 0 ; pos < data.size() ; pos++ )
          {
               CTimeSeries nextData = data.get(pos) ;
               // An empty series leaves its xyDataset and datasets slots null. pos still advances,
               // so dataset and axis indexes can have gaps.
               if ( nextData.size() == 0 )
            	   continue ;
        	   String keyText = nextData.getDisplayName() ;
               // Index 0 always holds correctedTs, so this branch runs first and creates
               // datasets[0]. The pos > 0 branch below depends on that.
               if ( this.correctedTs.getUnitsAbbr().equals(nextData.getUnitsAbbr())
            		   				&& pos == 0 ) // now everything is OK just plot
               {
                    xyDataset[pos] = createDataset(pos, keyText + " (" + nextData.getUnitsAbbr() + ")",
                          nextData, false) ;

                    this.theChart.getXYPlot().setDataset(xyDataset[pos]) ;
                    final XYPlot plot = this.theChart.getXYPlot();
                    plot.getRangeAxis().setLabel(" ( " + nextData.getUnitsAbbr() + " )");
                    this.tsChartPanelHelper.setYRangeAxisBoundaries((NumberAxis) plot.getRangeAxis(),
                                             maxLimit, minLimit,
                                             (double)TimeSeriesHelper.getMaxValue(1.0d, nextData),
               						         (double)TimeSeriesHelper.getMinValue(0.0d, nextData)) ;
                    XYItemRenderer renderer = plot.getRenderer();
                    renderer.setToolTipGenerator( new StandardXYToolTipGenerator(
                                     "{0}: ({1}, {2})", dateFormat, numberFormat));
                    // pos is always 0 here, so the corrected series is drawn in black.
                    renderer.setSeriesPaint(pos, Color.black) ;
                    XYLineAndShapeRenderer xyRenderer = null ;

                    if (renderer instanceof XYLineAndShapeRenderer) {
                         xyRenderer = (XYLineAndShapeRenderer) renderer;
                         setRender(xyRenderer) ;
                    }
                    plot.setRenderer(pos, xyRenderer) ;

                    continue ;
               } // if series has the same units
               else if ( this.correctedTs.getUnitsAbbr().equals(nextData.getUnitsAbbr()) // same Units but pos != 0
            		   					&& pos > 0 )
               {
                 // add the series to the first dataset
                 xyDataset[0] = createDataset(0, keyText + " (" + nextData.getUnitsAbbr() + ")",
                          nextData, true) ;
                 final XYPlot plot = this.theChart.getXYPlot();
                 this.tsChartPanelHelper.setYRangeAxisBoundaries((NumberAxis) plot.getRangeAxis(),
                                          maxLimit, minLimit,
                                          (double)TimeSeriesHelper.getMaxValue(1.0d, nextData),
            						      (double)TimeSeriesHelper.getMinValue(0.0d, nextData)) ;

                 this.theChart.getXYPlot().setDataset(0, xyDataset[0]) ;
                 continue ;
               } // end same units

               // other series units different from correctedTs.getUnitsAbbr() ;
               Integer num = diffUnits.get(nextData.getUnitsAbbr()) ;
               if ( num == null ) // it is the first time we encounter this different time series to plot
               {
                    // add to the hash so further series with same units parameter get plotted in
                    // the same range axis
                    diffUnits.put(nextData.getUnitsAbbr(), pos) ;

                    xyDataset[pos] = createDataset(pos, keyText + " (" + nextData.getUnitsAbbr() + ")",
                          nextData, false) ;
                    final XYPlot plot = this.theChart.getXYPlot();

                    // set the axis
                    NumberAxis axis = new NumberAxis(" ( " +
                                                     nextData.getUnitsAbbr() + " )");
                    axis.setAutoRangeIncludesZero(false) ;
                    double lowBound = (double)TimeSeriesHelper.getMinValue(0.0d, nextData) ;
                    // lower end of the axis range, rounded down to a step below the minimum
                    double upperBound = 10000 ;
                    if ( lowBound > 10000)
                    {
                         upperBound = 10000 ;
                    }
                    else if (lowBound > 5000)
                    {
                         upperBound = 5000 ;
                    }
                    else if (lowBound > 1000)
                    {
                         upperBound = 1000 ;
                    }
                    else if (lowBound > 500)
                    {
                         upperBound = 500 ;
                    }
                    else if (lowBound > 100)
                    {
                         upperBound = 100 ;
                    }
                    else if (lowBound > 50)
                    {
                         upperBound = 50 ;
                    }
                    else if (lowBound > 10)
                    {
                         upperBound = 10 ;
                    }
                    else if (lowBound > 0)
                    {
                         upperBound = 0 ;
                    }
                    else {
                         upperBound = lowBound ;
                    }
                    
                    // Adds 10% of the span above the lower end as headroom. For example, lower end
                    // 500 and maximum 742 give (242 * 1.10) + 500 = 766.2.
                    double highestPick = (double)TimeSeriesHelper.getMaxValue(1.0d, nextData) ;
                    if ( highestPick > upperBound)
                    {
                    	highestPick = ((highestPick - upperBound) * 1.10) + upperBound ;
                    }
                    System.out.println("Setting axis for " + nextData.getUnitsAbbr() + 
                    				", tsMin=" + upperBound +
                    				", tsMax=" + highestPick
                    				 ) ;
                    if ( highestPick > upperBound )
                         axis.setRange(upperBound, highestPick) ;
                    plot.setDataset(pos, xyDataset[pos]) ;
 					plot.setRangeAxis(pos, axis) ;

                    // Ties dataset pos to the range axis just added at pos, so it is scaled on its
                    // own unit's axis.
                    plot.mapDatasetToRangeAxis(pos, pos);
                    XYItemRenderer renderer = new XYLineAndShapeRenderer() ;
                    renderer.setToolTipGenerator( new StandardXYToolTipGenerator(
                                   "{0}: ({1}, {2})", dateFormat, numberFormat));

                    XYLineAndShapeRenderer xyRenderer = null ;
                    if (renderer instanceof XYLineAndShapeRenderer) {
                         xyRenderer = (XYLineAndShapeRenderer) renderer;
                         setRender(xyRenderer) ;
                    }
                    plot.setRenderer(pos, xyRenderer);

               } // if hash map = null
               else
               {
                 int unitPos = num.intValue() ;
                 xyDataset[unitPos] = createDataset(unitPos, keyText + " (" + nextData.getUnitsAbbr() + ")",
                          nextData, true) ;
                 final XYPlot plot = this.theChart.getXYPlot();
                 // Works on the axis that belongs to this unit, not the primary one.
                 this.tsChartPanelHelper.setYRangeAxisBoundaries((NumberAxis) plot.getRangeAxis(unitPos),
                                          maxLimit, minLimit,
                                          (double)TimeSeriesHelper.getMaxValue(1.0d, nextData),
            						      (double)TimeSeriesHelper.getMinValue(0.0d, nextData)) ;

                 this.theChart.getXYPlot().setDataset(unitPos, xyDataset[unitPos]) ;
               }
          } // end for

          final XYPlot xyPlot = this.theChart.getXYPlot();
          // Limit markers go only on the plot's primary range axis, that is the corrected series'
          // unit.
          xyPlot.clearRangeMarkers();
          this.tsChartPanelHelper.setMarkers(xyPlot, this.limits);

          final XYPlot plot = this.theChart.getXYPlot();
          NumberAxis axis1 = (NumberAxis)(plot.getRangeAxis());
          axis1.setAutoRangeIncludesZero(false);
          this.tsChartPanelHelper.setXDateAxis(plot, this.correctedTs) ;

          // get to know the min and max date for the x axis in order to not expand
          // and lose the time series data if the correspondent button is pressed
          TimedVariable tvMin = this.correctedTs.sampleAt(0) ;
          // The bounds are padded by 4 minutes (240000 ms) on each side of the first and last
          // corrected samples. leftRightArrows uses them to stop panning past the data.
          if ( tvMin != null )
               this.origMinDate = tvMin.getTime().getTime() - 60000*4 ;
          TimedVariable tvMax = this.correctedTs.sampleAt(this.correctedTs.size()-1) ;
          if ( tvMax != null )
               this.origMaxDate = tvMax.getTime().getTime() + 60000*4 ;

     }

     /**
      * This method set the preferences in the drawing of the data according
      * to the specified options in the preferences dialog. 
      * @param xyRenderer
      */
     private void setRender(XYLineAndShapeRenderer xyRenderer)
     {
          if (this.myParent.getPlotDots().isSelected() )
          {
               xyRenderer.setBaseShapesVisible(true);
               xyRenderer.setShapesFilled(true);
          }
          else
          {
               xyRenderer.setBaseShapesVisible(false);
               xyRenderer.setShapesFilled(false);
          }
     }

     /**
      * Reads the limits for the given site through the parent panel
      * @param sdi
      */
     private void readLimits(int sdi)
     {
      this.limits = this.myParent.readLimitsObj(sdi) ;
     }

     /**
      * This method is responsible for zooming in the x axis
      * of the graph given the percentage of zoom factor which is a double.
      * @param percent
      */
     public void zoomInDomainAxis(double percent)
     {
          // The selected area and rows refer to the current view, so they are cleared before the
          // domain changes.
          clearGraphVerticalLines();
          clearTableSelection() ;
          this.chartPanel.zoomInDomain(0.0, percent) ;
          this.theChart.fireChartChanged();
     }

     /**
      * This method is responsible for zooming out the x axis
      * of the graph given the percentage of zoom factor which is a double.
      * @param percent
      */
     public void zoomOutDomainAxis(double percent)
     {
          clearGraphVerticalLines();
          clearTableSelection() ;
          this.chartPanel.zoomOutDomain(0.0, percent) ;
          this.theChart.fireChartChanged();
     }

     /**
      * Moves left or right the x axis time series. It takes the left corner of
      * the domain axis, and the right corner of the graph, the difference between
      * these two values is divided by two and according to the parameter direction
      * the panning is performed. If direction equals "right" then move to the right
      * hand side, otherwise move to the left side.
      * @param direction
      */
     public void leftRightArrows(String direction)
     {
          clearGraphVerticalLines();
          clearTableSelection() ;
          DateAxis da = (DateAxis)this.theChart.getXYPlot().getDomainAxis();
          long d1 = da.getMinimumDate().getTime() ;
          long d2 = da.getMaximumDate().getTime() ;

          long maxD, minD ;
          long diff2 = d2 - d1 ;
          if ( direction.equalsIgnoreCase("right") )
          {
               // Shifts by half the visible width. For example, 10:00-12:00 moved right becomes
               // 11:00-13:00.
               maxD = d2 + (diff2 / 2) ;
               minD = d1 + (diff2 / 2) ;
          }
          else
          {
               // the direction is left
               minD = d1 - (diff2 / 2) ;
               maxD = d2 - (diff2 / 2) ;
          }

          // A clamped press keeps the other end shifted, so the window narrows. For example, with
          // the view 10:00-12:00 and origMinDate 9:30, pressing left gives 9:30-11:00, not
          // 9:00-11:00.
          if ( minD < this.origMinDate )
          {
               minD = this.origMinDate ;
               this.moveCount++ ;
          }
          else if ( direction.equalsIgnoreCase("left"))
               moveCount = 0 ;

          if ( maxD > this.origMaxDate )
          {
               maxD = this.origMaxDate ;
               this.moveCount++ ;
          }
          else if ( direction.equalsIgnoreCase("right"))
               moveCount = 0 ;

          // Two clamped presses in a row, or one press clamped at both ends when the view is wider
          // than the data, leave the axis unchanged. A later press that is not clamped on its
          // leading side resets the count.
          if ( this.moveCount > 1 )
          {
               return ;
          }

          da.setMinimumDate(new Date(minD)) ;
          da.setMaximumDate(new Date(maxD)) ;
          
     }
     
     public void leftRightArrows1(String direction)
     {
         if ( !(this.theChart.getXYPlot().getDomainAxis() instanceof PeriodAxis) )
         {
              leftRightArrows(direction) ;
              return ;
         }
         // Notification is off while both ends change, so the chart redraws once through the
         // axisChanged call at the end.
         this.theChart.setNotify(false);
         final PeriodAxis xAxis1 = (PeriodAxis)this.theChart.getXYPlot().getDomainAxis();
         xAxis1.configure();

         Class autoRangeTimePeriodClass = xAxis1.getAutoRangeTimePeriodClass();
         TimeZone tz = TimeZone.getTimeZone(this.timeZoneStr);
	
         RegularTimePeriod rtp1 = xAxis1.getFirst();
         RegularTimePeriod rtp2 = xAxis1.getLast();
         
         Date d1 = rtp1.getStart();
         Date d2 = rtp2.getEnd();
         
         System.out.println("min date = " + d1) ;
         System.out.println("max date = " + d2) ;
         System.out.println("min date in milli= " + d1.getTime() ) ;
         System.out.println("max date in milli = " + d2.getTime() ) ;
         
         long d_1 = rtp1.getFirstMillisecond();
         long d_2 = rtp2.getLastMillisecond();
         
         System.out.println("min date = " + d_1) ;
         System.out.println("max date = " + d_2) ;
         long maxD, minD ;
         // Same half-width shift and clamping as leftRightArrows, but without moveCount. The new
         // ends snap to periods of the axis' auto-range class in the panel time zone.
         long diff2 = d_2 - d_1 ;
         if ( direction.equalsIgnoreCase("right") )
         {
              maxD = d_2 + (diff2 / 2) ;
              minD = d_1 + (diff2 / 2) ;
         }
         else
         {
              // the direction is left
              minD = d_1 - (diff2 / 2) ;
              maxD = d_2 - (diff2 / 2) ;
         }

         if ( minD < this.origMinDate )
         {
              minD = this.origMinDate ;
         }

         if ( maxD > this.origMaxDate )
         {
              maxD = this.origMaxDate ;
         }
         System.out.println("new min date = " + new Date(minD)) ;
         System.out.println("new max date = " + new Date(maxD)) ;
         RegularTimePeriod rtp11 = RegularTimePeriod.createInstance( autoRangeTimePeriodClass, 
                                                                    new Date(minD), tz);
         RegularTimePeriod rtp12 = RegularTimePeriod.createInstance( autoRangeTimePeriodClass, 
                                                                    new Date(maxD), tz);
         xAxis1.setFirst(rtp11);
         xAxis1.setLast(rtp12);
         
         theChart.setNotify(true);
         theChart.getXYPlot().axisChanged(new AxisChangeEvent(theChart.getXYPlot().getDomainAxis()));
    }

     
     /**
      * Returns the number of selected rows in the table
      * @return
      */
     public int getSelectedRowCount()
     {
          return this.table.getSelectedRowCount() ;
     }


     public int[] getSelectedRows()
     {
          return this.table.getSelectedRows() ;
     }

     public TimedVariable[] getSelectedTimedVariables()
     {
          int[] selectedRowsArray = this.table.getSelectedRows() ;
          // The result has one entry per selected row and is empty when nothing is selected.
          TimedVariable[] rowsArray = new TimedVariable[selectedRowsArray.length] ;
          for (int i = 0 ; i < selectedRowsArray.length ; i++ )
          {
               rowsArray[i] = this.tableModel.getTimedVariableAt(selectedRowsArray[i]) ;
          }
          return rowsArray ;
     }

     public TimedVariable getTimedVariableAt(int rowAt)
     {
          return this.tableModel.getTimedVariableAt(rowAt) ;
     }

     public TimedVariable getTimedVariableByDate(Date date)
     {
         return this.tableModel.getTimedVariableByDate(date) ;
     }
     
     // Interface implementation, clicks in the graph are not handled
     public void chartMouseClicked(ChartMouseEvent e)
     {
     }

     // Interface implementation
     public void chartMouseMoved(ChartMouseEvent event)
     {
     }

     /**
      * Selects the table rows whose dates fall within the given range
      * @param domainStart
      * @param domainEnd
      */
     public void selectTRowsBasedOnDate(long domainStart, long domainEnd )
     {
          // Set before rows are added so SelectionListener keeps the graph area. Nothing in this
          // method sets the flag back; only the constructor and setSelectingRowsFromGraph write
          // false.
          this.selectingRowsFromGraph = true ;
          // try first to get the index of the right position in the row
          ArrayList<Integer> indexArray = this.tableModel.getTimeVariableByDRange(domainStart, domainEnd);
          for ( Integer index : indexArray )
        	  this.table.addRowSelectionInterval(index, index) ;
     }
     
     /**
     * Selects the row at the given index, unless the index is -1
     * @param selectedL
     */
     private void selectTableRows(int selectedL)
     {
          // -1 is JTable's "no row" value and is ignored. Other indexes are added to the current
          // selection.
          if ( selectedL != -1 )
               this.table.addRowSelectionInterval(selectedL, selectedL) ;
          else return ;
     }

     /**
      * This method is responsible for erasing any selection done in the table
      */
     public void clearTableSelection()
     {
          this.table.clearSelection() ;
     }

     /**
      * This method is responsible for erasing the rectangular area colored in
      * the graph using the right mouse click and user's drag
      */
     public void clearGraphVerticalLines()
     {
          this.chartPanel.cleanSelectedArea();
     }
     
     /**
      * This is an inner class and the implementor of the selection of rows
      * in the table
      */
     public class SelectionListener implements ListSelectionListener
     {
          JTable table;

          // It is necessary to keep the table since it is not possible
          // to determine the table from the event's source
          SelectionListener(JTable table)
          {
               this.table = table;
          }

          public void valueChanged(ListSelectionEvent e)
          {
               // if this selection has not been done from values selected in the graph, then
               // clean the vertical lines highlighted in the graph.
               if ( !selectingRowsFromGraph )
                    clearGraphVerticalLines();
          }
     } // end of class SelectionListener

     /**
      * Since this table can be refreshed a lot, the color has also to change
      * in the places being selected
      */
     public void refreshTable()
     {
          // The graph area is cleared because a data refresh can change which rows the selection
          // covers.
          clearGraphVerticalLines() ;
          this.tableModel.fireTableDataChanged() ;
     }

     /**
      * Sets the original timed variable values for the given date in the table model.
      * @param newDate : date of the value
      * @param oldValue : the previous value
      * @param newValue : the new value
      * @param flag : the flag associated with this value
      * @param sourceId
      * @param dmtypeId
      */
     public void setOriginalTimedVariableAt(Date newDate, double oldValue,
                                            double newValue, int flag,
                                            int sourceId, int dmtypeId)
     {
          this.tableModel.setOriginalTimedVariableAt(newDate, oldValue, newValue, flag, sourceId, dmtypeId) ;
     }

     /**
      * Returns a reference to the corrected time series
      * @return
      */
     public CTimeSeries getCorrectedTs()
     {
          return this.tableModel.getCorrectedTs() ;
     }

     /**
      * Returns a reference to the original time series
      * @return
      */
     public CTimeSeries getOriginalTs()
     {
          return this.tableModel.getOriginalTs() ;
     }

     /**
      * For the param tv in the corrected time series, finds the corresponding
      * timed variable in the original time series.
      * @param tv : timedVariable to find in the original time series.
      * @return the corresponding timed variable of the original time series
      */
     public TimedVariable findTvOnOriginal(TimedVariable tv)
     {
          return this.tableModel.findTvOnOriginal(tv) ;
     }

     /**
      * @return the dateTimeLabel
      */
     public String getDateTimeLabel()
     {
          return dateTimeLabel ;
     }

     /**
      * @return the overwrittenLabel
      */
     public String getOverwrittenLabel()
     {
          return overwrittenLabel ;
     }

     /**
      * @return the valuesLabel
      */
     public String getValuesLabel()
     {
          return valuesLabel ;
     }

     /**
      * @return the sourceLabel
      */
     public String getSourceLabel()
     {
          return sourceLabel ;
     }

     /**
      * @return the metersLabel
      */
     public String getMetersLabel()
     {
          return metersLabel ;
     }

     /**
      * @return the limLabel
      */
     public String getLimLabel()
     {
          return limLabel ;
     }

     /**
      * @return the revLabel
      */
     public String getRevLabel()
     {
          return revLabel ;
     }

     /**
      * @return the myParent
      */
     public TsCorrectionsPanel getMyParent()
     {
          return myParent ;
     }

     /**
      * @return the limits
      */
     public Limits getLimits()
     {
          return limits ;
     }

     /**
      * @return the theChart
      */
     public JFreeChart getTheChart()
     {
          return theChart ;
     }

     /**
      * @return the selectingRowsFromGraph
      */
     public boolean isSelectingRowsFromGraph()
     {
          return selectingRowsFromGraph ;
     }

     /**
      * @param selectingRowsFromGraph the selectingRowsFromGraph to set
      */
     public void setSelectingRowsFromGraph(boolean selectingRowsFromGraph)
     {
          this.selectingRowsFromGraph = selectingRowsFromGraph ;
     }

}
