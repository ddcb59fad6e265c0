// Stand-in for AChartEngine's GraphicalView (org.achartengine, not served): a View that draws the
// pie of a CategorySeries or the bars of an XYMultipleSeriesDataset on its Canvas.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Unlike the library's view, it draws no chart title, y title or grid and takes no touches, so it
 * never pans or zooms.
 */
public class GraphicalView extends View {
    private final CategorySeries pieSeries;
    private final XYMultipleSeriesDataset dataset;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The constructor is package-private and takes the series and renderer directly, where the
     * library's public constructor takes a chart object.
     */
    GraphicalView(Context context, CategorySeries pieSeries, XYMultipleSeriesDataset dataset,
            DefaultRenderer renderer) {
        super(context);
        this.pieSeries = pieSeries;
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer.getBackgroundColor());
        if (pieSeries != null) {
            drawPie(canvas, getWidth(), getHeight());
        } else {
            drawBars(canvas, (XYMultipleSeriesRenderer) renderer, getWidth(), getHeight());
        }
    }

    /** Slices start at 3 o'clock and run clockwise; each label stands outside its slice. */
    private void drawPie(Canvas canvas, int w, int h) {
        int[] m = renderer.getMargins();
        float cx = (m[1] + w - m[3]) / 2f;
        float cy = (m[0] + h - m[2]) / 2f;
        // 0.6 of the room leaves space around the circle for the labels
        float radius = Math.min(w - m[1] - m[3], h - m[0] - m[2]) / 2f * 0.6f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float textSize = renderer.getLabelsTextSize();

        double total = 0;
        for (int i = 0; i < pieSeries.getItemCount(); i++) {
            total += pieSeries.getValue(i);
        }
        float start = 0;
        for (int i = 0; i < pieSeries.getItemCount(); i++) {
            float sweep = (float) (pieSeries.getValue(i) / total * 360);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);

            double mid = Math.toRadians(start + sweep / 2);
            float lx = cx + (float) Math.cos(mid) * radius * 1.1f;
            float ly = cy + (float) Math.sin(mid) * radius * 1.1f;
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(textSize);
            paint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(pieSeries.getCategory(i), lx, ly + textSize / 3, paint);
            start += sweep;
        }
    }

    /** Axes, x and y labels, the x title below, and one bar per point from the y minimum up. */
    private void drawBars(Canvas canvas, XYMultipleSeriesRenderer r, int w, int h) {
        int[] m = r.getMargins();
        float labelSize = r.getLabelsTextSize();
        float left = m[1];
        float top = m[0];
        float right = w - m[3];
        float bottom = h - m[2] - labelSize * 1.5f - r.getAxisTitleTextSize();
        double xMin = r.getXAxisMin();
        double xRange = r.getXAxisMax() - xMin;
        double yMin = r.getYAxisMin();
        double yRange = r.getYAxisMax() > yMin ? r.getYAxisMax() - yMin : 1;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);

        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        paint.setTextSize(labelSize);
        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        long step = Math.max(1, Math.round(xRange / r.getXLabels()));
        for (double x = Math.ceil(xMin); x <= xMin + xRange; x += step) {
            canvas.drawText(label(x), left + (float) ((x - xMin) / xRange * (right - left)),
                    bottom + labelSize * 1.2f, paint);
        }
        paint.setColor(r.getYLabelsColor(0));
        paint.setTextAlign(r.getYLabelsAlign());
        for (int i = 0; i <= r.getYLabels(); i++) {
            float y = bottom - (float) i / r.getYLabels() * (bottom - top);
            canvas.drawText(label(yMin + yRange * i / r.getYLabels()), left, y, paint);
        }
        paint.setColor(r.getLabelsColor());
        paint.setTextSize(r.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + labelSize * 1.5f + r.getAxisTitleTextSize(), paint);

        int count = dataset.getSeriesCount();
        float barWidth = (float) ((right - left) / xRange / (1 + r.getBarSpacing()) / count);
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(r.getSeriesRendererAt(s).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float cx = left + (float) ((series.getX(i) - xMin) / xRange * (right - left));
                float barLeft = cx - barWidth * count / 2 + barWidth * s;
                float barTop = bottom - (float) ((series.getY(i) - yMin) / yRange * (bottom - top));
                canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, paint);
            }
        }
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
