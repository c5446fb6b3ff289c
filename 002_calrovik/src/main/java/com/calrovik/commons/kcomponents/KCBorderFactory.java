/*
 * Passes the title to Swing's BorderFactory.createTitledBorder and returns its border.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class KCBorderFactory {

    public static Border KC_CreateTitledBorder(String title) {
        return BorderFactory.createTitledBorder(title);
    }
}
