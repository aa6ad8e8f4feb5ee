package dk.cyvatec.JavaTunes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Load Songs progress: the 14 values the song loader reports, each with its caption, and a
 * message line for the final result.
 */
final class ProgressPanel extends JPanel {
	/**
	 * The order must match update's parameters; index 5, the folder, is laid out wide.
	 */
	private static final String[] captions = { "Folders:", "Files:", "Songs in library:", "New songs:",
			"Reread songs:", "Folder:", "MP3:", "Ogg Vorbis:", "FLAC:", "WavPack:", "Karaoke:",
			"Removed songs:", "Errors:", "Seconds:" };

	private JLabel[] values = new JLabel[captions.length];
	public JLabel messageLabel = new JLabel(" ");

	ProgressPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 4, 1, 4);
		int row = 0, col = 0;
		for (int i = 0; i < captions.length; i++) {
			values[i] = new JLabel("0");
			// The folder path gets a row of its own.
			boolean wide = i == 5;
			// The folder starts a new row when a pair already sits on the current one.
			if (wide && col > 0) { row++; col = 0; }
			c.gridy = row;
			c.gridx = col;
			c.gridwidth = 1;
			c.weightx = 0;
			add(new JLabel(captions[i]), c);
			c.gridx = col + 1;
			// A wide value spans three columns, so with its caption it fills all four.
			c.gridwidth = wide ? 3 : 1;
			c.weightx = 1;
			add(values[i], c);
			col += 2;
			// Two caption and value pairs per row: col goes 0, 2, then wraps. Folders and Files
			// share row 0, New songs and Songs in library row 1.
			if (wide || col > 2) { row++; col = 0; }
		}
		// The message line goes below all value rows, across the four columns.
		c.gridy = row + 1;
		c.gridx = 0;
		c.gridwidth = 4;
		add(messageLabel, c);
	}

	/**
	 * Shows the loader's values in the order it reports them.
	 */
	public final void update(String folders, String files, String librarySize, String newSongs,
			String reread, String folder, String mp3, String ogg, String flac, String wavPack,
			String karaoke, String removed, String errors, String seconds) {
		String[] s = { folders, files, librarySize, newSongs, reread, folder, mp3, ogg, flac,
				wavPack, karaoke, removed, errors, seconds };
		// s and values have the same length, since both follow the captions.
		for (int i = 0; i < s.length; i++)
			values[i].setText(s[i]);
		repaint();
	}
}
