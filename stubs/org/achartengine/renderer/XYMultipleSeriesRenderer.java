/* Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (1.2.0 not served): written from
 * this project's callers. Holds the chart's settings; GraphicalView draws with them. */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    public double xMin, xMax, yMin, yMax;
    public int axesColor, labelsColor, xLabelsColor, yLabelsColor, backgroundColor, marginsColor, xLabels, yLabels;
    public boolean showGrid, applyBackgroundColor, panX, panY, zoomX, zoomY, showLegend = true;
    public float xLabelsAngle, xLabelsPadding, yLabelsPadding;
    public Paint.Align xLabelsAlign, yLabelsAlign;
    public int[] margins = {20, 30, 10, 20};

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int i) { return renderers.get(i); }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public void setAxesColor(int c) { axesColor = c; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public void setXLabels(int n) { xLabels = n; }
    public void setYLabels(int n) { yLabels = n; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public void setXLabelsColor(int c) { xLabelsColor = c; }
    public void setYLabelsColor(int scale, int c) { yLabelsColor = c; }
    public void setXLabelsAlign(Paint.Align a) { xLabelsAlign = a; }
    public void setYLabelsAlign(Paint.Align a) { yLabelsAlign = a; }
    public void setApplyBackgroundColor(boolean b) { applyBackgroundColor = b; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public void setXLabelsAngle(float a) { xLabelsAngle = a; }
    public void setXLabelsPadding(float p) { xLabelsPadding = p; }
    public void setYLabelsPadding(float p) { yLabelsPadding = p; }
    public void setShowLegend(boolean b) { showLegend = b; }
    public void setMargins(int[] m) { margins = m; }
}
