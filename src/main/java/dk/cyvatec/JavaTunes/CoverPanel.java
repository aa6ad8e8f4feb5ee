package dk.cyvatec.JavaTunes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import dk.cyvatec.util.Logger;

final class CoverPanel extends JPanel
{
	/**
	 * The image is static, so every CoverPanel shares the last loaded cover.
	 */
	private static Image cover = null;
	private static boolean coverReady;
	public static boolean hasCover() { return coverReady && cover != null; }
	public int margin = 10;
	private CoverLoader loader;
	// to prevent the same album cover to be loaded again
	private CoverQuery currentCover;
	private Track song;
	/** Clear the loaded cover so the next cover will be loaded again */
	public final void resetCover() { currentCover = null; }
	public Component observer;
	public CoverPanel(Component observer) {
		this.observer = observer;
		setMinimumSize(new Dimension(10, 1000));
		setPreferredSize(new Dimension(10, 1000));
		addMouseListener(new ClickAdapter(this));
	}
	public final void refresh() {
		Track t = song;
		// Advances the query and reloads, bypassing the currentCover check in showCover.
		if (t != null) { t.coverQuery().advance(); loadCoverAsync(t); }
	}
	/** Load the cover of the song asynchronously. Sets the current cover of the
	 * panel when the cover has been loaded. */
	public final void showCover(Track song)
	{
		if (song == null) return;
		CoverQuery query = song.coverQuery();
		// A null query means there is nothing to load. An unchanged query skips the reload.
		if (query == null || query == currentCover) return;
		Logger.log("Loading cover");
		loadCoverAsync(song);
		currentCover = query;
		this.song = song;
	}
	private void loadCoverAsync(Track song) {
		try {
			if (song != null) {
				CoverLoader.nextGeneration();
				loader = new CoverLoader(this);
				// Each load runs on a new low-priority thread; nextGeneration is called before it
				// starts.
				loader.setPriority(Thread.MIN_PRIORITY);
				loader.track = song;
				loader.start();
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}
	public final void setCoverImage(Image i)
	{
		// A null image only clears coverReady, which hides the old cover but keeps it.
		coverReady = i != null;
		if (coverReady) cover = i;
		if (PlayerEvents.listener != null)
			PlayerEvents.listener.dispatch(null, "Repaint");
		loader = null;
	}
	/** Draws the cover image inside the margins, scaled down to fit the panel. */
	public final void paintComponent(Graphics g)
	{
		if (coverReady && cover != null) {
			double scale = 0.0;
			// Scales by width first, then by height, keeping the aspect ratio and never scaling
			// up. Example: a 400x300 cover with a 220 px wide panel and margin 10 gives maxW 200,
			// scale 0.5 and 200x150.
			int height = getHeight(), w = cover.getWidth(observer), h = cover.getHeight(observer);
			int maxW = getWidth() - (margin << 1), maxH = height - (margin << 1);
			if (w > maxW) {
				scale = maxW / (double)w;
				w = (int)(scale * w);
				h = (int)(scale * h);
			}
			if (h > maxH) {
				scale = maxH / (double)h;
				w = (int)(scale * w);
				h = (int)(scale * h);
			}
			g.drawImage(cover, margin, margin, w, h, null);
		}
	}
}
