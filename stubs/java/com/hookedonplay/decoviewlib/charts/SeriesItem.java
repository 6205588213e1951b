/*
 * Stand-in for SeriesItem of DecoView (com.hookedonplay:decoviewlib), which no registry here
 * serves: how one arc of a DecoView looks (colour, range and start value, line width, inset,
 * direction, edges) and whether it starts visible.
 */
package com.hookedonplay.decoviewlib.charts;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class SeriesItem {
    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final float lineWidth;
    private final PointF inset;
    private final boolean spinClockwise;
    private final ArrayList<EdgeDetail> edgeDetails;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        initialVisibility = builder.initialVisibility;
        lineWidth = builder.lineWidth;
        inset = builder.inset;
        spinClockwise = builder.spinClockwise;
        edgeDetails = builder.edgeDetails;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public PointF getInset() {
        return inset;
    }

    public boolean getSpinClockwise() {
        return spinClockwise;
    }

    public ArrayList<EdgeDetail> getEdgeDetail() {
        return edgeDetails;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private boolean initialVisibility = true;
        private float lineWidth = 24f;
        private PointF inset = new PointF(0f, 0f);
        private boolean spinClockwise = true;
        private final ArrayList<EdgeDetail> edgeDetails = new ArrayList<>();

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        // The stand-in moves arcs in one step, so there is nothing to interpolate.
        public Builder setInterpolator(Interpolator interpolator) {
            return this;
        }

        public Builder setSpinClockwise(boolean spinClockwise) {
            this.spinClockwise = spinClockwise;
            return this;
        }

        public Builder setInset(PointF inset) {
            this.inset = inset;
            return this;
        }

        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            edgeDetails.add(edgeDetail);
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
