/*
 * Runnable that passes a fetched track list to the main frame and selects the first tab. It sets
 * the search text to the artist name followed by " toptracks". The tracks object must be an
 * ArrayList, or the cast throws.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

final class TopTracksLoader implements Runnable {
	private final MainFrame frame;
	private final Object tracks;

	private final String artistName;

	TopTracksLoader(MainFrame frame, Object tracks, String artistName) {
		this.frame = frame;
		this.tracks = tracks;
		this.artistName = artistName;
	}

	public final void run() {
		MainFrame.setTopTracks(this.frame, (ArrayList)this.tracks);
		this.frame.tabPane.setSelectedIndex(0);
		MainFrame.invokeSetSearchText(this.frame,this.artistName + " toptracks");
	}
}
