/*
 * Prints each message to standard output with its level prefix and keeps the latest entries in
 * memory. Every logging method ends in add, which shares the class lock with getLines, so a reader
 * never sees the list half updated.
 */
package dk.cyvatec.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

/**
 * Prints messages to the console and keeps the latest lines in memory for Show Log.
 */
public final class Logger {
	private static final int MAX_LINES = 1000;
	private static LinkedList lines = new LinkedList();

	public static void log(String s) {
		add("", s);
	}

	public static void log(Throwable t) {
		error(t);
	}

	public static void info(String s) {
		add("INFO ", s);
	}

	public static void debug(String s) {
		add("DEBUG ", s);
	}

	public static void logInfo(String s) {
		info(s);
	}

	public static void error(Throwable t) {
		StringWriter w = new StringWriter();
		// The whole stack trace, trimmed, becomes a single kept entry, so MAX_LINES counts entries
		// rather than printed lines.
		t.printStackTrace(new PrintWriter(w));
		add("ERROR ", w.toString().trim());
	}

	public static void error(String s, Throwable t) {
		add("ERROR ", s);
		error(t);
	}

	public static void logError(Throwable t) {
		error(t);
	}

	/**
	 * The kept lines, oldest first, one per line.
	 */
	public static synchronized String getLines() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			sb.append(lines.get(i)).append('\n');
		return sb.toString();
	}

	private static synchronized void add(String level, String s) {
		String line = level + s;
		System.out.println(line);
		lines.add(line);
		if (lines.size() > MAX_LINES)
			lines.removeFirst();
	}
}
