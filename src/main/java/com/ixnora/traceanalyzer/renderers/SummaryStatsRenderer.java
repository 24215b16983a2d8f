/*
 * Shows a SummarySQL as a small grid of parse, execute, fetch and total figures drawn inside a
 * single cell of an outer JTable. The outer table calls getTableCellRendererComponent, which only
 * stores the value and its statistics map in fields and returns this panel. The inner table's
 * model reads those fields when the panel is painted, so the grid reflects the most recent value
 * handed to the renderer. Columns 2 and 3 go through a shared TimingsRenderer, and the rest go
 * through number or plain cell renderers.
 */
package com.ixnora.traceanalyzer.renderers;

import com.ixnora.traceanalyzer.parser.Statistic;
import com.ixnora.traceanalyzer.parser.SummarySQL;
import com.ixnora.traceanalyzer.parser.TraceSQL;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class SummaryStatsRenderer extends JPanel implements TableCellRenderer
{
	/**
	 * Header names for the inner table; getColumnCount uses this array's length, so adding a name
	 * adds a column that getValueAt and the renderer setup in the constructor must also cover.
	 */
	private String[] columns = {
		"Type",
		"Count",
		"Elapased",
		"CPU",
		"Physical",
		"Cons. Reads",
		"Current",
		"Rows"
	};
	private JTable statsTable = new JTable();

	private BorderLayout borderLayout1 = new BorderLayout();
	private AbstractTableModel tableModel = null;

	/**
	 * Set on each call to getTableCellRendererComponent and read by the model; while summary is
	 * null the model returns null for every cell, so a statistics map left from an earlier cell is
	 * not shown.
	 */
	private SummarySQL summary = null;
	private Map<TraceSQL.Stat, Statistic> statistics = null;
	/**
	 * One instance shared by the elapsed and CPU columns, which setTimingRenderer can replace.
	 */
	private TimingsRenderer timingRenderer = new TimingsRenderer();

	public SummaryStatsRenderer()
	{
		try
		{
			// jbInit runs first so the table is already in the panel before the model and
			// renderers are attached; any exception from setup is only printed, which can leave a
			// table without its model.
			jbInit();
			tableModel = new AbstractTableModel()
			{
				// Fixed five rows: row 0 repeats the column labels as text inside the grid, and
				// rows 1 to 4 hold the Parse, Execute, Fetch and Total figures.
				public int getRowCount() { return 5; }
				public int getColumnCount() { return columns.length; }

				public Object getValueAt(int row, int column)
				{
					Object value = null;
					if(summary != null)
					{
						// Column 0 names the row, column 1 takes counts straight from the summary,
						// and columns 2 to 7 each read one field of the Statistic stored under the
						// row's TraceSQL.Stat key.
						switch(column)
						{
							case 0:
								switch(row)
								{
									case 0: value = "";       break;
									case 1: value = "Parse"; break;
									case 2: value = "Execute"; break;
									case 3: value = "Fetch"; break;
									case 4: value = "Total";   break;
								}
							break;
							case 1:
								switch(row)
								{
									case 0: value = "Count";     break;
									case 1:	value = (summary != null)?summary.getParses():0;     break;
									case 2:	value = (summary != null)?summary.getExecutions():0; break;
									case 3:	value = (summary != null)?summary.getFetches():0;    break;
									case 4:	value = (summary != null)?summary.getTotal():0;      break;
								}
							break;
							case 2:
								value = null;
								switch(row)
								{
									case 0: value = "Elapsed"; break;
									// A missing map entry shows as 0 rather than null; for
									// example, if no PARSE statistic was recorded, row 1 of this
									// column displays 0.
									case 1: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE).getElapsed():0;
										break;
									case 2: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC).getElapsed():0;
										break;
									case 3: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH).getElapsed():0;
										break;
									case 4: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL).getElapsed():0;
										break;
								}
							break;
							case 3:
								value = null;
								switch(row)
								{
									case 0: value = "CPU";     break;
									case 1: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE).getCpu():0;
										break;
									case 2: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC).getCpu():0;
										break;
									case 3: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH).getCpu():0;
										break;
									case 4: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL).getCpu():0;
										break;
								}
							break;
							case 4:
								value = null;
								switch(row)
								{
									case 0: value = "Physical"; break;
									case 1: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE).getPhysical():0;
										break;
									case 2: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC).getPhysical():0;
										break;
									case 3: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH).getPhysical():0;
										break;
									case 4: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL).getPhysical():0;
										break;
								}
							break;
							case 5:
								value = null;
								switch(row)
								{
									case 0: value = "Consistent"; break;
									case 1: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE).getCreads():0;
										break;
									case 2: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC).getCreads():0;
										break;
									case 3: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH).getCreads():0;
										break;
									case 4: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL).getCreads():0;
										break;
								}
							break;
							case 6:
								value = null;
								switch(row)
								{
									case 0: value = "Current"; break;
									case 1: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE).getCurrent():0;
										break;
									case 2: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC).getCurrent():0;
										break;
									case 3: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH).getCurrent():0;
										break;
									case 4: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL).getCurrent():0;
										break;
								}
							break;
							case 7:
								value = null;
								switch(row)
								{
									case 0: value = "Rows";    break;
									case 1: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.PARSE).getRows():0;
										break;
									case 2: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.EXEC).getRows():0;
										break;
									case 3: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.FETCH).getRows():0;
										break;
									case 4: value = (SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL) != null)?SummaryStatsRenderer.this.statistics.get(TraceSQL.Stat.TOTAL).getRows():0;
										break;
								}
							break;
						}
					}
					return value;
				}

				public String getColumnName(int column)
				{
					return SummaryStatsRenderer.this.columns[column];
				}

				// Column 0 is reported as String and every other column as Long; the explicit
				// renderers set in the constructor decide how each cell is drawn.
				public Class getColumnClass(int column)
				{
					Class clazz = null;
					switch(column)
					{
						case 0: clazz=String.class; break;
						default: clazz=Long.class;
					}
					return clazz;
				}
			};
			// The model must be set before the renderers, because setting it makes the JTable
			// build its eight columns from getColumnCount, and getColumn on an empty column model
			// would throw.
			statsTable.setModel(tableModel);
			statsTable.getColumnModel().getColumn(0).setCellRenderer(new StatsCellRenderer());
			statsTable.getColumnModel().getColumn(1).setCellRenderer(new NumberRenderer());
			// Both timing columns share one renderer, so a change to its unit applies to elapsed
			// and CPU alike.
			statsTable.getColumnModel().getColumn(2).setCellRenderer(timingRenderer);
			statsTable.getColumnModel().getColumn(3).setCellRenderer(timingRenderer);
			statsTable.getColumnModel().getColumn(4).setCellRenderer(new NumberRenderer());
			statsTable.getColumnModel().getColumn(5).setCellRenderer(new NumberRenderer());
			statsTable.getColumnModel().getColumn(6).setCellRenderer(new NumberRenderer());
			statsTable.getColumnModel().getColumn(7).setCellRenderer(new NumberRenderer());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The cast expects the outer column to hold SummarySQL values; a null value clears
		// summary, which blanks every cell, while statistics keeps its previous map.
		summary = (SummarySQL) value;
		if(summary != null)
		{
			statistics = summary.getStatistics();
		}
		// Returning the panel itself means one component paints every cell of the outer column,
		// holding no state beyond the two fields just set.
		return this;
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		this.add(statsTable, BorderLayout.CENTER);
	}

	public TimingsRenderer getTimingRenderer()
	{
		return timingRenderer;
	}

	public void setTimingRenderer(TimingsRenderer timingRenderer)
	{
		this.timingRenderer = timingRenderer;
		// Only the two timing columns are rebound; the other columns keep the renderers installed
		// in the constructor.
		statsTable.getColumnModel().getColumn(2).setCellRenderer(timingRenderer);
		statsTable.getColumnModel().getColumn(3).setCellRenderer(timingRenderer);
	}
}
