/*
 * Loads the four tab icons once, when the class is first used, through Images.load from the class
 * path.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Image;

/**
 * Icons of the song list tabs.
 */
final class Icons
{
	public static Image	songs		= Images.load("songs.gif");
	public static Image	albums		= Images.load("albums.gif");
	public static Image	statistic	= Images.load("statistic.gif");
	public static Image	karaoke		= Images.load("karaoke.gif");
}
