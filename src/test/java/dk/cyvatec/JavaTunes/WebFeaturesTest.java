/*
 * Points the JVM's http proxy at a StubWebServer that serves files from a temporary directory, so
 * the app's fixed web addresses reach it. The server, directory and proxy settings live for the
 * whole class. setUp empties the library and installs a listener that appends each dispatch's
 * source and event to two parallel lists, so index i of sources and events belongs to the same
 * dispatch. The worker objects are driven by calling run() directly, so their work ends on the
 * test thread before the assertions.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dk.cyvatec.util.EventDispatcher;
import webstub.StubWebServer;

/** Last.fm, similar songs, top tracks, tag search and radio against the stand-in web server. */
public class WebFeaturesTest
{
	private static StubWebServer server;
	private static File dir;
	private final List events = new ArrayList(), sources = new ArrayList();

	@BeforeClass
	public static void startServer() throws Exception
	{
		dir = Files.createTempDirectory("web").toFile();
		// The catalogue: a user name and password, then one line per track as artist | title | a
		// number | comma-separated tags.
		write("lastfm.txt", "user | demo | secret\n"
				+ "track | Alpha Band | First Light | 900 | rock,pop\n"
				+ "track | Alpha Band | Second Wind | 700 | rock\n"
				+ "track | Alpha Band | Not Owned | 800 | rock\n"
				+ "track | Beta Group | Open Road | 800 | rock,indie\n"
				+ "track | Beta Group | Night Drive | 500 | indie\n"
				+ "track | Gamma Trio | Slow Song | 600 | jazz\n");
		write("radio.txt", "Now on air: Open Road\n");
		// 30000 bytes of 'x' for radio.mp3, more than the 20000 bytes the radio test reads.
		write("radio.mp3", new String(new char[30000]).replace('\0', 'x'));
		// Port 0 lets the system choose a free port. The scrobble test reads submissions.txt back
		// as the record of what was submitted.
		server = new StubWebServer(0, dir, new File(dir, "submissions.txt"));
		server.start();
		proxy(server.getPort());
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Sends every plain http URL connection in the JVM through the given local port. The scrobble
	 * test uses this to switch between a dead port and the server.
	 */
	private static void proxy(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	private static void write(String name, String text) throws IOException
	{
		Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
	}

	private static Track song(String artist, String title)
	{
		Track t = new Track();
		t.artist = artist;
		t.title = title;
		t.path = "/music/" + artist + "/" + title + ".mp3";
		// Adds the track to the static library, which setUp replaces before each test.
		LibraryWorker.addTrack(t);
		return t;
	}

	private static List titles(List tracks)
	{
		List l = new ArrayList();
		for (Object t : tracks)
			l.add(((Track) t).title);
		return l;
	}

	@Before
	public void setUp()
	{
		LibraryWorker.tracks = new ArrayList();
		PlayerEvents.listener = new EventDispatcher() {
			public void dispatch(Object source, String event) {
				sources.add(source);
				events.add(event);
			}
		};
	}

	@After
	public void tearDown()
	{
		PlayerEvents.listener = null;
	}

	@Test
	public void similarSongsComeFromArtistsSharingTags()
	{
		// Not Owned is in the catalogue but is never added with song(). Gamma Trio's only tag,
		// jazz, matches none of Alpha Band's, so neither appears in the expected result.
		Track current = song("Alpha Band", "First Light");
		song("Alpha Band", "Second Wind");
		song("Beta Group", "Open Road");
		song("Beta Group", "Night Drive");
		song("Gamma Trio", "Slow Song");
		SimilarSongsFinder.clearCache();
		SimilarSongsFinder finder = new SimilarSongsFinder(PlayerEvents.listener);
		finder.track = current;
		finder.run();

		// the similar artist's songs (more than one each) and the artist's own other songs
		List found = new ArrayList();
		Track t;
		// pollCache hands out the found tracks until it returns null. They are sorted because
		// their order is not asserted.
		while ((t = SimilarSongsFinder.pollCache()) != null)
			found.add(t.title);
		java.util.Collections.sort(found);
		assertEquals("[Night Drive, Open Road, Second Wind]", found.toString());
		// The count in parentheses equals the three titles found above.
		assertEquals("Alpha Band (3)", sources.get(0));
		assertEquals("similar", events.get(0));
	}

	@Test
	public void topTracksGreatestHitsAndTagSearch() throws Exception
	{
		// The catalogue lists this as "Second Wind" without " (Live)", yet it is expected among
		// the top tracks. Not Owned, absent from the library, is not.
		song("Alpha Band", "Second Wind (Live)");
		song("Alpha Band", "First Light");
		song("Beta Group", "Night Drive");
		song("Gamma Trio", "Slow Song");

		SearchThread search = new SearchThread();
		search.artistName = "Alpha Band";
		search.run();
		assertEquals("TopTracksFinished:Alpha Band:", events.get(0));
		assertEquals("[First Light, Second Wind (Live)]", titles((List) sources.get(0)).toString());

		search = new SearchThread();
		search.artistName = "Alpha Band";
		search.greatestHits = true;
		search.run();
		assertEquals("MixAlbumCreated", events.get(1));
		Album album = (Album) sources.get(1);
		assertEquals(2, album.trackCount);
		assertEquals("First Light", album.firstTrack().title);

		// Open Road is also tagged indie but is not in this test's library, so only Night Drive is
		// expected.
		assertEquals("[Night Drive]", titles(SearchThread.findByTag("indie")).toString());
	}

	private static String submit(String title, String trackNumber)
	{
		LastFmSubmitter lastFm = new LastFmSubmitter();
		lastFm.track = title;
		lastFm.album = "Dawn";
		lastFm.artist = "Alpha Band";
		lastFm.trackNumber = trackNumber;
		lastFm.duration = "200";
		lastFm.startTime = 120;
		lastFm.run();
		return title;
	}

	@Test
	public void scrobbleWaitsWhileServerIsDownAndGoesWithTheNext() throws Exception
	{
		// Keeps the cache file in the temporary directory, where it survives between the two
		// submits.
		AppConfig.lastFmCacheFile = new File(dir, "lastfm.cache.txt").getPath();
		Config.set("LastFmUsername", Settings.encode("demo"));
		Config.set("LastFmPassword", Settings.encode("secret"));
		File record = new File(dir, "submissions.txt");

		// Binding port 0 and closing it again gives a port with nothing listening, so the first
		// submission's connection fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxy(closed.getLocalPort());
		submit("First Light", "");
		proxy(server.getPort());
		// The failed submission reaches no server but is written to the cache file.
		assertFalse(record.exists());
		assertTrue(new File(AppConfig.lastFmCacheFile).exists());

		long now = System.currentTimeMillis() / 1000;
		submit("Second Wind", "2");
		// The second submission also sends the cached one, so the cache file is gone and the
		// server recorded 2 lines, the cached one first.
		assertFalse(new File(AppConfig.lastFmCacheFile).exists());
		List lines = Files.readAllLines(record.toPath());
		assertEquals(2, lines.size());
		// A limit of -1 keeps trailing empty fields, which the subList(4, 10) check relies on.
		String[] first = ((String) lines.get(0)).split("\t", -1);
		assertEquals("[demo, Alpha Band, First Light]", java.util.Arrays.asList(first).subList(0, 3).toString());
		// Field 8 holds the track number: empty here and "2" on the second line.
		assertEquals("[P, , 200, Dawn, , ]", java.util.Arrays.asList(first).subList(4, 10).toString());
		String[] second = ((String) lines.get(1)).split("\t", -1);
		assertEquals("Second Wind", second[2]);
		// The timestamp must lie within 2 s of now − 120, matching startTime = 120 in submit.
		assertEquals(now - 120, Long.parseLong(second[3]), 2);
		assertEquals("2", second[8]);
	}

	@Test
	public void radioStreamTitleThroughTrackReader() throws Exception
	{
		Track t = new Track();
		t.path = "http://radio.example/stream";
		InputStream in = new TrackReader().openSource(t);
		byte[] buf = new byte[4096];
		int audio = 0;
		// Math.max(0, …) keeps a -1 end-of-stream result from lowering the count. By 20000 audio
		// bytes the title metadata is expected to have been read.
		while (audio < 20000)
			audio += Math.max(0, in.read(buf, 0, buf.length));
		in.close();
		assertEquals("Now on air: Open Road", t.displayTitle);
		assertTrue(events.contains("MetaDataChanged"));
	}

	@Test
	public void icyPreambleAndMetadataBlocksOverShortReads() throws Exception
	{
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		// icy-metaint: 10 means a metadata block follows every 10 audio bytes.
		s.write("ICY 200 OK\r\nicy-name: Stand-in FM\r\nicy-genre: Jazz\r\nicy-metaint: 10\r\n\r\n".getBytes("ISO-8859-1"));
		s.write("0123456789".getBytes());
		// A length byte of 2 means 2 × 16 = 32 metadata bytes follow. The block is therefore 33
		// bytes: the length, the 24-byte StreamTitle text, and 8 zero bytes of padding.
		byte[] meta = new byte[33];
		meta[0] = 2;
		System.arraycopy("StreamTitle='Slow Song';".getBytes(), 0, meta, 1, 24);
		s.write(meta);
		s.write("abcdefghij".getBytes());
		// A length byte of 0: this metadata block is empty.
		s.write(0);
		// Only 5 of the next 10 audio bytes arrive before the stream ends.
		s.write("ABCDE".getBytes());
		// the network hands over at most 12 bytes at a time
		InputStream net = new FilterInputStream(new ByteArrayInputStream(s.toByteArray())) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 12));
			}
			// With available() at 0, the reader cannot use it to size its reads.
			public int available() {
				return 0;
			}
		};
		Track t = new Track();
		MetadataInputStream in = new MetadataInputStream(net, t);
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Reading at offset 3 checks that the reader honours off. The expected output holds only
		// audio bytes, with no header or metadata bytes.
		while ((n = in.read(buf, 3, 500)) != -1)
			audio.write(buf, 3, n);
		assertEquals("0123456789abcdefghijABCDE", audio.toString());
		assertEquals("Stand-in FM", t.name);
		assertEquals("Jazz", t.genre);
		assertEquals("Slow Song", t.displayTitle);
		assertTrue(t.icyHeadersParsed);
	}
}
