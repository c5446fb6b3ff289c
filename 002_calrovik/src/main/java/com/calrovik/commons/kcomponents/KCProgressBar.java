/*
 * A JProgressBar whose KC_ setters pass straight to Swing; KC_SetValue_100 fills the bar by
 * setting the value to the current maximum.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JProgressBar;

public class KCProgressBar extends JProgressBar {

    public void KC_SetMinimum(int min) {
        this.setMinimum(min);
    }

    public void KC_SetMaximum(int max) {
        this.setMaximum(max);
    }

    public void KC_SetValue(int value) {
        this.setValue(value);
    }

    /** 进度设为 100% */
    public void KC_SetValue_100() {
        this.setValue(this.getMaximum());
    }
}
