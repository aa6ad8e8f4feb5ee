package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

/**
 * A label: a named user playlist whose songs are kept in its own file in the data folder.
 */
public final class Playlist implements Comparable {
  public String name;
  /**
   * The name of the song file inside the data folder; it is appended to AppConfig.dataDir.
   */
  public String fileName;
  /**
   * Set when the label or its songs have not been written yet; flush writes its file then.
   */
  public boolean newlyCreated = false;
  public boolean modified = false;
  /**
   * The labelled Tracks.
   */
  public ArrayList songs = new ArrayList();

  public Playlist(String name, String fileName) {
    this.name = name;
    this.fileName = fileName;
  }

  /**
   * The label's name, as the combo box shows it.
   */
  public final String toString() {
    return name;
  }

  /**
   * By name, ignoring case.
   */
  public final int compareTo(Object o) {
    // Names that differ only in case compare as equal. Comparing with anything but a Playlist
    // throws ClassCastException.
    return name.compareToIgnoreCase(((Playlist) o).name);
  }
}
