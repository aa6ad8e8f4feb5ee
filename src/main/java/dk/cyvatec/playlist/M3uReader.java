package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.TextFileReader;

import java.io.File;

/**
 * An .m3u playlist: one path or URL per line; "#EXTINF:seconds,Artist - Title" names the entry
 * after it; other lines starting with '#' are skipped.
 */
public final class M3uReader extends PlaylistReader {
  
  public final void read(final File file) {
    final TextFileReader reader = new TextFileReader();
    // Always read as ISO-8859-1.
    reader.loadFile(file, "ISO-8859-1");
    String line;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.startsWith("#EXTINF")) {
        // An #EXTINF line without a comma is ignored.
        final int pos = line.indexOf(',');
        if (pos > -1) {
          // Splits at the first dash, so "Ex-Band - Song" gives artist "Ex" and title "Band -
          // Song".
          final String[] data = SongReader.parseArtistAndTitle(line.substring(pos + 1));
          this.artist = data[0];
          this.title = data[1];
          this.hasTitle = true;
        }
      } else if (!line.startsWith("#")) {
        // Relative paths resolve against the playlist's folder.
        this.addPath(line, file.getParent());
      }
    }
  }
  
}
