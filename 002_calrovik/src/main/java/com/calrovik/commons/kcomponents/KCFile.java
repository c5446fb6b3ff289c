/*
 * A composite field that pairs a path text box with a button. The button opens a file chooser and
 * writes the chosen absolute path into the box. The allow-file and allow-directory flags are read
 * each time the button is clicked, so setter changes affect the next selection. The text field
 * holds the current value, and it can be set or read directly.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class KCFile extends JComponent {

    private JTextField text = null;
    private JButton button = null;

    private boolean m_CanSelectFile = true;
    private boolean m_CanSelectDir = true;

    private String m_SelectDialogTitle = "";

    private static final String BUTTON_DEFAULT_LABEL = "Select";
    private static final String SELECT_TITLE = "Select File / Folder";

    public KCFile() {
        // Uses an empty path, a default label and a default title; both files and folders can be
        // selected.
        this(true, true, "", "", "");
    }

    public KCFile(boolean fileselect, boolean dirselect, String filepath, String selectlabel, String title) {
        this.m_CanSelectFile = fileselect;
        this.m_CanSelectDir = dirselect;
        this.text = new JTextField(filepath);
        // A null or empty label falls back to the default button text; a null or empty title
        // likewise falls back to the default.
        if (selectlabel != null && selectlabel.length() > 0) {
            this.button = new JButton(selectlabel);
        } else {
            this.button = new JButton(BUTTON_DEFAULT_LABEL);
        }
        if (title != null && title.length() > 0) {
            this.m_SelectDialogTitle = title;
        } else {
            m_SelectDialogTitle = SELECT_TITLE;
        }
        this.button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                jfc.setFileHidingEnabled(false);
                // Only one of the two flags being true narrows the chooser. When both are true, or
                // both are false, files and folders are both allowed.
                if (m_CanSelectFile && !m_CanSelectDir) {
                    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                } else if (!m_CanSelectFile && m_CanSelectDir) {
                    jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                } else {
                    jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                }
                jfc.setMultiSelectionEnabled(false);
                jfc.setDialogType(JFileChooser.OPEN_DIALOG);
                jfc.setDialogTitle(m_SelectDialogTitle);
                // A null parent centres the chooser on the screen. When the chooser is cancelled,
                // the current text is left unchanged.
                if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    File f = jfc.getSelectedFile();
                    text.setText(f.getAbsolutePath());
                }
            }
        });
        // The text field and the button are added with the constraints "-2" and "-1", which
        // KCLayout interprets.
        this.setLayout(new KCLayout(1));
        this.add(this.text, "-2");
        this.add(this.button, "-1");
    }

    public KCFile KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }

    public void KC_SetFilePath(String filepath) {
        this.text.setText(filepath);
    }

    public String KC_GetFilePath() {
        return this.text.getText();
    }

    public void KC_SetEditable(boolean editable) {
        // Turning off editing also disables the button, so the path can be changed neither by
        // typing nor by browsing.
        this.text.setEditable(editable);
        if (editable) {
            this.button.setEnabled(true);
        } else {
            this.button.setEnabled(false);
        }
    }

    public void KC_SetCanSelectFile(boolean select) {
        this.m_CanSelectFile = select;
    }

    public void KC_SetCanSelectDir(boolean select) {
        this.m_CanSelectDir = select;
    }

}
