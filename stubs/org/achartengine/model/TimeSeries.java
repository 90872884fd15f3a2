/* Stand-in for AChartEngine's org.achartengine.model.TimeSeries (1.2.0 not served): one titled series of
 * (time, value) points, as the project's chart code builds it. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    private final String title;
    private final List<Date> x = new ArrayList<>();
    private final List<Double> y = new ArrayList<>();

    public TimeSeries(String title) {
        this.title = title;
    }

    public void add(Date time, double value) {
        x.add(time);
        y.add(value);
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return x.size();
    }

    public Date getX(int i) {
        return x.get(i);
    }

    public double getY(int i) {
        return y.get(i);
    }
}
