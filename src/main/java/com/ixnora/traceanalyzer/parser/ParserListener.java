/*
 * Callback interface whose implementers receive each ParseEvent passed to parseEventFired.
 */
package com.ixnora.traceanalyzer.parser;

public interface ParserListener {
	
	
	public void parseEventFired (ParseEvent event);

}
