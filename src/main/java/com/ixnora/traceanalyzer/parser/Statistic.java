/*
 * Holds six long counters (elapsed, creads, physical, cpu, current, rows) that can be copied with
 * clone and summed with add, so one instance can act as a running total over others.
 */
package com.ixnora.traceanalyzer.parser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Statistic implements Cloneable {
	
	
	private static final Logger logger = Logger.getLogger(Statistic.class.getName());
	
	
	/**
	 * Package-private, so code in this package can read them directly; each starts at zero, which
	 * leaves a fresh instance unchanged by add.
	 */
	long
	elapsed = 0,
	creads = 0,
	physical =0,
	cpu = 0,
	current = 0,
	rows = 0;
	
	 /**
	  * Every field is a primitive long, so the Object.clone copy shares no state; on
	  * CloneNotSupportedException, null is returned.
	  */
	 public Object clone() {
	        Object o = null;
	        try {
	            o = super.clone();
	        } catch(CloneNotSupportedException e) {
	        	logger.log(Level.FINE, "CloneNotSupportedException",e);
	        } // end try/catch
	        return o;
	    }
	 
	 /**
	  * Adds the argument's counters into this one, e.g. elapsed 10 plus 5 gives 15; long overflow
	  * wraps silently.
	  */
	 public void add (Statistic statistic) {
		 this.elapsed +=statistic.getElapsed();
		 this.creads +=statistic.getCreads();
		 this.physical +=statistic.getPhysical();
		 this.cpu +=statistic.getCpu();
		 this.current +=statistic.getCurrent();
		 this.rows +=statistic.getRows();
	 }
	 
	 
	 public String toString() {
		 return "elapsed = "+this.elapsed+" creads = "+this.creads+
		 " physical = "+this.physical + "cpu = "+this.cpu+" current = "+this.current+
		 " rows =  "+this.rows;
		 
	 }
	
	public long getElapsed() {
		return elapsed;
	}
	public void setElapsed(long elapsed) {
		this.elapsed = elapsed;
	}
	public long getCreads() {
		return creads;
	}
	public void setCreads(long creads) {
		this.creads = creads;
	}
	public long getPhysical() {
		return physical;
	}
	public void setPhysical(long physical) {
		this.physical = physical;
	}
	public long getCpu() {
		return cpu;
	}
	public void setCpu(long cpu) {
		this.cpu = cpu;
	}
	public long getCurrent() {
		return current;
	}
	public void setCurrent(long current) {
		this.current = current;
	}
	public long getRows() {
		return rows;
	}
	public void setRows(long rows) {
		this.rows = rows;
	}
	
	

}
