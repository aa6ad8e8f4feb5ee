package dk.cyvatec.JavaTunes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import dk.cyvatec.util.Logger;
import dk.cyvatec.util.StringUtils;

/**
 * This class scans the loaded tracks for duplicates.
 */
final class DuplicateFinder extends Thread {
  private ArrayList songs;
  private DuplicatesDialog reporter;
  volatile boolean running = true;
  private String filter;
  // ========================================================================
  // CONSTRUCTOR
  // ========================================================================
  /**
   * @param owner the dialog that owns this thread.
   * @param text a filter to apply in the search. Tracks whose text
   * doesn't contain this substring are skipped.
   * 
   */
  public DuplicateFinder(DuplicatesDialog owner, String text) {
    // The filter is lowercased once here and matched against each track's lowercased toString().
    // The text must not be null.
    this.filter = text.toLowerCase();
    this.reporter = owner;
    // This is the shared library list itself, not a copy.
    this.songs = LibraryWorker.tracks;
    // ----------------------------------------------------------------------
    // CLEAR DUPLICATE FLAGS
    // ----------------------------------------------------------------------
    for (int i = 0; i < songs.size(); i++) {
      // Flags are reset on the caller's thread before the scan, so a new run starts with every
      // track unmarked.
      Track track = (Track) songs.get(i);
      track.duplicateFlag = 0;
    }
  }
  // ========================================================================
  // PRIVATE HELPER METHODS
  // ========================================================================
  /**
   * A special and simplified method for determining if two duplicates
   * are in fact counting variants like "Variants 5" and "Variants 6".
   * Levenstein distance will say they are the same, but we don't want to
   * throw those in a list of 'duplicates'.
   */
  private static boolean isNumericVariant(String s1, String s2) {
    // For example, "variants5" vs "variants6" gives true, "variants5" vs "variants15" gives true,
    // and "abc" vs "abd" gives false.
    int i = 0;
    char ch1 = ' ';
    char ch2 = ' ';
    int shortestString = s1.length();
    // ----------------------------------------------------------------------

    if (s2.length() < shortestString)
      shortestString = s2.length();

    // Identical keys are not treated as numeric variants, so exact duplicates are still reported.
    if (s1.equals(s2))
      return false;
    // ----------------------------------------------------------------------
    for (; i < shortestString; i++) {
      ch1 = s1.charAt(i);
      ch2 = s2.charAt(i);

      if (ch1 != ch2) {
        if (!Character.isDigit(ch1) || !Character.isDigit(ch2))
          return false;
      }
    }
    // ----------------------------------------------------------------------
    // ENSURE PARTS LEFT ARE DIGITS AS WELL
    // ----------------------------------------------------------------------
    for (; i < s1.length(); i++) {
      // Here i continues from the first loop, so only the longer string has characters left to
      // check.
      ch1 = s1.charAt(i);
      if (!Character.isDigit(ch1))
        return false;
    }
    for (; i < s2.length(); i++) {
      ch2 = s2.charAt(i);
      if (!Character.isDigit(ch2))
        return false;
    }
    // ----------------------------------------------------------------------
    return true;
  }
  // ========================================================================
  // PUBLIC METHODS
  // ========================================================================
  /**
   * Scan the list of songs for duplicates
   */
  public final void run() {
    // ----------------------------------------------------------------------
    Track track1 = null;
    Track track2 = null;
    int diff = 0;
    String compare1 = null;
    String compare2 = null;
    // ----------------------------------------------------------------------
    String artist = null;
    String title = null;
    // ----------------------------------------------------------------------
    int dups = 0;
    int n = songs.size();
    // ----------------------------------------------------------------------
    try {
      // --------------------------------------------------------------------
      // GENERATE COMPARE KEYS FOR THE SONGS
      // --------------------------------------------------------------------
      for (int i = 0; i < n; i++) {
        track1 = (Track) songs.get(i);
        // Tracks with an empty artist or title get no key in this pass and are skipped in the
        // search.
        if (track1.artist.length() == 0 ||
            track1.title.length() == 0) continue;
        // ----------------------------------------------------------------------
        artist = track1.artist;
        title = track1.title;
        artist = LibraryWorker.normalizeTitle(artist, true);
        // ----------------------------------------------------------------------
        // CREATE COMPARE KEY FROM THE TITLE
        // ----------------------------------------------------------------------
        compare1 = title + artist;
        // The key is title plus artist, lowercased and trimmed, with a leading "the " and all
        // spaces removed. For example, "The End" with an artist of "doors" becomes "enddoors".
        compare1 = compare1.toLowerCase().trim();
        // ----------------------------------------------------------------------
        if (compare1.startsWith("the "))
          compare1 = compare1.substring(4);
        track1.compareKey = StringUtils.replace(compare1, " ", "");
      }
      // The library is in artist order, but the search below stops at the first key with another
      // first letter, so it walks a copy ordered by key (tracks without a key last).
      songs = new ArrayList(songs);
      Collections.sort(songs, new Comparator() {
        public int compare(Object o1, Object o2) {
          String k1 = ((Track) o1).compareKey;
          String k2 = ((Track) o2).compareKey;
          if (k1 == null || k2 == null)
            return k1 == k2 ? 0 : (k1 == null ? 1 : -1);
          return k1.compareTo(k2);
        }
      });
      // --------------------------------------------------------------------
      // SEARCH FOR DUPLICATES
      // --------------------------------------------------------------------
      for (int i = 0; i < n; i++) {
        track1 = (Track) songs.get(i);
        // ----------------------------------------------------------------------
        // SKIP TRACK IF IT DOESNT CONTAIN FILTER STRING
        // ----------------------------------------------------------------------
        if (track1.compareKey == null) continue;
        // The filter applies only to the first track of a pair; the second can be any track.
        if (filter.length()>0) {
          if (!track1.toString().toLowerCase().contains(filter))
            continue;
        }
        // ----------------------------------------------------------------------
        for (int j = i + 1; j < n; j++) {
          track2 = (Track) songs.get(j);
          // A track already flagged is not paired again, so it appears at most once as the second
          // of a pair.
          if (track2.compareKey == null ||
              track2.duplicateFlag == 1) continue;
          // ----------------------------------------------------------------------
          compare1 = track1.compareKey;
          // The break ends this inner scan at the first following track whose key starts with a
          // different letter. Later tracks are not compared with track1 at all.
          compare2 = track2.compareKey;
          // ----------------------------------------------------------------------
          // OPTIMIZATION: DUPES MUST HAVE FIRST LETTER IN COMMON
          // ----------------------------------------------------------------------
          if (!compare1.substring(0, 1).equals(compare2.substring(0, 1)))
            break;
          // ----------------------------------------------------------------------
          // OPTIMIZATION: DUPES MUST HAVE SIMILAR STRING LENGTH
          // ----------------------------------------------------------------------
          if (compare1.length() < 6 || compare2.length() < 6)
            continue;
          // Keys under 6 characters never match, and lengths must be within 3 of each other.
          // Lengths 10 and 13 are compared; 10 and 14 are skipped.
          diff = compare1.length() - compare2.length();
          if (diff > 3 || diff < -3)
            continue;
          // ----------------------------------------------------------------------
          // TEST IF TRACKNAMES DIFFER ONLY BY 1 OR 2 CHARACTERS
          // ----------------------------------------------------------------------
          int distance = editDistance(compare1, compare2);
          // A match needs at most 2 edits, must not be a numeric variant, and the two tracks must
          // be on different albums.
          if (distance < 3 && !isNumericVariant(compare1, compare2)) {
            if (!track1.album.equals(track2.album)) {
              dups++;
              // ----------------------------------------------------------------------
              track2.duplicateFlag = 1;
              // ----------------------------------------------------------------------
              reporter.addPair(track1, track2,
                (i + 1) + " out of " + n + ". Duplicates found: " + dups);
            }
          }
          // ----------------------------------------------------------------------
          // REPORT PROGRESS
          // ----------------------------------------------------------------------
          if (i % 4 == 0)
            reporter.addPair(null, null,
              (i + 1) + " out of " + n + ". Duplicates found: " + dups);
          // ----------------------------------------------------------------------
          if (!running)
            return;
        }
      }
    } catch (Exception e) {
      // An exception ends the scan but still falls through to the end report. A stop through
      // running returns earlier and leaves the labels untouched.
      Logger.log("DUP Error: " + e);
    }
    // ----------------------------------------------------------------------
    // REPORT END
    // ----------------------------------------------------------------------
    reporter.statusLabel.setText(
      "Process ended. Duplicates found : " + dups);
    reporter.startButton.setText("Start");
  }

