// Stand-in for the MPAndroidChart library, which no registry here serves: only what Detalle calls.
package com.github.mikephil.charting.components;

/** The chart's legend; this stand-in draws none. */
public class Legend {
    public void setEnabled(boolean enabled) {
    }
}
