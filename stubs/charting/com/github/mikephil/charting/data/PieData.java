// Stand-in for the MPAndroidChart library, which no registry here serves: only what Detalle calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The labels of a pie and its data set. */
public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