  /**
   * Levenshtein distance with unit costs, where dp[i][j] is the distance between the first i chars
   * of word1 and the first j of word2. For example, "kitten" vs "sitting" gives 3.
   */
  private static int editDistance(final String word1, final String word2) {
    int len1 = word1.length();
    int len2 = word2.length();

    // len1+1, len2+1, because finally return dp[len1][len2]
    int[][] dp = new int[len1 + 1][];
    for (int i = 0; i < len1 + 1; i++)
      dp[i] = new int[len2 + 1];

    for (int i = 0; i <= len1; i++) {
      // The first column and row are the cost of deleting or inserting a whole prefix.
      dp[i][0] = i;
    }

    for (int j = 0; j <= len2; j++) {
      dp[0][j] = j;
    }

    // iterate though, and check last char
    for (int i = 0; i < len1; i++) {
      char c1 = word1.charAt(i);
      for (int j = 0; j < len2; j++) {
        char c2 = word2.charAt(j);

        // if last two chars equal
        if (c1 == c2) {
          // update dp value for +1 length
          dp[i + 1][j + 1] = dp[i][j];
        } else {
          // Replace, insert and delete each cost 1, and the cell keeps the cheapest of the three.
          int replace = dp[i][j] + 1;
          int insert = dp[i][j + 1] + 1;
          int delete = dp[i + 1][j] + 1;

          int min = replace > insert ? insert : replace;
          min = delete > min ? min : delete;
          dp[i + 1][j + 1] = min;
        }
      }
    }

    return dp[len1][len2];
  }
  // ------------------------------------------------------------------------
}
