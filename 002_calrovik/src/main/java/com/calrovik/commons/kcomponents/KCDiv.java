/*
 * Owns one KCLayout, LEFT by default, and sets it up by writing its fields directly; each setter
 * then revalidates so the change shows on the next layout pass.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A container that lays its children out with KCLayout: KC_Add(component, size) with the size
 * strings "-1", "-2", "N" and "N%", in the direction set by KC_SetLayout_Top/Left/Right.
 */
public class KCDiv extends JComponent {

    private KCLayout layout = new KCLayout(KCLayout.LEFT);

    public KCDiv() {
        this.setLayout(layout);
    }

    public KCDiv KC_Add(Component comp, String size) {
        // The size string reaches KCLayout.addLayoutComponent as the constraint; returning this
        // lets calls be chained.
        this.add(comp, size);
        return this;
    }

    public void KC_Put(Component comp) {
        // "-2" gives the component an equal share of the length left after its fixed-size
        // siblings.
        this.KC_Add(comp, "-2");
    }

    public KCDiv KC_SetLayout_Top() {
        layout.m_Direction = KCLayout.TOP;
        this.revalidate();
        return this;
    }

    public void KC_SetLayout_Left() {
        layout.m_Direction = KCLayout.LEFT;
        this.revalidate();
    }

    public void KC_SetLayout_Right() {
        layout.m_Direction = KCLayout.RIGHT;
        this.revalidate();
    }

    public void KC_SetGap(int gap) {
        layout.m_Gap = gap;
        this.revalidate();
    }

    public void KC_SetMargin(int left, int right, int top, int bottom) {
        layout.m_MarginLeft = left;
        layout.m_MarginRight = right;
        layout.m_MarginTop = top;
        layout.m_MarginBottom = bottom;
        this.revalidate();
    }

    public void KC_SetBorder(Border border) {
        this.setBorder(border);
    }

    public void KC_RemoveAll() {
        // Does not revalidate; call KC_Refresh afterwards so the emptied div is laid out and
        // repainted.
        this.removeAll();
    }

    public void KC_Refresh() {
        this.revalidate();
        this.repaint();
    }
}
