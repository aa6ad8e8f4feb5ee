/*
 * Runs the lyrics fetcher and the cover search through an in-process com.sun HttpServer. Because
 * requests come to it as a proxy, getRequestURI holds the full absolute URL, and the handler
 * chooses its reply by matching that URL. Every URI is recorded in requests for the tests to
 * inspect. The listener set in setUp keeps each LyricsLoaded argument, and tearDown removes it,
 * clears the proxy properties and stops the server.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.swing.JPanel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dk.cyvatec.util.EventDispatcher;

/** Find Lyrics and the web cover search against a small web server reached as the JVM's http proxy. */
public class WebLookupTest
{
	private HttpServer server;
	private final List requests = new ArrayList();
	private final List loaded = new ArrayList();
	private byte[] png;

	@Before
	public void setUp() throws Exception
	{
		png = CoverLoaderTest.png(64, 48, Color.RED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String uri = ex.getRequestURI().toString();
				requests.add(uri);
				byte[] body = null;
				// Lyrics requests are recognised by their encoded artist parameter. The reply is
				// UTF-8 with a non-ASCII letter and a trailing newline.
				if (uri.indexOf("artist=Some+Band") > 0)
					body = "Første linje\nsecond line\n".getBytes("UTF-8");
				else if (uri.startsWith("http://images.google.dk/images?"))
					body = ("<a href=/imgres?imgurl=http://img.example/bad.png&x><a href=/imgres?imgurl=http%3A%2F%2Fimg.example%2Fgood.png&y>"
							+ "<a href=/imgres?imgurl=http://img.example/last.png").getBytes("ISO-8859-1");
				else if (uri.equals("http://img.example/good.png"))
					body = png;
				// Any other URI, including bad.png and last.png from the search page, gets a 404.
				boolean found = body != null;
				// A length of -1 tells HttpServer that the response has no body.
				ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = ex.getResponseBody();
				if (found)
					out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		PlayerEvents.listener = new EventDispatcher() {
			public void dispatch(Object arg, String event) {
				if (event.equals("LyricsLoaded"))
					loaded.add(arg);
			}
		};
	}

	@After
	public void tearDown()
	{
		PlayerEvents.listener = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void lyricsAreFetchedAndKept() throws Exception
	{
		Track t = new Track();
		t.artist = "Some Band";
		t.title = "Sång & dans";
		LyricsFetcher fetcher = new LyricsFetcher(t);
		fetcher.start();
		fetcher.join(10000);
		// The title "Sång & dans" must arrive URL-encoded as UTF-8: å as %C3%A5, & as %26 and
		// spaces as +.
		assertEquals("http://lyrics.provider.example/?artist=Some+Band&song=S%C3%A5ng+%26+dans", requests.get(0));
		// The reply's trailing newline is expected to be dropped.
		assertEquals("Første linje\nsecond line", t.lyrics);
		assertEquals(1, loaded.size());
		assertSame(t, loaded.get(0));
	}

	@Test
	public void missingLyricsLeaveTrackUntouched() throws Exception
	{
		Track t = new Track();
		t.artist = "Nobody";
		t.title = "Nothing";
		LyricsFetcher fetcher = new LyricsFetcher(t);
		fetcher.start();
		fetcher.join(10000);
		assertEquals(1, requests.size());
		// After a 404, lyrics is expected to be the empty string rather than null, and no
		// LyricsLoaded event is sent.
		assertEquals("", t.lyrics);
		assertTrue(loaded.isEmpty());
		assertEquals(0, StatusBar.state);
	}

	@Test
	public void webCoverAndNextCandidate() throws Exception
	{
		// Reset in finally so that later tests do not look up covers on the web.
		Config.setBoolean("CoverFromGoogle", true);
		Track t = new Track();
		t.path = new File(Files.createTempDirectory("web").toFile(), "song.mp3").getPath();
		t.artist = "The Band";
		t.album = "Live";
		CoverPanel panel = new CoverPanel(new JPanel());
		try
		{
			// Pixel (30, 30) of the painted panel, with alpha masked off, must be the red of the
			// 64×48 PNG served as good.png.
			assertEquals(0xFF0000, CoverLoaderTest.paint(panel, () -> panel.showCover(t)).getRGB(30, 30) & 0xFFFFFF);
		}
		finally
		{
			Config.setBoolean("CoverFromGoogle", false);
		}
		assertTrue(((String) requests.get(0)).startsWith("http://images.google.dk/images?q=filetype%3Ajpg+cover+%22"));
		// Two candidates are expected from the three links on the search page.
		assertEquals(2, t.coverQuery().candidates.length);
		assertEquals("http://img.example/good.png", t.coverQuery().current());
		// a click shows the next candidate: the bad one was dropped, so the good one again
		MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
		assertNotNull(CoverLoaderTest.paint(panel, () -> panel.getMouseListeners()[0].mouseClicked(click)));
		assertEquals("http://img.example/good.png", t.coverQuery().current());
		// a search that cannot reach the web finds no candidates
		System.setProperty("http.proxyPort", "1");
		// Port 1 is expected to have nothing listening, so the search fails and is expected to
		// return an empty array rather than throw.
		assertEquals(0, CoverSearch.searchCoverUrls(t).length);
	}
}
