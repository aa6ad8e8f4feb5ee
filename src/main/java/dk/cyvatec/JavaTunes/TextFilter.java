package dk.cyvatec.JavaTunes;

/**
 * Text filter hook: matching a text against a filter, and deciding whether a typed key jumps to
 * this entry.
 */
public interface TextFilter {
	boolean matchesFilter(String text, String year, String genre);
	boolean matchesKey(char c);
}
