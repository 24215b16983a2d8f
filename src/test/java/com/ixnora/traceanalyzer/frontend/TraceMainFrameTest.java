/*
 * Opens TraceMainFrame on the sample trace before each test and waits until the three-column
 * summary table holds its six rows. Each test then drives the frame's combos, double clicks,
 * editors and renderers. combo finds a combo box by one of its items, and statText reads the text
 * that a nested statistics table renders, so the checks see what the user sees rather than model
 * values. One test opens a second frame without a trace, to check that a filter chosen before
 * opening applies to the data loaded afterwards.
 */
package com.ixnora.traceanalyzer.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnora.traceanalyzer.Swing;
import com.ixnora.traceanalyzer.TraceAnalyzer.CommandLineParameter;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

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
		// dispatchEvent delivers a MOUSE_CLICKED event with a click count of 2 at (5, 5) on this
		// thread, so the drill-down window is expected to be showing when the next line looks it
		// up.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		return Swing.find(Swing.showing("SQL Drill Down"), JTextArea.class).get(0).getText();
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
		// The detail table sits in a viewport inside a scroll pane, so three parents up is the
		// panel that holds its filter combo.
		Container sqlPanel = detail.getParent().getParent().getParent();
		Swing.find(sqlPanel, JComboBox.class).get(0).setSelectedItem("Update Statements Only");
		assertEquals(1, detail.getRowCount());
		// Unfiltered row 0 is the select, so getting the update shows that the clicked row is
		// mapped through the filter to the statement on screen.
		assertEquals("update emp set sal=sal*1.1 where empno=7839\n", drillDownSql(detail, 0));
	}

	private JComboBox<?> combo(String item) {
		for (JComboBox<?> c : Swing.find(frame, JComboBox.class)) {
			for (int i = 0; i < c.getItemCount(); i++) {
				if (c.getItemAt(i).equals(item))
					return c;
			}
		}
		// Fails with the item's text when no combo offers it. Items are compared with equals, so
		// the strings must match the combo's items exactly as spelled.
		throw new AssertionError(item);
	}

	/** The text a table's renderer shows for a cell of the statistics table it holds. */
	private static String statText(JTable table, int row, int col, int statRow, int statCol) {
		// The renderer of a summary cell is a container holding its own statistics table. This
		// renders that inner table's cell and reads its label, which assumes the inner renderer is
		// a JLabel.
		Container stats = (Container) table.prepareRenderer(table.getCellRenderer(row, col), row, col);
		JTable inner = Swing.find(stats, JTable.class).get(0);
		return ((JLabel) inner.prepareRenderer(inner.getCellRenderer(statRow, statCol), statRow, statCol)).getText();
	}

	@Test
	void summarySortByAndOrderReorderTheRows() {
		JTable summary = Swing.table(frame, 3);
		combo("Executions").setSelectedItem("Executions");
		assertEquals("select * from emp where deptno=10\n", summary.getValueAt(0, 1));
		// Sorted by executions, the select, which ran twice, comes first and its statistics show 2
		// at row 2, column 1. With ascending order it moves to row 5, the last of the six rows.
		assertEquals("2", statText(summary, 0, 2, 2, 1));
		combo("Desending").setSelectedItem("Asending");
		assertEquals("select * from emp where deptno=10\n", summary.getValueAt(5, 1));
	}

	@Test
	void timingsComboChangesHowElapsedIsShown() {
		JTable summary = Swing.table(frame, 3);
		// By default the delete's elapsed of 11100 is shown with locale grouping. In milliseconds,
		// 11100 / 1000 is shown as 11, with the fraction dropped.
		assertEquals(NumberFormat.getIntegerInstance().format(11100), statText(summary, 0, 2, 4, 2));
		combo("Miliseconds").setSelectedItem("Miliseconds");
		assertEquals("11", statText(summary, 0, 2, 4, 2));
	}

	@Test
	void ratingsOneToFiveShowTheirIcons() {
		JTable summary = Swing.table(frame, 3);
		Container top = (Container) summary.prepareRenderer(summary.getCellRenderer(0, 0), 0, 0);
		List<JLabel> icons = Swing.find(top, JLabel.class);
		// The top row's rating cell holds four labels, each with an icon, and the last row is
		// expected to hold fewer.
		assertEquals(4, icons.size());
		icons.forEach(l -> assertNotNull(l.getIcon()));
		Container last = (Container) summary.prepareRenderer(summary.getCellRenderer(5, 0), 5, 0);
		assertTrue(Swing.find(last, JLabel.class).size() < 4);
	}

	private static boolean paintsElapsedBar(TraceProfile profile) {
		// Paints at the component's laid-out size, which needs the frame to be visible because
		// BufferedImage rejects a zero width or height. Any pixel of exactly (200, 0, 0) counts as
		// the elapsed bar.
		BufferedImage image = new BufferedImage(profile.getWidth(), profile.getHeight(), BufferedImage.TYPE_INT_RGB);
		profile.paint(image.getGraphics());
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == new Color(200, 0, 0).getRGB())
					return true;
		return false;
	}

	@Test
	void traceProfileFollowsTheFilter() {
		TraceProfile profile = Swing.find(frame, TraceProfile.class).get(0);
		assertTrue(paintsElapsedBar(profile));
		// The sample has no statements of type OTHER, so with this filter the profile must draw no
		// bar.
		combo("Other Only").setSelectedItem("Other Only");
		assertFalse(paintsElapsedBar(profile));
	}

	@Test
	void sqlEditorEndsWhenStoppedOrCancelled() {
		JTable detail = Swing.table(frame, 4);
		// editCellAt returning true shows the SQL column is editable. Both stopping and cancelling
		// must end the edit.
		assertTrue(detail.editCellAt(0, 1));
		detail.getCellEditor().stopCellEditing();
		assertFalse(detail.isEditing());
		assertTrue(detail.editCellAt(1, 1));
		detail.getCellEditor().cancelCellEditing();
		assertFalse(detail.isEditing());
	}

	@Test
	void traceOpenedWhileFilteredShowsItsMatchingStatements() throws Exception {
		// This frame is not kept in the field, but the disposeAll after each test closes it as
		// well.
		TraceMainFrame empty = new TraceMainFrame(Map.of());
		empty.setVisible(true);
		for (JComboBox<?> c : Swing.find(empty, JComboBox.class)) {
			// The statement filter is told apart from the other combos by its eight items.
			if (c.getItemCount() == 8)
				c.setSelectedItem("Delete Statements Only");
		}
		JFileChooser chooser = Swing.clickOpen(empty);
		chooser.setSelectedFile(new File(Swing.SAMPLE).getAbsoluteFile());
		SwingUtilities.invokeAndWait(chooser::approveSelection);
		JTable summary = Swing.table(empty, 3);
		JTable detail = Swing.table(empty, 4);
		Swing.waitFor(() -> summary.getRowCount() == 1 && detail.getRowCount() == 1);
		assertEquals("delete from bonus where sal<100\n", summary.getValueAt(0, 1));
		assertEquals("delete from bonus where sal<100\n", detail.getValueAt(0, 1));
	}

	@Test
	void timingsComboRefreshesTheOverview() {
		// A one-element array serves as a counter the lambda can change. Exactly one model event
		// is expected on the one-column overview table.
		int[] changes = { 0 };
		Swing.table(frame, 1).getModel().addTableModelListener(e -> changes[0]++);
		combo("Seconds").setSelectedItem("Seconds");
		assertEquals(1, changes[0]);
	}
}
