package dk.cyvatec.playlist;

import dk.cyvatec.util.Logger;

/**
 * Reads Vorbis comments ("KEY=value" items): from the comment header of an Ogg Vorbis stream
 * ("OggS"), from the VORBIS_COMMENT block of a FLAC file ("fLaC"), and the same keys from an APEv2
 * tag ("APETAGEX") at the end of the data, as WavPack files carry.
 */
public final class OggTagReader extends AbstractTagReader {
  private TagData tag;
  private byte[] data;
  private int length;
  
  /**
   * Given bytes are all there is. With null, the reader works on the TagData and loads more as
   * needed.
   */
  protected final boolean parseTags(final TagData tag, final byte[] bytes) {
    this.tag = tag;
    this.data = bytes;
    if (this.data == null) {
      this.data = tag.bytes;
    }
    this.length = this.data.length;
    this.resetDefaults();
    // Format errors, such as an index past the data, are caught and give false.
    try {
      if (startsWith(0, "OggS")) {
        return parseOgg();
      } else if (startsWith(0, "fLaC")) {
        return parseFlac();
      }
      // Neither magic at the start: look for an APE footer at the end.
      return parseApe();
    } catch (final Exception e) {
      Logger.log("OggTagReader: " + e);
      return false;
    }
  }
  
  /**
   * Joins the segments of the pages into packets until the comment packet ("\003vorbis") is
   * complete. When the data ends first, the part read so far is used.
   */
  private boolean parseOgg() throws Exception {
    final java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
    int page = 0;
    // Page header: 27 bytes, with byte 26 the segment count, then one lacing byte per segment.
    while (ensure(page + 27) && startsWith(page, "OggS")) {
      final int segments = this.data[page + 26] & 0xFF;
      if (!ensure(page + 27 + segments)) {
        break;
      }
      int pos = page + 27 + segments;
      for (int i = 0; i < segments; i++) {
        final int lace = this.data[page + 27 + i] & 0xFF;
        // ensure may load more and replace data. Read this.data after it, never a copy taken
        // before.
        if (!ensure(pos + lace)) {
          // Truncated: keep what remains. max(0, …) covers a pos already past the end.
          packet.write(this.data, pos, Math.max(0, this.length - pos));
          return parseCommentPacket(packet.toByteArray());
        }
        packet.write(this.data, pos, lace);
        pos += lace;
        // A lace below 255 ends the packet, while 255 carries on, also into the next page.
        // Segments 255, 255 and 10 make a 520-byte packet.
        if (lace < 255) {
          final byte[] p = packet.toByteArray();
          if (p.length > 7 && p[0] == 3 && new String(p, 1, 6, "ISO-8859-1").equals("vorbis")) {
            return parseCommentPacket(p);
          }
          // Not the comment packet (the identification packet comes first), so start the next one.
          packet.reset();
        }
      }
      // The next page starts right after this page's last segment.
      page = pos;
    }
    return parseCommentPacket(packet.toByteArray());
  }
  
  private boolean parseCommentPacket(final byte[] p) throws Exception {
    // A type byte 3 plus "vorbis" is 7 bytes, so the comments start at 7.
    if (p.length > 7 && p[0] == 3 && new String(p, 1, 6, "ISO-8859-1").equals("vorbis")) {
      return parseComments(p, 7, p.length);
    }
    return false;
  }
  
  /**
   * Metadata blocks: 1 byte type (bit 7 = last block), 3 bytes big-endian length. Type 4 holds the
   * comments, type 6 a picture.
   */
  private boolean parseFlac() throws Exception {
    boolean found = false;
    // Blocks start after the 4-byte "fLaC".
    int pos = 4;
    boolean last = false;
    while (!last && ensure(pos + 4)) {
      final int type = this.data[pos] & 0x7F;
      last = (this.data[pos] & 0x80) != 0;
      // Header bytes 84 00 00 28 mean the last block, type 4, 40 bytes long.
      final int size = ((this.data[pos + 1] & 0xFF) << 16) | ((this.data[pos + 2] & 0xFF) << 8)
        | (this.data[pos + 3] & 0xFF);
      pos += 4;
      // A picture is only noted, not read.
      if (type == 6) {
        this.hasArtwork = true;
        found = true;
      } else if (type == 4) {
        // The load result is not needed: the end is clamped to what is loaded.
        ensure(pos + size);
        found |= parseComments(this.data, pos, Math.min(pos + size, this.length));
      }
      pos += size;
    }
    return found;
  }
  
  /**
   * A vendor string, then a count of items, each a 32-bit little-endian length and UTF-8 text.
   */
  private boolean parseComments(final byte[] b, int pos, final int end) throws Exception {
    boolean found = false;
    if (pos + 4 > end) {
      return false;
    }
    // Skips the vendor string. A length of 2^31 or more reads negative, which pos < 0 catches.
    pos += 4 + readInt(b, pos);
    if (pos < 0 || pos + 4 > end) {
      return false;
    }
    final int count = readInt(b, pos);
    pos += 4;
    // count is not trusted. The loop also stops when no 4-byte length fits.
    for (int i = 0; i < count && pos + 4 <= end; i++) {
      final int size = readInt(b, pos);
      pos += 4;
      if (size < 0 || pos + size > end) {
        break;
      }
      final String item = new String(b, pos, size, "UTF-8");
      pos += size;
      final int eq = item.indexOf('=');
      // Items without '=' or with an empty key are skipped.
      if (eq > 0) {
        found |= setField(item.substring(0, eq), item.substring(eq + 1));
      }
    }
    return found;
  }
  
