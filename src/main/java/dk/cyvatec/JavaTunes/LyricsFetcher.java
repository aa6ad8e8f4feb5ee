package dk.cyvatec.JavaTunes;

import java.io.InputStream;
import java.net.URLEncoder;

import dk.cyvatec.util.Logger;

/**
 * Fetches the lyrics of a track from the lyrics service as plain text, keeps them in the track and
 * announces them with a LyricsLoaded event.
 */
final class LyricsFetcher extends Thread
{
	private static String	service	= "http://lyrics.provider.example/";
	private Track			track;

	public LyricsFetcher(Track track)
	{
		this.track = track;
	}

	/**
	 * Runs on its own thread, and the status bar shows lyrics loading while it runs.
	 */
	public final void run()
	{
		StatusBar.state = StatusBar.stateLyrics;
		InputStream in = null;
		try
		{
			// Both values are URL-encoded, so "&" or spaces in a title cannot break the query.
			String url = service + "?artist=" + URLEncoder.encode(track.artist, "UTF-8")
					+ "&song=" + URLEncoder.encode(track.title, "UTF-8");
			in = new HttpFetcher().open(url);
			String lyrics = new String(HttpFetcher.readAll(in), "UTF-8").trim();
			// An empty or whitespace-only answer counts as no lyrics, and the track keeps the
			// lyrics it had.
			if (lyrics.length() == 0)
			{
				StatusBar.showMessage("No lyrics found");
				return;
			}
			track.lyrics = lyrics;
			// The state is reset only on success; the other paths call showMessage instead.
			StatusBar.state = 0;
			PlayerEvents.notifyLyricsLoaded(track);
		}
		catch (Exception e)
		{
			Logger.info("Lyrics: " + e);
			StatusBar.showMessage("No lyrics found");
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
