/*
 * A modal Swing dialog whose content pane is a single KCDiv, exposed through KC_GetRootDiv. Size
 * is set as a preferred size, so it only takes effect when KC_Show packs the dialog.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class KCDialog extends JDialog {

    private KCDiv rootdiv = new KCDiv();

    public KCDialog() {
        this.setModal(true);
        this.setContentPane(rootdiv);
    }

    public KCDialog(String title, int w, int h) {
        this.setModal(true);
        this.setContentPane(rootdiv);
        // Centres the dialog on the whole screen. For example, on a 1920x1080 screen an 800x600
        // dialog lands at (560, 240). The no-argument constructor skips this step.
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - w) / 2,
                (Toolkit.getDefaultToolkit().getScreenSize().height - h) / 2);
        this.setPreferredSize(new Dimension(w, h));
        this.setTitle(title);
    }


    public void KC_SetTitle(String title) {
        this.setTitle(title);
    }

    public void KC_SetLocation(int x, int y) {
        this.setLocation(x, y);
    }

    public void KC_SetSize(int x, int y) {
        this.setPreferredSize(new Dimension(x, y));
    }

    public void KC_SetModel(boolean model) {
        this.setModal(model);
    }

    public KCDiv KC_GetRootDiv() {
        return this.rootdiv;
    }

    public void KC_Show() {
        // pack applies the preferred size set earlier; without it, a dialog with no other size
        // would open at its minimal size.
        this.pack();
        this.setVisible(true);
        this.toFront();
    }

    public void KC_Dispose() {
        this.dispose();
    }

}
