package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.LibraryWorker;
import dk.cyvatec.JavaTunes.Track;
import dk.cyvatec.util.EventDispatcher;
import dk.cyvatec.util.Logger;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The Load Songs scan. Drops songs whose files are gone (removeDeleted), walks the folders for
 * new songs and rereads changed ones (searchNew), then groups the albums and saves the library.
 * Progress goes to the owner as a String[14] (folders, files, library size, new, reread, current
 * folder, mp3, ogg, flac, wavpack, karaoke, removed, errors, seconds), and last a message with the
 * event "end", also when stopped by clearing running.
 */
public class SongLoader extends Thread {
  public volatile boolean running = true;
  public boolean searchNew = true;
  public boolean removeDeleted = false;
  public boolean forceReread = false;
  
  private final EventDispatcher owner;
  private final File[] dirs;
  private final int[] counts = new int[14];
  private String folder = "";
  private long startTime;
  private long lastReport;
  
  public SongLoader(final EventDispatcher owner, final File[] dirs) {
    this.owner = owner;
    this.dirs = dirs;
  }
  
  public void run() {
    this.startTime = System.currentTimeMillis();
    String message;
    try {
      if (this.removeDeleted) {
        final LibraryWorker worker = new LibraryWorker();
        worker.mode = "remove";
        // run() is called directly, so the removal happens on this thread before the scan.
        worker.run();
        this.counts[11] = LibraryWorker.removedCount;
      }
      if (this.searchNew && this.dirs != null) {
        // running is checked again for each folder and file, so a stop ends the scan soon.
        for (int i = 0; i < this.dirs.length && this.running; i++) {
          scan(this.dirs[i]);
        }
      }
      // Grouping and saving also run after a stop, so the songs found so far are kept.
      new LibraryWorker().groupAlbums();
      if (LibraryWorker.dirty) {
        new LibraryWorker().save();
      }
      message = (this.running ? "Done: " : "Stopped: ") + this.counts[3] + " new, "
        + this.counts[4] + " reread, " + this.counts[11] + " removed";
    } catch (final Exception e) {
      Logger.error(e);
      message = "Error: " + e;
    }
    // The last counts go out before "end". Both go through invokeLater, so they arrive in that
    // order.
    report(true);
    send(message, "end");
  }
  
  private void scan(final File dir) {
    final File[] files = dir.listFiles();
    // null for a folder that cannot be listed, which is then not counted.
    if (files == null) {
      return;
    }
    this.counts[0]++;
    this.folder = dir.getPath();
    for (int i = 0; i < files.length && this.running; i++) {
      final File file = files[i];
      if (file.isDirectory()) {
        scan(file);
        continue;
      }
      final int type = Track.pathType(file.getPath());
      if (type == 0) {
        continue;
      }
      this.counts[1]++;
      // Counts by format at indices 6 to 9: FLAC (type 3) goes to counts[8].
      if (type >= 1 && type <= 4) {
        this.counts[5 + type]++;
      }
      try {
        // Looked up by absolute path, as SongReader stores it.
        final Track known = LibraryWorker.findByPath(file.getAbsolutePath());
        if (known == null) {
          add(file);
          this.counts[3]++;
        } else if (this.forceReread || known.lastModified != file.lastModified()) {
          LibraryWorker.removeTrack(known);
          add(file);
          this.counts[4]++;
        }
      } catch (final Exception e) {
        // A failing file is counted as an error and the scan goes on.
        Logger.log("SongLoader: " + file + ": " + e);
        this.counts[12]++;
      }
      report(false);
    }
  }
  
  /**
   * A song with a .cdg file of the same base name beside it is a karaoke song.
   */
  private void add(final File file) {
    final Track track = new SongReader().readTrack(file);
    String base = file.getPath();
    // Only files with a known extension get here, so the name has a '.'.
    base = base.substring(0, base.lastIndexOf('.'));
    // The .cdg name must match the song's base name exactly, case included where the file system
    // cares.
    if (new File(base + ".cdg").exists()) {
      track.karaoke = true;
      this.counts[10]++;
    }
    LibraryWorker.addTrack(track);
  }
  
  /**
   * At most every 200 ms unless forced.
   */
  private void report(final boolean force) {
    final long now = System.currentTimeMillis();
    if (!force && now - this.lastReport < 200) {
      return;
    }
    this.lastReport = now;
    // The library size includes karaoke tracks.
    this.counts[2] = LibraryWorker.tracks.size() + LibraryWorker.karaokeTracks.size();
    this.counts[13] = (int) ((now - this.startTime) / 1000);
    final String[] status = new String[14];
    for (int i = 0; i < status.length; i++) {
      status[i] = "" + this.counts[i];
    }
    // Index 5 carries the folder name instead of a count.
    status[5] = this.folder;
    send(status, null);
  }
  
  private void send(final Object arg, final String event) {
    // The owner is only called on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        SongLoader.this.owner.dispatch(arg, event);
      }
    });
  }
  
}
