package dk.cyvatec.util;

import java.util.ArrayList;

/**
 * Literal string replacement, and a list of strings kept in one string.
 */
public final class StringUtils {
	/**
	 * Separator of split and join; paths and titles never hold it.
	 */
	public static final char SEPARATOR = '\t';

	/**
	 * Replaces every occurrence of find, literally, in one pass.
	 */
	public static String replace(String src, String find, String with) {
		// An empty find would match at every index and never advance, so the source comes back
		// unchanged.
		if (find.length() == 0)
			return src;
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int i;
		while ((i = src.indexOf(find, from)) > -1) {
			sb.append(src, from, i).append(with);
			// The search resumes past the match, so text put in by with is never rescanned:
			// replace("aa", "a", "aa") gives "aaaa".
			from = i + find.length();
		}
		sb.append(src.substring(from));
		return sb.toString();
	}

	/**
	 * Undoes join; a non-null string gives at least one element.
	 */
	public static String[] split(String s) {
		ArrayList parts = new ArrayList();
		int from = 0;
		int i;
		while ((i = s.indexOf(SEPARATOR, from)) > -1) {
			parts.add(s.substring(from, i));
			from = i + 1;
		}
		// The part after the last tab is always added: "" gives [""], and "a\t" gives ["a", ""].
		parts.add(s.substring(from));
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	public static String join(String[] parts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append(SEPARATOR);
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
