package dk.cyvatec.playlist;

import dk.cyvatec.JavaTunes.Config;
import dk.cyvatec.util.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Reads title, artist, album and other text frames from an ID3v2 tag.
 */
public final class Id3v2Reader extends AbstractTagReader {
  private byte[] data;
  private int offset;
  private int tagSize;
  private int encoding;
  public int version;
  
  private String frameIds[] = {"TIT2", "TPE1", "TALB", "TYER", "TCON",
      "TRCK", "APIC", "TXXX", "TDRC"};
  
  private static byte frameIdBytes[][];
  
  private boolean fixEncodingErrors = Config.getBoolean("FixErrorInTextEncoding");
  private String defaultCharset = Config.getString("Id3v2DefaultCharset", Config.DEFAULT_CHARSET);
  
  
  public final boolean parseTags(final TagData tag, byte[] bytes) {
    boolean state = false;
    this.data = bytes;
    if (this.data == null) {
      this.data = tag.bytes;
    }
    int dataLength = this.data.length;
    try {
      // A tag must start with "ID3". An array shorter than this throws, and the catch below
      // returns false.
      if (this.data[0] != 'I' || this.data[1] != 'D' || this.data[2] != '3') {
        return state;
      }
      // The frame id bytes are built once on first use and shared by all instances through the
      // static field.
      if (frameIdBytes == null) {
        Logger.log("Init Id3v2 Tags");
        frameIdBytes = new byte[this.frameIds.length][];
        for (int i=0; i < frameIdBytes.length; i++) {
          final byte[] bytesIso = this.frameIds[i].getBytes("ISO-8859-1");
          frameIdBytes[i] = new byte[bytesIso.length];
          for (int j=0; j < frameIdBytes[i].length; j++) {
            frameIdBytes[i][j] = bytesIso[j];
          }
        }
      }
      
      // Defaults are reset before the version check, so a rejected tag leaves default fields.
      this.resetDefaults();
      this.version = this.data[3];
      if (!(this.version == 2 || this.version == 3 || this.version == 4)) {
        return state;
      }
      // The tag size is syncsafe, with 7 bits per byte (2097152 = 2^21), plus the 10-byte header.
      // For example, bytes 00 00 02 01 give 2*128 + 1 + 10 = 267.
      this.tagSize = this.data[6] * 2097152 + (this.data[7] << 14) + (this.data[8] << 7) + this.data[9] + 10;
      if (tag != null) {
        // When reading through TagData, up to tagSize bytes are loaded, and the search limit
        // becomes the returned length.
        dataLength = tag.loadBytes(this.tagSize);
        this.data = tag.bytes;
      }
      
      for (int i=0; i < this.frameIds.length; i++) {
        this.offset = 0;
        // Only TXXX is searched repeatedly to find every occurrence; every other frame uses its
        // first match.
        final boolean isTxxxFrame = (i == 7);
        do {
          this.offset = findPos(this.data, this.offset, frameIdBytes[i], dataLength);
          if (this.offset != -1) {
            int lengthInt = 0;
            // The encoding byte follows the 4-byte id, the 4-byte size and the 2 flag bytes.
            this.encoding = this.data[this.offset + 10];
            // Big-endian 32-bit size from the four bytes after the id; ID3v2.4 sizes are syncsafe (7
            // bits per byte). For example, 00 00 01 00 gives 256 in v2.3 and 128 in v2.4.
            for (int j=this.offset + 4; j < (this.offset + 4) + 4; j++) {
              lengthInt = lengthInt + ((this.data[j] & 0xFF) << ((4 - j + (this.offset + 4) - 1) * (this.version == 4 ? 7 : 8)));
            }
            this.tagSize = lengthInt - 1; // frame size without the encoding byte
            // Skips the frame header and encoding byte. This also moves the next TXXX search past
            // this frame.
            this.offset = this.offset + (10 + 1);
            // A frame must be non-empty and end before dataLength. APIC only needs a non-empty
            // size, since only its presence is recorded.
            if (((this.offset + this.tagSize < dataLength)
                && this.tagSize > 0)
                || (i == 6 && this.tagSize > 0)) {
              state = true;
              if (i == 0) { 
                this.title = this.decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding);
              } else if (i == 1) { 
                this.artist = this.decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding);
              } else if (i == 2) {
                this.album = this.decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding);
              } else if (i == 3 || i == 8) { // TYER or TDRC
                this.year = this.decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding);
              } else if (i == 4) {
                this.genre = lookupGenre(this.decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding));
              } else if (i == 5) {
                this.trackNumber = decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding);
              } else if (i == 6) {
                this.hasArtwork = true;
              } else if (i == 7) { // TXXX
                final String name = decodeText(this.offset, 
                    this.tagSize, dataLength, this.encoding);
                if (name.startsWith("replaygain_track_gain")) {
                  // 21 is the length of the "replaygain_*_gain" description; the value is parsed
                  // from the rest of the text.
                  this.replayGainTrack = parseDecimalFrom(name, 21);
                } else if (name.startsWith("replaygain_album_gain")) {
                  this.replayGainAlbum = parseDecimalFrom(name, 21);
                } else if (name.startsWith("LYRICS")) {
                  // Drops the 6-character "LYRICS" prefix.
                  this.comment = name.substring(6, name.length());
                }
              }
            }
          }
        } while (isTxxxFrame && this.offset > - 1);
      }
    } catch (final Exception e) {
      // Any exception, such as an index past the end of the array, discards all results.
      Logger.log("TagId3V2: " + e);
      state = false;
    }
    return state;
  }
  
  /** Find next occurrence of the specified frame id in the specified array 
   * 
   * @param bytes Array of bytes to search within.
   * @param pos Position within the bytes array to start searching from.
   * @param frameId Bytes of the frame id to locate within the bytes array.
   * @param dataLength Length of the tag data; the last 32 bytes are not searched.
   * @return The position of the first byte in the specified bytes array
   * where the specified frame id is found. If the specified frame id is not
   * found -1 will be returned.
   */
  private int findPos(final byte[] bytes, int pos, final byte[] frameId, final int dataLength) {
    // A match must leave room for the 10-byte frame header, which keeps bytes[i + j] inside the
    // data. A dataLength of 10 or less finds nothing.
    final int posEnd = dataLength - 10;
    for (int i=pos; i<posEnd; i++) {
      for (int j=0; j < frameId.length && bytes[i + j] == frameId[j]; j++) {
        if (j == frameId.length - 1) {
          return i;
        }
      }
    }
    return -1;
  }
  
  /** Decode the tag text into String.
   * 
   * @param index The real offset pointing at the start of the text data 
   * within the tag data.
   * @param length The real length of the text data within the tag data 
   * @param dataLength The real length of the tag data.
   * @param encoding Tag data encoding type: <code>1</code> - UCS-2 (read as UTF-16),
   * <code>2</code> - UTF-16BE, <code>3</code> - UTF-8; any other value uses the
   * configured default charset. A byte order mark always selects UTF-16.
   * @return The String equivalent of the text data.
   * @throws UnsupportedEncodingException In case if the 
   * used character encoding is unsupported.
   */
  private String decodeText(final int index, final int length,
      final int dataLength, final int encoding) 
  throws UnsupportedEncodingException {
    // Checks this.tagSize, not length; the callers pass the same value. Text that reaches
    // dataLength gives "".
    if (index + this.tagSize >= dataLength) { 
      return "";
    }
    String charset = null;
    // A byte order mark overrides the encoding byte.
    if ((this.data[index] == (byte)0xFF && this.data[index + 1] == (byte)0xFE)
      || (this.data[index] == (byte)0xFE && this.data[index + 1] == (byte)0xFF)) {
      charset = "UTF-16";
    } else if (encoding == 1) {
      Logger.log("UCS-2 not supported. Use TF-16");
      charset = "UTF-16";
    } else if (encoding == 2) {
      charset = "UTF-16BE";
    } else if (encoding == 3) {
      charset = "UTF-8";
    } else {
      charset = this.defaultCharset;
    }
    String text = null;
    // An empty charset name decodes with the platform default.
    if (charset.length() == 0) {
      text = new String(this.data, index, length);
    } else {
      text = new String(this.data, index, length, charset);
    }
    // Only ISO-8859-1 text is passed to the fixer.
    if (this.fixEncodingErrors && charset.equals("ISO-8859-1")) {
      text = EncodingFixer.fix(text);
    }
    return text;
  }
  
  /**
   * "(17)" is replaced by GenreTable.names[17], using the first "(" and first ")". A non-numeric
   * or out-of-range number keeps the text as it is.
   */
  private static String lookupGenre(final String g) {
    String genre = g;
    final int first = genre.indexOf("(");
    final int last = genre.indexOf(")");
    if (first > -1 && last > -1) {
      try {
        final String name = genre.substring(first + 1, last);
        genre = GenreTable.names[Integer.parseInt(name)];
      } catch (final Exception e) { } // keep the text as it is
    }
    return genre;
  }
  
}
