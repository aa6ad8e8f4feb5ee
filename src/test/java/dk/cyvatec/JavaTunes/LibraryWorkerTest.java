/*
 * Checks LibraryWorker's shared static lists: a songs.xml save and reload in a temporary folder,
 * artist and title lookups, album grouping and the play-count order of SongRankComparator. clear
 * empties tracks, karaokeTracks and albumGroups, so each step starts from nothing.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryWorkerTest
{
	/**
	 * Gives each test a fresh folder for songs.xml, deleted after it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static Track track(String path, String artist, String album, String number, String title)
	{
		Track t = new Track();
		t.path = path;
		t.artist = artist;
		t.album = album;
		t.trackNumber = number;
		t.title = title;
		return t;
	}

	private static void clear()
	{
		LibraryWorker.tracks.clear();
		LibraryWorker.karaokeTracks.clear();
		LibraryWorker.albumGroups.clear();
	}

	@Test
	public void songsXmlSaveAndLoad() throws Exception
	{
		// A save that cannot write its file (no such folder) leaves the changes unsaved.
		AppConfig.songsFile = new File(tmp.getRoot(), "none/songs.xml").getPath();
		// dirty is set first so the failed save can be seen to leave it true; the successful save
		// below must clear it.
		LibraryWorker.dirty = true;
		new LibraryWorker().save();
		assertTrue(LibraryWorker.dirty);
		AppConfig.songsFile = new File(tmp.getRoot(), "songs.xml").getPath();
		clear();
		Track b = track("/lw/b.mp3", "Beta", "Disc", "02", "Song B");
		b.year = "1999";
		b.genre = "Rock";
		b.lastModified = 1214000000000L;
		b.trackGain = -6.5;
		b.albumGain = -7.1;
		// The title's ampersand and angle brackets test escaping: on reload the brackets come back
		// as spaces, giving "Fish &  Chips ".
		Track a = track("/lw/a.mp3", "Alpha", "", "", "Fish & <Chips>");
		a.albumGain = -3.0;
		Track k = track("/lw/k.mp3", "Choir", "", "", "Sing");
		k.karaoke = true;
		// Out of library order: the saved file is sorted again on load.
		LibraryWorker.tracks.add(b);
		LibraryWorker.tracks.add(a);
		// The karaoke track goes in its own list and is reloaded into karaokeTracks, not tracks.
		LibraryWorker.karaokeTracks.add(k);
		new LibraryWorker().save();
		assertFalse(LibraryWorker.dirty);
		clear();

		new LibraryWorker().run();
		assertEquals(2, LibraryWorker.tracks.size());
		// Alpha's track is at index 0 though it was saved second, since the load sorts the list
		// again.
		Track a2 = (Track) LibraryWorker.tracks.get(0);
		assertEquals("/lw/a.mp3|Alpha|Fish &  Chips ", a2.path + "|" + a2.artist + "|" + a2.title);
		// A gain never set is read back as Defaults.UNSET, while the set album gain survives.
		assertEquals(Defaults.UNSET, a2.trackGain, 0);
		assertEquals(-3.0, a2.albumGain, 0);
		Track b2 = (Track) LibraryWorker.tracks.get(1);
		assertEquals("Beta|Disc|02|Song B|1999|Rock|1214000000000",
				b2.artist + "|" + b2.album + "|" + b2.trackNumber + "|" + b2.title + "|" + b2.year + "|" + b2.genre + "|" + b2.lastModified);
		assertEquals(-6.5, b2.trackGain, 0);
		assertEquals(-7.1, b2.albumGain, 0);
		assertEquals(1, LibraryWorker.karaokeTracks.size());
		assertTrue(((Track) LibraryWorker.karaokeTracks.get(0)).karaoke);
		// findByPath returns the very object the load created.
		assertSame(b2, LibraryWorker.findByPath("/lw/b.mp3"));
	}

	@Test
	public void artistLookupAlbumGroupsAndPlayCountOrder()
	{
		clear();
		// Titles run against the artist order.
		String[][] rows = { { "Abba", "", "", "Zz" }, { "Cher", "", "", "Yy" }, { "Cher", "", "", "Xx" },
				{ "Doors", "", "", "Ww" }, { "Eagles", "Hotel", "01", "Cc" }, { "Eagles", "Hotel", "02", "Bb" },
				{ "Eagles", "Hotel", "03", "Aa" } };
		for (int i = 0; i < rows.length; i++)
			LibraryWorker.addTrack(track("/cmp/" + i + ".mp3", rows[i][0], rows[i][1], rows[i][2], rows[i][3]));
		// The lookup ignores case: "cher" finds both Cher tracks.
		assertEquals(2, LibraryWorker.tracksByArtist("cher").size());
		assertEquals("Ww", LibraryWorker.findTrack("Doors", "Ww", null).title);
		assertNull(LibraryWorker.findTrack("Doors", "Zz", null));

		// The last group holds exactly the minimum of three tracks, numbered 1, 2, 3.
		new LibraryWorker().groupAlbums();
		// Only the three Eagles tracks share a non-empty album, so exactly one group forms.
		assertEquals(1, LibraryWorker.albumGroups.size());
		Album album = (Album) LibraryWorker.albumGroups.get(0);
		// After addTrack the Eagles tracks hold indexes 4 to 6, and each links to the group.
		for (int i = 4; i < rows.length; i++)
			assertSame(album, ((Track) LibraryWorker.tracks.get(i)).albumGroup);

		ArrayList list = new ArrayList();
		for (int i = 0; i < 3; i++)
		{
			Track t = new Track();
			t.playCount = new int[] { 1, 5, 3 }[i];
			list.add(t);
		}
		// Play counts 1, 5 and 3 sort to 5 first and 1 last, so the most played rank highest.
		Collections.sort(list, new SongRankComparator());
		assertEquals(5, ((Track) list.get(0)).playCount);
		assertEquals(1, ((Track) list.get(2)).playCount);
	}
}
