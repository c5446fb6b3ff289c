/*
 * Puts one ScrollDiv, a KCDiv that is also Scrollable, in the viewport. The pane's scrollbar
 * policies, set by the KC_Set...Scroll methods, decide through the tracking methods whether the
 * div is stretched to the viewport or keeps its preferred size and scrolls.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * A scroll pane around one KCDiv (KC_GetScrollDiv). The div takes the pane's width unless
 * horizontal scrolling is on and it is wider, and its height unless it is taller.
 */
public class KCScroll extends JScrollPane {

    private class ScrollDiv extends KCDiv implements Scrollable {

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        /**
         * Scrolling moves 16 pixels per arrow step and 64 per block, in either direction.
         */
        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            return 64;
        }

        public boolean getScrollableTracksViewportWidth() {
            // Tracking means the viewport sets the div's width to its own. A 500-wide viewport and
            // a 300-wide div give a 500-wide div, while a 700-wide div with horizontal scrolling
            // on keeps 700 and scrolls.
            return getHorizontalScrollBarPolicy() == HORIZONTAL_SCROLLBAR_NEVER
                    || getViewport().getWidth() > getPreferredSize().width;
        }

        public boolean getScrollableTracksViewportHeight() {
            return getVerticalScrollBarPolicy() == VERTICAL_SCROLLBAR_NEVER
                    || getViewport().getHeight() > getPreferredSize().height;
        }
    }

    private ScrollDiv div = new ScrollDiv();

    public KCScroll() {
        this.setViewportView(div);
    }

    public KCDiv KC_GetScrollDiv() {
        return div;
    }

    public void KC_SetVerticalScroll(boolean scroll) {
        this.setVerticalScrollBarPolicy(scroll ? VERTICAL_SCROLLBAR_AS_NEEDED : VERTICAL_SCROLLBAR_NEVER);
    }

    public void KC_SetHorizontalScroll(boolean scroll) {
        this.setHorizontalScrollBarPolicy(scroll ? HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
    }
}
