package dk.cyvatec.JavaTunes;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import dk.cyvatec.util.Logger;

/**
 * Reads the Last.fm (Audioscrobbler) web services 1.0: similar artists, an artist's top tracks and
 * a tag's top tracks, each as an XML text.
 */
final class LastFmApi
{
	private static String serviceUrl = "http://ws.audioscrobbler.com/1.0/";

	// <similarartists><artist><name>..</name>..</artist>..</similarartists>, or null
	public static String fetchSimilarXml(String artist)
	{
		return fetch("artist/" + encode(artist) + "/similar.xml");
	}

	// <mostknowntracks><track><name>..</name><reach>..</reach>..</track>..</mostknowntracks>, or null
	public static String fetchTopTracksXml(String artist)
	{
		return fetch("artist/" + encode(artist) + "/toptracks.xml");
	}

	// <toptracks><track name=".."><artist name=".."/>..</track>..</toptracks>, or null
	public static String fetchTagTopTracksXml(String tag)
	{
		return fetch("tag/" + encode(tag) + "/toptracks.xml");
	}

	// null when the service cannot be reached; the status bar then tells so
	private static String fetch(String path)
	{
		// Set before the request so the status bar shows the Last.fm access while it runs; success
		// leaves this state set.
		StatusBar.state = StatusBar.stateLastFm;
		try
		{
			InputStream in = new HttpFetcher().open(serviceUrl + path);
			// The response is decoded as UTF-8 whatever charset the server declares.
			String xml = new String(HttpFetcher.readAll(in), "UTF-8");
			in.close();
			return xml;
		}
		catch (Exception e)
		{
			Logger.log("last.fm: " + e);
			StatusBar.state = StatusBar.stateOffline;
			return null;
		}
	}

	private static String encode(String s)
	{
		// Form encoding: a space becomes "+" and "AC/DC" becomes "AC%2FDC", so a name cannot add a
		// path segment.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
