package com.ixnora.traceanalyzer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Test helper: finds components of the running program's windows. */
public final class Swing {

	public static final String SAMPLE = "src/test/resources/sample.trc";

	/**
	 * Searches depth first: a match that is itself a container is searched too, so its own matches
	 * follow it. Returns an empty list, never null, when nothing matches.
	 */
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
		// If several tables have the same column count, the first in depth-first order is
		// returned.
		throw new AssertionError("no table of " + columns + " columns");
	}

	/** The showing window of that title, a frame or a dialog. */
	public static Window showing(String title) {
		for (Window w : Window.getWindows()) {
			// Windows that are neither frames nor dialogs get an empty title, so they match only
			// an empty prefix.
			String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
			// Matches a title prefix, so callers can leave off whatever the title carries after
			// it.
			if (w.isShowing() && t.startsWith(title)) {
				return w;
			}
		}
		return null;
	}

	/** The first component of that type in a showing window. */
	public static <T extends Component> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// Hidden windows are searched as well, but only a showing one can supply the result.
			List<T> found = find(w, type);
			if (w.isShowing() && !found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	/** Presses the main window's open button and returns the file chooser it shows. */
	public static JFileChooser clickOpen(JFrame frame) throws Exception {
		// The exact class test skips JButton subclasses, so the first plain JButton is taken as
		// the open button. Throws NoSuchElementException when there is none.
		JButton open = find(frame, JButton.class).stream().filter(b -> b.getClass() == JButton.class).findFirst().get();
		// invokeLater leaves the test thread free while the click runs, so it can find and close
		// the chooser that the click shows.
		SwingUtilities.invokeLater(open::doClick);
		waitFor(() -> showing(JFileChooser.class) != null);
		return showing(JFileChooser.class);
	}

	/**
	 * Polls at most 200 times at 50 ms, about 10 seconds. The last check after the loop lets a
	 * condition that turns true during the final sleep still pass.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/**
	 * Hidden windows are disposed too, so showing() in a later test cannot find windows left over
	 * from an earlier one.
	 */
	public static void disposeAll() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}
}
