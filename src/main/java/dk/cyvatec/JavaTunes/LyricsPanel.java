package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the lyrics of a song, read-only and wrapped at word boundaries.
 */
final class LyricsPanel extends JPanel
{
	public JTextArea	textArea	= new JTextArea();

	public LyricsPanel()
	{
		// The small width lets a layout shrink the panel sideways, and the large height lets it
		// fill tall space.
		setMinimumSize(new Dimension(10, 1000));
		setPreferredSize(new Dimension(10, 1000));
		setLayout(new BorderLayout());
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}
}
