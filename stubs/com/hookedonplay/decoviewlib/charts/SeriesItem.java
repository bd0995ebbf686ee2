/*
 * Stand-in for the DecoView library's series description, which no package registry serves: a
 * colour, a line width and a range with a current value, built as MediaAdapter builds it.
 */
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {

    private final int color;
    private final float lineWidth;
    private final float minValue;
    private final float maxValue;
    private final float currentValue;

    private SeriesItem(Builder builder) {
        color = builder.color;
        lineWidth = builder.lineWidth;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        currentValue = builder.currentValue;
    }

    public int getColor() { return color; }

    public float getLineWidth() { return lineWidth; }

    /** Degrees of a full turn covered from the range's start to the current value. */
    public float getSweepAngle() {
        return maxValue > minValue ? 360f * (currentValue - minValue) / (maxValue - minValue) : 0f;
    }

    public static class Builder {
        private final int color;
        private float lineWidth = 1f;
        private float minValue;
        private float maxValue = 100f;
        private float currentValue;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float currentValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.currentValue = currentValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
