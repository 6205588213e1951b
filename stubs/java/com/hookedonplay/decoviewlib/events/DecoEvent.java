/*
 * Stand-in for DecoEvent of DecoView (com.hookedonplay:decoviewlib), which no registry here
 * serves: a change to one series of a DecoView (or to all, when no index is set) made once its
 * delay has passed: move to a value, show or hide, or change colour.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    public enum EventType {
        EVENT_MOVE,
        EVENT_SHOW,
        EVENT_COLOR_CHANGE
    }

    private final EventType eventType;
    private final float endPosition;
    private final boolean show;
    private final int color;
    private final int index;
    private final long delay;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        endPosition = builder.endPosition;
        show = builder.show;
        color = builder.color;
        index = builder.index;
        delay = builder.delay;
    }

    public EventType getEventType() {
        return eventType;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public boolean getShow() {
        return show;
    }

    public int getColor() {
        return color;
    }

    /** The series index, or -1 for every series of the view. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public static class Builder {
        private final EventType eventType;
        private float endPosition;
        private boolean show;
        private int color;
        private int index = -1;
        private long delay;

        /** Moves the series to endPosition. */
        public Builder(float endPosition) {
            eventType = EventType.EVENT_MOVE;
            this.endPosition = endPosition;
        }

        /** EVENT_SHOW: shows the series (show true) or hides it (show false). */
        public Builder(EventType eventType, boolean show) {
            this.eventType = eventType;
            this.show = show;
        }

        /** EVENT_COLOR_CHANGE: gives the series this colour. */
        public Builder(EventType eventType, int color) {
            this.eventType = eventType;
            this.color = color;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        // The stand-in makes each change in one step when the delay ends, so the duration is
        // not used.
        public Builder setDuration(long duration) {
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
