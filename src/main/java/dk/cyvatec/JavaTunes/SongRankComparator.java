package dk.cyvatec.JavaTunes;

import java.util.Comparator;

/**
 * Sorts by play count, highest first. Equal counts compare as 0.
 */
final class SongRankComparator implements Comparator {

    public final int compare(Object obj, Object obj1) {
        Track song = (Track) obj;
        Track song1 = (Track) obj1;
        if (song.playCount < song1.playCount) {
            return 1;
        }
        if (song.playCount > song1.playCount) {
            return -1;
        } else {
            return 0;
        }
    }
}
