/*
 * Gives DrillDownFrame the statements of the sample trace, which the TraceParser constructor
 * parses before it returns. It checks what the frame shows for one statement: its text, statistics
 * table, wait pie and explain plan. The second test selects two statements in turn, so anything
 * left over from the first selection would show.
 */
package com.ixnora.traceanalyzer.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnora.traceanalyzer.Swing;
import com.ixnora.traceanalyzer.parser.TraceParser;
import com.ixnora.traceanalyzer.parser.TraceSQL;

import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JTextArea;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DrillDownFrameTest {

	private final DrillDownFrame frame = new DrillDownFrame();

	@AfterEach
	void close() {
		frame.dispose();
	}

	@Test
	void showsSqlStatisticsWaitPieAndExplainPlan() throws Exception {
		List<TraceSQL> sql = new TraceParser(new File(Swing.SAMPLE)).getSqlData();
		frame.setSelectedSQL(0, sql);

		assertEquals("select * from emp where deptno=10\n", Swing.find(frame, JTextArea.class).get(0).getText());
		// Row 4, column 1 of the seven-column table is expected to hold 4780, the select's
		// Stat.TOTAL elapsed that TraceParserTest also checks.
		assertEquals(4780L, Swing.table(frame, 7).getValueAt(4, 1));
		@SuppressWarnings("unchecked")
		PieDataset<String> pie = ((PiePlot<String>) Swing.find(frame, ChartPanel.class).get(0).getChart().getPlot()).getDataset();
		// The keys are compared as sets, so the order of the pie's slices does not matter.
		assertEquals(Set.of("SQL*Net message to client", "SQL*Net message from client", "db file scattered read"),
				Set.copyOf(pie.getKeys()));
		assertEquals(3000L, pie.getValue("db file scattered read").longValue());
		JList<?> plan = Swing.find(frame, JList.class).get(0);
		assertEquals(2, plan.getModel().getSize());
		assertEquals("TABLE ACCESS FULL EMP (cr=10 pr=5 pw=0 time=2900 us)", plan.getModel().getElementAt(1));
	}

	@Test
	void statementWithoutWaitsShowsNoPie() throws Exception {
		List<TraceSQL> sql = new TraceParser(new File(Swing.SAMPLE)).getSqlData();
		frame.setSelectedSQL(0, sql);
		// Index 1 is the recursive statement. Index 0 drew a pie and a two-line plan before it,
		// and both must be gone.
		frame.setSelectedSQL(1, sql);
		assertTrue(Swing.find(frame, ChartPanel.class).isEmpty());
		assertEquals(0, Swing.find(frame, JList.class).get(0).getModel().getSize());
	}
}
