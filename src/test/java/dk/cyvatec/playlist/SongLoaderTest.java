/*
 * Scans a temporary music folder three times and checks how LibraryWorker's track and karaoke
 * lists change as files are added, rewritten and deleted. scan starts a SongLoader thread, blocks
 * on a latch until it dispatches "end", and returns that event's argument. The library lists are
 * static, so the test first clears them and points AppConfig.songsFile into the temporary folder.
 */
package dk.cyvatec.playlist;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dk.cyvatec.JavaTunes.AppConfig;
import dk.cyvatec.JavaTunes.LibraryWorker;
import dk.cyvatec.JavaTunes.Track;
import dk.cyvatec.util.EventDispatcher;

public class SongLoaderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static File write(File f, byte[] data) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
    return f;
  }

  private String scan(File dir, boolean removeDeleted) throws Exception {
    // A one-element array lets the anonymous listener hand back the value. The latch's countDown
    // and await make that write visible to the test thread.
    final String[] end = new String[1];
    final CountDownLatch done = new CountDownLatch(1);
    SongLoader loader = new SongLoader(new EventDispatcher() {
      public void dispatch(Object arg, String event) {
        if ("end".equals(event)) {
          end[0] = (String) arg;
          done.countDown();
        }
      }
    }, new File[] {dir});
    loader.removeDeleted = removeDeleted;
    loader.start();
    // Fails, rather than hanging, if the scan has not ended within 30 s.
    assertTrue(done.await(30, TimeUnit.SECONDS));
    return end[0];
  }

  @Test
  public void loadSongsAddsRereadsAndRemoves() throws Exception {
    AppConfig.songsFile = new File(tmp.getRoot(), "songs.xml").getPath();
    LibraryWorker.tracks.clear();
    LibraryWorker.karaokeTracks.clear();
    File dir = tmp.newFolder("music");
    File plain = write(new File(dir, "Abba - Waterloo.mp3"), new byte[300]);
    File tagged = write(new File(dir, "sub/t.mp3"), TagReaderTest.id3(3, new String[][] {{"TIT2", "Song"}, {"TPE1", "Band"}}));
    File karaoke = write(new File(dir, "k.ogg"), TagReaderTest.ogg("TITLE=Sing", "ARTIST=Choir"));
    write(new File(dir, "k.cdg"), new byte[24]);
    write(new File(dir, "notes.txt"), new byte[10]);

    assertTrue(scan(dir, false).startsWith("Done"));
    // The two tracks are the untagged mp3 and the ID3-tagged one. k.ogg, which has k.cdg beside
    // it, is expected on the karaoke list. notes.txt and k.cdg are not tracks.
    assertEquals(2, LibraryWorker.tracks.size());
    Track t = LibraryWorker.findByPath(plain.getAbsolutePath());
    // Without tags, artist and title come from the "Artist - Title" file name.
    assertEquals("Abba|Waterloo", t.artist + "|" + t.title);
    assertEquals(1, LibraryWorker.karaokeTracks.size());
    t = (Track) LibraryWorker.karaokeTracks.get(0);
    assertTrue(t.karaoke);
    assertEquals(karaoke.getAbsolutePath() + "|Choir|Sing", t.path + "|" + t.artist + "|" + t.title);
    assertTrue(new File(AppConfig.songsFile).length() > 0);

    write(tagged, TagReaderTest.id3(3, new String[][] {{"TIT2", "New Song"}, {"TPE1", "Band"}}));
    // The time is moved a minute back, yet the new title is still expected after the rescan, so a
    // newer time is not what triggers the reread.
    tagged.setLastModified(tagged.lastModified() - 60000);
    assertTrue(plain.delete());
    // With removeDeleted set, the deleted file's track is dropped.
    scan(dir, true);
    assertNull(LibraryWorker.findByPath(plain.getAbsolutePath()));
    assertEquals(1, LibraryWorker.tracks.size());
    assertEquals("New Song", LibraryWorker.findByPath(tagged.getAbsolutePath()).title);

    // A file that comes back is found again.
    write(plain, new byte[300]);
    scan(dir, false);
    assertEquals(2, LibraryWorker.tracks.size());
  }
}
