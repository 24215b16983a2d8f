/*
 * Draws a trace summary as a small statistics table inside a single table cell.
 * getTableCellRendererComponent stores the cell's TraceSummary and its statistics map in fields.
 * The inner table model reads those fields lazily when statsTable is painted, so one component is
 * refilled for every cell it draws. Rows 1 to 4 hold the Parse, Execute, Fetch and Total phases,
 * and row 0 repeats the column labels. Column 1 takes counts from the summary, and columns 2 to 7
 * each take one figure from that phase's Statistic; a missing phase or summary shows as 0.
 */
package com.ixnora.traceanalyzer.renderers;

import com.ixnora.traceanalyzer.parser.Statistic;
import com.ixnora.traceanalyzer.parser.TraceSQL;
import com.ixnora.traceanalyzer.parser.TraceSummary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class OverviewRenderer extends JPanel implements TableCellRenderer {
  /**
   * Used for the column count and getColumnName; the labels painted in row 0 come from getValueAt,
   * not from this array.
   */
  private String[] columns      = {"Type", "Count", "Elapased", "CPU", "Physical", "Cons. Reads", "Current", "Rows"};
  private JTable statsTable     = new JTable();
  private BorderLayout borderLayout1 = new BorderLayout();
  private AbstractTableModel tableModel = null;
  private TraceSummary summary=null;
  /**
   * Replaced only when a non-null summary arrives, so a null value leaves the previous summary's
   * map in place.
   */
  private Map <TraceSQL.Stat, Statistic> statistics = null;
  
  /**
   * A single instance serves both the Elapsed and the CPU columns.
   */
  private TimingsRenderer timingRenderer = new TimingsRenderer();

  /**
   * jbInit runs first, so statsTable is already inside the panel when its model and renderers are
   * set. Any exception is printed and leaves the renderer only partly set up.
   */
  public OverviewRenderer() {
    try {
      jbInit();
      tableModel = new AbstractTableModel() {
        @Override
        public int getRowCount() {
          // Fixed at five rows: one label row plus the four phases.
          return 5;
        }

        @Override
        public int getColumnCount() {
          return columns.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
          Object value = null;
          switch (columnIndex) {
            case 0: //Type
              switch (rowIndex) {
                case 0: 
                  // Row 0 holds labels in every column. statsTable sits directly in the panel
                  // rather than in a JScrollPane, so JTable draws no header, and this row carries
                  // the labels.
                  value = "";
                  break;            
                case 1:  
                  value = "Parse";
                  break;
                case 2:
                  value = "Execute";
                  break;
                case 3:
                  value = "Fetch";
                  break;
                case 4:
                  value = "Total";
                  break;
              }
              break;
            case 1://Count
              switch (rowIndex) {
                case 0: 
                  value = "Count";
                  break;            
                case 1: 
                  // Counts come from the summary's own getters, not from the statistics map; with
                  // no summary the cell shows 0.
                  value = summary != null ? summary.getParses() : 0L;
                  break;
                case 2: 
                  value = summary != null ? summary.getExecutions() : 0L;
                  break;
                case 3: 
                  value = summary != null ? summary.getFetches() : 0L;
                  break;
                case 4: 
                  value = summary != null ? summary.getTotal() : 0L;
                  break;
              }
              break;
            case 2://Elapsed
              // Declared once here and reset in each later column case, because all cases share
              // the scope of one switch.
              Statistic s = null;
              switch (rowIndex) {
                case 0: 
                  value = "Elapsed";
                  break;            
                case 1: 
                  // Looks up the phase in the stored map. statistics starts null, so an earlier
                  // render call with a summary must have set it.
                  s = statistics.get(TraceSQL.Stat.PARSE);
                  value = s != null ? s.getElapsed() : 0L;
                  break;
                case 2: 
                  s = statistics.get(TraceSQL.Stat.EXEC);
                  value = s != null ? s.getElapsed() : 0L;
                  break;
                case 3: 
                  s = statistics.get(TraceSQL.Stat.FETCH);
                  value = s != null ? s.getElapsed() : 0L;
                  break;
                case 4: 
                  s = statistics.get(TraceSQL.Stat.TOTAL);
                  value = s != null ? s.getElapsed() : 0L;
                  break;
              }
              break;
              
            case 3://CPU
              s = null;
              switch (rowIndex) {
                case 0: 
                  value = "CPU";
                  break;            
                case 1: 
                  s = statistics.get(TraceSQL.Stat.PARSE);
                  value = s != null ? s.getCpu() : 0L;
                  break;
                case 2: 
                  s = statistics.get(TraceSQL.Stat.EXEC);
                  value = s != null ? s.getCpu() : 0L;
                  break;
                case 3: 
                  s = statistics.get(TraceSQL.Stat.FETCH);
                  value = s != null ? s.getCpu() : 0L;
                  break;
                case 4: 
                  s = statistics.get(TraceSQL.Stat.TOTAL);
                  value = s != null ? s.getCpu() : 0L;
                  break;
              }
              break;            
              
            case 4://Physical
              s = null;
              switch (rowIndex) {
                case 0: 
                  value = "Physical";
                  break;            
                case 1: 
                  s = statistics.get(TraceSQL.Stat.PARSE);
                  value = s != null ? s.getPhysical() : 0L;
                  break;
                case 2: 
                  s = statistics.get(TraceSQL.Stat.EXEC);
                  value = s != null ? s.getPhysical() : 0L;
                  break;
                case 3: 
                  s = statistics.get(TraceSQL.Stat.FETCH);
                  value = s != null ? s.getPhysical() : 0L;
                  break;
                case 4: 
                  s = statistics.get(TraceSQL.Stat.TOTAL);
                  value = s != null ? s.getPhysical() : 0L;
                  break;
              }
              break;              
                
            case 5://CREADS
              s = null;
              switch (rowIndex) {
                case 0: 
                  value = "Consistent";
                  break;            
                case 1: 
                  s = statistics.get(TraceSQL.Stat.PARSE);
                  value = s != null ? s.getCreads() : 0L;
                  break;
                case 2: 
                  s = statistics.get(TraceSQL.Stat.EXEC);
                  value = s != null ? s.getCreads() : 0L;
                  break;
                case 3: 
                  s = statistics.get(TraceSQL.Stat.FETCH);
                  value = s != null ? s.getCreads() : 0L;
                  break;
                case 4: 
                  s = statistics.get(TraceSQL.Stat.TOTAL);
                  value = s != null ? s.getCreads() : 0L;
                  break;
              }
              break;   
              
            case 6://CURRENT
              s = null;
              switch (rowIndex) {
                case 0: 
                  value = "Current";
                  break;            
                case 1: 
                  s = statistics.get(TraceSQL.Stat.PARSE);
                  value = s != null ? s.getCurrent() : 0L;
                  break;
                case 2: 
                  s = statistics.get(TraceSQL.Stat.EXEC);
                  value = s != null ? s.getCurrent() : 0L;
                  break;
                case 3: 
                  s = statistics.get(TraceSQL.Stat.FETCH);
                  value = s != null ? s.getCurrent() : 0L;
                  break;
                case 4: 
                  s = statistics.get(TraceSQL.Stat.TOTAL);
                  value = s != null ? s.getCurrent() : 0L;
                  break;
              }
              break;                 
                                
            case 7://ROWS
              s = null;
              switch (rowIndex) {
                case 0: 
                  value = "Rows";
                  break;            
                case 1: 
                  s = statistics.get(TraceSQL.Stat.PARSE);
                  value = s != null ? s.getRows() : 0L;
                  break;
                case 2: 
                  s = statistics.get(TraceSQL.Stat.EXEC);
                  value = s != null ? s.getRows() : 0L;
                  break;
                case 3: 
                  s = statistics.get(TraceSQL.Stat.FETCH);
                  value = s != null ? s.getRows() : 0L;
                  break;
                case 4: 
                  s = statistics.get(TraceSQL.Stat.TOTAL);
                  value = s != null ? s.getRows() : 0L;
                  break;
              }
              break;                    
          }
          return value;
        }

        @Override
        public String getColumnName(int column) {
          return columns[column];
        }

        @Override
        public Class getColumnClass(int column) {
          // Column 0 is text and the rest are Long, even though row 0 of those columns holds label
          // strings.
          Class cl = null;
          switch (column) {
            case 0: 
              cl = String.class;
              break;
            default:
              cl = Long.class;
              break;
          }
          return cl;
        }
      };
      statsTable.setModel(tableModel);
      // Renderers are set by column index, so they must follow the order of the columns array: 0
      // is the label, 1 the count, 2 and 3 timings, and 4 to 7 plain numbers.
      statsTable.getColumnModel().getColumn(0).setCellRenderer(new StatsCellRenderer());
      statsTable.getColumnModel().getColumn(1).setCellRenderer(new NumberRenderer());
      statsTable.getColumnModel().getColumn(2).setCellRenderer(timingRenderer);
      statsTable.getColumnModel().getColumn(3).setCellRenderer(timingRenderer);
      statsTable.getColumnModel().getColumn(4).setCellRenderer(new NumberRenderer());
      statsTable.getColumnModel().getColumn(5).setCellRenderer(new NumberRenderer());
      statsTable.getColumnModel().getColumn(6).setCellRenderer(new NumberRenderer());
      statsTable.getColumnModel().getColumn(7).setCellRenderer(new NumberRenderer());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Called by the host table for each cell; value must be a TraceSummary or null, or the cast
   * throws ClassCastException. Returning this means every cell shares the one panel, refilled just
   * before it is painted.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    this.summary = (TraceSummary)value;
    if (summary != null)
      statistics = summary.getStatistics();
    return this;
  }


  private void jbInit() throws Exception{
    this.setLayout(borderLayout1);
    this.add(statsTable, BorderLayout.CENTER);
  }

  public TimingsRenderer getTimingRenderer() {
    return timingRenderer;
  }

  /**
   * Installed renderers are not updated here: columns 2 and 3 keep the instance set in the
   * constructor.
   */
  public void setTimingRenderer(TimingsRenderer timingRenderer) {
    this.timingRenderer = timingRenderer;
  }
  
  
}
