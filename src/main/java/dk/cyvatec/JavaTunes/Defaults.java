package dk.cyvatec.JavaTunes;

/**
 * Tag values a reader fills, with their defaults.
 */
public class Defaults
{
	/**
	 * Marks a missing or unparsable gain.
	 */
	public static final double	UNSET			= -1000.0;
	public static final double	DEFAULT_VALUE	= UNSET;

	public String	title			= "";
	public String	artist			= "";
	public String	album			= "";
	public String	year			= "";
	public String	genre			= "";
	public String	trackNumber		= "";
	public String	comment			= "";
	public boolean	hasArtwork;
	public double	replayGainTrack	= UNSET;
	public double	replayGainAlbum	= UNSET;

	public final void resetDefaults()
	{
		title = "";
		artist = "";
		album = "";
		year = "";
		genre = "";
		trackNumber = "";
		comment = "";
		hasArtwork = false;
		replayGainTrack = UNSET;
		replayGainAlbum = UNSET;
	}
}