  /**
   * The footer ("APETAGEX", version, size of items and footer, item count, flags) is looked for
   * at the end, or before a 128-byte ID3v1 tag. Each item: 32-bit value length, 32-bit flags,
   * key ending in 0, value.
   */
  private boolean parseApe() throws Exception {
    // With data shorter than 32 or 160 bytes, startsWith gets a negative position and gives false.
    int footer = this.length - 32;
    if (!startsWith(footer, "APETAGEX")) {
      footer -= 128;
      if (!startsWith(footer, "APETAGEX")) {
        return false;
      }
    }
    boolean found = false;
    final int count = readInt(this.data, footer + 16);
    // The size at +12 counts items plus footer, not a header. A size of 100 puts the first item 68
    // bytes before the footer.
    int pos = footer + 32 - readInt(this.data, footer + 12);
    // The count at +16 is not trusted. pos must stay inside the area before the footer.
    for (int i = 0; i < count && pos >= 0 && pos + 8 < footer; i++) {
      final int size = readInt(this.data, pos);
      final int flags = readInt(this.data, pos + 4);
      pos += 8;
      int keyEnd = pos;
      while (keyEnd < footer && this.data[keyEnd] != 0) {
        keyEnd++;
      }
      final String key = new String(this.data, pos, keyEnd - pos, "ISO-8859-1");
      // Skips the key's terminating 0.
      pos = keyEnd + 1;
      if (size < 0 || pos + size > footer) {
        break;
      }
      // Flag bits 1-2 give the value type: 0 is UTF-8 text. Other types are checked only for cover
      // art.
      if ((flags & 6) == 0) {
        found |= setField(key, new String(this.data, pos, size, "UTF-8"));
      } else if (key.toUpperCase().startsWith("COVER ART")) {
        this.hasArtwork = true;
        found = true;
      }
      pos += size;
    }
    return found;
  }
  
  /**
   * The first value of each field is kept. Returns true for a known key.
   */
  private boolean setField(final String name, final String value) {
    // Keys compare ignoring case.
    final String key = name.toUpperCase();
    if (key.equals("TITLE")) {
      this.title = first(this.title, value);
    } else if (key.equals("ARTIST")) {
      this.artist = first(this.artist, value);
    } else if (key.equals("ALBUM")) {
      this.album = first(this.album, value);
    } else if (key.equals("DATE") || key.equals("YEAR")) {
      this.year = first(this.year, value);
    } else if (key.equals("GENRE")) {
      this.genre = first(this.genre, value);
    } else if (key.equals("TRACKNUMBER") || key.equals("TRACK")) {
      this.trackNumber = first(this.trackNumber, value);
    } else if (key.equals("COMMENT") || key.equals("DESCRIPTION")) {
      this.comment = first(this.comment, value);
    } else if (key.equals("REPLAYGAIN_TRACK_GAIN")) {
      // Gains are not first-wins: a later value replaces an earlier one.
      this.replayGainTrack = parseDecimalFrom(value, 0);
    } else if (key.equals("REPLAYGAIN_ALBUM_GAIN")) {
      this.replayGainAlbum = parseDecimalFrom(value, 0);
    } else if (key.equals("METADATA_BLOCK_PICTURE") || key.equals("COVERART")) {
      this.hasArtwork = true;
    } else {
      return false;
    }
    return true;
  }
  
  private static String first(final String current, final String value) {
    return current.length() > 0 ? current : value;
  }
  
  /**
   * True when the first n bytes are available, loading more through the TagData when there is one.
   */
  private boolean ensure(final int n) {
    if (n <= this.length) {
      return true;
    }
    if (this.tag == null) {
      return false;
    }
    // Asks for at least double to limit reloads. With 4096 bytes loaded and 5000 needed, 8192 are
    // asked for.
    this.length = this.tag.loadBytes(Math.max(n, this.length * 2));
    this.data = this.tag.bytes;
    return n <= this.length;
  }
  
  private boolean startsWith(final int pos, final String magic) {
    // A negative pos, or one too close to the end, gives false rather than an exception.
    if (pos < 0 || pos + magic.length() > this.length) {
      return false;
    }
    for (int i = 0; i < magic.length(); i++) {
      // Compares bytes with chars, so magic strings must be ASCII.
      if (this.data[pos + i] != magic.charAt(i)) {
        return false;
      }
    }
    return true;
  }
  
  private static int readInt(final byte[] b, final int pos) {
    // Little-endian. A top byte of 0x80 or more gives a negative int, which callers check.
    return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8) | ((b[pos + 2] & 0xFF) << 16)
      | ((b[pos + 3] & 0xFF) << 24);
  }
  
}
