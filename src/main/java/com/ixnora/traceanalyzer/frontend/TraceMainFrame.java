/*
 * Builds the main Swing window of a trace analyzer. The window has a control strip with an open
 * button, a timing-unit chooser, an overview table and a ratings key, above two tabs listing
 * summarised rows and per-statement detail rows. A TraceParser is created for each file and
 * reports back through parseEventFired, which stores the parsed lists and replays the filter and
 * sort handlers with a null event. Those handlers share the list fields and filter-type fields
 * with the anonymous table models, which pick the full or filtered list on every read.
 * Double-clicking a row centres a shared DrillDownFrame over this window and passes it the row
 * index and the list being shown.
 */
package com.ixnora.traceanalyzer.frontend;

import com.ixnora.traceanalyzer.TraceAnalyzer.CommandLineParameter;
import com.ixnora.traceanalyzer.parser.ParseEvent;
import com.ixnora.traceanalyzer.parser.ParserListener;
import com.ixnora.traceanalyzer.parser.SummarySQL;
import com.ixnora.traceanalyzer.parser.TraceParser;
import com.ixnora.traceanalyzer.parser.TraceSQL;
import com.ixnora.traceanalyzer.parser.TraceSQL.SQLType;
import com.ixnora.traceanalyzer.parser.TraceSQL.StatMetric;
import com.ixnora.traceanalyzer.parser.TraceSummary;
import com.ixnora.traceanalyzer.renderers.DateRenderer;
import com.ixnora.traceanalyzer.renderers.RatingRenderer;
import com.ixnora.traceanalyzer.renderers.SQLEditor;
import com.ixnora.traceanalyzer.renderers.SQLRenderer;
import com.ixnora.traceanalyzer.renderers.StatsRenderer;
import com.ixnora.traceanalyzer.renderers.SummaryStatsRenderer;
import com.ixnora.traceanalyzer.renderers.TimingsRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Acts as the parser's listener, so parse results only reach the tables through parseEventFired.
 */
public class TraceMainFrame extends JFrame implements ParserListener {
	private static final Logger logger = Logger
			.getLogger(TraceMainFrame.class.getName());

