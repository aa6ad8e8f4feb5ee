package dk.cyvatec.JavaTunes;

/**
 * Text filter hook: matching a text against a filter, and deciding which typed characters are
 * accepted.
 */
public interface TextFilter {
	boolean matchesFilter(String edit, String text, String filter);
	boolean isAllowedChar(char c);
}
