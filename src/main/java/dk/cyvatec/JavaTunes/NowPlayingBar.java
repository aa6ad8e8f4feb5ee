package dk.cyvatec.JavaTunes;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Paints the artist and the title of a track side by side,
 * separated by an image.
 */
final class NowPlayingBar extends TrackCellRenderer {
  public final void paint(Graphics graphicsObject) {
    // The track being rendered must be a SortableTrack, or this cast throws ClassCastException.
    SortableTrack track = (SortableTrack) this.track;
    // ----------------------------------------------------------------------
    // PREPARE GRAPHICS
    // ----------------------------------------------------------------------
    Dimension size = getSize();
    // ----------------------------------------------------------------------
    // The text baseline sits 3 px above the bottom edge.
    int base = size.height - 3;
    // ----------------------------------------------------------------------
    // DRAW BACKGROUND
    // ----------------------------------------------------------------------
    paintBackground(graphicsObject);
    // ----------------------------------------------------------------------
    graphicsObject.setColor(textColor);
    // ----------------------------------------------------------------------
    // RENDER ARTIST NAME
    // ----------------------------------------------------------------------
    int offset = (int) (width * 0.40);
    // The artist gets the left 40% of the width, less a 6 px left margin. For a width of 300,
    // offset is 120 and the artist is fitted to 114 px starting at x=6.
    String text = fitText(track.artist, offset - 6, graphicsObject);
    graphicsObject.drawString(text, 6, base);
    // ----------------------------------------------------------------------
    // RENDER THE LOGO IMAGE
    // ----------------------------------------------------------------------
    graphicsObject.drawImage(Images.logo, offset, 0, null);
    // ----------------------------------------------------------------------
    // RENDER TRACK TITLE
    // ----------------------------------------------------------------------
    text = fitText(track.sortKey, width - offset - 20, graphicsObject);
    // The title comes from the sort key, not the title field. It starts 20 px past the logo's left
    // edge.
    graphicsObject.drawString(text, offset + 20, base);
  }
}
