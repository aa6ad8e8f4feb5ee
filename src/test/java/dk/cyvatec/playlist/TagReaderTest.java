/*
 * Builds minimal ID3v2, Ogg Vorbis and FLAC files byte by byte and checks the tags SongReader
 * reads from them. The expected values also check how tags are normalised: genre numbers become
 * names, track numbers get two digits and dates keep only the year. id3 and ogg are
 * package-visible, and SongLoaderTest uses them to fill its music folder.
 */
package dk.cyvatec.playlist;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dk.cyvatec.JavaTunes.Track;

public class TagReaderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the low 4 × bits bits of n as four big-endian bytes of bits bits each. With 8 this
   * gives a plain int. With 7 it gives a syncsafe int, for example be(151, 7) = 0, 0, 1, 23
   * because 151 = 128 + 23.
   */
  static byte[] be(int n, int bits) {
    int m = (1 << bits) - 1;
    return new byte[] {(byte) (n >> 3 * bits & m), (byte) (n >> 2 * bits & m), (byte) (n >> bits & m), (byte) (n & m)};
  }

  /** An ID3v2 tag of ISO-8859-1 text frames {id, text}, little padding (the last frame is read too), then 200 bytes standing in for audio. */
  static byte[] id3(int version, String[][] frames) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (String[] f : frames) {
      byte[] text = f[1].getBytes("ISO-8859-1");
      body.write(f[0].getBytes("ISO-8859-1"));
      // The frame size counts the text plus the encoding byte. Only v2.4 frame sizes are syncsafe.
      body.write(be(text.length + 1, version == 4 ? 7 : 8));
      // Two flag bytes, then encoding byte 0 (ISO-8859-1).
      body.write(new byte[3]);
      body.write(text);
    }
    body.write(new byte[8]);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // "ID3", major version, revision 0 and flags 0, then the syncsafe tag size, which excludes
    // this 10-byte header.
    out.write(new byte[] {'I', 'D', '3', (byte) version, 0, 0});
    out.write(be(body.size(), 7));
    body.writeTo(out);
    // 200 zero bytes follow the tag in place of audio data.
    out.write(new byte[200]);
    return out.toByteArray();
  }

  /**
   * A 32-bit little-endian int. write(int) keeps only the low 8 bits of each shift.
   */
  static void le(ByteArrayOutputStream out, int n) {
    out.write(n); out.write(n >> 8); out.write(n >> 16); out.write(n >> 24);
  }

  /** The Vorbis comment body: vendor, count, "KEY=value" items. */
  static byte[] comments(String... items) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Vendor string length 4, then the vendor "test".
    le(out, 4);
    out.write("test".getBytes());
    le(out, items.length);
    for (String s : items) {
      byte[] b = s.getBytes("UTF-8");
      le(out, b.length);
      out.write(b);
    }
    return out.toByteArray();
  }

  static byte[] oggPage(int seq, byte[] packet) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write("OggS".getBytes());
    // Version, header type, granule position and serial number, all zero. The sequence number, a
    // CRC left at 0 and the lacing table follow.
    out.write(new byte[14]);
    le(out, seq);
    le(out, 0);
    // A packet of L bytes takes L / 255 lacing values of 255 and then one value of L % 255. For
    // example, 339 bytes gives the values 255 and 84.
    out.write(packet.length / 255 + 1);
    for (int i = 0; i < packet.length / 255; i++) out.write(255);
    out.write(packet.length % 255);
    out.write(packet);
    return out.toByteArray();
  }

  /** An Ogg Vorbis head: identification packet, then the comment packet. */
  static byte[] ogg(String... items) throws Exception {
    ByteArrayOutputStream ident = new ByteArrayOutputStream(), comment = new ByteArrayOutputStream();
    // Type 1, "vorbis" and 23 zero bytes make the 30-byte identification header.
    ident.write(1); ident.write("vorbis".getBytes()); ident.write(new byte[23]);
    // Type 3, "vorbis", the comments, then the framing bit.
    comment.write(3); comment.write("vorbis".getBytes()); comment.write(comments(items)); comment.write(1);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(oggPage(0, ident.toByteArray()));
    out.write(oggPage(1, comment.toByteArray()));
    out.write(new byte[100]);
    return out.toByteArray();
  }

  private Track read(String name, byte[] data) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), data);
    return new SongReader().readTrack(f);
  }

  @Test
  public void id3v23AndV24SyncsafeFrames() throws Exception {
    Track t = read("a.mp3", id3(3, new String[][] {{"TIT2", "Title"}, {"TPE1", "Artist"}, {"TALB", "Album"},
        {"TYER", "2001"}, {"TCON", "(17)"}, {"TRCK", "3/12"}}));
    // TCON "(17)" is genre number 17, Rock, and TRCK "3/12" becomes "03".
    assertEquals("Title|Artist|Album|2001|Rock|03",
        t.title + "|" + t.artist + "|" + t.album + "|" + t.year + "|" + t.genre + "|" + t.trackNumber);

    // v2.4 sizes are syncsafe: a 151-byte frame reads 279 as a plain int. A 9000-byte frame
    // makes the tag longer than the first chunk read.
    String longTitle = new String(new char[150]).replace('\0', 'x');
    String big = new String(new char[9000]).replace('\0', 'c');
    t = read("b.mp3", id3(4, new String[][] {{"TIT2", longTitle}, {"TCOM", big}, {"TPE1", "Band"},
        {"TDRC", "2004-05-06"}}));
    assertEquals(longTitle, t.title);
    assertEquals("Band", t.artist);
    // The TDRC date keeps only its year.
    assertEquals("2004", t.year);
  }

  @Test
  public void vorbisCommentsOfOggAndFlac() throws Exception {
    // The 308-byte COMMENT item pushes the comment packet past 255 bytes, so it needs more than
    // one lacing value.
    String pad = new String(new char[300]).replace('\0', 'p');
    Track t = read("c.ogg", ogg("COMMENT=" + pad, "title=Sång", "ARTIST=Band", "ALBUM=Disc",
        "DATE=2005-04-01", "TRACKNUMBER=2", "REPLAYGAIN_TRACK_GAIN=-6.50 dB"));
    assertEquals("Sång|Band|Disc|2005|02", t.title + "|" + t.artist + "|" + t.album + "|" + t.year + "|" + t.trackNumber);
    // "-6.50 dB" is read as -6.5. The lower-case key "title" and the UTF-8 å are expected to work
    // as well.
    assertEquals(-6.5, t.trackGain, 0.001);

    ByteArrayOutputStream flac = new ByteArrayOutputStream();
    flac.write("fLaC".getBytes());
    // STREAMINFO block header: type 0, not last, with a 24-bit length of 34.
    flac.write(new byte[] {0, 0, 0, 34});
    flac.write(new byte[34]);
    byte[] c = comments("TITLE=Flac Song", "GENRE=blues");
    // 0x84 is the last-block flag 0x80 plus type 4 (Vorbis comment), followed by the 24-bit
    // big-endian length.
    flac.write(new byte[] {(byte) 0x84, 0, (byte) (c.length >> 8), (byte) c.length});
    flac.write(c);
    t = read("d.flac", flac.toByteArray());
    // The genre "blues" is expected to come out capitalised.
    assertEquals("Flac Song|Blues", t.title + "|" + t.genre);
  }
}
