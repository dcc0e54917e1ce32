/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, 1.7 API), which no registry
 * serves here: the x labels, the data sets and the limit lines of one chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;

public class LineData {
    private final ArrayList<String> xVals;
    private final ArrayList<LineDataSet> dataSets;
    private final ArrayList<LimitLine> limitLines = new ArrayList<>();

    public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public ArrayList<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public ArrayList<LimitLine> getLimitLines() {
        return limitLines;
    }
}
