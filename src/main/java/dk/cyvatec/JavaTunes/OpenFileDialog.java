/*
 * A modal dialog whose text field holds the chosen path once it closes. Browse fills the field
 * from a file chooser, OK disposes the dialog with the field as it stands, and Cancel goes through
 * the inherited close.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import dk.cyvatec.playlist.PlaylistReader;

/**
 * Asks for a file, playlist or URL to play. The caller reads pathField after setVisible returns;
 * Cancel, Esc and the close button leave it empty.
 */
final class OpenFileDialog extends BaseDialog implements ActionListener {
	/** The path taken from the last dialog; set by MainFrame. */
	static String selectedPath;

	JTextField pathField = new JTextField(30);
	private JButton browseButton = new JButton("Browse ...");
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	OpenFileDialog(MainFrame owner) {
		super(owner, true);
		setTitle("Open File");
		JPanel fieldPanel = new JPanel(new BorderLayout(5, 0));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		fieldPanel.add(new JLabel("File or URL"), BorderLayout.WEST);
		fieldPanel.add(pathField, BorderLayout.CENTER);
		fieldPanel.add(browseButton, BorderLayout.EAST);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		browseButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Enter in the path field presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseButton) {
			JFileChooser chooser = new JFileChooser();
			// Folders, playable files and playlists.
			chooser.setFileFilter(new FileFilter() {
				// A file is listed when it is a folder, when Track.pathType gives a non-zero type
				// for its name, or when a playlist reader exists for it. Folders must pass so the
				// chooser can still open them.
				public boolean accept(File f) {
					return f.isDirectory() || Track.pathType(f.getName()) != 0
							|| PlaylistReader.createReader(f) != null;
				}

				public String getDescription() {
					return "Audio files and playlists (mp3, ogg, flac, wv, m3u, pls)";
				}
			});
			// A cancelled chooser leaves the field as it was.
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				pathField.setText(chooser.getSelectedFile().getAbsolutePath());
		} else if (e.getSource() == okButton) {
			// OK only disposes, so the typed or browsed text stays in pathField for the caller.
			dispose();
		} else if (e.getSource() == cancelButton) {
			close();
		}
	}

	/**
	 * Empties the field before disposing, so the caller reads an empty string rather than the text
	 * entered so far.
	 */
	protected final void closeDialog() {
		pathField.setText("");
		dispose();
	}
}
