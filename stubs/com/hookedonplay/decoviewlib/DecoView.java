/*
 * Stand-in for the DecoView library's view, which no package registry serves: only the members
 * that MediaAdapter and list_item use. It draws each added series as an arc, clockwise from the
 * top, covering the share of its range between the range's start and its current value.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series to draw and returns its index. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Removes every series. */
    public void deleteAll() {
        series.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SeriesItem item : series) {
            float inset = item.getLineWidth() / 2;
            bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            canvas.drawArc(bounds, -90, item.getSweepAngle(), false, paint);
        }
    }
}
