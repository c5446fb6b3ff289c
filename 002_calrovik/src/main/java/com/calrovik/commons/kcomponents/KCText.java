/*
 * A JTextField whose KC_ methods for reading, setting and locking the text pass straight to the
 * Swing ones.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JTextField;

public class KCText extends JTextField {

    public KCText() {
        super();
    }

    public KCText(String text) {
        super(text);
    }

    public String KC_GetText() {
        return this.getText();
    }

    public void KC_SetText(String text) {
        this.setText(text);
    }

    public void KC_SetEditable(boolean editable) {
        this.setEditable(editable);
    }
}
