package com.ixnora.traceanalyzer;

import com.ixnora.traceanalyzer.frontend.TraceMainFrame;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * TraceAnalyzer start: opens the main frame, parsing the trace file named on
 * the command line when there is one.
 */
public class TraceAnalyzer {

	public enum CommandLineParameter {
		TRACEFILE
	}

	public static void main(String[] args) {
		Map<CommandLineParameter, String> clpMap = new HashMap<CommandLineParameter, String>();
		if (args.length > 0) {
			clpMap.put(CommandLineParameter.TRACEFILE, args[0]);
		}
		TraceMainFrame frame = new TraceMainFrame(clpMap);
		// the parser thread never ends by itself
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
