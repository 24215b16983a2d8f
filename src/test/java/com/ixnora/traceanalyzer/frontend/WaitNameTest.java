/*
 * Captures System.out while test.main runs and expects it to print true and then the wait name
 * "SQL*Net message to client".
 */
package com.ixnora.traceanalyzer.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class WaitNameTest {

	@Test
	void testMainPrintsTheWaitNameOfAWaitLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			test.main(new String[0]);
		} finally {
			// Restored in finally, so later tests print to the real stream even if main throws.
			System.setOut(out);
		}
		assertEquals("true\nSQL*Net message to client\n", printed.toString().replace("\r", ""));
	}
}
