/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting, 1.7 API), which no registry
 * serves here: the entries of one line with its label and how it is drawn (sizes in dp).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class LineDataSet {
    private final ArrayList<Entry> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private int fillColor = color;
    private int highLightColor = Color.rgb(255, 187, 115);
    private int fillAlpha = 85;
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private boolean drawCircles = true;
    private boolean drawFilled = false;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public ArrayList<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    /** The entry at that x-index, or null if the set has none there. */
    public Entry getEntryForXIndex(int xIndex) {
        for (Entry e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * The width is stored as given, in dp, with no range check; MPAndroidChart's setLineWidth caps
     * it at 10 and converts it to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }
}
