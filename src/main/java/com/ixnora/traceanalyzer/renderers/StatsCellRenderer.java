/*
 * Colors a statistics table so that the first column and every fourth row, starting at row 0, look
 * like headers, blue-gray with white text, while other cells are light gray with dark gray text.
 */
package com.ixnora.traceanalyzer.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer extends DefaultTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component component =   super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Both branches set both colors because the same component is reused for every cell, and a
        // color set for one cell would otherwise stay on the next. These colors also replace the
        // selection colors set by super.
        if(row % 4 == 0 || column == 0)
        {
            component.setBackground(new Color(160, 160, 210));
            component.setForeground(Color.white);
        }
        else
        {
            component.setBackground(new Color(240, 240, 240));
            component.setForeground(new Color(90, 90, 90));
        }

        // Row 4 passes the modulo test, but outside column 0 it is drawn light gray with black
        // text. Row 8, column 2, by contrast, keeps the header colors.
        if(row == 4 && column != 0)
        {
            component.setBackground(new Color(240, 240, 240));
            component.setForeground(Color.black);
        }

        return component;
    }
}
