package com.ixnora.traceanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TraceAnalyzerTest {

	@AfterEach
	void close() {
		Swing.disposeAll();
	}

	@Test
	void startWithTraceFileFillsTheTables() throws Exception {
		TraceAnalyzer.main(new String[] { Swing.SAMPLE });
		JFrame frame = Swing.showingFrame("TraceAnalyzer 0.1.0.");
		assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
		JTable summary = Swing.table(frame, 3);
		JTable detail = Swing.table(frame, 4);
		Swing.waitFor(() -> summary.getRowCount() == 6 && detail.getRowCount() == 7);
		assertEquals("select * from emp where deptno=10\n", detail.getValueAt(0, 1));
		assertEquals("delete from bonus where sal<100\n", summary.getValueAt(0, 1));
	}
}
