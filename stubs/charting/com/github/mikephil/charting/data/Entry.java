// Stand-in for the MPAndroidChart library, which no registry here serves: only what Detalle calls.
package com.github.mikephil.charting.data;

/** One value of a chart and the index of its label. */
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
