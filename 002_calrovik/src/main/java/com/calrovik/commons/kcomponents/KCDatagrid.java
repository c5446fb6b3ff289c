/*
 * Backs a JTable with a list of Object arrays, one per row, through an anonymous model. A
 * component cell is drawn by returning the component itself as renderer, and it becomes live when
 * clicked because it reports editable and ComponentEditor hands back the same component. Public
 * mutators first cancel any running edit, then change the list and fire the matching model event.
 * Column widths are recomputed from the header specs on each viewport resize.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * A table of rows under the headers it is given as {name, width} ("N%" of the table's width,
 * or "N" pixels). A cell holds a String or a component (a KCCheckbox, a KCRadio, a KCLabel),
 * which is shown and can be clicked in place.
 */
public class KCDatagrid extends JScrollPane {

    /**
     * Each entry is {header text, width spec}; the spec goes to KCLayout.length in setWidths.
     */
    private String[][] columns;
    private ArrayList<Object[]> rows = new ArrayList<Object[]>();
    private AbstractTableModel model;
    private JTable table;

    public KCDatagrid(String[][] columns) {
        this.columns = columns;
        this.model = new AbstractTableModel() {
            public int getRowCount() {
                return rows.size();
            }

            public int getColumnCount() {
                return KCDatagrid.this.columns.length;
            }

            public String getColumnName(int col) {
                return KCDatagrid.this.columns[col][0];
            }

            public Object getValueAt(int row, int col) {
                Object[] cells = rows.get(row);
                // A row shorter than the column count yields null for the missing cells; rows made
                // by KC_AddRow are never shorter.
                return col < cells.length ? cells[col] : null;
            }

            public boolean isCellEditable(int row, int col) {
                // Only component cells report editable, which lets a click install ComponentEditor
                // and pass the mouse to the checkbox or radio; String cells stay read-only.
                return getValueAt(row, col) instanceof Component;
            }

            public void setValueAt(Object value, int row, int col) {
                // Writes into the row's own array; col must be below its length or
                // ArrayIndexOutOfBoundsException is thrown.
                rows.get(row)[col] = value;
                fireTableCellUpdated(row, col);
            }
        };
        this.table = new JTable(model);
        table.setRowHeight(22);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // 单元格中的组件: 原样显示, 点击时作为编辑器放入表格, 鼠标事件直接交给它
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int col) {
                if (value instanceof Component) return (Component) value;
                return super.getTableCellRendererComponent(t, value, selected, focus, row, col);
            }
        });
        table.setDefaultEditor(Object.class, new ComponentEditor());
        this.setViewportView(table);
        this.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                setWidths();
            }
        });
    }

    /**
     * Returns the cell's component as editor and the same object as value, so finishing an edit
     * writes the unchanged component back into the row.
     */
    private class ComponentEditor extends AbstractCellEditor implements TableCellEditor {
        private Object value;

        public Component getTableCellEditorComponent(JTable t, Object value, boolean selected, int row, int col) {
            this.value = value;
            return (Component) value;
        }

        public Object getCellEditorValue() {
            return value;
        }
    }

    private void stopEditing() {
        // Cancelling rather than stopping keeps the editor from writing into a row that is about
        // to change or go, and takes the editor component out of the table.
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();
    }

    public void KC_AddRow(Object[] cells) {
        // Pads with nulls to the column count: with 3 columns, {"a"} becomes {"a", null, null}; a
        // longer array keeps its extra cells, which the model never shows.
        Object[] row = new Object[Math.max(cells.length, columns.length)];
        System.arraycopy(cells, 0, row, 0, cells.length);
        rows.add(row);
        model.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public int KC_GetRowCount() {
        return rows.size();
    }

    public Object KC_GetValueAt(int row, int col) {
        return model.getValueAt(row, col);
    }

    public void KC_SetValueAt(int row, int col, String value) {
        stopEditing();
        model.setValueAt(value, row, col);
    }

    public void KC_RemoveRow(int row) {
        stopEditing();
        rows.remove(row);
        model.fireTableRowsDeleted(row, row);
    }

    public void KC_RemoveAllRows() {
        stopEditing();
        rows.clear();
        model.fireTableDataChanged();
    }

    /** 按表头给出的宽度设置列宽 */
    private void setWidths() {
        // Widths follow the viewport: at 400 wide, "30%" gives 120, "80" gives 80, and "-1" or
        // anything unparseable gives 75. AUTO_RESIZE_ALL_COLUMNS then fits these preferred widths
        // to the space.
        int width = this.getViewport().getWidth();
        for (int i = 0; i < columns.length; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(KCLayout.length(columns[i][1], width, 75));
        }
        table.revalidate();
    }

    public void KC_Refresh() {
        stopEditing();
        model.fireTableDataChanged();
        table.revalidate();
        table.repaint();
    }

    public void KC_SetResizingAllowed(boolean allowed) {
        table.getTableHeader().setResizingAllowed(allowed);
    }

    /** 在一行的文字上点击 clickcount 次, 等于点击该行中的第一个按钮 (单选框/复选框) */
    public void KC_EnableMouseEvent(final int clickcount) {
        // Each call adds one more listener, so two calls with the same count click the button
        // twice.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                // Only a click count exactly equal to clickcount on a non-component cell counts;
                // clicks on component cells already reach the component through the editor.
                if (e.getClickCount() != clickcount || row < 0 || col < 0 || KC_GetValueAt(row, col) instanceof Component) return;
                // The first AbstractButton in the row wins, so a KCCheckbox or KCRadio is clicked
                // while a KCLabel is passed over; a row with no button ignores the click.
                for (Object cell : rows.get(row)) {
                    if (cell instanceof AbstractButton) {
                        ((AbstractButton) cell).doClick();
                        return;
                    }
                }
            }
        });
    }
}
