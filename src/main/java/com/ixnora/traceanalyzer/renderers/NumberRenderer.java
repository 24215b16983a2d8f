/*
 * Shows numeric table cells right-aligned as grouped integers in the default locale, and passes
 * other values to the parent renderer unchanged.
 */
package com.ixnora.traceanalyzer.renderers;

import java.text.NumberFormat;

import javax.swing.SwingConstants;

public class NumberRenderer extends StatsCellRenderer {
  
  public NumberRenderer(){
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
  
  }

  @Override
  public void setValue(Object object) {
    if (object != null && object instanceof Number)
      object = NumberFormat.getIntegerInstance().format((Number)object);
    super.setValue(object);
  }

}
