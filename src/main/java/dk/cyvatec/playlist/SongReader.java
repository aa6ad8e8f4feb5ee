package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.AppConfig;
import dk.cyvatec.JavaTunes.Track;
import dk.cyvatec.util.Logger;

import java.io.File;

/**
 * Makes a Track of a local audio file: its path, modification time and the tags it carries.
 */
public final class SongReader {
  
  /**
   * Tags are taken by the file's head: ID3v2 ("ID3"), Ogg Vorbis ("OggS") or FLAC ("fLaC"); else
   * from its end: APEv2 (WavPack), then ID3v1. Without a title, artist and title come from the
   * file name ("Artist - Title.mp3").
   */
  public Track readTrack(final File file) {
    final Track track = new Track();
    track.path = file.getAbsolutePath();
    // Stored lowercased on Windows, as LibraryWorker.findByPath looks paths up.
    if (AppConfig.isWindows) {
      track.path = track.path.toLowerCase();
    }
    track.lastModified = file.lastModified();
    try {
      final TagData data = new TagData(file);
      // Tried in order: ID3v2 at the head, then Ogg or FLAC at the head (or an APE tag in the
      // loaded head), then the last 64 KiB for APEv2, then ID3v1 there.
      AbstractTagReader tag = new Id3v2Reader();
      if (!tag.load(data, null)) {
        tag = new OggTagReader();
        if (!tag.load(data, null)) {
          final byte[] tail = data.readTail(65536);
          // The tail alone: with no TagData, nothing more is loaded.
          if (!tag.load(null, tail)) {
            tag = new Id3v1Reader();
            if (!tag.load(null, tail)) {
              tag = null;
            }
          }
        }
      }
      if (tag != null) {
        track.setTag(tag);
      }
    } catch (final Exception e) {
      // A read failure keeps the track with its path and time. The file-name fallback still runs.
      Logger.log("SongReader: " + file + ": " + e);
    }
    if (track.title.length() == 0) {
      String name = file.getName();
      // > 0 keeps a name like ".mp3" whole.
      if (name.lastIndexOf('.') > 0) {
        name = name.substring(0, name.lastIndexOf('.'));
      }
      final String[] data = parseArtistAndTitle(name);
      // An artist from the tag is kept. Only the title comes from the name.
      if (track.artist.length() == 0) {
        track.artist = data[0];
      }
      track.title = data[1];
    }
    return track;
  }
  
  /**
   * Splits at the first "-" into {artist, title}, both trimmed. For example, "Abba - Waterloo"
   * gives {"Abba", "Waterloo"}; a name without a dash gives {"", name}.
   */
  public static String[] parseArtistAndTitle(final String name) {
    final int pos = name.indexOf("-");
    if (pos < 0) {
      return new String[] {"", name.trim()};
    }
    return new String[] {name.substring(0, pos).trim(), name.substring(pos + 1).trim()};
  }
  
  /**
   * The 128-byte "TAG" block at the end of the data: title, artist and album of 30 bytes, year of
   * 4, comment of 30 (ID3v1.1: a 0 at byte 28 and the track number at byte 29), genre number.
   */
  private static final class Id3v1Reader extends AbstractTagReader {
    protected final boolean parseTags(final TagData tag, final byte[] data) {
      final int pos = data.length - 128;
      // Data shorter than 128 bytes has no tag.
      if (pos < 0 || data[pos] != 'T' || data[pos + 1] != 'A' || data[pos + 2] != 'G') {
        return false;
      }
      this.resetDefaults();
      this.title = text(data, pos + 3, 30);
      this.artist = text(data, pos + 33, 30);
      this.album = text(data, pos + 63, 30);
      this.year = text(data, pos + 93, 4);
      this.comment = text(data, pos + 97, 30);
      // ID3v1.1: a track number of 0 means none.
      if (data[pos + 125] == 0 && data[pos + 126] != 0) {
        this.trackNumber = "" + (data[pos + 126] & 0xFF);
      }
      final int genre = data[pos + 127] & 0xFF;
      // Bytes past the table set no genre.
      if (genre < GenreTable.names.length) {
        this.genre = GenreTable.names[genre];
      }
      return true;
    }
    
    private static String text(final byte[] data, final int pos, final int length) {
      int end = pos;
      // A field ends at its first 0 or at its full width. Space padding is trimmed.
      while (end < pos + length && data[end] != 0) {
        end++;
      }
      try {
        return new String(data, pos, end - pos, "ISO-8859-1").trim();
      } catch (final java.io.UnsupportedEncodingException e) {
        // ISO-8859-1 is a charset every Java platform has, so this is not reached in practice.
        return "";
      }
    }
  }
  
}
