/*
 * Holds two tracks shown together as a duplicate pair; toString joins them with " = ".
 */
package dk.cyvatec.JavaTunes;

final class SongPair {
	Track first, second;

	public SongPair(Track a, Track b) {
		first = a;
		second = b;
	}

	public final String toString() {
		return first.toString() + " = " + second.toString();
	}
}
