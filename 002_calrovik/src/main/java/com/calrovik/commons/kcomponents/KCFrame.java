/*
 * A top-level Swing window whose content pane holds exactly one KCDiv in a one-cell grid, so that
 * div fills the frame and serves as its root. Each frame is centred in the usable screen area and
 * takes the shared default icon if one has been set beforehand. Static helpers enumerate the open
 * frames of this type and find the root div of any component inside such a frame.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class KCFrame extends JFrame {

    private static Image DefaultFrameImage = null;

    /**
     * Only frames constructed after this call pick up the image; existing frames keep their icon.
     */
    public static void KC_SetDefaultIcon(Image img) {
        DefaultFrameImage = img;
    }

    /**
     * Counts the matching frames in a first pass so the array can be sized exactly, then fills it
     * in a second pass. Returns null, not an empty array, when no displayable frame of this type
     * exists.
     */
    public static KCFrame[] KC_GetAllFrames() {
        Frame[] frms = JFrame.getFrames();
        if (frms == null) return null;
        int count = 0;
        for (int i = 0; i < frms.length; i ++) {
            if (frms[i] instanceof KCFrame && frms[i].isDisplayable()) {
                count ++;
            }
        }
        if (count == 0) return null;
        KCFrame[] result = new KCFrame[count];
        count = 0;
        for (int i = 0; i < frms.length; i ++) {
            if (frms[i] instanceof KCFrame && frms[i].isDisplayable()) {
                result[count++] = (KCFrame) frms[i];
            }
        }
        return result;
    }

    public KCFrame(String title, int w, int h) {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setBackground(new Color(Integer.parseInt("c8ddf2", 16)));
        Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
        Insets screen_insets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        // The usable area excludes taskbars and similar insets. For example, a 1920x1080 screen
        // with a 40-pixel bottom inset gives 1920x1040, so an 800x600 frame is placed at (560,
        // 220).
        int screen_w = screen_size.width - screen_insets.left - screen_insets.right;
        int screen_h = screen_size.height - screen_insets.top - screen_insets.bottom;
        this.setLocation((screen_w - w) / 2, (screen_h - h) / 2);
        this.setSize(new Dimension(w, h));
        this.setTitle(title);
        this.getContentPane().setLayout(new GridLayout(1, 1));
        // KC_GetRootDiv depends on this div being component 0 of the content pane. Adding another
        // component in front of it would break that cast.
        this.getContentPane().add(new KCDiv());
        if (DefaultFrameImage != null) {
            this.setIconImage(DefaultFrameImage);
        }
    }

    public void KC_SetBounds(Rectangle r) {
        this.setBounds(r);
    }

    public KCDiv KC_GetRootDiv() {
        return (KCDiv) this.getContentPane().getComponent(0);
    }

    /**
     * Works for any component placed in a frame built this way. It fails with a ClassCastException
     * if the content pane's first component is not a KCDiv. It fails with a NullPointerException
     * if the component is not in a root pane.
     */
    public static KCDiv KC_GetRootDiv(JComponent jc) {
        return (KCDiv) jc.getRootPane().getContentPane().getComponent(0);
    }

    public void KC_Show() {
        this.setVisible(true);
        // Focus goes to the default button, if one is set, so that pressing Enter acts on it
        // straight away.
        if (this.getRootPane() != null && this.getRootPane().getDefaultButton() != null) {
            this.getRootPane().getDefaultButton().requestFocusInWindow();
        }
        this.toFront();
    }

    public void KC_Dispose() {
        this.dispose();
    }

    public void KC_SetDefaultClose_DoNothing() {
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    public void KC_SetDefaultClose_Exit() {
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public void KC_SetDefaultButton(KCButton button) {
        this.getRootPane().setDefaultButton(button);
    }

    public void KC_SetResizable(boolean resize) {
        this.setResizable(resize);
    }

    public void KC_AddWindowListener(WindowListener ladapter) {
        this.addWindowListener(ladapter);
    }

    public void KC_ToFront() {
        // Unlike toFront alone, this also shows a frame that is currently hidden.
        this.setVisible(true);
        this.toFront();
    }
}
