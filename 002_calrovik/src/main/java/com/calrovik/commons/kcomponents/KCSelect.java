/*
 * Stores each option as an Option whose toString is the label, so the combo box shows labels while
 * the KC_ methods read and match values.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * A drop-down list of {value, label} options; the label is shown, the value is read and set.
 */
public class KCSelect extends JComboBox<Object> {

    private static class Option {
        final String value;
        final String label;

        Option(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    public KCSelect() {
        super();
    }

    /** 值与显示文字相同 */
    public KCSelect(String[] options) {
        for (int i = 0; i < options.length; i++) {
            KC_NewOption(options[i], options[i]);
        }
    }

    /** 每项为 {值, 显示文字} */
    public KCSelect(String[][] options) {
        for (int i = 0; i < options.length; i++) {
            KC_NewOption(options[i][0], options[i][1]);
        }
    }

    public void KC_NewOption(String value, String label) {
        // In the default model the first item added becomes selected, so KC_GetSelectedOption
        // returns "" only while the list is empty.
        this.addItem(new Option(value, label));
    }

    public void KC_RemoveAllOptions() {
        this.removeAllItems();
    }

    /** 返回选中项的值, 没有选中时返回 "" */
    public String KC_GetSelectedOption() {
        Object item = this.getSelectedItem();
        return item == null ? "" : ((Option) item).value;
    }

    public void KC_SetSelectedOption(String value) {
        for (int i = 0; i < this.getItemCount(); i++) {
            // Matches by value with equals; the first match is selected, and an unknown value
            // leaves the selection unchanged.
            if (((Option) this.getItemAt(i)).value.equals(value)) {
                this.setSelectedIndex(i);
                return;
            }
        }
    }

    public void KC_OnChange(ItemListener listener) {
        // Swing reports a change as a DESELECTED event for the old option and a SELECTED event for
        // the new one, so listeners get two calls.
        this.addItemListener(listener);
    }
}
