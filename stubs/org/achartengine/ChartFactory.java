/* Stand-in for AChartEngine's org.achartengine.ChartFactory (1.2.0 not served): written from this project's callers. */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {
    private ChartFactory() {
    }

    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        // Unlike AChartEngine, null or mismatched dataset and renderer are not rejected here.
        return new GraphicalView(context, dataset, renderer, format);
    }
}
