/*
 * Runs a subclass's tag parse and then tidies the fields it filled, which are inherited rather
 * than declared here. load calls parseTags and normalizes title, artist, album, year, trackNumber,
 * genre and comment in place only when that call returns true. parseDecimalFrom is a helper for
 * subclasses that read numbers from text.
 */
package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.Defaults;

public abstract class AbstractTagReader extends Defaults { 
  public final boolean load(TagData tag, byte[] data) {
    final boolean state = this.parseTags(tag, data);
    if (state) {
      this.title = this.title.trim();
      this.artist = this.artist.trim();
      this.album = this.album.trim();
      String year = "";
      // The year keeps its first four characters only when all four are digits, so "2003-05-01"
      // gives "2003", while "03" or "c2003" give an empty year.
      for (int i = 0; this.year.length() >= 4 && i < 4; i++) {
        if (Character.isDigit(this.year.charAt(i))) {
          year += this.year.charAt(i);
        } else {
          year = "";
          break;
        }
      }
      this.year = year.trim();
      this.trackNumber = normalizeTrackNumber(this.trackNumber).trim();
      this.genre = normalizeGenre(this.genre).trim();
      this.comment = this.comment.trim();
      // A "VA" artist with a title like "Foo - Bar" becomes artist "Foo" and title "Bar"; a dash
      // at position 0 is left alone.
      if (this.artist.toLowerCase().equals("va") 
          && this.title.indexOf("-") > 0) {
        final int pos = this.title.indexOf("-");
        this.artist = this.title.substring(0, pos).trim();
        this.title = this.title.substring(pos+1).trim();
      }
    }
    return state;
  }
  
  protected abstract boolean parseTags(TagData tag, byte[] data);
  
  public final String toString() {
    return this.title + " " + this.artist + " " + this.album + " " + this.year
    + " " + this.genre + " " + this.trackNumber;
  }
  
  /**
   * Maps the alt-rock spellings to "Alternative Rock", then capitalizes the first letter and each
   * letter after a space, so "HIP HOP" gives "Hip Hop".
   */
  private static String normalizeGenre(final String g) {
    String str = g;
    if (str.length() > 0) {
      str = str.trim().toLowerCase();
      final String alt = "alt.rock";
      if (str.charAt(0) == 'a' 
          && (str.equals("alternrock") || str.equals(alt) 
              || str.equals(alt.replaceAll("[.]", ". "))
              || str.equals(alt.replaceAll("[.]", " ")))) {
        str = "Alternative Rock";  
      }
      final char[] data = str.toCharArray();
      for (int i=0; i < data.length; i++) {
        if (i==0 || data[i-1] == ' ') {
          data[i] = Character.toUpperCase(data[i]);
        }
      }
      str = new String(data);
    }
    return str;
  }
  
  /**
   * Keeps the first run of digits padded to two characters, so "3/12" gives "03", and a run of
   * three or more digits becomes "99".
   */
  private static String normalizeTrackNumber(final String number) {
    String track = "";
    if (number.equals("")) {
      track = number;
    } else {
      for (int i=0; i < number.length(); i++) {
        final char c = number.charAt(i);
        if (Character.isDigit(c)) {
          track += c;
        } else if (track.length() > 0) {
          break;
        }
      }
      if (track.length() > 2) {
        track = "99";
      }
      if (track.length() == 1) {
        track = "0"+track;
      }
    }
    return track;
  }
  
  /**
   * Keeps only digits, minus signs and dots from pos onward, so "gain -3.25 dB" from 4 gives
   * -3.25; text that won't parse returns DEFAULT_VALUE.
   */
  protected static double parseDecimalFrom(final String text, int pos) {
    double d = DEFAULT_VALUE;
    try {
      String value = "";
      for (; pos < text.length(); pos++) {
        if (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '-'
            || text.charAt(pos) == '.') {
          value += text.charAt(pos);
        }
      }
      d = Double.parseDouble(value);
    } catch (final Exception ignore) {}
    return d;
  }
  
}
