/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, 1.7 API), which no registry serves
 * here: one value of a data set at one x-index.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
