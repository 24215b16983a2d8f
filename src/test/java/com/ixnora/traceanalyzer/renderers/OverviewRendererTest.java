/*
 * Renders the sample's TraceSummary with no table given, which the renderer must accept. It then
 * reads the eight-column statistics table inside the returned component.
 */
package com.ixnora.traceanalyzer.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixnora.traceanalyzer.Swing;
import com.ixnora.traceanalyzer.parser.TraceParser;

import java.io.File;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class OverviewRendererTest {

	@Test
	void showsTheCountsAndCpuOfTheTrace() throws Exception {
		OverviewRenderer renderer = new OverviewRenderer();
		renderer.getTableCellRendererComponent(null, new TraceParser(new File(Swing.SAMPLE)).getTraceSummary(), false,
				false, 0, 0);
		JTable stats = Swing.table(renderer, 8);
		// Row 0 holds the column titles, and row 4 equals the sum of rows 1 to 3. That gives 7 + 7
		// + 3 = 17 counts and 5000 + 8000 + 4000 = 17000 CPU, the trace total that TraceParserTest
		// also expects.
		assertEquals(List.of("Count", 7L, 7L, 3L, 17L), IntStream.range(0, 5).mapToObj(r -> stats.getValueAt(r, 1)).toList());
		assertEquals(List.of("CPU", 5000L, 8000L, 4000L, 17000L), IntStream.range(0, 5).mapToObj(r -> stats.getValueAt(r, 3)).toList());
	}
}
