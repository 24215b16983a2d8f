/*
 * Edits a table cell holding a SQL string in a word-wrapping text area inside a borderless scroll
 * pane. getTableCellEditorComponent stores the cell value, loads it into the area and returns the
 * same panel for every edit. Listeners registered through addCellEditorListener sit in the
 * listener list inherited from JComponent. stopCellEditing and cancelCellEditing broadcast to each
 * of them.
 */
package com.ixnora.traceanalyzer.renderers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class SQLEditor extends JPanel implements TableCellEditor
{
    private JScrollPane sqlScrollArea = new JScrollPane();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JTextArea sqlTextArea = new JTextArea();
    /**
     * String handed in by the last getTableCellEditorComponent call; null before any edit begins.
     */
    private String sql  = null;

    public SQLEditor()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        setLayout(borderLayout1);
        // The text area becomes the scroll pane's view, so long statements scroll inside the cell.
        sqlScrollArea.getViewport().add(sqlTextArea, null);

        sqlScrollArea.setBorder(null);

        // Wrapping at word boundaries keeps keywords and identifiers whole when a line breaks.
        sqlTextArea.setLineWrap(true);
        sqlTextArea.setWrapStyleWord(true);

        this.add(sqlScrollArea, BorderLayout.CENTER);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A non-String value throws ClassCastException here.
        sql = (String) value;

        sqlTextArea.setText(sql);

        return this;
    }

    public Object getCellEditorValue()
    {
    return sql;
    }

    /**
     * Any event, including a single click, starts editing.
     */
    public boolean isCellEditable(EventObject eventObject)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject eventObject)
    {
        return true;
    }

    /**
     * Each listener gets its own ChangeEvent, and true is returned without checks, so the table
     * always accepts the stop.
     */
    public boolean stopCellEditing()
    {
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class))
        {
            l.editingStopped(new ChangeEvent(this));
        }
        return true;
    }

    /**
     * Same broadcast as stopCellEditing, but through editingCanceled.
     */
    public void cancelCellEditing()
    {
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class))
        {
            l.editingCanceled(new ChangeEvent(this));
        }
    }

    public void addCellEditorListener(CellEditorListener cellEditorListener)
    {
        listenerList.add(CellEditorListener.class, cellEditorListener);
    }

    public void removeCellEditorListener(CellEditorListener cellEditorListener)
    {
        listenerList.remove(CellEditorListener.class, cellEditorListener);
    }
}
