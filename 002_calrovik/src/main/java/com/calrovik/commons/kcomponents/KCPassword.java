/*
 * A JPasswordField whose KC_GetPassword turns the char array from getPassword into a String.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JPasswordField;

public class KCPassword extends JPasswordField {

    public String KC_GetPassword() {
        return new String(this.getPassword());
    }

    public void KC_SetPassword(String password) {
        this.setText(password);
    }
}
