package com.ixnora.traceanalyzer.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a trace into per-cursor TraceSQL entries and per-hash SummarySQL roll-ups, each ranked by
 * CPU, elapsed, physical and consistent reads. The File constructor parses at once on the caller's
 * thread. The no-arg constructor starts a polling thread that parses each file passed to parse().
 */
public class TraceParser extends Thread {
	private static final Logger logger = Logger.getLogger(TraceParser.class.getName());

	// Pre-compiled expressions

	private static final Pattern cpu = Pattern.compile("c=\\d*"); // CPU
	private static final Pattern cread = Pattern.compile("cr=\\d*"); // consistent reads
	private static final Pattern curr = Pattern.compile("cu=\\d*"); // current
	private static final Pattern depth = Pattern.compile("dep=\\d*"); // recursive depth
	private static final Pattern elap = Pattern.compile("e=\\d*"); // elapsed
	private static final Pattern endSQL = Pattern.compile("END OF STMT");
	private static final Pattern exec = Pattern.compile("EXEC #\\d*");
	private static final Pattern fetch = Pattern.compile("FETCH #\\d*");
	private static final Pattern hash = Pattern.compile("hv=\\d*");
	private static final Pattern mark = Pattern.compile("=====================");
	private static final Pattern op = Pattern.compile("op='.*'"); // explain plan operation
	private static final Pattern parse = Pattern.compile("PARSE #\\d*");
	/**
	 * p= is also the tail of dep=. find() takes the leftmost match, so the value comes from
	 * whichever of the two comes first on the line.
	 */
	private static final Pattern phy = Pattern.compile("p=\\d*"); // physical
	private static final Pattern preSQL = Pattern.compile("PARSING IN CURSOR #\\d*");
	private static final Pattern rows = Pattern.compile("\\br=\\d*"); // rows, not the r= of cr=
	private static final Pattern stat = Pattern.compile("STAT #\\d*");
	private static final Pattern tim = Pattern.compile(" tim=\\d*"); // time
	private static final Pattern type = Pattern.compile("oct=[0-9]*");
	private static final Pattern wait = Pattern.compile("WAIT #\\d*");
	private static final Pattern wela = Pattern.compile("ela= \\d*");
	private static final Pattern wtype = Pattern.compile("nam='[A-Za-z \\*]*'"); // wait type

	// Offset in milliseconds added to the trace timestamps
	private final long TRACEOFFSET = 27216000000l;

	private volatile ParserState requestedState = ParserState.IDLE;
	private File trace = null;

	private List<String> rawData = new ArrayList<>();
	private List<ParserListener> listeners = new ArrayList<>();
	private List<TraceSQL> sqlData = new ArrayList<>();
	private List<SummarySQL> summaryDataList = null;
	private Map<Long, SummarySQL> summaryData = new HashMap<>();
	private TraceSummary traceSummary = new TraceSummary();

	/**
	 * Empty constructor (Dynamic parsing)
	 * 
	 * @throws IOException
	 */
	public TraceParser() throws IOException {
		setName("TraceParserThread");
		start();
	}

	/**
	 * Constructor
	 * 
	 * @param trace a File object containing a .trc file to analyze
	 * @throws IOException
	 */
	public TraceParser(File trace) throws IOException {
		// Parses on the calling thread and starts no thread. Events fire before any listener can
		// be added, so results are read only through the getters.
		this.trace = trace;
		doParseStatic();

	}

	/*
	 * Simple getters
	 */
	public TraceSummary getTraceSummary() {
		return traceSummary;
	}

	public List<TraceSQL> getSqlData() {
		return sqlData;
	}

	public void setSqlData(List<TraceSQL> sqlData) {
		this.sqlData = sqlData;
	}

	/**
	 * This is null until a parse reaches the rollup, and again from the start of each dynamic
	 * parse.
	 */
	public List<SummarySQL> getSummaryData() {
		return summaryDataList;
	}

