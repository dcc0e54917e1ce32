/*
 * Stand-in for MPAndroidChart's LimitLine (com.github.mikephil.charting, 1.7 API), which no registry
 * serves here: a horizontal line across the plot at one y value.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class LimitLine {
    private final float limit;
    private float lineWidth = 2f;
    private int lineColor = Color.rgb(237, 91, 91);
    private boolean drawValue = true;
    private DashPathEffect dash;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    /** Whether the limit value is written above the line's right end. */
    public void setDrawValue(boolean enabled) {
        drawValue = enabled;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    /** Draws the line from left to right at pixel row y. */
    public void draw(Canvas c, Paint p, float left, float right, float y, float density) {
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(lineWidth * density);
        p.setColor(lineColor);
        p.setPathEffect(dash);
        c.drawLine(left, y, right, y, p);
        p.setPathEffect(null);
        if (drawValue) {
            p.setStyle(Paint.Style.FILL);
            p.setTextAlign(Paint.Align.RIGHT);
            c.drawText(String.valueOf(limit), right, y - 4 * density, p);
            p.setTextAlign(Paint.Align.LEFT);
        }
    }
}
