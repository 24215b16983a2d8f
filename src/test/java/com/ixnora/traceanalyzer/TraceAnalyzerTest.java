/*
 * Drives the program through TraceAnalyzer.main as a user would. It finds windows and components
 * with the Swing helper and polls with its waitFor, because the trace is parsed on another thread
 * and the tables fill in later. One test starts with the sample trace as its argument. The other
 * starts with no trace, cancels the open dialog once, and then chooses the sample.
 */
package com.ixnora.traceanalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TraceAnalyzerTest {

	@AfterEach
	void close() {
		// dispose() raises no window-closing event, so the EXIT_ON_CLOSE that main sets does not
		// end the test JVM.
		Swing.disposeAll();
	}

	@Test
	void startWithTraceFileFillsTheTables() throws Exception {
		TraceAnalyzer.main(new String[] { Swing.SAMPLE });
		JFrame frame = (JFrame) Swing.showing("TraceAnalyzer 0.1.0.");
		assertEquals(JFrame.EXIT_ON_CLOSE, frame.getDefaultCloseOperation());
		JTable summary = Swing.table(frame, 3);
		JTable detail = Swing.table(frame, 4);
		// The sample's seven statements give seven detail rows. Its two selects share a hash and
		// merge into one of the six summary rows.
		Swing.waitFor(() -> summary.getRowCount() == 6 && detail.getRowCount() == 7);
		assertEquals("select * from emp where deptno=10\n", detail.getValueAt(0, 1));
		// The detail table keeps file order, so its first row is the first select. The summary's
		// default order puts the delete first.
		assertEquals("delete from bonus where sal<100\n", summary.getValueAt(0, 1));
	}

	@Test
	void openButtonParsesTheChosenTraceOrTellsThatNoneWasChosen() throws Exception {
		TraceAnalyzer.main(new String[0]);
		JFrame frame = (JFrame) Swing.showing("TraceAnalyzer 0.1.0.");
		JTable summary = Swing.table(frame, 3);
		assertEquals(0, summary.getRowCount());

		JFileChooser cancelled = Swing.clickOpen(frame);
		SwingUtilities.invokeAndWait(cancelled::cancelSelection);
		Swing.waitFor(() -> Swing.showing("Error with Selected File") != null);
		JOptionPane error = Swing.find(Swing.showing("Error with Selected File"), JOptionPane.class).get(0);
		// The message is compared exactly, including its trailing space.
		assertEquals("No sql trace has been selected, please select one and try again ", error.getMessage());
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));

		JFileChooser chooser = Swing.clickOpen(frame);
		File trace = new File(Swing.SAMPLE);
		assertTrue(chooser.getFileFilter().accept(trace));
		assertFalse(chooser.getFileFilter().accept(new File("pom.xml")));
		chooser.setSelectedFile(trace.getAbsoluteFile());
		SwingUtilities.invokeAndWait(chooser::approveSelection);
		Swing.waitFor(() -> summary.getRowCount() == 6);
		assertEquals(trace.getCanonicalPath(), Swing.find(frame, JTextField.class).get(0).getText());
	}
}
