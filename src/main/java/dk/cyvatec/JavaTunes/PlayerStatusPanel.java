/*
 * Paints one list row. A track row shows the artist and then either the album, or the title and an
 * m:ss duration, over an active or a normal background image. A row without a track shows the
 * album's artist and title and a grid of small squares, one per album track, with the cursor track
 * drawn darker.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

final class PlayerStatusPanel extends TrackCellRenderer {

    public final void paint(Graphics g) {
        Dimension size = this.getSize();
        // The text baseline sits 3 pixels above the bottom edge of the row.
        int baseline = size.height - 3;
        this.paintBackground(g);
        g.setColor(textColor);
        if (this.track != null) {
            // The columns split at 30% and 60% of the width: the artist runs from x=20, the title
            // or album from 30%, and the duration from 60%. For example, a width of 500 gives
            // left=150 and max=300.
            int left=(int)(width*.30);
            int max=(int)(width*.60);            
            if (this.track.active) {
                g.drawImage(Images.activeImage, 0, 0, null);
            } else {
                g.drawImage(Images.background, 0, 0, null);
            }               
            if(track.showAlbum){
                g.drawString(fitText(track.artist,left-20,g), 20, baseline);
                g.drawString(fitText(track.album,max-left,g), left, baseline);                                
            }
            else{
                g.drawString(fitText(track.artist,left-20,g), 20, baseline);
                g.drawString(fitText(track.title,max-left,g), left, baseline);            
                // The duration is in seconds and is shown as minutes and zero-padded seconds, so
                // 185 becomes "3:05".
                g.drawString(fitText(track.duration / 60 + ":" + (track.duration % 60 < 10 ? "0" : "") + track.duration % 60,width-max,g), max, baseline);
            }
        } else {
            int left=(int)(width*.30);
            int max=(int)(width*.60);
            g.drawImage(Images.defaultImage, 0, 0, null);
            g.drawString(fitText(album.artist,left-20,g), 20, baseline);
            g.drawString(fitText(album.title,max-left,g), left, baseline);
            int count=album.trackCount;
            int cursor = album.cursor;
            // Only row 0 shows the cursor. Any other row sets cursor to -1, which no square
            // position can equal.
            if (row > 0) {
                cursor = -1;
            }
            found:
            for (int line = 0; line < 3; line++) {
                for (int column = 0; column < 10; column++) {
                    int position = (line * 10) + column;
                    if (position > count-1) {
                        break found;
                    }
                    if (position == cursor) {
                        g.setColor(new Color(0,0,0));
                    } else {
                        g.setColor(new Color(180,180,180));
                    }
                    g.drawRect(max+(column*5), 2 + (line * 5), 3, 3);
                }
            }
        }
    }
}
