/* Stand-in for AChartEngine's org.achartengine.chart.PointStyle (1.2.0 not served): written from this project's callers. */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
