/* Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (1.2.0 not served). */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<>();

    public void addSeries(TimeSeries s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public TimeSeries getSeriesAt(int i) {
        return series.get(i);
    }
}
