package dk.cyvatec.JavaTunes;

import java.io.File;

import dk.cyvatec.playlist.AbstractTagReader;

/**
 * One song of the library, a queued file or a radio stream. Library order is artist, album,
 * track number, title, ignoring case.
 */
public class Track implements Comparable, TextFilter
{
	public String		path				= "";	// file path or stream URL
	public String		title				= "";
	public String		artist				= "";
	public String		album				= "";	// album name
	public Album		albumGroup;						// album group the track is linked to
	public String		genre				= "";
	public String		year				= "";
	public String		trackNumber			= "";
	public long			lastModified;
	public double		trackGain			= Defaults.UNSET;
	public double		albumGain			= Defaults.UNSET;
	public boolean		karaoke;						// karaoke track
	public boolean		embeddedCover;					// cover embedded in the file
	public boolean		excluded;
	public boolean		keepWhenMissing;
	public int			playCount;
	public int			duration;						// seconds, 0 = not measured
	public int			playedSeconds;
	public boolean		submitted;
	public int			fileSize;
	public int			totalSamples;
	public int			averageFrameSize;
	public String		bitrateText			= "";
	public int			decoderMode;
	public String		displayTitle		= "";	// stream title
	public String		name				= "";	// station name
	public String		titleDetails		= "";
	public boolean		icyHeadersParsed;
	public String		lyrics				= "";
	public String		compareKey;
	public int			duplicateFlag;
	public int			sourceType;
	public boolean		active;
	public boolean		showAlbum;
	public String		searchTerm			= "";
	private CoverQuery	coverQuery;

	public static boolean isRemote(String path)
	{
		String p = path.toLowerCase();
		return p.startsWith("http://") || p.startsWith("https://");
	}

	public static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Format code from the extension: 1 MP3, 2 Ogg Vorbis, 3 FLAC, 4 WavPack, 0 not playable.
	 */
	public static int pathType(String path)
	{
		// Trimmed and lowercased first, so "Song.MP3 " gives 1.
		String p = path.trim().toLowerCase();
		if (p.endsWith(".mp3"))
			return 1;
		if (p.endsWith(".ogg"))
			return 2;
		if (p.endsWith(".flac"))
			return 3;
		if (p.endsWith(".wv"))
			return 4;
		return 0;
	}

	public final byte getCodec()
	{
		// The codec follows the extension, not the file content.
		return (byte) pathType(path);
	}

	public final CoverQuery coverQuery()
	{
		// Made on first use, then reused.
		if (coverQuery == null)
			coverQuery = new CoverQuery();
		return coverQuery;
	}

	/**
	 * Label used when no stream title is known.
	 */
	public final String displayName()
	{
		// Falls back to the station name, then the part of the path after the last separator.
		if (artist != null && artist.length() > 0 && title.length() > 0)
			return artist + " - " + title;
		if (name.length() > 0)
			return name;
		return new File(path).getName();
	}

	public final boolean hasSameTag(AbstractTagReader tag)
	{
		// Only these six fields count. A change in gain or cover does not.
		return tag.title.equals(title) && tag.artist.equals(artist)
				&& tag.album.equals(album) && tag.year.equals(year)
				&& tag.genre.equals(genre) && tag.trackNumber.equals(trackNumber);
	}

	public final void setTag(AbstractTagReader tag)
	{
		title = tag.title;
		artist = tag.artist;
		album = tag.album;
		year = tag.year;
		genre = tag.genre;
		trackNumber = tag.trackNumber;
		embeddedCover = tag.hasArtwork;
		trackGain = tag.replayGainTrack;
		albumGain = tag.replayGainAlbum;
	}

	public int compareTo(Object o)
	{
		Track that = (Track) o;
		int c = artist.compareToIgnoreCase(that.artist);
		if (c == 0)
			c = album.compareToIgnoreCase(that.album);
		if (c == 0)
			c = trackNumber.compareToIgnoreCase(that.trackNumber);
		if (c == 0)
			c = title.compareToIgnoreCase(that.title);
		return c;
	}

	/**
	 * Text takes precedence: when given, year and genre are ignored.
	 */
	public final boolean matchesFilter(String text, String year, String genre)
	{
		if (text.length() > 0)
		{
			// Text matches as a case-insensitive substring of artist, title or album.
			String filter = text.toLowerCase();
			return artist.toLowerCase().indexOf(filter) > -1
					|| title.toLowerCase().indexOf(filter) > -1
					|| album.toLowerCase().indexOf(filter) > -1;
		}
		// Year and genre must match exactly, case included. Either one is enough.
		if (year.length() > 0 && this.year.equals(year))
			return true;
		if (genre.length() > 0 && this.genre.equals(genre))
			return true;
		return false;
	}

	public final boolean matchesKey(char c)
	{
		// Compares against the lowercased artist, so c must be lowercase to match.
		return artist.toLowerCase().startsWith("" + c);
	}

	public String toString()
	{
		return artist + " - " + title;
	}
}
