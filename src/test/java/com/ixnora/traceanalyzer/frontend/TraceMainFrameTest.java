package com.ixnora.traceanalyzer.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixnora.traceanalyzer.Swing;
import com.ixnora.traceanalyzer.TraceAnalyzer.CommandLineParameter;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TraceMainFrameTest {

	private TraceMainFrame frame;

	@BeforeEach
	void open() throws Exception {
		frame = new TraceMainFrame(Map.of(CommandLineParameter.TRACEFILE, Swing.SAMPLE));
		frame.setVisible(true);
		Swing.waitFor(() -> Swing.table(frame, 3).getRowCount() == 6);
	}

	@AfterEach
	void close() {
		Swing.disposeAll();
	}

	private static String drillDownSql(JTable table, int row) {
		table.setRowSelectionInterval(row, row);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		return Swing.find(Swing.showingFrame("SQL Drill Down"), JTextArea.class).get(0).getText();
	}

	@Test
	void doubleClickOnSummaryRowDrillsIntoItsStatement() {
		JTable summary = Swing.table(frame, 3);
		assertEquals("select * from emp where deptno=10\n", summary.getValueAt(1, 1));
		assertEquals("select * from emp where deptno=10\n", drillDownSql(summary, 1));
	}

	@Test
	void doubleClickOnFilteredDetailRowDrillsIntoTheShownStatement() {
		JTable detail = Swing.table(frame, 4);
		Container sqlPanel = detail.getParent().getParent().getParent();
		Swing.find(sqlPanel, JComboBox.class).get(0).setSelectedItem("Update Statements Only");
		assertEquals(1, detail.getRowCount());
		assertEquals("update emp set sal=sal*1.1 where empno=7839\n", drillDownSql(detail, 0));
	}
}
