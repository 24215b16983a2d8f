/*
 * Accumulates totals for a whole trace. The constructor puts an empty Statistic under each of the
 * four phases of the inherited statistics map. incrementCount tallies statements by kind into one
 * counter per SQLType, and the getters and setters expose each counter.
 */
package com.ixnora.traceanalyzer.parser;

public class TraceSummary extends SummarySQL {
  
  /**
   * Filling all four phases means later lookups by phase find an entry instead of null.
   */
  public TraceSummary() {
    statistics.put(TraceSQL.Stat.PARSE, new Statistic());
    statistics.put(TraceSQL.Stat.EXEC, new Statistic());
    statistics.put(TraceSQL.Stat.FETCH, new Statistic());
    statistics.put(TraceSQL.Stat.TOTAL, new Statistic());
  }
  
  int selectCount    = 0;
  int insertCount    = 0;
  int updateCount    = 0;
  int deleteCount    = 0;
  int plsqlCount     = 0;
  int recursiveCount = 0;
  int otherCount     = 0;

  /**
   * Adds one to the counter for the given kind. NONE has no case and changes nothing, and a null
   * type throws NullPointerException from the switch on the enum.
   */
  public void incrementCount(TraceSQL.SQLType type) {
    switch (type) {
      case SELECT:
        selectCount++;
        break;
      case INSERT:
        insertCount++;
        break;
      case UPDATE:
        updateCount++;
        break;
      case DELETE:
        deleteCount++;
        break;      
      case PLSQL:
        plsqlCount++;
        break;      
      case RECURSIVE:
        recursiveCount++;
        break;
      case OTHER:
        otherCount++;
        break;
      
    }

  }

  public int getSelectCount() {
    return selectCount;
  }

  public void setSelectCount(int selectCount) {
    this.selectCount = selectCount;
  }

  public int getInsertCount() {
    return insertCount;
  }

  public void setInsertCount(int insertCount) {
    this.insertCount = insertCount;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public void setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
  }

  public int getDeleteCount() {
    return deleteCount;
  }

  public void setDeleteCount(int deleteCount) {
    this.deleteCount = deleteCount;
  }

  public int getPlsqlCount() {
    return plsqlCount;
  }

  public void setPlsqlCount(int plsqlCount) {
    this.plsqlCount = plsqlCount;
  }

  public int getRecursiveCount() {
    return recursiveCount;
  }

  public void setRecursiveCount(int recusiveCount) {
    this.recursiveCount = recusiveCount;
  }

  public int getOtherCount() {
    return otherCount;
  }

  public void setOtherCount(int otherCount) {
    this.otherCount = otherCount;
  }
}
