/*
 * Each radio made here joins both the ButtonGroup, which keeps at most one selected, and a list in
 * creation order that the id lookups scan.
 */
package com.calrovik.commons.kcomponents;

import java.util.ArrayList;

import javax.swing.ButtonGroup;

/**
 * Radios of which only one can be selected, each known by its id.
 */
public class KCRadioGroup {

    private ButtonGroup group = new ButtonGroup();
    private ArrayList<KCRadio> radios = new ArrayList<KCRadio>();

    public KCRadio KC_NewRadio(String id) {
        return KC_NewRadio(id, "");
    }

    public KCRadio KC_NewRadio(String id, String label) {
        KCRadio radio = new KCRadio(id, label);
        group.add(radio);
        radios.add(radio);
        return radio;
    }

    /** 返回选中项的 id, 没有选中时返回 "" */
    public String KC_GetSelectedRadioId() {
        for (KCRadio radio : radios) {
            if (radio.isSelected()) return radio.m_Id;
        }
        return "";
    }

    public void KC_SetSelectedRadio(String id) {
        for (KCRadio radio : radios) {
            // The first radio with a matching id is selected and the ButtonGroup clears the
            // others; an unknown id leaves the selection unchanged.
            if (radio.m_Id.equals(id)) {
                radio.setSelected(true);
                return;
            }
        }
    }
}
