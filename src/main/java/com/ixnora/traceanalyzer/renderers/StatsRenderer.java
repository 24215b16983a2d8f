/*
 * Shows a fixed grid of trace statistics inside a Swing panel, which can sit on a form or act as
 * the cell renderer of an outer table. The grid has one row each for parse, execute, fetch and
 * total, with columns for elapsed, CPU, physical, consistent reads, current and rows. An anonymous
 * table model reads every cell on demand from the shared statistics map, so whichever of setStats
 * or getTableCellRendererComponent stored a map last decides what the inner table shows. Row 0
 * repeats the column labels as data. Per-column renderers format the label column, the two timing
 * columns and the four count columns.
 */
package com.ixnora.traceanalyzer.renderers;

import com.ixnora.traceanalyzer.parser.Statistic;
import com.ixnora.traceanalyzer.parser.TraceSQL.Stat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as both a container and a renderer; when used as a renderer, this one instance is returned
 * for every cell and refilled with that cell's map each time.
 */
public class StatsRenderer extends JPanel implements TableCellRenderer
{
    /**
     * Its length sets the model's column count, so it must stay in step with the seven column
     * cases in getValueAt and the seven renderers assigned in the constructor; index 0 is the
     * label column.
     */
    private String columns[] = {"Type", "Elapased", "CPU", "Physical", "Cons. Reads", "Current", "Rows"};
    private JTable statsTable = new JTable();
    private BorderLayout borderLayout1 = new BorderLayout();
    private AbstractTableModel tableModel = null;
    /**
     * Shared by the model and both entry points, and null until setStats or the renderer call
     * supplies a map; rows 1 to 4 must not be read before then, since getValueAt calls get on it
     * without a null check.
     */
    private Map<Stat, Statistic> statistics = null;
    /**
     * One instance serves both timing columns, so setTimingRenderer can swap it for both at once.
     */
    private TimingsRenderer timingRenderer = new TimingsRenderer();

