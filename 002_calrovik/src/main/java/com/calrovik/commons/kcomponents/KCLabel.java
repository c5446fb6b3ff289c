/*
 * A JLabel whose KC_ getters and setters for text and icon pass straight to the Swing ones, with
 * no state of their own.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.Icon;
import javax.swing.JLabel;

public class KCLabel extends JLabel {

    public KCLabel() {
        super();
    }

    public KCLabel(String text) {
        super(text);
    }

    public KCLabel(Icon icon) {
        super(icon);
    }

    public String KC_GetText() {
        return this.getText();
    }

    public void KC_SetText(String text) {
        this.setText(text);
    }

    public void KC_SetIcon(Icon icon) {
        this.setIcon(icon);
    }
}