	/**
	 * Trace parser thread control
	 */
	public void run() {
		// Polls every 100 ms while idle, so a request made through parse() is picked up within one
		// sleep, or after the parse in progress.
		while (true) {
			switch (requestedState) {
			case PARSE:
				// idle before the parse, so that a request made during it is kept
				requestedState = ParserState.IDLE;
				doParseDynamic();
				break;

			case IDLE:
				try {
					sleep(100);
				} catch (InterruptedException ex) {
					// interrupted: the parser thread ends
					return;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * States for processing trace file lines
	 */
	private enum State {
		PARSINGCURSORS, NEWCURSOR, PROCESSINGSQL, PROCESSINGSTATS, PROCESSINGBINDS, PROCESSINGWAITS, PROCESSINGEXPLAIN,
		CURSORCOMPLETE
	}

	/**
	 * Do the parse
	 */
	private void doParseDynamic() {

		long ts_total = System.currentTimeMillis();
		// each parse starts from nothing
		rawData = new ArrayList<>();
		// The lists are replaced with new instances rather than cleared, so lists handed out by
		// the getters earlier keep the previous result.
		sqlData = new ArrayList<>();
		summaryData = new HashMap<>();
		summaryDataList = null;
		traceSummary = new TraceSummary();

		try {
			BufferedReader br = new BufferedReader(new FileReader(trace));
			String line = br.readLine();
			// Serial read of the trace file. Each line added to an array list
			while (line != null) {
				rawData.add(line);
				line = br.readLine();
			}
			br.close();

			// Listeners get RAWPARSECOMPLETED and SQLPARSESTARTED, then either SQLPARSECOMPLETED
			// and SUMMARYCOMPLETED or PARSEFAILED. They are called on the parsing thread.
			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.RAWPARSECOMPLETED));
			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SQLPARSESTARTED));

			TraceSQL currentSql = null;
			Matcher mTest;
			String testStr, cursor = null;
			State processState = State.PARSINGCURSORS;
			Matcher hashMatcher, parsMatcher, execMatcher, preMatcher, timMatcher, typeMatcher;
			Matcher fetchMatcher, waitMatcher, statMatcher;

			// For each trace file line...
			// Use state machine to maintain context of cursors

			for (String lineIn : rawData) {
				switch (processState) {
				case PARSINGCURSORS:
					mTest = mark.matcher(lineIn);
					if (mTest.find())
						// Found a new marker
						processState = State.NEWCURSOR;
					break;

				// Whatever line follows a marker is taken as the cursor header. If it is not a
				// PARSING IN CURSOR line, the cursor becomes the string "null", which no stat line
				// number can equal. A TraceSQL is still created, and the lines up to END OF STMT
				// become its text.
				case NEWCURSOR:
					// The cut offsets assume the keyword starts the line. "PARSING IN CURSOR #" is
					// 19 characters, so "PARSING IN CURSOR #42 len=10" yields "42". The stat lines
					// cut "PARSE #" and "FETCH #" at 7, and "EXEC #", "WAIT #" and "STAT #" at 6,
					// giving bare numbers to compare with this one.
					preMatcher = preSQL.matcher(lineIn);
					timMatcher = tim.matcher(lineIn);
					typeMatcher = type.matcher(lineIn);
					hashMatcher = hash.matcher(lineIn);

					// Extract the cursor
					// PARSING IN CURSOR #n

					if (preMatcher.find())
						cursor = lineIn.substring(19, preMatcher.end());
					else
						cursor = "null";

					// extract timestamp information
					long mseconds = 0;
					// The pattern includes the space before tim=, hence +5. The value is divided
					// by 1000 before the millisecond offset is added: tim=5000000 gives 5000 +
					// TRACEOFFSET. A tag with no digits leaves an empty string, and Long.parseLong
					// throws.
					if (timMatcher.find()) {
						mseconds = Long.parseLong(lineIn.substring(timMatcher.start() + 5, timMatcher.end())) / 1000
								+ TRACEOFFSET;
					}

					// extract hash information
					long hash = 0;
					// With no hv= the hash stays 0, so all such cursors share one summary entry
					// under key 0.
					if (hashMatcher.find()) {
						testStr = lineIn.substring(hashMatcher.start() + 3, hashMatcher.end());
						hash = Long.parseLong(testStr);
					}

					// extract SQL type information
					int type = -1;
					if (typeMatcher.find()) {
						testStr = lineIn.substring(typeMatcher.start() + 4, typeMatcher.end());
						type = Integer.parseInt(testStr);
					}

					// Allocate data structures
					currentSql = new TraceSQL();
					currentSql.setTimeStamp(mseconds);
					// Recursive SQL is counted under RECURSIVE instead of its oct= type, and a
					// missing oct= leaves -1.
					if (isRecursive(lineIn))
						// recursive SQL
						currentSql.setType(TraceSQL.SQLType.RECURSIVE);
					else
						currentSql.setType(type);
					currentSql.setHash(hash);
					sqlData.add(currentSql);
					traceSummary.incrementCount(currentSql.getType());
					processState = State.PROCESSINGSQL;
					break;

				case PROCESSINGSQL:
					mTest = endSQL.matcher(lineIn); // found end of SQL for this cursor

					if (mTest.find())
						processState = State.PROCESSINGSTATS;
					else
						// still part of SQL
						currentSql.appendSQLCR(lineIn);
					break;

				// Only lines whose number equals the current cursor are kept; lines of other
				// cursors in between are dropped. The state never returns to PARSINGCURSORS, so
				// after the first marker every marker starts a new cursor.
				case PROCESSINGSTATS:
					mTest = mark.matcher(lineIn);
					if (mTest.find())
						// found a new marker
						// Finished with this cursor
						processState = State.NEWCURSOR;
					else {
						parsMatcher = parse.matcher(lineIn);
						execMatcher = exec.matcher(lineIn);
						fetchMatcher = fetch.matcher(lineIn);
						waitMatcher = wait.matcher(lineIn);
						statMatcher = stat.matcher(lineIn);

						if (parsMatcher.find()) {
							// Parse statistics
							testStr = lineIn.substring(7, parsMatcher.end());
							if (testStr.equals(cursor)) {
								// parsing statistics for current cursor
								Statistic stats = parserStat(lineIn);
								// A later PARSE line for the same cursor is put under the same key
								// and replaces this one.
								currentSql.getStatistics().put(TraceSQL.Stat.PARSE, stats);

							}
						} else if (execMatcher.find()) {
							// Exec statistics
							testStr = lineIn.substring(6, execMatcher.end());
							if (testStr.equals(cursor)) {
								// parsing statistics for current cursor
								Statistic stats = parserStat(lineIn);
								currentSql.getStatistics().put(TraceSQL.Stat.EXEC, stats);
								
							}
						} else if (fetchMatcher.find()) {
							// Fetch statistics
							testStr = lineIn.substring(7, fetchMatcher.end());
							if (testStr.equals(cursor)) {
								// parsing statistics for current cursor
								Statistic stats = parserStat(lineIn);
								currentSql.getStatistics().put(TraceSQL.Stat.FETCH, stats);

							}
						} else if (waitMatcher.find()) {
							// Wait statistics
							testStr = lineIn.substring(6, waitMatcher.end());
							if (testStr.equals(cursor)) {
								// wait statistics for current cursor
								currentSql.putWait(parserWait(lineIn));

							}
						} else if (statMatcher.find()) {
							// Explain plan
							testStr = lineIn.substring(6, statMatcher.end());
							if (testStr.equals(cursor)) {
								// explain plan line for current cursor
								parserExplain(currentSql, lineIn);
							}
						}
					}
					break;

				default:
					break;
				}
			}

			// rollup column metrics
			
			ts_total = System.currentTimeMillis();
			// TOTAL is summed from the entries present before it is put, so it never counts
			// itself. Running this loop again over the same data would add the old TOTAL in.
			for (TraceSQL t : sqlData) {
				Statistic totals = aggregateStats(t);
				t.getStatistics().put(TraceSQL.Stat.TOTAL, totals);
				// Cursors are grouped by hash. The first one seen for a hash supplies the
				// summary's SQL text and type; later ones are only added.
				SummarySQL sumSql = summaryData.get(t.getHash());
				if (sumSql == null) {
					// New key
					sumSql = new SummarySQL();
					sumSql.setSQL(t.getSQL());
					sumSql.setHash(t.getHash());
					sumSql.setType(t.getType());
					sumSql.setStatistics(new HashMap<>());
					sumSql.complete();
					sumSql.add(t);
					summaryData.put(sumSql.getHash(), sumSql);
				} else {
					sumSql.add(t);
				}
				traceSummary.add(t);
			}
			

			// HashMap values come in no defined order; only the final TIMESTAMP sort gives this
			// list its order.
			summaryDataList = new ArrayList<>(summaryData.values());
			// The ranking below reads element 0 of both lists and would throw on an empty trace.
			// summaryDataList is empty exactly when sqlData is, since every cursor adds or joins a
			// hash entry.
			if (sqlData.isEmpty()) {
				// no cursor in the trace: nothing to rate
				fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SQLPARSECOMPLETED));
				fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SUMMARYCOMPLETED));
				return;
			}
			
			// Prepare to work out statistical rating

			ts_total = System.currentTimeMillis();
			
			// Rate CPU (zero)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.CPU);
			// The sort key is set through element 0 only, and the sort relies on it governing
			// every comparison. reverseOrder puts the largest value first, so rank 1 is the
			// heaviest. Collections.sort is stable, so ties keep the order left by the previous
			// sort: CPU 50, 10, 50 for a, b, c ranks a=1, c=2, b=3.
			Collections.sort(sqlData, Collections.reverseOrder());
			int pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.CPU, Integer.valueOf(pos++));

			}

			// Rate Elapsed (one)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.ELAPSED);
			Collections.sort(sqlData, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.ELAPSED, Integer.valueOf(pos++));
			}
			
			// Rate Physical (two)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.PHYSICAL);
			Collections.sort(sqlData, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.PHYSICAL, Integer.valueOf(pos++));
			}
			
			// Rate Consistent reads (three)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.CONSISTENT);
			Collections.sort(sqlData, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.CONSISTENT, Integer.valueOf(pos++));
			}
			
			// Return to sequential sort
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.TIMESTAMP);
			// Natural order on TIMESTAMP puts the list back in ascending time for getSqlData
			// callers.
			Collections.sort(sqlData);
			
			
			// Same data set rollup
			
			// Rate CPU (zero)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.CPU);
			// The summaries are ranked the same way. These ranks are positions among distinct
			// hashes, not among cursors.
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.CPU, Integer.valueOf(pos++));
			}

			// Rate Elapsed (one)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.ELAPSED);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.ELAPSED, Integer.valueOf(pos++));
			}
			
			// Rate Physical (two)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.PHYSICAL);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.PHYSICAL, Integer.valueOf(pos++));
			}
			
			// Rate Consistent reads (three)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.CONSISTENT);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.CONSISTENT, Integer.valueOf(pos++));
			}
			
			// Return to sequential sort
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.TIMESTAMP);
			Collections.sort(summaryDataList);
			

			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SQLPARSECOMPLETED));
			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SUMMARYCOMPLETED));
			
		} catch (Exception e) {
			// Parse failures are told to the listeners
			logger.log(Level.FINE, "Parse failed", e);
			// Any exception, including a NumberFormatException from an empty numeric field, ends
			// this parse here. The thread keeps running and can take the next request.
			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.PARSEFAILED));
		} finally {
			logger.fine("Line count = " + rawData.size());
			logger.fine("SQL count = " + sqlData.size());
			logger.fine("Unique SQL count = " + summaryData.size());
			// This is measured from the last reset of ts_total, so it covers only the final phase,
			// not the whole parse.
			logger.fine("Time taken = " + calcHMSM(System.currentTimeMillis() - ts_total));
		}
	}

	/**
	 * Do the parse
	 */
	private void doParseStatic() {

		long ts_total = System.currentTimeMillis();

		// Only file and I/O exceptions are caught here. A NumberFormatException from a numeric
		// field with no digits leaves the constructor.
		try {
			BufferedReader br = new BufferedReader(new FileReader(trace));
			String line = br.readLine();
			// Serial read of the trace file. Each line added to an array list
			while (line != null) {
				rawData.add(line);
				line = br.readLine();
			}
			br.close();

			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.RAWPARSECOMPLETED));
			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SQLPARSESTARTED));

			TraceSQL currentSql = null;
			Matcher mTest;
			String testStr, cursor = null;
			State processState = State.PARSINGCURSORS;
			Matcher hashMatcher, parsMatcher, execMatcher, preMatcher, timMatcher, typeMatcher;
			Matcher fetchMatcher, waitMatcher, statMatcher;

			// For each trace file line...
			// Use state machine to maintain context of cursors

			for (String lineIn : rawData) {
				switch (processState) {
				case PARSINGCURSORS:
					mTest = mark.matcher(lineIn);
					if (mTest.find())
						// Found a new marker
						processState = State.NEWCURSOR;
					break;

				case NEWCURSOR:
					preMatcher = preSQL.matcher(lineIn);
					timMatcher = tim.matcher(lineIn);
					typeMatcher = type.matcher(lineIn);
					hashMatcher = hash.matcher(lineIn);

					// Extract the cursor
					// PARSING IN CURSOR #n

					if (preMatcher.find())
						cursor = lineIn.substring(19, preMatcher.end());
					else
						cursor = "null";

					// extract timestamp information
					long mseconds = 0;
					if (timMatcher.find()) {
						mseconds = Long.parseLong(lineIn.substring(timMatcher.start() + 5, timMatcher.end())) / 1000
								+ TRACEOFFSET;
					}

					// extract hash information
					long hash = 0;
					if (hashMatcher.find()) {
						testStr = lineIn.substring(hashMatcher.start() + 3, hashMatcher.end());
						hash = Long.parseLong(testStr);
					}

					// extract SQL type information
					int type = -1;
					if (typeMatcher.find()) {
						testStr = lineIn.substring(typeMatcher.start() + 4, typeMatcher.end());
						type = Integer.parseInt(testStr);
					}

					// Allocate data structures
					currentSql = new TraceSQL();
					currentSql.setTimeStamp(mseconds);
					if (isRecursive(lineIn))
						// recursive SQL
						currentSql.setType(TraceSQL.SQLType.RECURSIVE);
					else
						currentSql.setType(type);
					currentSql.setHash(hash);
					sqlData.add(currentSql);
					traceSummary.incrementCount(currentSql.getType());
					processState = State.PROCESSINGSQL;
					break;

				case PROCESSINGSQL:
					mTest = endSQL.matcher(lineIn); // found end of SQL for this cursor

					if (mTest.find())
						processState = State.PROCESSINGSTATS;
					else
						// still part of SQL
						currentSql.appendSQLCR(lineIn);
					break;

				case PROCESSINGSTATS:
					mTest = mark.matcher(lineIn);
					if (mTest.find())
						// found a new marker
						// Finished with this cursor
						processState = State.NEWCURSOR;
					else {
						parsMatcher = parse.matcher(lineIn);
						execMatcher = exec.matcher(lineIn);
						fetchMatcher = fetch.matcher(lineIn);
						waitMatcher = wait.matcher(lineIn);
						statMatcher = stat.matcher(lineIn);

						if (parsMatcher.find()) {
							// Parse statistics
							testStr = lineIn.substring(7, parsMatcher.end());
							if (testStr.equals(cursor)) {
								// parsing statistics for current cursor
								Statistic stats = parserStat(lineIn);
								currentSql.getStatistics().put(TraceSQL.Stat.PARSE, stats);
							}
						} else if (execMatcher.find()) {
							// Exec statistics
							testStr = lineIn.substring(6, execMatcher.end());
							if (testStr.equals(cursor)) {
								// parsing statistics for current cursor
								Statistic stats = parserStat(lineIn);
								currentSql.getStatistics().put(TraceSQL.Stat.EXEC, stats);
							}
						} else if (fetchMatcher.find()) {
							// Fetch statistics
							testStr = lineIn.substring(7, fetchMatcher.end());
							if (testStr.equals(cursor)) {
								// parsing statistics for current cursor
								Statistic stats = parserStat(lineIn);
								currentSql.getStatistics().put(TraceSQL.Stat.FETCH, stats);
							}
						} else if (waitMatcher.find()) {
							// Wait statistics
							testStr = lineIn.substring(6, waitMatcher.end());
							if (testStr.equals(cursor)) {
								// wait statistics for current cursor
								currentSql.putWait(parserWait(lineIn));
							}
						} else if (statMatcher.find()) {
							// Explain plan
							testStr = lineIn.substring(6, statMatcher.end());
							if (testStr.equals(cursor)) {
								// explain plan line for current cursor
								parserExplain(currentSql, lineIn);
							}
						}
					}
					break;

				default:
					break;
				}
			}

			logger.fine("First Parse completed in " + calcHMSM(System.currentTimeMillis() - ts_total));

			// rollup column metrics

			ts_total = System.currentTimeMillis();
			for (TraceSQL t : sqlData) {
				Statistic totals = aggregateStats(t);
				t.getStatistics().put(TraceSQL.Stat.TOTAL, totals);

				SummarySQL sumSql = summaryData.get(t.getHash());
				if (sumSql == null) {
					// New key
					sumSql = new SummarySQL();
					sumSql.setSQL(t.getSQL());
					sumSql.setHash(t.getHash());
					sumSql.setType(t.getType());
					sumSql.setStatistics(new HashMap<>());
					sumSql.complete();
					sumSql.add(t);
					summaryData.put(sumSql.getHash(), sumSql);
				} else {
					sumSql.add(t);
				}
				traceSummary.add(t);
			}

			summaryDataList = new ArrayList<>(summaryData.values());
			// An empty trace returns here with no completion event fired.
			if (sqlData.isEmpty())
				// no cursor in the trace: nothing to rate
				return;

			logger.fine("Second Parse completed in " + calcHMSM(System.currentTimeMillis() - ts_total));

			// Prepare to work out statistical rating

			ts_total = System.currentTimeMillis();

			// Rate CPU (zero)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.CPU);
			Collections.sort(sqlData, Collections.reverseOrder());
			int pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.CPU, Integer.valueOf(pos++));

			}

			// Rate Elapsed (one)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.ELAPSED);
			Collections.sort(sqlData, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.ELAPSED, Integer.valueOf(pos++));
			}
			
			// Rate Physical (two)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.PHYSICAL);
			Collections.sort(sqlData, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.PHYSICAL, Integer.valueOf(pos++));
			}
			
			// Rate Consistent reads (three)
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.CONSISTENT);
			Collections.sort(sqlData, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : sqlData) {
				t.getRating().put(TraceSQL.StatMetric.CONSISTENT, Integer.valueOf(pos++));
			}
			
			// Return to sequential sort
			sqlData.get(0).setSortKey(TraceSQL.StatMetric.TIMESTAMP);
			Collections.sort(sqlData);
			
			
			// Same data set rollup
			
			// Rate CPU (zero)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.CPU);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.CPU, Integer.valueOf(pos++));
			}

			// Rate Elapsed (one)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.ELAPSED);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.ELAPSED, Integer.valueOf(pos++));
			}
			
			// Rate Physical (two)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.PHYSICAL);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.PHYSICAL, Integer.valueOf(pos++));
			}
			
			// Rate Consistent reads (three)
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.CONSISTENT);
			Collections.sort(summaryDataList, Collections.reverseOrder());
			pos = 1;
			for (TraceSQL t : summaryDataList) {
				t.getRating().put(TraceSQL.StatMetric.CONSISTENT, Integer.valueOf(pos++));
			}
			
			// Return to sequential sort
			summaryDataList.get(0).setSortKey(TraceSQL.StatMetric.TIMESTAMP);
			Collections.sort(summaryDataList);

			logger.fine("Sorts completed in " + calcHMSM(System.currentTimeMillis() - ts_total));

			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SQLPARSECOMPLETED));
			fireParseEvent(new ParseEvent(ParseEvent.ParseEventType.SUMMARYCOMPLETED));

		} catch (FileNotFoundException e) {
			logger.log(Level.FINE, "File not found", e);
		} catch (IOException e) {
			logger.log(Level.FINE, "I/O Issue", e);

		} finally {
			logger.fine("Line count = " + rawData.size());
			logger.fine("SQL count = " + sqlData.size());
			logger.fine("Unique SQL count = " + summaryData.size());
			logger.fine("Time taken = " + calcHMSM(System.currentTimeMillis() - ts_total));
		}
	}

	/**
	 * Parses an oracle parser (exec, fetch, and parse) statistic string
	 * 
	 * @param lineIn input line
	 * @return a statistic object
	 */
	private Statistic parserStat(String lineIn) {
		Matcher cpuMatcher, elapMatcher, phyMatcher, creadMatcher, currMatcher, rowsMatcher;

		cpuMatcher = cpu.matcher(lineIn);
		elapMatcher = elap.matcher(lineIn);
		phyMatcher = phy.matcher(lineIn);
		creadMatcher = cread.matcher(lineIn);
		currMatcher = curr.matcher(lineIn);
		rowsMatcher = rows.matcher(lineIn);

		Statistic ret = new Statistic();

		long elap = 0;
		if (elapMatcher.find())
			elap = Long.parseLong(lineIn.substring(elapMatcher.start() + 2, elapMatcher.end()));

		long phys = 0;
		if (phyMatcher.find())
			phys = Long.parseLong(lineIn.substring(phyMatcher.start() + 2, phyMatcher.end()));

		long cread = 0;
		if (creadMatcher.find())
			cread = Long.parseLong(lineIn.substring(creadMatcher.start() + 3, creadMatcher.end()));

		long cpu = 0;
		if (cpuMatcher.find())
			cpu = Long.parseLong(lineIn.substring(cpuMatcher.start() + 2, cpuMatcher.end()));

		long curr = 0;
		if (currMatcher.find())
			curr = Long.parseLong(lineIn.substring(currMatcher.start() + 3, currMatcher.end()));

		long rows = 0;
		if (rowsMatcher.find())
			rows = Long.parseLong(lineIn.substring(rowsMatcher.start() + 2, rowsMatcher.end()));

		ret.setCreads(cread);
		ret.setElapsed(elap);
		ret.setPhysical(phys);
		ret.setCpu(cpu);
		ret.setCurrent(curr);
		ret.setRows(rows);

		return ret;
	}

	/**
	 * Parses an oracle Wait string
	 * 
	 * @param lineIn input line
	 * @return a wait object
	 * @see Wait
	 */
	private Wait parserWait(String lineIn) {
		Matcher wtypMatcher, welaMatcher;
		wtypMatcher = wtype.matcher(lineIn);
		welaMatcher = wela.matcher(lineIn);
		Wait ret = new Wait();

		String wType = "Unknown";
		// start+5 skips "nam='" and end-1 drops the closing quote, so nam='db file sequential
		// read' gives "db file sequential read". A name holding any character other than letters,
		// spaces and '*' does not match and stays "Unknown".
		if (wtypMatcher.find())
			wType = lineIn.substring(wtypMatcher.start() + 5, wtypMatcher.end() - 1);

		long wElapsed = 0;
		// The pattern includes the space after "ela=", hence +5, so "ela= 1234" gives 1234. With
		// no match the period stays 0.
		if (welaMatcher.find())
			wElapsed = Long.parseLong(lineIn.substring(welaMatcher.start() + 5, welaMatcher.end()));

		ret.setType(wType);
		ret.setPeriod(wElapsed);

		return ret;
	}

	/**
	 * Parses an oracle STAT string, adding its operation to the explain plan
	 * 
	 * @param sql    the SQL the plan belongs to
	 * @param lineIn input line
	 */
	private void parserExplain(TraceSQL sql, String lineIn) {
		Matcher opMatcher = op.matcher(lineIn);
		// op='.*' is greedy and runs to the last quote on the line. op='SORT ORDER BY' gives "SORT
		// ORDER BY", but a later quoted field on the same line would be taken in too.
		if (opMatcher.find())
			sql.getExplainPlan().add(lineIn.substring(opMatcher.start() + 4, opMatcher.end() - 1));
	}

	/**
	 * Tells whether a PARSING IN CURSOR line is recursive SQL (dep= above 0)
	 * 
	 * @param lineIn input line
	 * @return true for recursive SQL
	 */
	private boolean isRecursive(String lineIn) {
		Matcher depMatcher = depth.matcher(lineIn);
		// && keeps parseInt from running when there is no dep=. A missing dep= and dep=0 both
		// count as not recursive.
		return depMatcher.find() && Integer.parseInt(lineIn.substring(depMatcher.start() + 4, depMatcher.end())) > 0;
	}

	/**
	 * Does the roll-ups for each SQL.
	 * 
	 * @param sql The SQL statement to roll-up
	 * @return Total Statistics
	 * @see Statistic
	 */
	private Statistic aggregateStats(TraceSQL sql) {
		Statistic ret = new Statistic();
		Iterator<Statistic> statiter = sql.getStatistics().values().iterator();
		// Every kind present is summed. PARSE c=10, EXEC c=20 and FETCH c=5 give cpu 35.
		while (statiter.hasNext()) {
			Statistic sp = statiter.next();
			ret.setCpu(ret.getCpu() + sp.getCpu());
			ret.setCreads(ret.getCreads() + sp.getCreads());
			ret.setCurrent(ret.getCurrent() + sp.getCurrent());
			ret.setElapsed(ret.getElapsed() + sp.getElapsed());
			ret.setPhysical(ret.getPhysical() + sp.getPhysical());
			ret.setRows(ret.getRows() + sp.getRows());
		}
		return ret;
	}

	public static String calcHMSM(long millisecondsIn) {
		// 3723004 ms gives 1 hour(s) 2 minute(s) 3 second(s) 4 millisecond(s). Integer division
		// truncates toward zero, so a negative input gives negative parts.
		long hours, minutes, seconds, milliseconds;
		hours = millisecondsIn / (1000 * 60 * 60);
		millisecondsIn -= hours * (1000 * 60 * 60);
		minutes = millisecondsIn / (1000 * 60);
		millisecondsIn -= minutes * (1000 * 60);
		seconds = millisecondsIn / 1000;
		milliseconds = millisecondsIn - (seconds * 1000);

		return hours + " hour(s) " + minutes + " minute(s) " + seconds + " second(s) " + milliseconds
				+ " millisecond(s)";
	}

	public synchronized void parse(File traceFile) {
		// The file has to be assigned before the volatile write of requestedState. The parser
		// thread reads the state first, and that ordering is what makes the new file visible to
		// it.
		trace = traceFile;
		requestedState = ParserState.PARSE;
	}

	public enum ParserState {
		PARSE, IDLE, HALT
	}

	public void addListener(ParserListener l) {
		listeners.add(l);
	}

	private void fireParseEvent(ParseEvent pe) {
		for (ParserListener l : listeners)
			l.parseEventFired(pe);
	}

	public List<String> getRawData() {
		return rawData;
	}

}
