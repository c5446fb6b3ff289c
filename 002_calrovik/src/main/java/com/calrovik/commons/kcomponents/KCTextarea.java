/*
 * Keeps a word-wrapping JTextArea inside the pane and, when a line limit is set, trims the oldest
 * lines on each append.
 */
package com.calrovik.commons.kcomponents;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

/**
 * A multi-line text area in its own scroll pane.
 */
public class KCTextarea extends JScrollPane {

    private JTextArea area = new JTextArea();
    /**
     * 0 or less means no limit; only KC_Append enforces it, KC_SetText does not.
     */
    private int m_MaxLineCount = 0;

    public KCTextarea() {
        this("");
    }

    public KCTextarea(String text) {
        area.setText(text);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        this.setViewportView(area);
    }

    public void KC_SetText(String text) {
        area.setText(text);
    }

    public void KC_Append(String text) {
        area.append(text);
        // 超过最大行数时, 删除最前面的行
        int over = area.getLineCount() - m_MaxLineCount;
        // Lines are counted by line breaks, not by wrapping. With a limit of 3 and 5 lines, over
        // is 2 and the text up to the end of line index 1, its break included, is removed.
        if (m_MaxLineCount > 0 && over > 0) {
            try {
                area.replaceRange("", 0, area.getLineEndOffset(over - 1));
            } catch (BadLocationException e) {
            }
        }
    }

    /**
     * Putting the caret at the document's end scrolls the view to the last line.
     */
    public void KC_ScrollBottom() {
        area.setCaretPosition(area.getDocument().getLength());
    }

    public void KC_SetBorder(Border border) {
        this.setBorder(border);
    }

    public void KC_SetEditable(boolean editable) {
        area.setEditable(editable);
    }

    public void KC_SetMaxLineCount(int count) {
        this.m_MaxLineCount = count;
    }
}
