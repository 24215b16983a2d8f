/*
 * Shows wait times as a pie chart. setData supplies the waits keyed by name, and refreshChartData
 * rebuilds the chart from them. getData, getCols and getRows offer the same map as plain arrays.
 */
package com.ixnora.traceanalyzer.renderers;

import com.ixnora.traceanalyzer.parser.Wait;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.general.DefaultPieDataset;

public class PiePanel extends JPanel {
  
  Map <String, Wait> data = null;
  
  /**
   * Row 0 holds each wait's period and row 1 zeros, with one column per wait; returns null when no
   * data is set.
   */
  public Object[][] getData() {
    Object[][] o = null;
    if (data != null) {
      o = new Object[2][data.size()];
      int i = 0;
      for(Wait w : data.values()) {
        o[0][i]   = w.getPeriod();
        o[1][i++] = 0;
      }
    }
    
    
    return o;
  }

  public void setData(Map<String, Wait> data) {
    this.data = data;
  }
  
  public Object[] getCols() {
    return data.keySet().toArray();
  }
  
  public Object[] getRows() {
    Object[] o = {"Wait Type", "Period"};
    return o;
  }
  
   private void printData() {
    System.out.println("Data ------>");
  }  
  
  /**
   * setData must be called first, since data is read directly. Slices are named by each Wait's
   * type, not by its map key.
   */
  public void refreshChartData() {
    // one slice per wait name, sized by its summed time
    DefaultPieDataset<String> dataset = new DefaultPieDataset<String>();
    for (Wait w : data.values()) {
      dataset.setValue(w.getType(), w.getPeriod());
    }
    // The old chart is removed before the new one is added, and revalidate lays out the
    // replacement.
    removeAll();
    setLayout(new BorderLayout());
    // Builds the chart with no title and no legend, with tooltips on and URLs off.
    add(new ChartPanel(ChartFactory.createPieChart(null, dataset, false, true, false)), BorderLayout.CENTER);
    revalidate();
  }
}
