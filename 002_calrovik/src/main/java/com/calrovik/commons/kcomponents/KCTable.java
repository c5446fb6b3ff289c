package com.calrovik.commons.kcomponents;

/**
 * Rows (KCTr) of cells (KCDiv) laid out top-to-bottom; each row's cells take the column
 * widths the table was given, each row the height given to KC_NewTr.
 */
public class KCTable extends KCDiv {

    private String[] widths;
    private int m_ColumnGap;

    public KCTable(String[] widths) {
        this(widths, 0, 0);
    }

    public KCTable(String[] widths, int columngap, int rowgap) {
        this.widths = widths;
        this.m_ColumnGap = columngap;
        this.KC_SetLayout_Top();
        this.KC_SetGap(rowgap);
    }

    public KCTr KC_NewTr(String height) {
        KCTr tr = new KCTr(widths);
        tr.KC_SetGap(m_ColumnGap);
        this.KC_Add(tr, height);
        return tr;
    }
}
