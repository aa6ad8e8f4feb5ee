/*
 * Bordered panel that stacks five labels vertically (artist, album, song, genre and year), filled
 * from a Track by setSong.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class SongInfoPanel extends JPanel {

	private JLabel songLabel = new JLabel();
	private JLabel artistLabel = new JLabel();
	private JLabel albumLabel = new JLabel();
	private JLabel yearLabel = new JLabel();
	private JLabel genreLabel = new JLabel();

	public SongInfoPanel() {
		setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(artistLabel);
		add(albumLabel);
		add(songLabel);
		add(genreLabel);
		add(yearLabel);
		setSong(null);
	}

	/** Padding of the panel */
	public final Insets getInsets() {
		return new Insets(7, 10, 7, 10);
	}
	
	public final void setSong(Track s)
	{
		// A null track is replaced by a new empty Track, so the labels show that track's default
		// field values instead of failing; the constructor relies on this to set the first text.
		if (s == null) s = new Track();
		songLabel.setText("Song: " + s.title);
		artistLabel.setText("Artist: " + s.artist);
		albumLabel.setText("Album: " + s.album);
		yearLabel.setText("Year: " + s.year);
		genreLabel.setText("Genre: " + s.genre);
	}	
}
