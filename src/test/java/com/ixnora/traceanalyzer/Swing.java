package com.ixnora.traceanalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JTable;

/** Test helper: finds components of the running program's windows. */
public final class Swing {

	public static final String SAMPLE = "src/test/resources/sample.trc";

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** The table of a window that has that many columns. */
	public static JTable table(Container root, int columns) {
		for (JTable t : find(root, JTable.class)) {
			if (t.getColumnCount() == columns) {
				return t;
			}
		}
		throw new AssertionError("no table of " + columns + " columns");
	}

	public static JFrame showingFrame(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f.getTitle().startsWith(title)) {
				return (JFrame) f;
			}
		}
		return null;
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	public static void disposeAll() {
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
	}
}
