/*
 * Keeps one trimmed size string per child in a map and reads it back on each pass. layoutContainer
 * first turns fixed, percent and preferred sizes into lengths, then splits what is left among "-2"
 * children, then places them from the start edge. preferredLayoutSize reads the same strings but
 * counts percent children at their preferred length. Nothing is cached, so field changes take
 * effect on the next pass.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Lays the children of a container out in one line: top-to-bottom (TOP), left-to-right (LEFT)
 * or right-to-left (RIGHT, the first child at the right edge). Each child has a size string
 * along that line: "-1" its preferred size, "-2" an equal share of what is left, "N" N pixels,
 * "N%" N percent of the length that the gaps leave. Across the line each child fills the
 * container, less the margins.
 */
public class KCLayout implements LayoutManager2 {

    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    /**
     * Package-private so KCDiv can set direction, gap and margins directly.
     */
    int m_Direction = TOP;
    int m_Gap = 0;
    int m_MarginLeft = 0, m_MarginRight = 0, m_MarginTop = 0, m_MarginBottom = 0;

    private HashMap<Component, String> m_Sizes = new HashMap<Component, String>();

    public KCLayout(int direction) {
        this.m_Direction = direction;
    }

    public void addLayoutComponent(Component comp, Object size) {
        // A missing constraint becomes "-1"; trimming lets " -2 " still match the exact "-2" test
        // in layoutContainer.
        m_Sizes.put(comp, size == null ? "-1" : size.toString().trim());
    }

    public void addLayoutComponent(String size, Component comp) {
        addLayoutComponent(comp, size);
    }

    public void removeLayoutComponent(Component comp) {
        m_Sizes.remove(comp);
    }

    private String sizeOf(Component comp) {
        String size = m_Sizes.get(comp);
        // Children without an entry are sized as "-1".
        return size == null ? "-1" : size;
    }

    private int along(Dimension d) {
        return m_Direction == TOP ? d.height : d.width;
    }

    private int across(Dimension d) {
        return m_Direction == TOP ? d.width : d.height;
    }

    /** 沿排列方向的长度: "N" 为像素, "N%" 为 base 的百分比, 其余 (-1, -2) 取 pref */
    static int length(String size, int base, int pref) {
        // With base 400 and pref 75: "25%" gives 100, "80" gives 80, and "-1", "-2", any other
        // negative or an unparseable string give 75.
        try {
            if (size.endsWith("%")) {
                return base * Integer.parseInt(size.substring(0, size.length() - 1).trim()) / 100;
            }
            int n = Integer.parseInt(size);
            return n >= 0 ? n : pref;
        } catch (NumberFormatException e) {
            return pref;
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int len = 0, cross = 0;
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Dimension pref = comps[i].getPreferredSize();
            String size = sizeOf(comps[i]);
            // Percent children have no known base here, so they count their preferred length, as
            // "-1" and "-2" do. Two children of 50 and 30 with gap 5 give 85 before margins and
            // insets.
            len += size.endsWith("%") ? along(pref) : length(size, 0, along(pref));
            cross = Math.max(cross, across(pref));
        }
        if (comps.length > 1) len += m_Gap * (comps.length - 1);
        int w = in.left + in.right + m_MarginLeft + m_MarginRight;
        int h = in.top + in.bottom + m_MarginTop + m_MarginBottom;
        return m_Direction == TOP ? new Dimension(w + cross, h + len) : new Dimension(w + len, h + cross);
    }

    public Dimension minimumLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        // Only insets and margins, so the children may be squeezed to nothing.
        return new Dimension(in.left + in.right + m_MarginLeft + m_MarginRight, in.top + in.bottom + m_MarginTop + m_MarginBottom);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x = in.left + m_MarginLeft;
        int y = in.top + m_MarginTop;
        int w = parent.getWidth() - x - in.right - m_MarginRight;
        int h = parent.getHeight() - y - in.bottom - m_MarginBottom;
        Component[] comps = parent.getComponents();
        // Nothing to place; returning here also keeps the gap count below from going negative.
        if (comps.length == 0) return;
        // Percentages are taken of the length left after the gaps: 400 wide, gap 10 and three
        // children give a base of 380.
        int base = (m_Direction == TOP ? h : w) - m_Gap * (comps.length - 1);
        int[] lens = new int[comps.length];
        int used = 0, fills = 0;
        for (int i = 0; i < comps.length; i++) {
            String size = sizeOf(comps[i]);
            // "-2" children are only counted now and sized once all fixed lengths are known.
            if (size.equals("-2")) {
                fills++;
            } else {
                lens[i] = length(size, base, along(comps[i].getPreferredSize()));
                used += lens[i];
            }
        }
        // Clamped at zero: when fixed lengths exceed the base, "-2" children get 0 and the others
        // run past the far edge.
        int rest = Math.max(0, base - used);
        int share = fills > 0 ? rest / fills : 0;
        // With rest 100 and three fills, share is 33 and odd is 1, so the lengths come out 33, 33
        // and 34.
        int odd = rest - share * fills;
        for (int i = 0; i < comps.length; i++) {
            if (sizeOf(comps[i]).equals("-2")) {
                // 余下的长度平分, 除不尽的部分给最后一个
                lens[i] = share + (--fills == 0 ? odd : 0);
            }
        }
        // RIGHT starts at the far edge and steps back by each length and gap, so the first child
        // sits at the right.
        int pos = m_Direction == RIGHT ? x + w : (m_Direction == TOP ? y : x);
        for (int i = 0; i < comps.length; i++) {
            if (m_Direction == TOP) {
                comps[i].setBounds(x, pos, w, lens[i]);
                pos += lens[i] + m_Gap;
            } else if (m_Direction == LEFT) {
                comps[i].setBounds(pos, y, lens[i], h);
                pos += lens[i] + m_Gap;
            } else {
                pos -= lens[i];
                comps[i].setBounds(pos, y, lens[i], h);
                pos -= m_Gap;
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0f;
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    public void invalidateLayout(Container target) {
    }
}
