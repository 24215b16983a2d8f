/*
 * Wraps a single ParseEventType naming a parsing stage that started or completed, or that parsing
 * failed.
 */
package com.ixnora.traceanalyzer.parser;

public class ParseEvent {
	
	
	private ParseEventType pet = null;
	
	
	public ParseEvent (ParseEventType pet) {
		this.pet=pet;
	}
	
	
	public static enum ParseEventType {
		RAWPARSESTARTED,RAWPARSECOMPLETED,SQLPARSESTARTED,SQLPARSECOMPLETED,SUMMARYSTARTED,SUMMARYCOMPLETED,PARSEFAILED
	}

	public ParseEventType getPet() {
		return pet;
	}

}
