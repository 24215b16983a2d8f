/*
 * Mutable holder pairing a wait's type text with its period, filled through setters.
 */
package com.ixnora.traceanalyzer.parser;

public class Wait {

	/**
	 * Stays null until setType runs, so getType can return null.
	 */
	private String type = null;
	private long period = 0;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

}
