/*
 * A table cell renderer that shows Date values as hour, minute, second and millisecond, centred,
 * and shows any other value, or null, as an empty cell.
 */
package com.ixnora.traceanalyzer.renderers;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DateRenderer extends DefaultTableCellRenderer {
  /**
   * Drops the calendar date; the time is shown in the default time zone.
   */
  SimpleDateFormat dFormat = new SimpleDateFormat("HH:mm:ss.SSS");

  public DateRenderer() {
    super();
    this.setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public void setValue(Object object) {
    String newObject = null;
    if (object != null && object instanceof Date) {
        Date date = (Date) object;
        newObject = dFormat.format(date);
        }
    super.setValue(newObject);
  }
}
