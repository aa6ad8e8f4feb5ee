package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class TrackTest
{
	private static Track track(String artist, String album, String tn, String title)
	{
		Track t = new Track();
		t.artist = artist;
		t.album = album;
		t.trackNumber = tn;
		t.title = title;
		return t;
	}

	/**
	 * Library order keeps an artist's albums together and each album in track order, whatever the
	 * case of the names.
	 */
	@Test
	public void libraryOrderIsArtistAlbumTrackNumberTitleIgnoringCase()
	{
		// b and c share album and track number, so the title decides, ignoring case: "Knowing Me"
		// before "knowing You".
		Track a = track("abba", "Gold", "01", "Dancing Queen");
		Track b = track("ABBA", "gold", "02", "Knowing Me");
		Track c = track("Abba", "Gold", "02", "knowing You");
		Track d = track("Abba", "Waterloo", "01", "A");
		Track e = track("Beatles", "Abbey Road", "01", "Come Together");
		ArrayList list = new ArrayList();
		Collections.addAll(list, e, d, c, b, a);
		Collections.sort(list);
		assertEquals(java.util.Arrays.asList(a, b, c, d, e), list);
	}

	/**
	 * The search text looks in artist, title and album; without text the year box, then the genre
	 * box decides.
	 */
	@Test
	public void filterByTextYearOrGenre()
	{
		Track t = track("Miles Davis", "Kind of Blue", "01", "So What");
		t.year = "1959";
		t.genre = "Jazz";
		assertTrue(t.matchesFilter("miles", "", ""));
		assertTrue(t.matchesFilter("WHAT", "", ""));
		assertTrue(t.matchesFilter("of blue", "", ""));
		// When search text is given it alone decides, even though year and genre would match.
		assertFalse(t.matchesFilter("rock", "1959", "Jazz"));
		assertTrue(t.matchesFilter("", "1959", ""));
		assertFalse(t.matchesFilter("", "1960", ""));
		assertTrue(t.matchesFilter("", "", "Jazz"));
		// With no text, year or genre, nothing matches.
		assertFalse(t.matchesFilter("", "", ""));
		// 'm' matches the artist's first letter. 'd', the start of its second word, does not.
		assertTrue(t.matchesKey('m'));
		assertFalse(t.matchesKey('d'));
	}

	/**
	 * The codes pick the decoder thread in Player; streams without a known extension are 0 and
	 * still remote.
	 */
	@Test
	public void formatCodeAndRemoteFromThePath()
	{
		// The extension is matched ignoring case.
		assertEquals(1, Track.pathType("/m/a.MP3"));
		assertEquals(2, Track.pathType("/m/a.ogg"));
		assertEquals(3, Track.pathType("/m/a.flac"));
		assertEquals(4, Track.pathType("/m/a.wv"));
		assertEquals(0, Track.pathType("/m/a.wma"));
		Track t = new Track();
		t.path = "http://radio.example:8000/live";
		// A stream URL without a known extension gets code 0.
		assertEquals(0, t.getCodec());
		assertTrue(Track.isRemote(t.path));
		// Remote goes by the start of the path, not by "http" anywhere in it.
		assertFalse(Track.isRemote("/m/http.mp3"));
	}
}
