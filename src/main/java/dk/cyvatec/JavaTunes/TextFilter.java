package dk.cyvatec.JavaTunes;

/**
 * Text filter hook: matching a text against a filter, and deciding whether a typed key jumps to
 * this entry.
 */
public interface TextFilter {
	boolean matchesFilter(String text, String filter1, String filter2);
	boolean matchesKey(char c);
}
