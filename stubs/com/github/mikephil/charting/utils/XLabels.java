/*
 * Stand-in for MPAndroidChart's XLabels (com.github.mikephil.charting, 1.7 API), which no registry
 * serves here: colour and spacing of the x labels that LineChart draws above the plot.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {
    private int textColor = Color.BLACK;
    private int spaceBetweenLabels = 4;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Free space between two shown labels, in characters; labels that do not fit are skipped. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
