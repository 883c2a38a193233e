// Stand-in for the MPAndroidChart library, which no registry here serves: only what Detalle calls.
package com.github.mikephil.charting.components;

/** The chart's legend; this stand-in draws none and only keeps whether it is enabled. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
