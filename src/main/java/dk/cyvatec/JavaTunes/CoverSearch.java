/*
 * Finds cover image URLs for a track by querying Google image search and pulling the imgurl=
 * values out of the returned page, then downloads candidates from a CoverQuery until one looks
 * like a picture. Downloaded bytes are kept in a static URL-keyed cache. Each fetchCover call
 * takes a new id from currentId, and an older call stops at its next step once a newer call has
 * started.
 */
package dk.cyvatec.JavaTunes;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import dk.cyvatec.util.Logger;

/**
 * Cover searches on the web
 * 
 */
final class CoverSearch
{
	private static Object		lock		= new Object();
	private static String		charset	= "ISO-8859-1";
	private static int			currentId	= 0;
	private static Hashtable	cache		= new Hashtable();

	/**
	 * Serves cached bytes when present; any failure in fetching leaves the result null. With
	 * testPic, an empty body or one starting with CR, LF or '<' is rejected as non-image. Only
	 * bodies under 100000 bytes are cached, and only when bcache is set.
	 */
	private static byte[] fetchBytes(String url, boolean bcache,
			boolean testPic)
	{
		byte[] result = null;
		if ((result = (byte[]) cache.get(url)) == null)
		{
			InputStream is = null;
			try
			{
				HttpFetcher fetcher = new HttpFetcher();
				is = fetcher.open(url);
				result = HttpFetcher.readAll(is);

				if (testPic)
				{
					if (result.length == 0)
					{
						Logger.info("No Picture!");
						result = null;
					}
					else if (result[0] == 13 || result[0] == 10 ||
							result[0] == 60)
					{
						Logger.info("HTML detected. No Picture!");
						result = null;
					}
				}
				if (result.length < 100000)
					if (bcache)
						cache.put(url, result);
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return result;
	}

	public static boolean hasSearchTerms(Track t)
	{
		if (t.artist.length() > 0 || t.searchTerm.length() > 0)
			return true;
		else
			return false;
	}

	public static String[] searchCoverUrls(Track t)
			throws UnsupportedEncodingException
	{
		ArrayList covers = new ArrayList();

		if (!hasSearchTerms(t))
		{
			Logger.info("Covers found: " + covers.size());
			return (String[]) covers.toArray(new String[] {});
		}

		final String TYPE = "filetype:jpg";
		String artist = LibraryWorker.normalizeTitle(t.artist, false);
		String album = LibraryWorker.normalizeTitle(t.album, false);
		String search = LibraryWorker.normalizeTitle(t.searchTerm, false);
		String query = TYPE +
				" cover \"" +
				album +
				"\" \"" +
				artist +
				"\"";

		query = URLEncoder.encode(query, charset);

		// A non-empty search term replaces the quoted album and artist query.
		if (search.length() > 0)
			query = URLEncoder.encode(TYPE + " cover " + search + "", charset);

		String url = "http://images.google.dk/images?" +
				"q=" + query +
				"&svnum=10&hl=da&lr=&sa=N&imgsz=medium%7Clarge%7Cxlarge%7Cxxlarge&nojs=1&gbv=1";

		// Load URL as String and split into hits

		byte[] bytes = fetchBytes(url, false, false);
		String html = bytes == null ? "" : new String(bytes, charset);
		// Element 0 is the text before the first marker, so hits start at 1. Example: "a
		// imgurl=X%2F1&b imgurl=Y" gives X/1, while Y has no '&' and is skipped.
		String[] hits = html.split("imgurl=");

		if (hits.length > 1)
			for (int hitnr = 1; hitnr < hits.length; hitnr++)
			{
				String hit = hits[hitnr];
				int start = 0;
				int end = hit.indexOf("&");
				// A hit with no '&' after it has no end and is skipped.
				if (end < 0)
					continue;

				String cand = hit.substring(start, end);
				String s = URLDecoder.decode(cand, charset);
				covers.add(s);
			}

		Logger.info("Covers found: " + covers.size());

		return (String[]) covers.toArray(new String[] {});
	}

	/**
	 * Synchronous calls to this method immediately returns any active call with
	 * a null value
	 */
	public static byte[] fetchCover(CoverQuery cover)
	{
		byte[] pic = null;
		int threadId = 0;
		synchronized (lock)
		{
			currentId++;
			threadId = currentId;
		}

		StatusBar.state = StatusBar.stateCover;

		// Tries at most one round over the candidates; a failed candidate is nulled and skipped on
		// later rounds.
		int pos = cover.candidates.length;

		while (pos > 0)
		{
			if (currentId != threadId)
			{
				Logger.info("Ending pic loading thread: " + threadId);
				break;
			}

			String pic_url = cover.current();
			if (pic_url != null)
			{
				pic = fetchBytes(pic_url, true, true);
				if (pic != null)
					break;
				cover.discardCurrent();
				cover.advance();
			}
			else
				cover.advance(); // skip a candidate discarded earlier
			pos--;
		}

		// Clears the cover state set above whether or not a picture was found.
		StatusBar.state = 0;
		return pic;
	}
}
