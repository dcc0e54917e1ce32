/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, 1.7 API), which no registry serves
 * here: one row below the plot with a form in each data set's colour and the set's label
 * (sizes and spaces in dp).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class Legend {
    public enum LegendForm { CIRCLE, LINE }

    private LegendForm form = LegendForm.CIRCLE;
    private float formSize = 8f;
    private float textSize = 9f;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;
    private float offsetLeft = 8f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Distance of the row from the chart's left edge. */
    public void setOffsetLeft(float offset) {
        offsetLeft = offset;
    }

    /** Height in pixels that the row needs. */
    public float getHeight(float density) {
        return Math.max(formSize, textSize) * density;
    }

    /** Draws the row with its vertical centre at pixel row centerY; sets without a label are left out. */
    public void draw(Canvas c, Paint p, List<LineDataSet> sets, float centerY, float density) {
        float x = offsetLeft * density;
        float size = formSize * density;
        p.setTextSize(textSize * density);
        p.setTypeface(typeface);
        p.setStyle(Paint.Style.FILL);
        for (LineDataSet set : sets) {
            String label = set.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            p.setColor(set.getColor());
            if (form == LegendForm.CIRCLE) {
                c.drawCircle(x + size / 2, centerY, size / 2, p);
            } else {
                p.setStrokeWidth(3 * density);
                c.drawLine(x, centerY, x + size, centerY, p);
            }
            x += size + formToTextSpace * density;
            p.setColor(textColor);
            c.drawText(label, x, centerY - (p.ascent() + p.descent()) / 2, p);
            x += p.measureText(label) + xEntrySpace * density;
        }
        p.setTypeface(null);
    }
}
