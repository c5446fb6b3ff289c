/*
 * A non-opaque JCheckBox, so its container's background shows through; the no-argument form passes
 * null text for a box without a label.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JCheckBox;

public class KCCheckbox extends JCheckBox {

    public KCCheckbox() {
        this(null);
    }

    public KCCheckbox(String text) {
        super(text);
        this.setOpaque(false);
    }

    public boolean KC_IsSelected() {
        return this.isSelected();
    }

    public String KC_GetName() {
        return this.getName();
    }

    public void KC_SetName(String name) {
        this.setName(name);
    }
}
