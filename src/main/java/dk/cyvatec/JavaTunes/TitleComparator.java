package dk.cyvatec.JavaTunes;

import java.util.Comparator;

/**
 * A comparator that sorts the list of tracks based on
 * their track titles, using String's compareToIgnoreCase() method
 * for the actual comparison.
 */
final class TitleComparator implements Comparator {
  /**
   * Both arguments must be Tracks with non-null titles. Case is ignored, so "Intro" and "intro"
   * compare as equal.
   */
  public final int compare(Object source, Object dest) {
    Track track1 = (Track) source;
    Track track2 = (Track) dest;
    // ----------------------------------------------------------------------
    return track1.title.compareToIgnoreCase(track2.title);
  }
}
