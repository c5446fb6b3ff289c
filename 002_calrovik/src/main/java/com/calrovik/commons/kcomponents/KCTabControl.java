/*
 * Each KC_NewPage adds a tab holding a new empty KCDiv, which KC_GetPage casts back by index.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JTabbedPane;

/**
 * Tabs whose pages are KCDivs.
 */
public class KCTabControl extends JTabbedPane {

    public void KC_NewPage(String title) {
        this.addTab(title, new KCDiv());
    }

    public KCDiv KC_GetPage(int index) {
        return (KCDiv) this.getComponentAt(index);
    }
}
