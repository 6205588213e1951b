/*
 * Stand-in for DecoView of DecoView (com.hookedonplay:decoviewlib), which no registry here serves.
 * A view that keeps its series and draws each visible one as an arc from the top, swept in
 * proportion to its current value within its range. Events are posted on a main-thread Handler
 * and change a series in one step when their delay ends (no animation). The tests read the
 * series with getSeriesCount and getSeriesColor.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;

public class DecoView extends View {
    private final ArrayList<Arc> arcs = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static class Arc {
        final SeriesItem item;
        float value;
        int color;
        boolean visible;

        Arc(SeriesItem item) {
            this.item = item;
            value = item.getInitialValue();
            color = item.getColor();
            visible = item.getInitialVisibility();
        }
    }

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index, which events use to address it. */
    public int addSeries(SeriesItem item) {
        arcs.add(new Arc(item));
        invalidate();
        return arcs.size() - 1;
    }

    public void addEvent(final DecoEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                apply(event);
            }
        }, event.getDelay());
    }

    /** Removes every series and drops the events still waiting. */
    public void deleteAll() {
        handler.removeCallbacksAndMessages(null);
        arcs.clear();
        invalidate();
    }

    /**
     * Drops the waiting events and the series. Main relies on a reset view being empty, so that
     * the next round of signals adds its series to a clean view.
     */
    public void executeReset() {
        deleteAll();
    }

    public int getSeriesCount() {
        return arcs.size();
    }

    public int getSeriesColor(int index) {
        return arcs.get(index).color;
    }

    // An event whose series was deleted, or never added, changes nothing.
    private void apply(DecoEvent event) {
        int from = event.getIndex() < 0 ? 0 : event.getIndex();
        int to = event.getIndex() < 0 ? arcs.size() - 1 : event.getIndex();
        for (int i = from; i <= to && i < arcs.size(); i++) {
            Arc arc = arcs.get(i);
            switch (event.getEventType()) {
                case EVENT_MOVE:
                    // A move also reveals the series: Main's countdown arcs start hidden and only
                    // ever get moves and colour changes.
                    float min = arc.item.getMinValue();
                    float max = arc.item.getMaxValue();
                    arc.value = Math.max(min, Math.min(max, event.getEndPosition()));
                    arc.visible = true;
                    break;
                case EVENT_SHOW:
                    arc.visible = event.getShow();
                    break;
                case EVENT_COLOR_CHANGE:
                    arc.color = event.getColor();
                    break;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (Arc arc : arcs) {
            SeriesItem item = arc.item;
            float range = item.getMaxValue() - item.getMinValue();
            if (!arc.visible || range <= 0) {
                continue;
            }
            float width = item.getLineWidth();
            RectF box = new RectF(left + item.getInset().x + width / 2, top + item.getInset().y + width / 2,
                    left + size - item.getInset().x - width / 2, top + size - item.getInset().y - width / 2);
            float sweep = 360f * (arc.value - item.getMinValue()) / range;
            if (!item.getSpinClockwise()) {
                sweep = -sweep;
            }
            paint.setStrokeWidth(width);
            paint.setColor(arc.color);
            canvas.drawArc(box, -90f, sweep, false, paint);
            for (EdgeDetail edge : item.getEdgeDetail()) {
                // The band lies along the outer side of the line.
                float band = width * edge.getRatio();
                float out = (width - band) / 2;
                RectF edgeBox = new RectF(box.left - out, box.top - out, box.right + out, box.bottom + out);
                paint.setStrokeWidth(band);
                paint.setColor(edge.getColor());
                canvas.drawArc(edgeBox, -90f, sweep, false, paint);
            }
        }
    }
}
