/*
 * Accumulates the statistics of many TraceSQL entries into one summary and orders summaries by a
 * chosen metric. complete() puts an empty Statistic under each of PARSE, EXEC, FETCH and TOTAL
 * that is missing. add() merges each incoming entry's statistics into these and counts how many
 * parse, execute and fetch records it merged. compareTo() reads the inherited sortKey to pick the
 * value it compares.
 */
package com.ixnora.traceanalyzer.parser;

public class SummarySQL extends TraceSQL {
	

	
	/**
	 * Number of merged entries that carried a PARSE statistic; executions and fetches are counted
	 * the same way.
	 */
	private long parses = 0;
	private long executions = 0;
	private long fetches = 0;
	/**
	 * Sum of the three counters: an entry with both PARSE and EXEC statistics raises it by 2.
	 */
	private long total = 0;
	
	
	
	public long getParses() {
		return parses;
	}
	public void setParses(long parses) {
		this.parses = parses;
	}
	public long getExecutions() {
		return executions;
	}
	public void setExecutions(long executions) {
		this.executions = executions;
	}
	public long getFetches() {
		return fetches;
	}
	public void setFetches(long fetches) {
		this.fetches = fetches;
	}
	
	/*
	 * add new TraceSQL to Summary SQL
	 */	
	public void add (TraceSQL traceSQL) {
		// This summary's own entries are dereferenced without a null check, so they must already
		// exist; complete() creates any that are missing.
		if (traceSQL.getStatistics().get(TraceSQL.Stat.EXEC)!=null) {
			this.executions++;this.total++;this.getStatistics().get(TraceSQL.Stat.EXEC).add(traceSQL.getStatistics().get(TraceSQL.Stat.EXEC));
		}
		if (traceSQL.getStatistics().get(TraceSQL.Stat.PARSE)!=null) {
			this.parses++;this.total++;this.getStatistics().get(TraceSQL.Stat.PARSE).add(traceSQL.getStatistics().get(TraceSQL.Stat.PARSE));
		}
		if (traceSQL.getStatistics().get(TraceSQL.Stat.FETCH)!=null) {
			this.fetches++; this.total++; this.getStatistics().get(TraceSQL.Stat.FETCH).add(traceSQL.getStatistics().get(TraceSQL.Stat.FETCH));
		}
		// TOTAL is merged into the summary but is not counted in any counter or in total.
		if (traceSQL.getStatistics().get(TraceSQL.Stat.TOTAL)!=null) {
			this.getStatistics().get(TraceSQL.Stat.TOTAL).add(traceSQL.getStatistics().get(TraceSQL.Stat.TOTAL));
		}
	}
	
	public int compareTo(Object o) {
		int result = -1;
  		Statistic thisStat = this.getStatistics().get(TraceSQL.Stat.TOTAL);
  		Statistic otherStat = ((TraceSQL) o).getStatistics().get(TraceSQL.Stat.TOTAL);
  		// When either side has no TOTAL statistic, the result is -1 whatever the sort key.
  		if (thisStat == null || otherStat == null)  {return -1;}
		switch (sortKey) {
		case ELAPSED: {
			result = (Long.valueOf(thisStat.getElapsed())).compareTo((Long.valueOf(otherStat.getElapsed())));
			break;
		}
		case CPU: {
			result = (Long.valueOf(thisStat.getCpu())).compareTo((Long.valueOf(otherStat.getCpu())));
			break;
		}
		case PHYSICAL: {
			result = (Long.valueOf(thisStat.getPhysical())).compareTo((Long.valueOf(otherStat.getPhysical())));
			break;
		}
		case CONSISTENT: {
			result = (Long.valueOf(thisStat.getCreads())).compareTo((Long.valueOf(otherStat.getCreads())));
			break;
		}
		case CURRENT: {
			result = (Long.valueOf(thisStat.getCurrent())).compareTo((Long.valueOf(otherStat.getCurrent())));
			break;
		}
		case ROWS: {
			result = (Long.valueOf(thisStat.getRows())).compareTo((Long.valueOf(otherStat.getRows())));
			break;
		}
		// The count keys cast the other object to SummarySQL, so they can only compare two
		// summaries.
		case PARSES: {
			result = (Long.valueOf(this.getParses())).compareTo((Long.valueOf(((SummarySQL) o).getParses())));
			break;
		}
		case EXECUTIONS: {
			result = (Long.valueOf(this.getExecutions())).compareTo((Long.valueOf(((SummarySQL) o).getExecutions())));
			break;
		}
		case FETCHES: {
			result = (Long.valueOf(this.getFetches())).compareTo((Long.valueOf(((SummarySQL) o).getFetches())));
			break;
		}
		// Any other sort key orders by timestamp.
		default: {
			result = (Long.valueOf(this.getTimeStamp())).compareTo((Long.valueOf(((TraceSQL) o).getTimeStamp())));
		}
		} //end of switch
		return result;
	}
	

	
	public void complete () {
		// Only missing keys get a new empty Statistic; entries already present are kept unchanged.
		if (statistics.get(Stat.PARSE)==null) {statistics.put(Stat.PARSE, new Statistic());}
		if (statistics.get(Stat.EXEC)==null) {statistics.put(Stat.EXEC, new Statistic());}
		if (statistics.get(Stat.FETCH)==null) {statistics.put(Stat.FETCH, new Statistic());}
		if (statistics.get(Stat.TOTAL)==null) {statistics.put(Stat.TOTAL, new Statistic());}
	}
	
	public long getTotal() {
		return total;
	}
}
