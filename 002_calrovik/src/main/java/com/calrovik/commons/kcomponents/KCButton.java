/*
 * A JButton whose KC_ methods forward to Swing; KC_OnClick adds a listener, so each call stacks
 * another instead of replacing one.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public class KCButton extends JButton {

    public KCButton() {
        super();
    }

    public KCButton(String text) {
        super(text);
    }

    public void KC_OnClick(ActionListener listener) {
        this.addActionListener(listener);
    }

    public void KC_SetEnabled(boolean enabled) {
        this.setEnabled(enabled);
    }

    public void KC_SetText(String text) {
        this.setText(text);
    }
}
