package com.calrovik.commons.kcomponents;

import javax.swing.JTextField;

/**
 * A label whose text can be selected and copied: a read-only text field without border.
 */
public class KCSelectableLabel extends JTextField {

    public KCSelectableLabel(String text) {
        super(text);
        this.setEditable(false);
        this.setBorder(null);
        this.setOpaque(false);
    }

    public void KC_SetText(String text) {
        this.setText(text);
    }
}
