package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows title, artist, album, played and total time and the bitrate of one track. With details it
 * also shows the path and the file size. A null track clears the labels.
 */
final class NowPlayingPanel extends JPanel {

	private boolean details;
	private JLabel titleLabel = new JLabel();
	private JLabel artistLabel = new JLabel();
	private JLabel albumLabel = new JLabel();
	private JLabel timeLabel = new JLabel();
	private JLabel pathLabel = new JLabel();
	private JLabel sizeLabel = new JLabel();

	public NowPlayingPanel(boolean details, boolean border) {
		this.details = details;
		if (border)
			setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(titleLabel);
		add(artistLabel);
		add(albumLabel);
		add(timeLabel);
		if (details) {
			add(pathLabel);
			add(sizeLabel);
		}
		// Starts cleared, so every label holds a space and the panel has its full height at once.
		setTrack(null);
	}

	/** Padding of the panel */
	public final Insets getInsets() {
		// A new Insets on each call, so a caller that changes the returned object cannot alter the
		// padding.
		return new Insets(7, 10, 7, 10);
	}

	/**
	 * A stream title, when known, is shown instead of the title. Cleared labels hold a space, so
	 * the panel keeps its height.
	 */
	public final void setTrack(Track t) {
		if (t == null) {
			titleLabel.setText(" ");
			artistLabel.setText(" ");
			albumLabel.setText(" ");
			timeLabel.setText(" ");
			// The path and size labels are cleared even without details, although they are only
			// added with details.
			pathLabel.setText(" ");
			sizeLabel.setText(" ");
			return;
		}
		// displayTitle must not be null; an empty one falls back to the title.
		titleLabel.setText(t.displayTitle.length() > 0 ? t.displayTitle : t.title);
		artistLabel.setText(t.artist);
		albumLabel.setText(t.album);
		timeLabel.setText(time(t.playedSeconds) + " / " + time(t.duration) + "   " + t.bitrateText);
		if (details) {
			pathLabel.setText(t.path);
			// Whole kilobytes, rounded down: 1500000 bytes give 1464 KB. A missing file or a URL
			// gives 0 KB.
			sizeLabel.setText(new File(t.path).length() / 1024 + " KB");
		}
	}

	public final void showTrack(Track t) {
		setTrack(t);
	}

	/**
	 * Seconds as minutes and seconds, 75 gives "1:15".
	 */
	private static String time(int seconds) {
		// Minutes are not capped at 60: 3725 seconds give "62:05".
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}
}
