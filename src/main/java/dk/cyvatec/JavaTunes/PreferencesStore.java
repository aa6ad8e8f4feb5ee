package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import dk.cyvatec.util.Logger;

/**
 * Keeps the labels (user playlists). data/playlists.txt lists them, one "fileName TAB name" per
 * line; each label's songs are in data/fileName, one path per line. Read at the first
 * getInstance, written by flush.
 */
public final class PreferencesStore {
  private static PreferencesStore instance = null;
  /**
   * Set when labels were added, removed or renamed, so flush rewrites the list.
   */
  public static boolean dirty = false;
  private ArrayList playlists = new ArrayList();

  /**
   * Synchronized so that only one instance is made and loaded when threads race on the first call.
   */
  public static synchronized PreferencesStore getInstance() {
    if (instance == null) {
      instance = new PreferencesStore();
      instance.load();
    }
    return instance;
  }

  public final ArrayList getPlaylists() {
    return playlists;
  }

  public final void addPlaylist(Playlist playlist) {
    playlists.add(playlist);
  }

  /**
   * Also deletes the label's song file.
   */
  public final void removePlaylist(Playlist playlist) {
    playlists.remove(playlist);
    // The song file is deleted at once, but playlists.txt is rewritten only by a flush while dirty
    // is set.
    new File(AppConfig.dataDir + playlist.fileName).delete();
  }

  public final void replacePlaylists(ArrayList lists) {
    // The given list itself is kept, not a copy; flush writes it only while dirty is set.
    playlists = lists;
  }

  /**
   * Writes the list when dirty and the song file of every label that is new or modified.
   */
  public final void flush() {
    try {
      if (dirty) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < playlists.size(); i++) {
          Playlist pl = (Playlist) playlists.get(i);
          // The name follows the tab and load splits at the first tab, so a name may hold tabs but
          // a file name may not.
          sb.append(pl.fileName).append('\t').append(pl.name).append('\n');
        }
        write(AppConfig.dataDir + "playlists.txt", sb.toString());
        // Cleared only after the write succeeds; an exception keeps it set for the next flush.
        dirty = false;
      }
      for (int i = 0; i < playlists.size(); i++) {
        Playlist pl = (Playlist) playlists.get(i);
        if (pl.modified || pl.newlyCreated) {
          StringBuffer sb = new StringBuffer();
          for (int a = 0; a < pl.songs.size(); a++)
            sb.append(((Track) pl.songs.get(a)).path).append('\n');
          write(AppConfig.dataDir + pl.fileName, sb.toString());
          // The flags are cleared label by label after each write; an exception stops the loop and
          // leaves later labels flagged.
          pl.modified = false;
          pl.newlyCreated = false;
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /**
   * Songs whose paths are no longer in the library are left out.
   */
  private void load() {
    TextFileReader reader = new TextFileReader();
    reader.loadFile(new File(AppConfig.dataDir + "playlists.txt"), "UTF-8");
    String line;
    while ((line = reader.readLine()) != null) {
      int tab = line.indexOf('\t');
      // A line without a tab, such as a blank line, is not a label.
      if (tab < 0) continue;
      Playlist pl = new Playlist(line.substring(tab + 1), line.substring(0, tab));
      TextFileReader songs = new TextFileReader();
      songs.loadFile(new File(AppConfig.dataDir + pl.fileName), "UTF-8");
      String path;
      while ((path = songs.readLine()) != null) {
        // Paths are looked up in the library, so the library must be loaded before the first
        // getInstance.
        Track track = LibraryWorker.findByPath(path);
        if (track != null) pl.songs.add(track);
      }
      playlists.add(pl);
    }
  }

  private static void write(String fileName, String text) throws Exception {
    // false: the file is overwritten, not appended to.
    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName, false), "UTF-8");
    osw.write(text);
    osw.close();
  }
}
