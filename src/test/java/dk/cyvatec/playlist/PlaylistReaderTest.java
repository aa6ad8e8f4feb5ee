/*
 * Writes playlists into a temporary folder and reads each one with the reader createReader picks
 * for its extension. Local entries must come out as absolute paths in paths and URL entries as
 * Track objects in tracks, each list in file order.
 */
package dk.cyvatec.playlist;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dk.cyvatec.JavaTunes.Track;

public class PlaylistReaderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private PlaylistReader read(String name, String text) throws Exception {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
    PlaylistReader reader = PlaylistReader.createReader(f);
    reader.read(f);
    return reader;
  }

  private static String tracks(PlaylistReader r) {
    String s = "";
    // Each track appears as path=toString(), so the expected strings also check the title text the
    // reader built.
    for (Object o : r.tracks) s += ((Track) o).path + "=" + o + ";";
    return s;
  }

  @Test
  public void m3uAndPlsEntriesInFileOrder() throws Exception {
    String dir = tmp.getRoot().getPath() + File.separator;
    PlaylistReader m3u = read("a.m3u", "#EXTM3U\n#EXTINF:100,Local - Song\r\none.mp3\r\nhttp://h/radio1\n"
        + "#EXTINF:-1,Band - Stream\nhttp://h/radio2\nsub" + File.separator + "two.ogg\nreadme.txt\n");
    // Relative entries resolve against the playlist's folder. readme.txt is expected to be left
    // out.
    assertEquals("[" + dir + "one.mp3, " + dir + "sub" + File.separator + "two.ogg]", m3u.paths.toString());
    // The local entry's #EXTINF does not carry over to the next URL.
    assertEquals("http://h/radio1= - radio1;http://h/radio2=Band - Stream;", tracks(m3u));

    PlaylistReader pls = read("b.pls", "[playlist]\nFile1=a.mp3\nTitle1=A\nFile2=http://h/s1\nTitle2=Station One\n"
        + "File3=b.mp3\nFile4=http://h/s2\nNumberOfEntries=4\n");
    assertEquals("[" + dir + "a.mp3, " + dir + "b.mp3]", pls.paths.toString());
    // Without a Title line, s2 falls back to the last part of its URL, as radio1 does in the m3u.
    assertEquals("http://h/s1= - Station One;http://h/s2= - s2;", tracks(pls));
  }
}
