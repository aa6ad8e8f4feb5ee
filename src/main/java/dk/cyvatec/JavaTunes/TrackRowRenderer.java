/*
 * Draws one track row as four columns (play count, artist, album and title) that start at 0, 10,
 * 30 and 50 percent of the width.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Graphics;

final class TrackRowRenderer extends TrackCellRenderer
{
	public final void paint(Graphics g) 
	{
		int w = width, y = getHeight() - 3;
		paintBackground(g);
		g.setColor(textColor);
		int count = (int)(w * 0.1), artist = (int)(w * 0.3);
		int album = (int)(w * 0.5);
		
		// fitText cuts each text to its column's width; the count is drawn from x 6, so its width
		// is reduced by 6.
		String s = fitText("" + track.playCount, count - 6, g);
		g.drawString(s, 6, y);
		s = fitText(track.artist, artist - count, g);
		g.drawString(s, count, y);
		s = fitText(track.album, album - artist, g);
		g.drawString(s, artist, y);
		s = fitText(track.title, w - album, g);
		g.drawString(s, album, y);
	}
}