	private JPanel jPanel4 = new JPanel();
	private FormLayout formLayout7 = new FormLayout(
			"f:3dlu:n, f:3dlu:n, f:3dlu:n, f:22px:n, f:3dlu:n, f:max(d;20dlu):n, f:3dlu:n",
			"c:max(d;15dlu):n, c:18px:n, c:18px:n, c:18px:n, c:18px:n");
	private JLabel jLabel8 = new JLabel();
	private JLabel jLabel9 = new JLabel();
	private JLabel jLabel10 = new JLabel();
	private JLabel jLabel11 = new JLabel();
	private JLabel jLabel12 = new JLabel();
	private JLabel jLabel13 = new JLabel();
	private JLabel jLabel14 = new JLabel();
	private JLabel jLabel15 = new JLabel();
	private ImageIcon star1 = null;
	private ImageIcon star2 = null;
	private ImageIcon star3 = null;
	private ImageIcon star4 = null;
	private ImageIcon star5 = null;
	private ImageIcon circle1 = null;
	private ImageIcon circle2 = null;
	private ImageIcon circle3 = null;
	private ImageIcon circle4 = null;
	private ImageIcon circle5 = null;
	private ImageIcon triangle1 = null;
	private ImageIcon triangle2 = null;
	private ImageIcon triangle3 = null;
	private ImageIcon triangle4 = null;
	private ImageIcon triangle5 = null;
	private ImageIcon polygon1 = null;
	private ImageIcon polygon2 = null;
	private ImageIcon polygon3 = null;
	private ImageIcon polygon4 = null;
	private ImageIcon polygon5 = null;
	private JPanel jPanel3 = new JPanel();
	private FormLayout formLayout4 = new FormLayout(
			"f:3dlu:n, f:max(d;20dlu):n, f:3dlu:n, f:max(d;20dlu):n, f:3dlu:n, f:3dlu:n, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):n, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g, f:max(d;20dlu):g",
			"c:3dlu:n, c:max(d;15dlu):n, c:3dlu:n");
	private JPanel holderPanel = new JPanel();
	private FormLayout formLayout5 = new FormLayout("f:22px:n",
			"c:35px:n, c:max(d;15dlu):g, c:18px:n");
	private JPanel holderPanel2 = new JPanel();
	private FormLayout formLayout6 = new FormLayout("f:22px:n",
			"c:35px:n, c:max(d;15dlu):g, c:18px:n");
	private JLabel jLabel7 = new JLabel();
	private JComboBox timingsCombo = new JComboBox();
	private ImageIcon imageStart = new ImageIcon();
	private ImageIcon imageOpen = new ImageIcon();
	/**
	 * Per-statement rows taken from the parser when its SQL pass completes; null until then, which
	 * the detail model reports as zero rows.
	 */
	private List<TraceSQL> sqlList = null;
	/**
	 * Rows of sqlList whose type equals sqlFilterType, rebuilt by the filter handler; the detail
	 * model reads it only while sqlFilterType is not NONE.
	 */
	private List<TraceSQL> sqlFilterList = null;
	/**
	 * Summarised rows from the parser's summary pass; null until then, giving the summary table
	 * zero rows.
	 */
	private List<SummarySQL> summaryList = null;
	/**
	 * Rows of summaryList matching summaryFilterType, read by the summary model only while that
	 * filter is not NONE.
	 */
	private List<SummarySQL> summaryFilterList = null;
	/**
	 * Single column of the overview table, whose only cell shows the whole TraceSummary.
	 */
	private static final String[] overviewColNames = { "Summary" };
	private static final String[] sqlColNames = { "Rank", "SQL", "Timestamp",
			"Statistics" };
	private static final String[] summaryColNames = { "Rank", "SQL",
			"Statistics" };
	/**
	 * Parser for the current file; a new one is created for each parse, with this frame registered
	 * as its listener.
	 */
	private TraceParser tp = null;
	private AbstractTableModel sqlTableModel = null;
	private AbstractTableModel summaryTableModel = null;
	private AbstractTableModel overviewTableModel = null;
	/**
	 * One timing renderer handed to both statistics renderers, so changing its unit changes every
	 * timing shown in all three tables.
	 */
	private TimingsRenderer timingRenderer = new TimingsRenderer();
	private StatsRenderer statsRenderer = new StatsRenderer();
	private SummaryStatsRenderer summaryStatsRenderer = new SummaryStatsRenderer();
	private File traceFile = null;
	private JTabbedPane jTabbedPane1 = new JTabbedPane();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JPanel sqlPanel = new JPanel();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JTable sqlTraceTable = new JTable();
	private JPanel summaryPanel = new JPanel();
	private JScrollPane jScrollPane3 = new JScrollPane();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JTable summaryTable = new JTable();
	private JPanel controlPanel = new JPanel();
	private FormLayout formLayout1 = new FormLayout(
			"f:3dlu:n, f:24px:n, f:3dlu:n, f:max(d;20dlu):g, f:3dlu:n",
			"c:max(d;15dlu):n, c:max(d;15dlu):n");
	private JButton openButton = new JButton();
	private JTextField traceFileField = new JTextField();
	private JPanel jPanel1 = new JPanel();
	private FormLayout formLayout2 = new FormLayout(
			"f:3dlu:n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:3dlu:n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:3dlu:n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:max(d;20dlu):n",
			"c:max(d;15dlu):n");
	/**
	 * Insertion-ordered maps from combo label to enum value; the combos are filled from the key
	 * sets in this order, and each handler maps the selected label back through the same map, so a
	 * label must match exactly.
	 */
	private static Map<String, SQLType> filterMap = new LinkedHashMap<String, SQLType>();
	private static Map<String, StatMetric> sortMap = new LinkedHashMap<String, StatMetric>();
	private static Map<String, Order> orderMap = new LinkedHashMap<String, Order>();
	private static Map<String, Timings> timingMap = new LinkedHashMap<String, Timings>();
	private JComboBox sqlFilterCombo = new JComboBox();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JComboBox sqlSortCombo = new JComboBox();
	/**
	 * Both start at NONE, so the models read the full lists until a filter handler has run.
	 */
	private SQLType sqlFilterType = SQLType.NONE;
	private SQLType summaryFilterType = SQLType.NONE;
	/**
	 * Whole-trace totals from the parser's summary pass; the overview cell stays empty while this
	 * is null.
	 */
	private TraceSummary traceSummary = null;
	private JLabel jLabel3 = new JLabel();
	private JComboBox sqlOrderCombo = new JComboBox();
	private JPanel jPanel2 = new JPanel();
	private FormLayout formLayout3 = new FormLayout(
			"f:3dlu:n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:3dlu:n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:3dlu:n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:max(d;20dlu):n, f:max(d;20dlu):n",
			"c:max(d;15dlu):n");
	private JLabel jLabel4 = new JLabel();
	private JLabel jLabel5 = new JLabel();
	private JLabel jLabel6 = new JLabel();
	private JPanel jPanel5 = new JPanel();
	private JTable overviewTable = new JTable();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jLabel16 = new JLabel();
	private JLabel jLabel17 = new JLabel();
	private JComboBox summaryFilterCombo = new JComboBox();
	private JComboBox summarySortCombo = new JComboBox();
	private JComboBox summaryOrderCombo = new JComboBox();
	/**
	 * Profile panels at the east edge of each tab; the handlers give them the list currently
	 * displayed and then call setRender(true).
	 */
	private TraceProfile traceProfile = new TraceProfile();
	private TraceProfile summaryProfile = new TraceProfile();
	/**
	 * One drill-down window reused for every double-click from either table.
	 */
	private DrillDownFrame drillDownFrame = new DrillDownFrame();

	/**
	 * Direction chosen in the order combos; DESENDING makes the sort handlers reverse an ascending
	 * sort.
	 */
	public enum Order {
		ASCENDING, DESENDING
	};

	/**
	 * Units offered by the timings combo and passed to the shared TimingsRenderer.
	 */
	public enum Timings {
		SECONDS, CENTISECONDS, MILISECONDS, MICROSECONDS
	}

