/*
 * Stand-in for EdgeDetail of DecoView (com.hookedonplay:decoviewlib), which no registry here
 * serves: a band of colour along the outer edge of a series' arc, as a ratio of its line width.
 */
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {
    public enum EdgeType {
        EDGE_OUTER
    }

    private final EdgeType edgeType;
    private final int color;
    private final float ratio;

    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
        this.edgeType = edgeType;
        this.color = color;
        this.ratio = ratio;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public int getColor() {
        return color;
    }

    public float getRatio() {
        return ratio;
    }
}
