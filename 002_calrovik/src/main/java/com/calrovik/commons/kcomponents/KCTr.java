package com.calrovik.commons.kcomponents;

/**
 * A row of a KCTable: its cells are laid out left-to-right with the table's column widths.
 */
public class KCTr extends KCDiv {

    private String[] widths;

    KCTr(String[] widths) {
        this.widths = widths;
        this.KC_SetLayout_Left();
    }

    public KCDiv KC_NewTd() {
        int index = this.getComponentCount();
        KCDiv td = new KCDiv();
        this.KC_Add(td, index < widths.length ? widths[index] : "-2");
        return td;
    }
}
