/*
 * Lays out KCDiv containers by hand and checks the exact bounds each child gets in left, right and
 * top layouts, and the preferred size a div reports. The other tests check the value rules of the
 * datagrid, select, radio group and textarea, each built without a window.
 */
package com.calrovik.commons.kcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

/** Runs headless: the layout is computed on components that are never shown. */
public class KComponentsTest {

    /**
     * A KCDiv serves only as a child of a given preferred size, which a "-1" entry uses as its
     * length.
     */
    private static Component box(int w, int h) {
        KCDiv c = new KCDiv();
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    /**
     * Sets the size and calls doLayout directly, because a component that is never shown gets no
     * layout pass.
     */
    private static KCDiv laidOut(KCDiv div, int w, int h) {
        div.setSize(w, h);
        div.doLayout();
        return div;
    }

    @Test
    public void leftLayoutGivesFixedPercentPreferredAndSharesTheRestAmongFills() {
        KCDiv div = new KCDiv();
        div.KC_SetLayout_Left();
        div.KC_SetMargin(10, 20, 3, 7);
        div.KC_SetGap(5);
        Component fixed = box(1, 1), percent = box(1, 1), pref = box(30, 9), fill1 = box(1, 1), fill2 = box(1, 1);
        // The size strings are a fixed "100", a "25%" share, "-1" for the preferred length and
        // "-2" for a fill.
        div.KC_Add(fixed, "100").KC_Add(percent, "25%").KC_Add(pref, "-1").KC_Add(fill1, "-2").KC_Add(fill2, "-2");
        laidOut(div, 400, 50);
        // 400 - margins 30 - 4 gaps = 350: 100 + 87 (25%) + 30 + the 133 left shared as 66 and 67
        assertEquals(new Rectangle(10, 3, 100, 40), fixed.getBounds());
        assertEquals(new Rectangle(115, 3, 87, 40), percent.getBounds());
        assertEquals(new Rectangle(207, 3, 30, 40), pref.getBounds());
        assertEquals(new Rectangle(242, 3, 66, 40), fill1.getBounds());
        assertEquals(new Rectangle(313, 3, 67, 40), fill2.getBounds());
    }

    @Test
    public void rightLayoutPutsTheFirstChildAtTheRightEdge() {
        KCDiv div = new KCDiv();
        div.KC_SetLayout_Right();
        div.KC_SetGap(4);
        Component first = box(50, 20), second = box(30, 20);
        div.KC_Add(first, "-1").KC_Add(second, "-1");
        laidOut(div, 200, 20);
        // The first child is placed against the right edge at 200 - 50 = 150, and the second goes
        // left of it past the gap, at 150 - 4 - 30 = 116.
        assertEquals(new Rectangle(150, 0, 50, 20), first.getBounds());
        assertEquals(new Rectangle(116, 0, 30, 20), second.getBounds());
    }

    @Test
    public void topLayoutFillsTheWidthAndAFillNeverGoesNegative() {
        KCDiv div = new KCDiv().KC_SetLayout_Top();
        div.KC_SetMargin(5, 5, 0, 0);
        Component a = box(10, 80), fill = box(10, 10), b = box(10, 1);
        div.KC_Add(a, "-1").KC_Add(fill, "-2").KC_Add(b, "40");
        // Height 100 holds a's preferred 80 and b's fixed 40, which leaves -20 for the fill. The
        // fill is held at 0, so b starts at 80 and runs past the bottom; each width is 100 less
        // the two margins of 5.
        laidOut(div, 100, 100);
        assertEquals(new Rectangle(5, 0, 90, 80), a.getBounds());
        assertEquals(new Rectangle(5, 80, 90, 0), fill.getBounds());
        assertEquals(new Rectangle(5, 80, 90, 40), b.getBounds());
    }

    @Test
    public void preferredSizeAddsMarginsGapsFixedAndPreferredLengths() {
        KCDiv div = new KCDiv().KC_SetLayout_Top();
        div.KC_SetMargin(1, 2, 3, 4);
        div.KC_SetGap(10);
        div.KC_Add(box(70, 15), "-1").KC_Add(box(40, 99), "25").KC_Add(box(20, 12), "-2");
        // height 3 + 15 + 10 + 25 + 10 + 12 + 4, width 1 + widest 70 + 2
        assertEquals(new Dimension(73, 79), div.getPreferredSize());
    }

    @Test
    public void datagridKeepsRowsAndCellsInOrder() {
        KCDatagrid grid = new KCDatagrid(new String[][] {{"选择", "10%"}, {"IP", "45%"}, {"端口", "45%"}});
        KCCheckbox check = new KCCheckbox();
        grid.KC_AddRow(new Object[] {check, "127.0.0.1", "8080"});
        // A row shorter than the column list leaves its missing cell null.
        grid.KC_AddRow(new Object[] {new KCCheckbox(), "localhost"});
        grid.KC_AddRow(new Object[] {new KCCheckbox(), "10.0.0.3", "9000"});
        assertEquals(3, grid.KC_GetRowCount());
        assertSame(check, grid.KC_GetValueAt(0, 0));
        assertNull(grid.KC_GetValueAt(1, 2));
        grid.KC_SetValueAt(1, 2, "81");
        assertEquals("81", grid.KC_GetValueAt(1, 2));
        // Removing row 0 moves every later row up one index.
        grid.KC_RemoveRow(0);
        assertEquals(2, grid.KC_GetRowCount());
        assertEquals("localhost", grid.KC_GetValueAt(0, 1));
        assertEquals("9000", grid.KC_GetValueAt(1, 2));
        grid.KC_RemoveAllRows();
        assertEquals(0, grid.KC_GetRowCount());
    }

    @Test
    public void selectReadsAndSetsValuesNotLabels() {
        // Options are value-label pairs: the two "same" labels stay apart by their values, and the
        // first option starts out selected.
        KCSelect select = new KCSelect(new String[][] {{"zh-cn", "简体中文"}, {"a", "same"}, {"b", "same"}});
        assertEquals("zh-cn", select.KC_GetSelectedOption());
        select.KC_SetSelectedOption("b");
        assertEquals("b", select.KC_GetSelectedOption());
        // A label is not a value, so passing one leaves the selection unchanged.
        select.KC_SetSelectedOption("简体中文");
        assertEquals("b", select.KC_GetSelectedOption());
        // Built from plain strings, each text serves as both value and label.
        KCSelect yesno = new KCSelect(new String[] {"是", "否"});
        yesno.KC_SetSelectedOption("否");
        assertEquals("否", yesno.KC_GetSelectedOption());
        // With no options the selected value reads as "", and an option added afterwards becomes
        // selected.
        select.KC_RemoveAllOptions();
        assertEquals("", select.KC_GetSelectedOption());
        select.KC_NewOption("en", "English");
        assertEquals("en", select.KC_GetSelectedOption());
    }

    @Test
    public void radioGroupHoldsOneSelectionByIdAndEmptyWhenNone() {
        KCRadioGroup group = new KCRadioGroup();
        KCRadio tomcat = group.KC_NewRadio("Radio_Tomcat", "Tomcat");
        KCRadio mysql = group.KC_NewRadio("Radio_Mysql");
        assertEquals("", group.KC_GetSelectedRadioId());
        group.KC_SetSelectedRadio("Radio_Tomcat");
        // Selecting a radio directly still deselects the other radio in its group.
        mysql.KC_SetSelected(true);
        assertFalse(tomcat.KC_IsSelected());
        assertEquals("Radio_Mysql", group.KC_GetSelectedRadioId());
        // An unknown id leaves the current selection in place.
        group.KC_SetSelectedRadio("Radio_Unknown");
        assertTrue(mysql.KC_IsSelected());
    }

    @Test
    public void textareaKeepsOnlyTheLastLinesPastItsMaximum() {
        KCTextarea area = new KCTextarea();
        area.KC_SetMaxLineCount(3);
        for (int i = 1; i <= 5; i++) area.KC_Append("line " + i + "\n");
        // the empty line after the last newline counts as the third
        assertEquals("line 4\nline 5\n", ((javax.swing.JTextArea) area.getViewport().getView()).getText());
    }
}
