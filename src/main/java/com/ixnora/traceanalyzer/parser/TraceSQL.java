/*
 * Holds one traced SQL statement and lets a list of them be ordered and merged. It keeps the
 * statement's text, kind, timestamp, hash, per-phase statistics, wait totals and plan lines. Text
 * is built up piece by piece, the kind can be set from a numeric code, and waits are folded in
 * with putWait. Every instance is ordered by one static sort key, so calling setSortKey on any
 * instance changes how all of them compare. add and clone work through the per-phase Statistic
 * entries, and add expects the receiving side to already hold those entries.
 */
package com.ixnora.traceanalyzer.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceSQL implements Cloneable, Comparable {
  
  public enum SQLType {SELECT, INSERT, UPDATE, DELETE, PLSQL, OTHER, RECURSIVE, NONE};
  /**
   * Stays null until setType is called; the int overload never yields RECURSIVE or NONE.
   */
  SQLType type = null;
  int lineNumber = 0;
  String SQL = "";
  long timeStamp = 0L;
  Date date = null;
  Long hash = 0L;
  /**
   * Holds at most one entry per Stat phase, hence the initial capacity of 4.
   */
  HashMap<Stat, Statistic> statistics = new HashMap<Stat, Statistic>(4);
  HashMap<StatMetric, Integer> rating = new HashMap<StatMetric, Integer>();
  HashMap<String, Wait> waits =  new HashMap<String, Wait>();
  List<String> explainPlan = new ArrayList<String>();

  public enum Stat
  {
    PARSE,
    EXEC,
    FETCH,
    TOTAL
  }
  

  public enum StatMetric  {
    CPU,
    ELAPSED,
    PHYSICAL,
    CONSISTENT,
    CURRENT,
    ROWS,
    TIMESTAMP,
    PARSES,
    EXECUTIONS,
    FETCHES
  } 
  
  
  public SQLType getType() {
    return type;
  }
  
  

  public void setType(SQLType type) {
    this.type = type;
  }
  
  /**
   * Maps the numeric code to a kind: 2 gives INSERT, 3 SELECT, 6 UPDATE, 7 DELETE and 47 PLSQL,
   * while any other code, such as 1, gives OTHER.
   */
  public void setType(int typeCode) {

    switch (typeCode) {
      case 2:
        this.type = SQLType.INSERT;
        break;
      case 3:
        this.type = SQLType.SELECT;
        break;
      case 6:
        this.type = SQLType.UPDATE;
        break;
      case 7:
        this.type = SQLType.DELETE;
        break;
      case 47:
        this.type = SQLType.PLSQL;
        break;
     default:
        this.type = SQLType.OTHER;
        break;
    }

  }

  public HashMap<StatMetric, Integer> getRating() {
    return rating;
  }

  public void setRating(HashMap<StatMetric, Integer> rating) {
    this.rating = rating;
  }
  
  /**
   * Static, so it is one setting for the whole class rather than per instance; it starts at
   * TIMESTAMP.
   */
  static StatMetric sortKey = StatMetric.TIMESTAMP;

  public StatMetric getSortKey() {
    return sortKey;
  }

  public void setSortKey(StatMetric sortKey) {
    TraceSQL.sortKey = sortKey;
  }

  
  /**
   * Orders ascending by the TOTAL figure that sortKey picks. TIMESTAMP, PARSES, EXECUTIONS and
   * FETCHES all fall to the default case and order by timeStamp. For example, with sortKey CPU,
   * totals of 40 and 25 give a positive result. The argument must be a TraceSQL, or the cast
   * throws ClassCastException.
   */
  @Override
  public int compareTo(Object other) {
    // This value survives only when TOTAL is mapped to null explicitly, since getOrDefault then
    // returns that null.
    int comparison = -1;
    // a statement without a TOTAL compares as one of all zero figures
    Statistic thisStat = getStatistics().getOrDefault(TraceSQL.Stat.TOTAL, new Statistic());
    Statistic otherStat = ((TraceSQL)other).getStatistics().getOrDefault(TraceSQL.Stat.TOTAL, new Statistic());
    if (thisStat != null && otherStat != null) {
      switch (sortKey) {
        case CPU:
          comparison = Long.valueOf(thisStat.getCpu()).compareTo(otherStat.getCpu());
          break;
        case ELAPSED:
          comparison = Long.valueOf(thisStat.getElapsed()).compareTo(otherStat.getElapsed());
          break;
        case PHYSICAL:
          comparison = Long.valueOf(thisStat.getPhysical()).compareTo(otherStat.getPhysical());
          break;
        case CONSISTENT:
          comparison = Long.valueOf(thisStat.getCreads()).compareTo(otherStat.getCreads());
          break;
        case CURRENT:
          comparison = Long.valueOf(thisStat.getCurrent()).compareTo(otherStat.getCurrent());
          break;
        case ROWS:
          comparison = Long.valueOf(thisStat.getRows()).compareTo(otherStat.getRows());
          break;         
        default:
          comparison = Long.valueOf(this.getTimeStamp()).compareTo(((TraceSQL)other).getTimeStamp());
          break;
        
      }
    }
        
    return comparison;
  }

  public Map<Stat, Statistic> getStatistics() {
    return statistics;
  }

  
  public void setStatistics(HashMap<Stat, Statistic> statistics) {
    this.statistics = statistics;
  }
  
  /**
   * For each phase present in the argument, passes its Statistic to add on this statement's
   * Statistic of the same phase. Phases missing from the argument are skipped, but a phase missing
   * here makes get return null and the call throw.
   */
  public void add(TraceSQL sql) {
    if (sql.getStatistics().get(TraceSQL.Stat.EXEC) != null)
      this.getStatistics().get(TraceSQL.Stat.EXEC).add(sql.getStatistics().get(TraceSQL.Stat.EXEC));
    if (sql.getStatistics().get(TraceSQL.Stat.PARSE) != null)
      this.getStatistics().get(TraceSQL.Stat.PARSE).add(sql.getStatistics().get(TraceSQL.Stat.PARSE));
    if (sql.getStatistics().get(TraceSQL.Stat.FETCH) != null)
      this.getStatistics().get(TraceSQL.Stat.FETCH).add(sql.getStatistics().get(TraceSQL.Stat.FETCH));
    if (sql.getStatistics().get(TraceSQL.Stat.TOTAL) != null)
      this.getStatistics().get(TraceSQL.Stat.TOTAL).add(sql.getStatistics().get(TraceSQL.Stat.TOTAL));
  }
  
  /**
   * super.clone copies fields by reference, so statistics and waits are rebuilt here to keep adds
   * on the copy from changing the original's figures. rating and explainPlan stay shared with the
   * original. If anything throws, the trace is printed and the result may be null.
   */
  @Override
  public Object clone() {
    TraceSQL o = null;
    try {
      o = (TraceSQL)super.clone();
      o.statistics = (HashMap<Stat, Statistic>)this.statistics.clone();
      // Cloning the map alone would still share the Statistic objects, so each value is replaced
      // by its own clone.
      for (Map.Entry<Stat, Statistic> e : o.statistics.entrySet())
        e.setValue((Statistic)e.getValue().clone());
      o.waits = new HashMap<String, Wait>();
      // Builds fresh Wait objects with the same type and period, keyed by type just as putWait
      // keys them.
      for (Wait w : this.waits.values()) {
        Wait copy = new Wait();
        copy.setType(w.getType());
        copy.setPeriod(w.getPeriod());
        o.waits.put(copy.getType(), copy);
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    
    return o;
    }

  
  

  public Long getHash() {
    return hash;
  }

  public void setHash(long hash) {
    this.hash = hash;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public String getSQL() {
    return SQL;
  }

  public void setSQL(String SQL) {
    this.SQL = SQL;
  }
  
  public void appendSQL(String SQLPart) {
    this.SQL = this.SQL + SQLPart;
  }
  
  /**
   * Adds a newline after the part, so each appended piece ends its own line.
   */
  public void appendSQLCR(String SQLPart) {
    this.SQL = this.SQL + SQLPart + "\n";
  }

  public long getTimeStamp() {
    return timeStamp;
  }

  /**
   * Also sets date from the same value, read as milliseconds since the epoch; a later setDate can
   * make the two disagree.
   */
  public void setTimeStamp(long timeStamp) {
    this.timeStamp = timeStamp;
    date = new Date(timeStamp);
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public List<String> getExplainPlan() {
    return explainPlan;
  }

  public void setExplainPlan(List<String> explainPlan) {
    this.explainPlan = explainPlan;
  }
  
  /**
   * Merges waits by type. If the type is already present, this period is added to the stored Wait.
   * Otherwise the passed object itself is stored, so later waits of that type change that object.
   */
  public void putWait(Wait wait) {
    Wait w1 = waits.get(wait.getType());
    if (w1 != null)
      w1.setPeriod(w1.getPeriod() + wait.getPeriod());
    else
      waits.put(wait.getType(), wait);
  }

  public HashMap<String, Wait> getWaits() {
    return waits;
  }

  public void setWaits(HashMap<String, Wait> waits) {
    this.waits = waits;
  }
}
