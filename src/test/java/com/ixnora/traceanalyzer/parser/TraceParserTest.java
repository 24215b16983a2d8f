/*
 * Checks TraceParser against the sample trace and against small traces written to a temporary
 * directory. With the no-argument constructor, parse runs in the background and reports progress
 * as listener events. The tests therefore collect events in thread-safe lists or queues and wait
 * on latches with a ten-second limit. The constructor that takes a file parses before it returns.
 * The tests cover statement types, statistics per call kind, waits, explain plans, ratings,
 * per-hash summaries and trace totals. They also cover a missing file, a trace without cursors, a
 * parse asked for during another, compareTo and clone.
 */
package com.ixnora.traceanalyzer.parser;

import static com.ixnora.traceanalyzer.parser.ParseEvent.ParseEventType.PARSEFAILED;
import static com.ixnora.traceanalyzer.parser.ParseEvent.ParseEventType.RAWPARSECOMPLETED;
import static com.ixnora.traceanalyzer.parser.ParseEvent.ParseEventType.SQLPARSECOMPLETED;
import static com.ixnora.traceanalyzer.parser.ParseEvent.ParseEventType.SQLPARSESTARTED;
import static com.ixnora.traceanalyzer.parser.ParseEvent.ParseEventType.SUMMARYCOMPLETED;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.DELETE;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.INSERT;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.OTHER;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.PLSQL;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.RECURSIVE;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.SELECT;
import static com.ixnora.traceanalyzer.parser.TraceSQL.SQLType.UPDATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnora.traceanalyzer.Swing;
import com.ixnora.traceanalyzer.parser.TraceSQL.Stat;
import com.ixnora.traceanalyzer.parser.TraceSQL.StatMetric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceParserTest {

	/**
	 * The hash expected for both select statements of the sample; it picks out their merged
	 * summary.
	 */
	private static final long SELECT_HASH = 1745700775L;

	/**
	 * Fixed order: cpu, elapsed, physical, creads, current, rows. Every expected list of
	 * statistics below follows it.
	 */
	private static List<Long> values(Statistic s) {
		return List.of(s.getCpu(), s.getElapsed(), s.getPhysical(), s.getCreads(), s.getCurrent(), s.getRows());
	}

	@Test
	void parseAsTheFrameDoesGivesStatementsWaitsSummariesAndRatings() throws Exception {
		TraceParser tp = new TraceParser();
		// Listeners run on the parser thread, so a CopyOnWriteArrayList lets this thread read what
		// that thread added.
		List<ParseEvent.ParseEventType> events = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		tp.addListener(e -> {
			events.add(e.getPet());
			if (e.getPet() == SUMMARYCOMPLETED)
				done.countDown();
		});
		tp.parse(new File(Swing.SAMPLE));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// A successful parse sends exactly these four events, in this order.
		assertEquals(List.of(RAWPARSECOMPLETED, SQLPARSESTARTED, SQLPARSECOMPLETED, SUMMARYCOMPLETED), events);

		List<TraceSQL> sql = tp.getSqlData();
		// The file order of the seven cursors; only the select type appears twice.
		assertEquals(List.of(SELECT, RECURSIVE, DELETE, UPDATE, PLSQL, INSERT, SELECT),
				sql.stream().map(TraceSQL::getType).toList());
		TraceSQL select = sql.get(0);
		assertEquals("select * from emp where deptno=10\n", select.getSQL());
		assertEquals(SELECT_HASH, select.getHash());
		assertEquals(1156835389744L + 27216000000L, select.getTimeStamp());
		assertEquals(List.of(3000L, 3500L, 5L, 10L, 0L, 1L), values(select.getStatistics().get(Stat.FETCH)));
		assertEquals(List.of(4000L, 4780L, 5L, 10L, 0L, 1L), values(select.getStatistics().get(Stat.TOTAL)));
		// Waits are keyed by event name, three distinct names for this select.
		assertEquals(3, select.getWaits().size());
		assertEquals(3000, select.getWaits().get("db file scattered read").getPeriod());
		assertEquals(1500, select.getWaits().get("SQL*Net message from client").getPeriod());
		assertEquals(List.of("SORT AGGREGATE (cr=10 pr=5 pw=0 time=3400 us)",
				"TABLE ACCESS FULL EMP (cr=10 pr=5 pw=0 time=2900 us)"), select.getExplainPlan());

		TraceSQL delete = sql.get(2);
		assertEquals(List.of(4000L, 9000L, 2L, 7L, 6L, 3L), values(delete.getStatistics().get(Stat.EXEC)));
		// The delete has no plan lines and gives an empty list, not null.
		assertEquals(List.of(), delete.getExplainPlan());
		// Ratings are kept per StatMetric, so one statement can rate differently per metric. The
		// select, for example, rates 2 on elapsed but 1 on physical.
		assertEquals(1, delete.getRating().get(StatMetric.ELAPSED));
		assertEquals(1, delete.getRating().get(StatMetric.CPU));
		assertEquals(2, select.getRating().get(StatMetric.ELAPSED));
		assertEquals(1, select.getRating().get(StatMetric.PHYSICAL));
		assertEquals(7, sql.get(1).getRating().get(StatMetric.ELAPSED));

		assertEquals(6, tp.getSummaryData().size());
		SummarySQL summary = tp.getSummaryData().stream().filter(s -> s.getHash() == SELECT_HASH).findFirst().get();
		// The total counts every call: 2 parses + 2 executions + 2 fetches = 6 for the two selects
		// merged under one hash.
		assertEquals(List.of(2L, 2L, 2L, 6L),
				List.of(summary.getParses(), summary.getExecutions(), summary.getFetches(), summary.getTotal()));
		assertEquals(List.of(5000L, 5830L, 5L, 20L, 0L, 2L), values(summary.getStatistics().get(Stat.TOTAL)));
		assertEquals(2, summary.getRating().get(StatMetric.ELAPSED));

		TraceSummary trace = tp.getTraceSummary();
		// Counts are per type: two selects and one each of the other five types, seven statements
		// in all.
		assertEquals(List.of(2, 1, 1, 1, 1, 1), List.of(trace.getSelectCount(), trace.getRecursiveCount(),
				trace.getDeleteCount(), trace.getUpdateCount(), trace.getInsertCount(), trace.getPlsqlCount()));
		assertEquals(List.of(17000L, 23760L, 8L, 36L, 15L, 9L), values(trace.getStatistics().get(Stat.TOTAL)));
	}

	@Test
	void parserGivenTheFileParsesBeforeItReturns() throws Exception {
		TraceParser tp = new TraceParser(new File(Swing.SAMPLE));
		// isAlive being false shows that no parse is still running once the constructor returns.
		assertFalse(tp.isAlive());
		assertEquals(List.of(SELECT, RECURSIVE, DELETE, UPDATE, PLSQL, INSERT, SELECT),
				tp.getSqlData().stream().map(TraceSQL::getType).toList());
		assertEquals(3, tp.getSqlData().get(2).getStatistics().get(Stat.TOTAL).getRows());
		assertEquals(6, tp.getSummaryData().size());
		assertEquals(1, tp.getTraceSummary().getRecursiveCount());
	}

	@Test
	void parseAskedForDuringAParseFollowsItAndShowsOnlyTheNewTrace(@TempDir Path dir) throws Exception {
		File lock = Files.writeString(dir.resolve("lock.trc"), "=====================\n"
				+ "PARSING IN CURSOR #21 len=32 dep=0 uid=57 oct=26 lid=57 tim=1156835389752000 hv=4000000001 ad='2a'\n"
				+ "lock table emp in exclusive mode\nEND OF STMT\n"
				+ "EXEC #21:c=4000,e=9000,p=2,cr=7,cu=6,mis=0,r=0,dep=0,og=1,tim=1156835389761000\n").toFile();
		TraceParser tp = new TraceParser();
		// Two SUMMARYCOMPLETED events are expected, one per parse, so the interrupted first parse
		// must also finish.
		CountDownLatch done = new CountDownLatch(2);
		tp.addListener(e -> {
			// The count guard limits the nested call to starts seen before any parse has
			// completed, so the second parse cannot start yet another one.
			if (e.getPet() == SQLPARSESTARTED && done.getCount() == 2)
				tp.parse(lock);
			if (e.getPet() == SUMMARYCOMPLETED)
				done.countDown();
		});
		tp.parse(new File(Swing.SAMPLE));
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Only the lock trace remains: its one statement is typed OTHER, and no select from the
		// sample is counted, so the totals start afresh.
		assertEquals(List.of(OTHER), tp.getSqlData().stream().map(TraceSQL::getType).toList());
		assertEquals(1, tp.getSummaryData().size());
		assertEquals(List.of(1, 0), List.of(tp.getTraceSummary().getOtherCount(), tp.getTraceSummary().getSelectCount()));
		// The lock trace's single EXEC line has e=9000, which becomes the trace's total elapsed.
		assertEquals(9000L, tp.getTraceSummary().getStatistics().get(Stat.TOTAL).getElapsed());
	}

	@Test
	void missingTraceIsToldAndATraceWithoutCursorsParsesEmpty(@TempDir Path dir) throws Exception {
		File header = Files.writeString(dir.resolve("header.trc"), "Oracle Database 10g\n*** SESSION ID:(144.7)\n").toFile();
		TraceParser tp = new TraceParser();
		BlockingQueue<ParseEvent.ParseEventType> events = new LinkedBlockingQueue<>();
		tp.addListener(e -> events.add(e.getPet()));
		tp.parse(dir.resolve("missing.trc").toFile());
		// poll returns null on timeout, so a missing event fails the assertEquals instead of
		// hanging.
		assertEquals(PARSEFAILED, events.poll(10, TimeUnit.SECONDS));
		// The same parser is reused after the failure. A header-only trace still sends the full
		// event sequence and yields empty data.
		tp.parse(header);
		for (ParseEvent.ParseEventType expected : List.of(RAWPARSECOMPLETED, SQLPARSESTARTED, SQLPARSECOMPLETED, SUMMARYCOMPLETED))
			assertEquals(expected, events.poll(10, TimeUnit.SECONDS));
		assertEquals(List.of(), tp.getSummaryData());

		TraceParser parsed = new TraceParser(header);
		assertEquals(List.of(), parsed.getSqlData());
		assertEquals(List.of(), parsed.getSummaryData());
	}

	@Test
	void statementWithoutTotalComparesTheSameBothWays() throws Exception {
		TraceSQL select = new TraceParser(new File(Swing.SAMPLE)).getSqlData().get(0);
		TraceSQL bare = new TraceSQL();
		select.setSortKey(StatMetric.ELAPSED);
		// The statement with statistics compares greater and the bare one compares less, so the
		// order holds from either side.
		assertEquals(1, select.compareTo(bare));
		assertEquals(-1, bare.compareTo(select));
	}

	@Test
	void cloneAddsAndWaitsWithoutChangingTheOriginal() throws Exception {
		TraceSQL select = new TraceParser(new File(Swing.SAMPLE)).getSqlData().get(0);
		// Only the clone is changed. The original's unchanged figures below show that the clone
		// shares neither statistics nor waits with it.
		TraceSQL copy = (TraceSQL) select.clone();
		copy.add(select);
		Wait read = new Wait();
		read.setType("db file scattered read");
		read.setPeriod(100);
		copy.putWait(read);
		// Adding the select to its own clone doubles the total elapsed, 4780 + 4780 = 9560. A wait
		// with an existing name adds to that wait's period, 3000 + 100 = 3100.
		assertEquals(9560L, copy.getStatistics().get(Stat.TOTAL).getElapsed());
		assertEquals(4780L, select.getStatistics().get(Stat.TOTAL).getElapsed());
		assertEquals(3100L, copy.getWaits().get("db file scattered read").getPeriod());
		assertEquals(3000L, select.getWaits().get("db file scattered read").getPeriod());
	}
}
