package com.calrovik.commons.kcomponents;

import javax.swing.JCheckBox;

public class KCCheckbox extends JCheckBox {

    public KCCheckbox() {
        super();
    }

    public KCCheckbox(String text) {
        super(text);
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
