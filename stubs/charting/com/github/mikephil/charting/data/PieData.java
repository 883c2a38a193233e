// Stand-in for the MPAndroidChart library, which no registry here serves: only what Detalle calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The labels of a pie and its data set; this stand-in draws no labels. */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