	static {
		// "None" maps to NONE, which every handler and model treats as "show the full list".
		filterMap.put("None", SQLType.NONE);
		filterMap.put("Recursive SQL", SQLType.RECURSIVE);
		filterMap.put("Select Statements Only", SQLType.SELECT);
		filterMap.put("Insert Statements Only", SQLType.INSERT);
		filterMap.put("Update Statements Only", SQLType.UPDATE);
		filterMap.put("Delete Statements Only", SQLType.DELETE);
		filterMap.put("Procedural Code Only", SQLType.PLSQL);
		filterMap.put("Other Only", SQLType.OTHER);

		sortMap.put("Time", StatMetric.TIMESTAMP);
		sortMap.put("Elapsed", StatMetric.ELAPSED);
		sortMap.put("CPU", StatMetric.CPU);
		sortMap.put("Physical", StatMetric.PHYSICAL);
		sortMap.put("Consistent Gets", StatMetric.CONSISTENT);
		sortMap.put("Current", StatMetric.CURRENT);
		sortMap.put("Rows", StatMetric.ROWS);
		sortMap.put("Executions", StatMetric.EXECUTIONS);
		sortMap.put("Parses", StatMetric.PARSES);
		sortMap.put("Fetches", StatMetric.FETCHES);

		orderMap.put("Asending", Order.ASCENDING);
		orderMap.put("Desending", Order.DESENDING);

		// Microseconds goes in first, so it is the timing combo's first and initially selected
		// item.
		timingMap.put("Microseconds", Timings.MICROSECONDS);
		timingMap.put("Seconds", Timings.SECONDS);
		timingMap.put("Centiseconds", Timings.CENTISECONDS);
		timingMap.put("Miliseconds", Timings.MILISECONDS);
	}

