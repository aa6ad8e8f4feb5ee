package dk.cyvatec.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest
{
	/**
	 * Saved folder lists and genre lists come back as written, empty entries included.
	 */
	@Test
	public void splitUndoesJoin()
	{
		String[][] lists = { { "C:\\Music", "/home/u/My Songs, Vol. 1", "a;b|c" }, { "", "x", "" }, { "one" } };
		for (int i = 0; i < lists.length; i++)
			assertArrayEquals(lists[i], StringUtils.split(StringUtils.join(lists[i])));
		assertArrayEquals(new String[] { "" }, StringUtils.split(""));
	}

	/**
	 * Literal, every occurrence, one pass: regex characters mean themselves and replaced text is
	 * not searched again.
	 */
	@Test
	public void replaceIsLiteral()
	{
		assertEquals("R&amp;B &amp;", StringUtils.replace("R&B &", "&", "&amp;"));
		assertEquals("x$1y", StringUtils.replace("x.*y", ".*", "$1"));
		assertEquals("ba", StringUtils.replace("aaa", "aa", "b"));
	}

	/**
	 * Show Log displays what was logged, errors with their stack trace.
	 */
	@Test
	public void loggedLinesAreKeptForShowLog()
	{
		Logger.log("first line");
		Logger.error("loading", new IllegalStateException("boom"));
		String lines = Logger.getLines();
		assertTrue(lines.indexOf("first line") > -1);
		assertTrue(lines.indexOf("loading") > lines.indexOf("first line"));
		assertTrue(lines.indexOf("IllegalStateException: boom") > -1);
	}
}
