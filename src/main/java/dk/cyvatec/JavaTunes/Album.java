/*
 * Groups the tracks of one album in the order they were added and lets callers step through them
 * with a cursor, shuffle them, link each back to the album, and match the album against a search
 * text, genre, year or first letter. addTrack builds the list and trackCount, and the other
 * methods use trackCount as their bound. The track minimum and the sequential check are read from
 * Config once, when the class loads.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;
import java.util.Random;

import dk.cyvatec.util.Logger;

final class Album implements TextFilter
{
	private ArrayList	tracks					= new ArrayList();					// List
																							// of
																							// Track
	public String		artist					= "";
	public String		title						= "";
	public String		year						= "";

	private String		genre						= "";
	/**
	 * Equals tracks.size() as long as tracks are added only through addTrack; linkTracks,
	 * nextTrack and the sequential check loop up to it.
	 */
	public int			trackCount				= 0;
	/**
	 * Index of the track last returned by nextTrack; -1 means iteration has not started.
	 */
	public int			cursor					= -1;
	public CoverQuery	coverSearch;

	private static int		minimumTracks				= Config.getInt("AlbumMinimumTracks", 3);
	private static boolean	sequentialTracks			= Config.isEnabled("AlbumSequentialTracks", true);

	/**
	 * Swaps each position with a randomly chosen one from the whole list; trackCount is unchanged.
	 */
	public final void shuffle()
	{
		Random r = new Random();
		for (int i = 0; i < tracks.size(); i++)
		{
			int k = r.nextInt(tracks.size());
			Object temp = tracks.get(i);
			tracks.set(i, tracks.get(k));
			tracks.set(k, temp);
		}
	}

	public Album(String artist, String title, String year, String genre)
	{
		this.artist = artist;
		this.title = title;
		this.year = year;
		this.genre = genre;
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(artist).append(", ").append(title).append(", ").append(year);
		return sb.toString();
	}

	public final boolean sameAlbum(Album that)
	{
		if (this.artist.equals(that.artist) && this.title.equals(that.title))
			return true;
		return false;
	}

	/**
	 * With the sequential check, counts tracks that continue 1, 2, 3… in list order. Example:
	 * numbers 1,2,3,5 with a minimum of 3 pass. A non-numeric track number accepts the album.
	 */
	public final boolean hasEnoughTracks()
	{
		if (this.trackCount < minimumTracks)
			return false;

		if (sequentialTracks)
		{
			try
			{
				int trackno = 1, consecutiveCount = 0;
				for (int trackc = 0; trackc < trackCount; trackc++)
				{
					Track track = (Track) tracks.get(trackc);
					boolean consecutive = trackno == Integer
							.parseInt(track.trackNumber);
					if (consecutive)
					{
						consecutiveCount++;
						trackno++;
					}
				}
				if (consecutiveCount >= minimumTracks)
					return true;
				return false;
			}
			catch (Exception e)
			{
				Logger.log(e);
				return true;
			}
		}

		return true;
	}

	public final void linkTracks()
	{
		for (int i = 0; i < trackCount; i++)
			((Track) tracks.get(i)).albumGroup = this;
	}

	/**
	 * A track whose title equals the last added track's title is dropped, so only adjacent repeats
	 * are caught.
	 */
	public final void addTrack(Track track)
	{
		if (tracks.size() > 0)
			if (((Track) tracks.get(tracks.size() - 1)).title.equals(track.title))
				return;
		tracks.add(track);
		trackCount++;
	}

	public final Track firstTrack()
	{
		return (Track) tracks.get(0);
	}

	public final Track nextTrack()
	{
		cursor++;
		if (cursor < trackCount)
			return (Track) tracks.get(cursor);

		return null;
	}

	/**
	 * When no track is left, the cursor is reset to -1 so the next nextTrack call starts again at
	 * the first track. Example: with 3 tracks and cursor 2, this returns false and sets cursor to
	 * -1.
	 */
	public final boolean hasMoreTracks()
	{
		boolean more = (cursor < trackCount - 1);
		if (!more)
			cursor = -1;
		return more;
	}

	/**
	 * A non-empty text matches case-insensitively anywhere in the artist or title; otherwise the
	 * album matches on exact genre or exact year, and with both empty it never matches.
	 */
	public final boolean matchesFilter(String text, String year,
			String genre)
	{
		// Text takes precedence: when given, year and genre are ignored.
		if (text.length() > 0)
		{
			String filter = text.toLowerCase();
			if (artist.toLowerCase().indexOf(filter) == -1 &&
					title.toLowerCase().indexOf(filter) == -1)
				return false;
			return true;
		}

		// Drilldown worker

		if (genre.length() > 0 && this.genre.equals(genre))
			return true;

		if (year.length() > 0 && this.year.equals(year))
			return true;

		return false;
	}

	/**
	 * Only the artist is lowercased, so c must be lowercase to match a letter.
	 */
	public final boolean matchesKey(char c)
	{
		return artist.toLowerCase().startsWith("" + c);
	}
}
