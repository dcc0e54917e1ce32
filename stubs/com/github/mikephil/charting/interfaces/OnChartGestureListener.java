/*
 * Stand-in for MPAndroidChart's OnChartGestureListener (com.github.mikephil.charting, 1.7 API), which no
 * registry serves here: told of the gestures made on a LineChart.
 */
package com.github.mikephil.charting.interfaces;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
