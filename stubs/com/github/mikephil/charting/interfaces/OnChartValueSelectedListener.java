/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting, 1.7 API),
 * which no registry serves here: told which point of a LineChart was tapped, or that none was.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
