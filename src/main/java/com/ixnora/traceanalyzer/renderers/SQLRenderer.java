/*
 * Shows a SQL string in a table cell as word-wrapped text in a borderless scroll pane, laid out
 * the same way as the editor. One panel serves every cell: each call replaces the text area's
 * content and returns the panel.
 */
package com.ixnora.traceanalyzer.renderers;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class SQLRenderer extends JPanel implements TableCellRenderer
{
    private JScrollPane sqlScrollArea = new JScrollPane();
    private BorderLayout borderLayout1 = new BorderLayout();

    private JTextArea sqlTextArea = new JTextArea();

    public SQLRenderer()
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
        sqlScrollArea.getViewport().add(sqlTextArea, null);

        sqlScrollArea.setBorder(null);

        // Word wrapping breaks long statements between words instead of in the middle of an
        // identifier.
        sqlTextArea.setLineWrap(true);
        sqlTextArea.setWrapStyleWord(true);

        this.add(sqlScrollArea, BorderLayout.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The value must be a String or null; a non-String throws ClassCastException, and null
        // simply empties the area.
        String sql  = (String) value;

        sqlTextArea.setText(sql);

        return this;
    }
}
