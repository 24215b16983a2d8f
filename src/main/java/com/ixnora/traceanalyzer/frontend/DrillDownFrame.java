/*
 * A Swing window showing the details of one traced SQL statement: tabs for its text, a pie chart
 * of its wait events and its explain-plan lines, with statistics below. The constructor builds the
 * layout once through jbInit, and setSelectedSQL then fills every view from one entry of a list,
 * replacing the previous contents each time it is called.
 */
package com.ixnora.traceanalyzer.frontend;

import com.ixnora.traceanalyzer.parser.TraceSQL;
import com.ixnora.traceanalyzer.renderers.PiePanel;
import com.ixnora.traceanalyzer.renderers.StatsRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class DrillDownFrame extends JFrame {

    /**
     * Three columns, with 3dlu margins around a growing centre column. The rows are a margin, the
     * tab row, a gap, the statistics row and two 3dlu rows, and both content rows grow.
     */
    private FormLayout formLayout1 =
        new FormLayout("f:3dlu:n, f:max(p;20dlu):g, f:3dlu:n", "c:3dlu:n, c:max(d;15dlu):g, c:3dlu:n, c:max(d;15dlu):g, c:3dlu:n, c:3dlu:n");

    private StatsRenderer statsRenderer = new StatsRenderer();
    private PiePanel piePanel = new PiePanel();
    private JTabbedPane tabbedPanel = new JTabbedPane();
    private JScrollPane textScrollPanel = new JScrollPane();
    private JTextArea sqlTextArea = new JTextArea();
    private JPanel waitEventsPanel = new JPanel();
    private JPanel explainPlanPanel = new JPanel();
    private JScrollPane planScrollPanel = new JScrollPane();
    private JList explainPlanList = new JList();
    private FormLayout formLayout2 = new FormLayout("f:max(d;20dlu):g", "c:max(d;15dlu):g");

    public DrillDownFrame() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * sqlIndex must be a valid index into sqlList, or get throws.
     */
    public void setSelectedSQL(int sqlIndex, List<? extends TraceSQL> sqlList) {
        TraceSQL selectedSQL = sqlList.get(sqlIndex);
        sqlTextArea.setText(selectedSQL.getSQL());
        statsRenderer.setStats(selectedSQL.getStatistics());
        explainPlanList.setListData(selectedSQL.getExplainPlan().toArray());
        // Removes the previous chart first, so a statement without waits leaves the tab empty
        // instead of showing stale data.
        waitEventsPanel.remove(piePanel);
        if(selectedSQL.getWaits().size() != 0) {
            piePanel.setData(selectedSQL.getWaits());
            piePanel.refreshChartData();
            waitEventsPanel.add(piePanel, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        }
        // Revalidate and repaint are needed because the pie panel may be added or removed after
        // the frame is displayed.
        waitEventsPanel.revalidate();
        waitEventsPanel.repaint();
    }
    
    /**
     * Called only from the constructor; any exception is printed there and the frame is still
     * created.
     */
    private void jbInit() throws Exception {
        this.setTitle("SQL Drill Down");
        this.getContentPane().setLayout( formLayout1 );
        this.setSize(new Dimension(600, 455));
        piePanel.setPreferredSize(new Dimension(200, 200));
        textScrollPanel.setPreferredSize(new Dimension(495, 17));
        waitEventsPanel.setLayout(formLayout2);
        textScrollPanel.getViewport().add(sqlTextArea, null);
        explainPlanPanel.setLayout(new BorderLayout());
        planScrollPanel.getViewport().add(explainPlanList, null);
        explainPlanPanel.add(planScrollPanel, BorderLayout.CENTER);
        tabbedPanel.addTab("SQL", textScrollPanel);
        tabbedPanel.addTab("Wait Events", waitEventsPanel);
        tabbedPanel.addTab("Explain Plan", explainPlanPanel);
        // Tabs go in the centre column at row 2 and statistics at row 4, matching the growing rows
        // of formLayout1.
        this.getContentPane().add(tabbedPanel, new CellConstraints(2, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.getContentPane().add(statsRenderer, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    }
}
