/*
 * Base for playlist readers: createReader picks a subclass by file extension, or returns null for
 * any other extension. Subclasses parse the file in read and pass each entry to addPath. Remote
 * entries become Track objects in tracks and other accepted entries become file paths in paths. A
 * title, artist and trackNumber set with hasTitle before a call are attached to the next remote
 * track.
 */
package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.AppConfig;
import dk.cyvatec.JavaTunes.Track;

import java.io.File;
import java.util.ArrayList;

public abstract class PlaylistReader {
  public ArrayList paths = new ArrayList();
  public ArrayList tracks = new ArrayList();
  protected int trackNumber = 0;
  protected boolean hasTitle = false;
  protected String title = "";
  protected String artist = "";
  
  private static boolean hasExtension(final File file, final String ext) {
    return file.getName().toLowerCase().endsWith(ext);
  }
  
  public static PlaylistReader createReader(final File file) {
    if (hasExtension(file, ".m3u")) {
      return new M3uReader();
    } else if (hasExtension(file, ".pls")) {
      return new PlsReader();
    }
    return null;
  }
  
  public abstract void read(final File file);
  
  protected final void addPath(final String path, final String parentDir) {
    if (path.length() > 0) {
      if (Track.isRemote(path)) {
        final String p = path.trim().toLowerCase();
        boolean isUnsupportedFormat = false;
        // Remote entries with one of these extensions are not made into tracks and fall through to
        // the path handling below.
        final String unsupportedExtensions[] = {".wma",".m4a",".mp4",".ape",".acc",".rm", ".wav" ,".m3u" };
        for (int i=0; i < unsupportedExtensions.length; i++) {
          if (p.endsWith(unsupportedExtensions[i])) {
            isUnsupportedFormat = true;
            break;
          }
        }
        if (!isUnsupportedFormat) {
          final Track track = new Track();
          track.path = path.trim();
          // Pending metadata is used once and then cleared so it cannot reach the next entry; a
          // trackNumber of 0 gives an empty track number.
          if (this.hasTitle) {
            track.title = this.title;
            track.artist = this.artist;
            track.trackNumber = trackNumber > 0 ? "" + trackNumber : "";
            this.trackNumber = 0;
            this.hasTitle = false;
            this.title = "";
            this.artist = "";
          } else {
            // Without metadata, the name comes from the last path segment minus its extension,
            // with a few percent escapes undone: ".../My%20Artist%20-%20Song.mp3" gives "My Artist
            // - Song" before the split into artist and title.
            String name = track.path;
            while (name.indexOf("/") != -1) {
              name = name.substring(name.indexOf("/")+1, name.length());
            }
            if (name.lastIndexOf('.') > 0) {
              name = name.substring(0, name.lastIndexOf('.'));
            }
            if (name.length() > 0) {
              name = name.replaceAll("%20", " ");
              name = name.replaceAll("%27", "'");
              name = name.replaceAll("%2C", ",");
              name = name.replaceAll("%28", "(");
              name = name.replaceAll("%29", ")");
              name = name.replaceAll("%26", "&");
              final String[] data = SongReader.parseArtistAndTitle(name);
              track.artist = data[0];
              track.title = data[1];
            } else {
              track.artist = path;
            }
          }
          this.tracks.add(track);
          return;
        }
      }
      // A pending title belongs to this entry, which is read from its own tags.
      this.hasTitle = false;
      if (Track.pathType(path) != 0) {
        String trackPath = path;
        // A path counts as absolute when it starts with a drive letter such as "C:", a slash or a
        // UNC prefix; any other path is joined to the playlist's directory.
        final boolean isFullPath = 
          path.indexOf(":") == 1 
          || trackPath.startsWith("/") 
          || trackPath.startsWith("\\\\");
        if (isFullPath) {
          trackPath = path.trim();
        } else {
          trackPath = parentDir + AppConfig.fileSeparator + path.trim();
        }
        this.paths.add(trackPath.trim());
      }
    }     
  }
  
}
