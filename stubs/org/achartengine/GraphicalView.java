/* Stand-in for AChartEngine's org.achartengine.GraphicalView (1.2.0 not served; a chart renderer is not rebuilt):
 * a plain view that draws each series as a line over the renderer's ranges, with the time of its first and last
 * point as labels. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat format;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = new SimpleDateFormat(format);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        if (renderer.applyBackgroundColor) {
            canvas.drawColor(renderer.marginsColor);
            paint.setColor(renderer.backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setColor(renderer.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            int n = series.getItemCount();
            if (n == 0 || series.getX(0) == null || series.getX(n - 1) == null) {
                continue;
            }
            // Each series stretches from its own first point to its own last point across the full
            // width. AChartEngine's time chart instead puts all series on one x range, taken from
            // the renderer or from the whole dataset.
            long t0 = series.getX(0).getTime(), t1 = Math.max(series.getX(n - 1).getTime(), t0 + 1);
            double y0 = renderer.yMin, y1 = renderer.yMax > y0 ? renderer.yMax : y0 + 1;
            paint.setColor(s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s).getColor() : renderer.axesColor);
            float px = -1, py = -1;
            for (int i = 0; i < n; i++) {
                if (series.getX(i) == null) {
                    continue;
                }
                float x = left + (right - left) * (series.getX(i).getTime() - t0) / (t1 - t0);
                float y = (float) (bottom - (bottom - top) * (series.getY(i) - y0) / (y1 - y0));
                if (px >= 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, 3, paint);
                px = x;
                py = y;
            }
            paint.setColor(renderer.xLabelsColor);
            // Only the first and last times are labelled here, while AChartEngine spaces several X
            // labels along the axis.
            canvas.drawText(format.format(series.getX(0)), left, getHeight() - 2, paint);
            canvas.drawText(format.format(series.getX(n - 1)), right - 40, getHeight() - 2, paint);
        }
    }
}