	/**
	 * Widgets are built first, then the title is set, then the models are attached. A trace file
	 * given on the command line is parsed at once, so its results arrive through parseEventFired
	 * after the tables exist.
	 */
	public TraceMainFrame(Map<CommandLineParameter, String> clpMap) {
		try {

			jbInit();
			setTitleBar();
			tableInit();
			if (clpMap.get(CommandLineParameter.TRACEFILE) != null) {
				tp = new TraceParser();
				tp.addListener(this);
				tp.parse(new File(clpMap.get(CommandLineParameter.TRACEFILE)));
			}

		} catch (Exception e) {
			// Any startup failure, including one while parsing the command-line file, is printed
			// and shown in a dialog instead of being thrown to the caller.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to start TraceAnalyzer: " + e,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void setTitleBar() {
		// Runs after jbInit, so this title replaces the one set there.
		setTitle("TraceAnalyzer 0.1.0." + VersionInfo.getBuildNumber());
	}

	/**
	 * Creates the three table models and attaches them with their widths, row heights, renderers
	 * and editors. It must run after jbInit, because the event handlers it makes possible use
	 * these model fields.
	 */
	private void tableInit() {
		sqlTableModel = new AbstractTableModel() {

			// Counts the list the view shows: the full list when the filter is NONE, otherwise the
			// filtered copy. Until parse results arrive the count is zero.
			public int getRowCount() {
				int iReturn = 0;
				if (sqlList != null) {
					iReturn = sqlFilterType == SQLType.NONE ? sqlList.size()
							: sqlFilterList.size();
				}
				return iReturn;
			}

			public int getColumnCount() {
				return sqlColNames.length;
			}

			// Chooses between the full and filtered lists on every call with the same rule as
			// getRowCount, so both methods always describe the same list.
			public Object getValueAt(int iRow, int iCol) {
				Object oReturn = null;
				if (sqlList != null) {
					List<TraceSQL> table = null;
					if (sqlFilterType == SQLType.NONE) {
						table = sqlList;
					} else {
						table = sqlFilterList;
					}
					// Column 0 is the rating, 1 the SQL text, 2 the timestamp and 3 the
					// statistics, matching sqlColNames and the renderers set below.
					switch (iCol) {
					case 0:
						oReturn = table.get(iRow).getRating();
						break;
					case 1:
						oReturn = table.get(iRow).getSQL();
						break;
					case 2:
						oReturn = table.get(iRow).getDate();
						break;
					case 3:
						oReturn = table.get(iRow).getStatistics();
					}
				}
				return oReturn;
			}

			public String getColumnName(int col) {
				return sqlColNames[col];
			}

			// Only the SQL column is editable, so SQLEditor can be used on that text; every other
			// cell is read-only.
			public boolean isCellEditable(int row, int col) {
				if (col == 1) {
					return true;
				} else {
					return false;
				}
			}

			// Column classes match what getValueAt returns: Map for the rating and statistics
			// columns, String for SQL and Date for the timestamp.
			public Class getColumnClass(int col) {
				Class c = null;
				switch (col) {
				case 0:
					c = Map.class;
					break;
				case 1:
					c = String.class;
					break;
				case 2:
					c = Date.class;
					break;
				case 3:
					c = Map.class;
					break;
				}
				return c;
			}

		};

		// Same full-or-filtered rule as the detail model, over SummarySQL rows, with only three
		// columns.
		summaryTableModel = new AbstractTableModel() {

			public int getRowCount() {
				int iReturn = 0;
				if (summaryList != null) {
					iReturn = summaryFilterType == SQLType.NONE ? summaryList
							.size() : summaryFilterList.size();
				}
				return iReturn;
			}

			public int getColumnCount() {
				return summaryColNames.length;
			}

			public Object getValueAt(int iRow, int iCol) {
				Object oReturn = null;
				if (summaryList != null) {
					List<SummarySQL> table = null;
					if (summaryFilterType == SQLType.NONE) {
						table = summaryList;
					} else {
						table = summaryFilterList;
					}
					switch (iCol) {
					case 0:
						oReturn = table.get(iRow).getRating();
						break;
					case 1:
						oReturn = table.get(iRow).getSQL();
						break;
					case 2:
						// The statistics column returns the row object itself, matching the
						// SummarySQL column class, so summaryStatsRenderer is given the whole row
						// instead of a map.
						oReturn = table.get(iRow);
					}
				}
				return oReturn;
			}

			public String getColumnName(int col) {
				return summaryColNames[col];
			}

			public boolean isCellEditable(int row, int col) {
				if (col == 1) {
					return true;
				} else {
					return false;
				}
			}

			public Class getColumnClass(int col) {
				Class c = null;
				switch (col) {
				case 0:
					c = Map.class;
					break;
				case 1:
					c = String.class;
					break;
				case 2:
					c = SummarySQL.class;
				}
				return c;
			}

		};

		// Always reports one row; its single cell is null until the summary pass sets
		// traceSummary, and then holds the whole summary for summaryStatsRenderer.
		overviewTableModel = new AbstractTableModel() {

			public int getRowCount() {
				return 1;
			}

			public int getColumnCount() {
				return overviewColNames.length;
			}

			public Object getValueAt(int iRow, int iCol) {
				Object oReturn = null;
				if (traceSummary != null) {
					oReturn = traceSummary;
				}
				return oReturn;
			}

			public String getColumnName(int col) {
				return overviewColNames[col];
			}

			public Class getColumnClass(int col) {
				return TraceSummary.class;
			}

		};

		sqlTraceTable.setShowHorizontalLines(true);
		// Setting the model creates the table's columns, so every getColumn call below must come
		// after the setModel calls, or the index is out of range.
		sqlTraceTable.setModel(sqlTableModel);
		// Ends an SQL edit when the table loses focus, so an open SQLEditor does not stay active
		// after the user clicks elsewhere.
		sqlTraceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		summaryTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		summaryTable.setModel(summaryTableModel);
		overviewTable.setModel(overviewTableModel);
		sqlTraceTable.getColumnModel().getColumn(1).setPreferredWidth(350);
		sqlTraceTable.getColumnModel().getColumn(2).setPreferredWidth(80);
		sqlTraceTable.getColumnModel().getColumn(3).setPreferredWidth(500);
		// Each row is five default rows tall; for example, a 16-pixel default gives 80 pixels,
		// leaving room for multi-line SQL and statistics.
		sqlTraceTable.setRowHeight(sqlTraceTable.getRowHeight() * 5);
		summaryTable.setRowHeight(summaryTable.getRowHeight() * 5);
		overviewTable.setRowHeight(overviewTable.getRowHeight() * 5);
		summaryTable.getColumnModel().getColumn(1).setPreferredWidth(400);
		summaryTable.getColumnModel().getColumn(2).setPreferredWidth(600);
		// statsRenderer and summaryStatsRenderer are fields, not new instances, so the timings
		// handler can later give them the shared timing renderer.
		sqlTraceTable.getColumnModel().getColumn(3).setCellRenderer(
				statsRenderer);
		sqlTraceTable.getColumnModel().getColumn(2).setCellRenderer(
				new DateRenderer());
		sqlTraceTable.getColumnModel().getColumn(1).setCellRenderer(
				new SQLRenderer());
		sqlTraceTable.getColumnModel().getColumn(1).setCellEditor(
				new SQLEditor());
		sqlTraceTable.getColumnModel().getColumn(0).setCellRenderer(
				new RatingRenderer());
		summaryTable.getColumnModel().getColumn(0).setCellRenderer(
				new RatingRenderer());
		summaryTable.getColumnModel().getColumn(1).setCellRenderer(
				new SQLRenderer());
		summaryTable.getColumnModel().getColumn(1).setCellEditor(
				new SQLEditor());
		summaryTable.getColumnModel().getColumn(2).setCellRenderer(
				summaryStatsRenderer);
		overviewTable.getColumnModel().getColumn(0).setCellRenderer(
				summaryStatsRenderer);
	}

	/**
	 * Loads icons, fills the combos, builds the panel tree and wires listeners. Combos get their
	 * items and defaults before any listener is attached, so no handler runs here while the table
	 * models are still null.
	 */
	private void jbInit() throws Exception {

		ClassLoader cl = this.getClass().getClassLoader();
		try {
			// Icons come from the class path; a failure in any load is logged at FINE and the
			// remaining loads are skipped, so later icons keep their earlier values.
			imageOpen = new ImageIcon(cl.getResource("images/open16.png"));
			star1 = new ImageIcon(cl.getResource("images/star1.png"));
			star2 = new ImageIcon(cl.getResource("images/star2.png"));
			star3 = new ImageIcon(cl.getResource("images/star3.png"));
			star4 = new ImageIcon(cl.getResource("images/star4.png"));
			star5 = new ImageIcon(cl.getResource("images/star5.png"));
			circle1 = new ImageIcon(cl.getResource("images/circle1.png"));
			circle2 = new ImageIcon(cl.getResource("images/circle2.png"));
			circle3 = new ImageIcon(cl.getResource("images/circle3.png"));
			circle4 = new ImageIcon(cl.getResource("images/circle4.png"));
			circle5 = new ImageIcon(cl.getResource("images/circle5.png"));
			triangle1 = new ImageIcon(cl.getResource("images/triangle1.png"));
			triangle2 = new ImageIcon(cl.getResource("images/triangle2.png"));
			triangle3 = new ImageIcon(cl.getResource("images/triangle3.png"));
			triangle4 = new ImageIcon(cl.getResource("images/triangle4.png"));
			triangle5 = new ImageIcon(cl.getResource("images/triangle5.png"));
			polygon1 = new ImageIcon(cl.getResource("images/polygon1.png"));
			polygon2 = new ImageIcon(cl.getResource("images/polygon2.png"));
			polygon3 = new ImageIcon(cl.getResource("images/polygon3.png"));
			polygon4 = new ImageIcon(cl.getResource("images/polygon4.png"));
			polygon5 = new ImageIcon(cl.getResource("images/polygon5.png"));
		} catch (Exception e) {
			logger.log(Level.FINE, "Unable to load images", e);
		}

		// Items go in before the listeners are attached, so filling the combos fires no handler.
		for (String s : filterMap.keySet()) {
			sqlFilterCombo.addItem(s);
		}

		for (String s : sortMap.keySet()) {
			sqlSortCombo.addItem(s);
		}

		for (String s : orderMap.keySet()) {
			sqlOrderCombo.addItem(s);
		}

		for (String s : filterMap.keySet()) {
			summaryFilterCombo.addItem(s);
		}

		for (String s : sortMap.keySet()) {
			summarySortCombo.addItem(s);
		}

		for (String s : orderMap.keySet()) {
			summaryOrderCombo.addItem(s);
		}

		for (String s : timingMap.keySet()) {
			timingsCombo.addItem(s);
		}

		// Defaults for the summary tab: sorted by elapsed time, reversed. Because no listener
		// exists yet, no sort runs now; the first sort happens when summary data arrives.
		summarySortCombo.setSelectedItem("Elapsed");
		summaryOrderCombo.setSelectedItem("Desending");
		setSize(new Dimension(1024, 600));
		setTitle("Trace Analyzer");
		this.getContentPane().setLayout(borderLayout3);
		jPanel5.setLayout(borderLayout1);
		jPanel5.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		overviewTable.setPreferredScrollableViewportSize(new Dimension(850,
				400));
		overviewTable.setSize(new Dimension(422, 92));
		overviewTable.setBounds(new Rectangle(0, 0, 422, 92));
		jPanel4.setLayout(formLayout7);
		jPanel4
				.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		jLabel8.setIcon(star1);
		jLabel8.setBounds(new Rectangle(15, 92, 22, 23));
		jLabel9.setIcon(circle1);
		jLabel9.setBounds(new Rectangle(15, 92, 22, 23));
		jLabel10.setIcon(triangle1);
		jLabel10.setBounds(new Rectangle(15, 92, 22, 23));
		jLabel11.setIcon(polygon1);
		sqlPanel.setLayout(borderLayout4);
		sqlPanel.setPreferredSize(new Dimension(1024, 768));
		summaryPanel.setLayout(borderLayout2);
		// Only a double-click opens the drill-down; single clicks just select the row as usual.
		summaryTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					summaryTableMouseClicked(e);
				}
			}
		});
		sqlTraceTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					sqlTraceTableMouseClicked(e);
				}
			}
		});
		controlPanel.setLayout(formLayout1);
		openButton.setMaximumSize(new Dimension(22, 22));
		openButton.setMinimumSize(new Dimension(22, 22));
		openButton.setIcon(imageOpen);
		openButton.setBorderPainted(false);
		// The open button is the only way to pick a file at run time; its handler starts a fresh
		// parse.
		openButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				openButton_actionPerformed(e);
			}

		});
		jPanel1.setPreferredSize(new Dimension(10, 24));
		jPanel1.setLayout(formLayout2);
		sqlFilterCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sqlFilterCombo_actionPerformed(e);
			}
		});
		jLabel1.setText("Filter");
		jLabel2.setText("Sort By");
		sqlSortCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				sqlSortCombo_actionPerformed(e);
			}
		});

		jLabel3.setText("Order");
		sqlOrderCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				sqlOrderCombo_actionPerformed(e);
			}
		});
		jPanel2.setLayout(formLayout3);
		jLabel4.setText("Filter");
		jLabel5.setText("Sort By");
		jLabel6.setText("Order");
		summaryFilterCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				summaryFilterCombo_actionPerformed(e);
			}
		});

		summarySortCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				summarySortCombo_actionPerformed(e);
			}
		});

		summaryOrderCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				summaryOrderCombo_actionPerformed(e);
			}

		});

		traceProfile.setPreferredSize(new Dimension(20, 10));
		summaryProfile.setPreferredSize(new Dimension(20, 10));
		jLabel17.setText("Ratings Key");
		jLabel16.setText("Overview");
		jLabel12.setText("Largest Elapsed Time");
		jLabel13.setText("Largest consumer of CPU resource");
		jLabel14.setText("Highest number of physical I/O");
		jLabel15.setText("Highest number of Consistent I/O");
		holderPanel.setLayout(formLayout5);
		holderPanel2.setLayout(formLayout6);
		jPanel3.setLayout(formLayout4);

		jLabel7.setText("Timings in");
		timingsCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				timingsCombo_actionPerformed(e);
			}

		});
		// The detail tab places the table in the centre, its filter/sort/order bar at the north
		// and its profile at the east.
		jScrollPane1.getViewport().add(sqlTraceTable, null);
		sqlPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		jPanel1
				.add(sqlFilterCombo, new CellConstraints(3, 1, 1, 1,
						CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel1.add(jLabel1, new CellConstraints(2, 1, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		jPanel1.add(jLabel2, new CellConstraints(5, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel1.add(sqlSortCombo, new CellConstraints(6, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel1.add(jLabel3, new CellConstraints(8, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel1.add(sqlOrderCombo, new CellConstraints(9, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		sqlPanel.add(jPanel1, java.awt.BorderLayout.NORTH);
		// The profile sits in row 2 of a one-column holder, the only growing row, so it takes the
		// vertical space between a 35-pixel top row and an 18-pixel bottom row.
		holderPanel.add(traceProfile,
				new CellConstraints(1, 2, 1, 1, CellConstraints.FILL,
						CellConstraints.FILL));
		holderPanel2.add(summaryProfile, new CellConstraints(1, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		sqlPanel.add(holderPanel, java.awt.BorderLayout.EAST);
		jScrollPane3.getViewport().add(summaryTable, null);
		summaryPanel.add(jScrollPane3, java.awt.BorderLayout.CENTER);
		jPanel2.add(jLabel4, new CellConstraints(2, 1, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		jPanel2.add(jLabel5, new CellConstraints(5, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel2.add(jLabel6, new CellConstraints(8, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel2.add(summaryFilterCombo, new CellConstraints(3, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel2.add(summarySortCombo, new CellConstraints(6, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel2.add(summaryOrderCombo, new CellConstraints(9, 1, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		summaryPanel.add(jPanel2, java.awt.BorderLayout.NORTH);
		summaryPanel.add(holderPanel2, java.awt.BorderLayout.EAST);
		// The summary tab is added first, so it is the one shown when the window opens.
		jTabbedPane1.addTab("SQL Summary", summaryPanel);
		jTabbedPane1.addTab("SQL Detail", sqlPanel);
		this.getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);
		controlPanel.add(openButton, new CellConstraints(2, 1, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		controlPanel.add(traceFileField, new CellConstraints(4, 1, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPanel3.add(jLabel7, new CellConstraints(2, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		jPanel3.add(timingsCombo, new CellConstraints(4, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		jPanel4.add(jLabel8, new CellConstraints(4, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPanel4.add(jLabel9, new CellConstraints(4, 3, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPanel4.add(jLabel10, new CellConstraints(4, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPanel4.add(jLabel11, new CellConstraints(4, 5, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPanel4.add(jLabel12, new CellConstraints(6, 2, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel4.add(jLabel13, new CellConstraints(6, 3, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.DEFAULT));
		jPanel4.add(jLabel14, new CellConstraints(6, 4, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		jPanel4.add(jLabel15, new CellConstraints(6, 5, 1, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		jPanel4.add(jLabel17, new CellConstraints(4, 1, 3, 1,
				CellConstraints.FILL, CellConstraints.CENTER));
		// The ratings key sits in column 18, the last column of jPanel3.
		jPanel3.add(jPanel4, new CellConstraints(18, 2, 1, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		jPanel5.add(overviewTable, java.awt.BorderLayout.CENTER);
		jPanel5.add(jLabel16, java.awt.BorderLayout.NORTH);
		// The overview spans 11 columns, from 7 to 17, filling the space between the timing
		// chooser and the ratings key.
		jPanel3.add(jPanel5, new CellConstraints(7, 2, 11, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		// jPanel3 spans all four columns of the control panel's second row, under the open button
		// and the path field.
		controlPanel
				.add(jPanel3, new CellConstraints(1, 2, 4, 1,
						CellConstraints.FILL, CellConstraints.FILL));
		this.getContentPane().add(controlPanel, BorderLayout.NORTH);
	}

	/**
	 * Lets the user pick a .trc file, shows its canonical path and parses it with a new parser.
	 * Results come back through parseEventFired.
	 */
	private void openButton_actionPerformed(ActionEvent e) {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File("/home/oracle"));
			chooser.setFileFilter(new ExtensionFilter("trc"));
			chooser.showOpenDialog(this);
			traceFile = chooser.getSelectedFile();
			if (traceFile != null) {
				traceFileField.setText(traceFile.getCanonicalPath());
			}
			// A new parser is registered each time, so events arrive only from the most recent
			// parse started here.
			tp = new TraceParser();
			tp.addListener(this);
			// With no file selected, only an error dialog is shown and nothing is parsed.
			if (traceFile == null) {
				JOptionPane
						.showMessageDialog(
								this,
								"No sql trace has been selected, please select one and try again ",
								"Error with Selected File",
								JOptionPane.ERROR_MESSAGE);
			} else {
				tp.parse(traceFile);
			}
		} catch (Exception ex) {
			JOptionPane
					.showMessageDialog(
							this,
							"Unable to use selected configuration file, please check its syntax and try again",
							"Error with Selected File",
							JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Receives the parser's progress events; each completed pass reapplies the current combo
	 * settings to the new data.
	 */
	public void parseEventFired(ParseEvent pe) {
		switch (pe.getPet()) {
		case SQLPARSECOMPLETED:
			// Filtering runs before sorting so that sqlFilterList exists and matches the new list
			// before the sort handler may sort it.
			sqlList = tp.getSqlData();
			sqlFilterCombo_actionPerformed(null);
			sqlSortCombo_actionPerformed(null);
			break;
		case SUMMARYCOMPLETED:
			summaryList = tp.getSummaryData();
			// The overview is refreshed on its own, because the summary handlers only fire the
			// summary table's model.
			traceSummary = tp.getTraceSummary();
			overviewTableModel.fireTableDataChanged();
			summaryFilterCombo_actionPerformed(null);
			summarySortCombo_actionPerformed(null);
			break;
		case PARSEFAILED:
			// On failure the lists from any earlier parse are left in place.
			JOptionPane.showMessageDialog(this,
					"Unable to parse the selected sql trace, please check it and try again",
					"Error with Selected File", JOptionPane.ERROR_MESSAGE);
			break;
		}
	}

	/**
	 * getSelectedRow is the row just double-clicked. It indexes the same list the model is
	 * showing, filtered or full, so the drill-down opens on that statement.
	 */
	private void summaryTableMouseClicked(MouseEvent e) {
		centerAndShow(drillDownFrame, this);
		drillDownFrame.setSelectedSQL(summaryTable.getSelectedRow(),
				summaryFilterType == SQLType.NONE ? summaryList : summaryFilterList);
		drillDownFrame.setVisible(true);
	}

	private void sqlTraceTableMouseClicked(MouseEvent e) {
		centerAndShow(drillDownFrame, this);
		drillDownFrame.setSelectedSQL(sqlTraceTable.getSelectedRow(),
				sqlFilterType == SQLType.NONE ? sqlList : sqlFilterList);
		drillDownFrame.setVisible(true);
	}

	/**
	 * Centres f over p, then pulls it back inside the screen. For example, p at (100,100) sized
	 * 1024x600 and f sized 400x300 gives x = 100 + 512 - 200 = 412 and y = 100 + 300 - 150 = 250.
	 * p must be showing, since getLocationOnScreen needs it on screen.
	 */
	public static void centerAndShow(JFrame f, JFrame p) {
		Dimension pd = p.getSize();
		Dimension fd = f.getSize();
		int x = p.getLocationOnScreen().x
				+ (pd.width / 2 - fd.width / 2);
		int y = p.getLocationOnScreen().y
				+ (pd.height / 2 - fd.height / 2);
		Dimension ss = Toolkit.getDefaultToolkit()
				.getScreenSize();
		// oW is how far f's right edge would pass the screen edge; the window is shifted left by
		// that much, then clamped at 0, so a window wider than the screen keeps its left edge
		// visible.
		int oW = x + fd.width - ss.width;
		if (oW > 0) {
			x -= oW;
		}
		if (x < 0) {
			x = 0;
		}
		// The same correction applied vertically: shift up by the overflow, then clamp at the top.
		int oH = y + fd.height - ss.height;
		if (oH > 0) {
			y -= oH;
		}
		if (y < 0) {
			y = 0;
		}
		f.setLocation(x, y);
		f.setVisible(true);
	}

	/**
	 * Reads the selected filter and rebuilds sqlFilterList from sqlList. It is also called with a
	 * null event after each SQL parse.
	 */
	private void sqlFilterCombo_actionPerformed(ActionEvent e) {
		sqlFilterType = filterMap.get(sqlFilterCombo.getSelectedItem());
		sqlFilterList = new ArrayList<TraceSQL>();
		if (sqlFilterType != SQLType.NONE && sqlList != null) {
			// Copying in sqlList order keeps the filtered rows in the current sort and order,
			// because sqlList was last sorted in place.
			for (TraceSQL t : sqlList) {
				if (t.getType() == sqlFilterType) {
					sqlFilterList.add(t);
				}
			}
			traceProfile.setSqlList(sqlFilterList);
			// A fresh sort of the filtered list runs only when the selected metric is not Time;
			// with Time, the filtered rows keep the order copied from sqlList.
			if (sortMap.get(sqlSortCombo.getSelectedItem()) != StatMetric.TIMESTAMP) {
				sqlSortCombo_actionPerformed(e);
			}
		} else {
			// With no filter, or before any data arrives, the profile is given the full list,
			// which may still be null.
			traceProfile.setSqlList(sqlList);
		}
		traceProfile.setRender(true);
		sqlTableModel.fireTableDataChanged();
	}

	/**
	 * Sorts the displayed list in place by the selected metric: ascending first, then reversed
	 * when the order combo says Desending. Without data it returns at once.
	 */
	private void sqlSortCombo_actionPerformed(ActionEvent e) {
		StatMetric sm = sortMap.get(sqlSortCombo.getSelectedItem());
		if (sqlList == null || sqlList.isEmpty())
			return;
		// The metric is set through the first element of the full list, even when only the
		// filtered list is sorted. Collections.sort then compares the rows through their natural
		// ordering.
		sqlList.get(0).setSortKey(sm);
		if (sqlFilterType == SQLType.NONE) {
			// The sort works in place, so sqlList itself changes order; this is the order a later
			// filter copies.
			Collections.sort(sqlList);
			traceProfile.setSqlList(sqlList);
		} else {
			Collections.sort(sqlFilterList);
			traceProfile.setSqlList(sqlFilterList);
		}
		// Ascending then reverse gives descending. For example, elapsed values 3, 9, 5 sort to 3,
		// 5, 9 and are shown as 9, 5, 3.
		if (orderMap.get(sqlOrderCombo.getSelectedItem()) == Order.DESENDING)
			Collections.reverse(sqlFilterType == SQLType.NONE ? sqlList : sqlFilterList);
		sqlTableModel.fireTableDataChanged();
		traceProfile.setRender(true);
	}

	/**
	 * Because the sort handler always sorts ascending before any reverse, switching the order back
	 * and forth gives the same rows each time instead of reversing them repeatedly.
	 */
	private void sqlOrderCombo_actionPerformed(ActionEvent e) {
		// sorted again, in the chosen order
		sqlSortCombo_actionPerformed(e);
	}

	/**
	 * Same flow as the SQL filter, over the summary rows and summaryProfile; it also runs with a
	 * null event after each summary parse.
	 */
	private void summaryFilterCombo_actionPerformed(ActionEvent e) {
		summaryFilterType = filterMap.get(summaryFilterCombo.getSelectedItem());
		summaryFilterList = new ArrayList<SummarySQL>();
		if (summaryFilterType != SQLType.NONE && summaryList != null) {
			for (SummarySQL t : summaryList) {
				if (t.getType() == summaryFilterType) {
					summaryFilterList.add(t);
				}
			}
			summaryProfile.setSqlList(summaryFilterList);
			// As in the detail tab, the filtered summary rows are sorted again only when the
			// metric is not Time.
			if (sortMap.get(summarySortCombo.getSelectedItem()) != StatMetric.TIMESTAMP) {
				summarySortCombo_actionPerformed(e);
			}
		} else {
			summaryProfile.setSqlList(summaryList);
		}
		summaryTableModel.fireTableDataChanged();
		summaryProfile.setRender(true);
	}

	/**
	 * Same ascending-then-reverse sort as the detail tab. It gives summaryProfile no list and only
	 * asks it to render again after the model refresh.
	 */
	private void summarySortCombo_actionPerformed(ActionEvent e) {
		StatMetric sm = sortMap.get(summarySortCombo.getSelectedItem());
		if (summaryList == null || summaryList.isEmpty())
			return;
		// The metric is set on the first element of summaryList before either the full or the
		// filtered summary list is sorted.
		summaryList.get(0).setSortKey(sm);
		if (summaryFilterType == SQLType.NONE) {
			Collections.sort(summaryList);
		} else {
			Collections.sort(summaryFilterList);
		}
		if (orderMap.get(summaryOrderCombo.getSelectedItem()) == Order.DESENDING)
			Collections.reverse(summaryFilterType == SQLType.NONE ? summaryList : summaryFilterList);
		summaryTableModel.fireTableDataChanged();
		summaryProfile.setRender(true);
	}

	private void summaryOrderCombo_actionPerformed(ActionEvent e) {
		// sorted again, in the chosen order
		summarySortCombo_actionPerformed(e);
	}
	
	/**
	 * Applies the chosen unit to the shared timing renderer and hands it to both statistics
	 * renderers. All three models are then fired so every visible timing is redrawn in the new
	 * unit. Before the first selection, the renderer keeps whatever unit it starts with.
	 */
	private void timingsCombo_actionPerformed(ActionEvent e) {
		timingRenderer.setTimings(timingMap.get(timingsCombo.getSelectedItem()));
		statsRenderer.setTimingRenderer(timingRenderer);
		summaryStatsRenderer.setTimingRenderer(timingRenderer);
		sqlTableModel.fireTableDataChanged();
		summaryTableModel.fireTableDataChanged();
		overviewTableModel.fireTableDataChanged();
	}
}
