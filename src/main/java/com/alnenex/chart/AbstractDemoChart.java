/*
 * Gives chart classes three helpers over AChartEngine: buildRenderer makes one series renderer per
 * colour, setChartSettings fixes the axis ranges and colours, and buildDateDataset turns titles,
 * time arrays and values into time series. Renderers and series are paired by index, so colours,
 * styles and titles are passed in the same order.
 */
package com.alnenex.chart;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Date;
import java.util.List;

/**
 * Builds the renderer and the time-series data set of a chart.
 */
public abstract class AbstractDemoChart implements IDemoChart {

    protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // The loop runs over colors, so styles needs at least as many entries; a shorter styles
        // array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax, double yMin, double yMax,
                                    int axesColor, int labelsColor) {
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
    }

    /** One series per title: the i-th title's times are xValues.get(i), paired in order with yValues. */
    protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<Double> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        for (int i = 0; i < titles.length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] times = xValues.get(i);
            // The loop stops at the shorter of times and yValues and drops the extras; every
            // series reads yValues from index 0, so two titles with three times each both get
            // yValues 0 to 2.
            for (int k = 0; k < times.length && k < yValues.size(); k++) {
                series.add(times[k], yValues.get(k));
            }
            dataset.addSeries(series);
        }
        return dataset;
    }
}
