/*
 * A non-opaque JRadioButton holding a fixed id, which KCRadioGroup reads to report and set the
 * selection; its KC_ methods forward to Swing.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * A radio button; made by KCRadioGroup.KC_NewRadio, which gives it its id.
 */
public class KCRadio extends JRadioButton {

    final String m_Id;

    /**
     * Package-private, so radios are made only within this package.
     */
    KCRadio(String id, String label) {
        super(label);
        this.m_Id = id;
        this.setOpaque(false);
    }

    public boolean KC_IsSelected() {
        return this.isSelected();
    }

    public void KC_SetSelected(boolean selected) {
        this.setSelected(selected);
    }

    public void KC_OnClick(ActionListener listener) {
        this.addActionListener(listener);
    }
}