    public StatsRenderer()
    {
        // Any exception during setup is printed and construction still returns, leaving the panel
        // with whatever was built up to that point.
        try
        {
            // Runs first, so the table is already in the panel's centre before it gets its model.
            jbInit();

            tableModel = new AbstractTableModel()
            {
                public int getRowCount()
                {
                    // The grid is always five rows: a label row followed by parse, execute, fetch
                    // and total.
                    return 5;
                }

                public int getColumnCount()
                {
                    return columns.length;
                }

                // Picks the getter by column and the Stat key by row; row 0 returns the column's
                // label text instead of a number. For example, getValueAt(2, 4) looks up Stat.EXEC
                // and returns its consistent reads, or 0 if the map has no EXEC entry.
                public Object getValueAt(int row, int col)
                {
                    Object value = null;

                    switch(col)
                    {
                        case 0:
                        {
                            // The label column's cell in row 0 is blank, because that row holds
                            // column labels and column 0 has none.
                            switch(row)
                            {
                                case 0:
                                {
                                    value   = "";
                                    break;
                                }
                                case 1:
                                {
                                    value   = "Parse";
                                    break;
                                }
                                case 2:
                                {
                                    value   = "Execute";
                                    break;
                                }
                                case 3:
                                {
                                    value   = "Fetch";
                                    break;
                                }
                                case 4:
                                {
                                    value   = "Total";
                                    break;
                                }
                            }

                            break;
                        }
                        case 1:
                        {
                            // Declared again in each column case; the braces around each case give
                            // every declaration its own scope.
                            Statistic   statistic   = null;
                            switch(row)
                            {
                                case 0:
                                {
                                    value   = "Elapsed";
                                    break;
                                }
                                case 1:
                                {
                                    // Rows 1 to 4 map in order to Stat.PARSE, EXEC, FETCH and
                                    // TOTAL, and every numeric column repeats this mapping.
                                    statistic = statistics.get(Stat.PARSE);
                                    // An absent entry shows as 0 rather than an empty cell; every
                                    // statistic column below uses the same fallback.
                                    value   = statistic != null ? statistic.getElapsed() : 0;
                                    break;
                                }
                                case 2:
                                {
                                    statistic = statistics.get(Stat.EXEC);
                                    value   = statistic != null ? statistic.getElapsed() : 0;
                                    break;
                                }
                                case 3:
                                {
                                    statistic = statistics.get(Stat.FETCH);
                                    value = statistic != null ? statistic.getElapsed() : 0;
                                    break;
                                }
                                case 4:
                                {
                                    statistic = statistics.get(Stat.TOTAL);
                                    value       = statistic != null ? statistic.getElapsed() : 0;
                                    break;
                                }
                            }

                            break;
                        }
                        case 2:
                        {
                            Statistic   statistic   = null;
                            switch(row)
                            {
                                case 0:
                                {
                                    value   = "CPU";
                                    break;
                                }
                                case 1:
                                {
                                    statistic = statistics.get(Stat.PARSE);
                                    value = statistic != null ? statistic.getCpu() : 0;
                                    break;
                                }
                                case 2:
                                {
                                    statistic = statistics.get(Stat.EXEC);
                                    value = statistic != null ? statistic.getCpu() : 0;
                                    break;
                                }
                                case 3:
                                {
                                    statistic = statistics.get(Stat.FETCH);
                                    value       = statistic != null ? statistic.getCpu() : 0;
                                    break;
                                }
                                case 4:
                                {
                                    statistic = statistics.get(Stat.TOTAL);
                                    value       = statistic != null ? statistic.getCpu() : 0;
                                    break;
                                }
                            }

                            break;
                        }
                        case 3:
                        {
                            Statistic   statistic   = null;
                            switch(row)
                            {
                                case 0:
                                {
                                    value   = "Physical";
                                    break;
                                }
                                case 1:
                                {
                                    statistic = statistics.get(Stat.PARSE);
                                    value       = statistic != null ? statistic.getPhysical() : 0;
                                    break;
                                }
                                case 2:
                                {
                                    statistic = statistics.get(Stat.EXEC);
                                    value       = statistic != null ? statistic.getPhysical() : 0;
                                    break;
                                }
                                case 3:
                                {
                                    statistic = statistics.get(Stat.FETCH);
                                    value       = statistic != null ? statistic.getPhysical() : 0;
                                    break;
                                }
                                case 4:
                                {
                                    statistic = statistics.get(Stat.TOTAL);
                                    value       = statistic != null ? statistic.getPhysical() : 0;
                                    break;
                                }
                            }

                            break;
                        }
                        case 4:
                        {
                            Statistic   statistic   = null;
                            switch(row)
                            {
                                case 0:
                                {
                                    // Row-0 labels are returned as data and can differ from the
                                    // names in the columns array: this one reads "Consistent"
                                    // while the column name is "Cons. Reads".
                                    value   = "Consistent";
                                    break;
                                }
                                case 1:
                                {
                                    statistic = statistics.get(Stat.PARSE);
                                    value       = statistic != null ? statistic.getCreads() : 0;
                                    break;
                                }
                                case 2:
                                {
                                    statistic = statistics.get(Stat.EXEC);
                                    value       = statistic != null ? statistic.getCreads() : 0;
                                    break;
                                }
                                case 3:
                                {
                                    statistic = statistics.get(Stat.FETCH);
                                    value       = statistic != null ? statistic.getCreads() : 0;
                                    break;
                                }
                                case 4:
                                {
                                    statistic = statistics.get(Stat.TOTAL);
                                    value       = statistic != null ? statistic.getCreads() : 0;
                                    break;
                                }
                            }

                            break;
                        }
                        case 5:
                        {
                            Statistic   statistic   = null;
                            switch(row)
                            {
                                case 0:
                                {
                                    value   = "Current";
                                    break;
                                }
                                case 1:
                                {
                                    statistic = statistics.get(Stat.PARSE);
                                    value       = statistic != null ? statistic.getCurrent() : 0;
                                    break;
                                }
                                case 2:
                                {
                                    statistic = statistics.get(Stat.EXEC);
                                    value       = statistic != null ? statistic.getCurrent() : 0;
                                    break;
                                }
                                case 3:
                                {
                                    statistic = statistics.get(Stat.FETCH);
                                    value       = statistic != null ? statistic.getCurrent() : 0;
                                    break;
                                }
                                case 4:
                                {
                                    statistic = statistics.get(Stat.TOTAL);
                                    value       = statistic != null ? statistic.getCurrent() : 0;
                                    break;
                                }
                            }

                            break;
                        }
                        case 6:
                        {
                            Statistic   statistic   = null;
                            switch(row)
                            {
                                case 0:
                                {
                                    value   = "Rows";
                                    break;
                                }
                                case 1:
                                {
                                    statistic = statistics.get(Stat.PARSE);
                                    value   = statistic != null ?  statistic.getRows() : 0;
                                    break;
                                }
                                case 2:
                                {
                                    statistic = statistics.get(Stat.EXEC);
                                    value   = statistic != null ? statistic.getRows() : 0;
                                    break;
                                }
                                case 3:
                                {
                                    statistic = statistics.get(Stat.FETCH);
                                    value = statistic != null ? statistic.getRows() : 0;
                                    break;
                                }
                                case 4:
                                {
                                    statistic = statistics.get(Stat.TOTAL);
                                    value   = statistic != null ? statistic.getRows() : 0;
                                    break;
                                }
                            }

                            break;
                        }
                    }

                    // Stays null for any row or column outside the cases above.
                    return value;
                }

                public String getColumnName(int column)
                {
                    // Indexes the columns array directly, so a column past its end throws
                    // ArrayIndexOutOfBoundsException.
                    return columns[column];
                }

                // Column 0 reports String and every other column Long. Each column has its own
                // renderer set in the constructor, so JTable uses those rather than picking one by
                // these classes. In the numeric columns, row 0 still hands its renderer a String.
                public Class getColumnClass(int column)
                {
                    Class   colClass    = null;

                    switch(column)
                    {
                        case 0:
                        {
                            colClass    = String.class;
                            break;
                        }
                        default:
                        {
                            colClass    = Long.class;
                        }
                    }

                    return colClass;
                }
            };

            // Renderers are set only after the model is installed, because the table builds its
            // columns from the model and getColumn(n) needs them to exist.
            statsTable.setModel(tableModel);

            // Each count column gets its own NumberRenderer, while columns 1 and 2 share the
            // single timingRenderer field.
            statsTable.getColumnModel().getColumn(0).setCellRenderer(new StatsCellRenderer());
            statsTable.getColumnModel().getColumn(1).setCellRenderer(timingRenderer);
            statsTable.getColumnModel().getColumn(2).setCellRenderer(timingRenderer);
            statsTable.getColumnModel().getColumn(3).setCellRenderer(new NumberRenderer());
            statsTable.getColumnModel().getColumn(4).setCellRenderer(new NumberRenderer());
            statsTable.getColumnModel().getColumn(5).setCellRenderer(new NumberRenderer());
            statsTable.getColumnModel().getColumn(6).setCellRenderer(new NumberRenderer());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Renders a whole cell of an outer table whose value is a map of statistics. It stores the map
     * and returns itself, and when the outer table paints it, the inner model reads the new map.
     * The selection, focus, row and column arguments are ignored, and a value that is not a Map
     * fails the cast with ClassCastException.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        //Assume its a Map
        statistics  = (Map<Stat, Statistic>) value;

        // Returns this same panel for every cell, so its stored map only holds until the next cell
        // is rendered.
        return this;
    }

    /**
     * Used when the panel is shown on its own rather than as a renderer.
     */
    public void setStats(Map<Stat, Statistic> stats)
    {
        this.statistics = stats;

        // Tells the inner table that every cell may have changed, so it repaints from the new map;
        // without this call it keeps showing old values until something else repaints it.
        tableModel.fireTableDataChanged();
    }

    /**
     * Puts the inner table in the centre of a BorderLayout so it fills the panel. The table is
     * added without a scroll pane, so no column header is shown, and row 0 of the model supplies
     * the labels instead.
     */
    private void jbInit() throws Exception
    {
        setLayout(borderLayout1);

        this.add(statsTable, BorderLayout.CENTER);
    }

    public TimingsRenderer getTimingRenderer()
    {
        return timingRenderer;
    }

    /**
     * Keeps the field and both timing columns in step: the new renderer is stored for
     * getTimingRenderer and placed on columns 1 and 2 together.
     */
    public void setTimingRenderer(TimingsRenderer timingRenderer)
    {
        this.timingRenderer = timingRenderer;
        // Relies on the constructor having installed the model, since it looks up columns 1 and 2
        // in the table's column model.
        statsTable.getColumnModel().getColumn(1).setCellRenderer(timingRenderer);
        statsTable.getColumnModel().getColumn(2).setCellRenderer(timingRenderer);
    }
}
