/*
 * A modal settings dialog. The constructor reads each setting from Config into a control and lays
 * the controls out one per grid row. OK writes every control back under the same key and saves the
 * settings file once. Cancel only disposes, while the register button acts at once and leaves the
 * dialog open. Check boxes map to boolean keys, text fields are stored as trimmed text, and the
 * device combo box maps to a mixer name or an empty string.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits the settings and saves them to the settings file on OK. The Last.fm name and password
 * are stored encoded (Settings.encode); the lock password is stored as ConfirmDialog reads it.
 */
final class OptionsDialog extends JDialog implements ActionListener {
	/** Settings key of the output device: a mixer name from MixerLister, "" for the default. */
	static final String deviceKey = "AudioDevice";

	/**
	 * Controls in the order of their rows; each is read from and written back to one settings key.
	 */
	private JCheckBox showCoverBox = new JCheckBox("Show album cover");
	private JCheckBox playRandomBox = new JCheckBox("Play random songs when the queue is empty");
	private JCheckBox hideKaraokeBox = new JCheckBox("Hide the karaoke tab");
	private JCheckBox volumeControlBox = new JCheckBox("Volume control (after restart)");
	private JTextField resetSearchField = new JTextField(6);
	private JTextField queueMaxField = new JTextField(6);
	private JTextField maxMissingField = new JTextField(6);
	private JTextField albumMinimumField = new JTextField(6);
	private JCheckBox albumSequentialBox = new JCheckBox("Album tracks must be numbered 1, 2, 3... (after restart)");
	private JCheckBox coverSearchBox = new JCheckBox("Search album covers on the internet");
	private JCheckBox fixEncodingBox = new JCheckBox("Fix text encoding errors in tags");
	private JTextField charsetField = new JTextField(12);
	private JCheckBox relativePathBox = new JCheckBox("Save song paths relative to the program folder");
	private JTextField lastFmUserField = new JTextField(12);
	private JPasswordField lastFmPasswordField = new JPasswordField(12);
	private JPasswordField lockPasswordField = new JPasswordField(12);
	private JComboBox deviceBox = new JComboBox();
	private JButton registerButton = new JButton("Register file types");
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	private JPanel fields = new JPanel(new GridBagLayout());
	/**
	 * Shared by every addRow call; gridy holds the next free row and advances by one per row, so
	 * rows appear in call order.
	 */
	private GridBagConstraints c = new GridBagConstraints();

	public OptionsDialog(Frame owner) {
		super(owner, "Options", true);
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 4);
		c.gridy = 0;

		showCoverBox.setSelected(Config.getBoolean("ShowAlbumCover"));
		playRandomBox.setSelected(Config.getBoolean("PlayRandom"));
		hideKaraokeBox.setSelected(Config.getBoolean("HideKaraokeTab"));
		// Volume control and sequential album tracks pass true as the default for a missing key.
		volumeControlBox.setSelected(Config.getBoolean("VolumeControl", true));
		// Numbers are shown as text; the second argument is the default for a missing key, such as
		// 30 seconds before the search resets.
		resetSearchField.setText("" + Config.getInt("ResetSearchThreshold", 30));
		queueMaxField.setText("" + Config.getInt("QueueMaxSize", 0));
		maxMissingField.setText("" + Config.getInt("MaxMissingSongs", 10));
		albumMinimumField.setText("" + Config.getInt("AlbumMinimumTracks", 3));
		albumSequentialBox.setSelected(Config.getBoolean("AlbumSequentialTracks", true));
		coverSearchBox.setSelected(Config.getBoolean("CoverFromGoogle"));
		fixEncodingBox.setSelected(Config.getBoolean("FixErrorInTextEncoding"));
		charsetField.setText(Config.getString("Id3v2DefaultCharset", Config.DEFAULT_CHARSET));
		relativePathBox.setSelected(Config.getBoolean("RelativPath"));
		// The name and password are kept encoded, so they are decoded for display and encoded
		// again on OK.
		lastFmUserField.setText(Settings.decode(Config.getString("LastFmUsername", "")));
		lastFmPasswordField.setText(Settings.decode(Config.getString("LastFmPassword", "")));
		// The lock password is shown and stored as is, under the key ConfirmDialog reads.
		lockPasswordField.setText(Config.getString(ConfirmDialog.passwordKey, ""));
		String device = Config.getString(deviceKey, "");
		String[] mixers = MixerLister.listMixers();
		// Index 0 is Default, so mixer i sits at index i + 1. With mixers A and B and B saved,
		// index 2 is selected. A saved name that matches no mixer leaves Default selected.
		deviceBox.addItem("Default");
		for (int i = 0; i < mixers.length; i++) {
			deviceBox.addItem(mixers[i]);
			if (mixers[i].equals(device)) deviceBox.setSelectedIndex(i + 1);
		}

		// Rows are added top to bottom in this order, and the register row appears on Windows
		// only.
		addRow(null, showCoverBox);
		addRow(null, playRandomBox);
		addRow(null, hideKaraokeBox);
		addRow(null, volumeControlBox);
		addRow("Reset the search after seconds (0 = never):", resetSearchField);
		addRow("Queue size limit (0 = none):", queueMaxField);
		addRow("Stop after songs missing in a row:", maxMissingField);
		addRow("Tracks needed for an album (after restart):", albumMinimumField);
		addRow(null, albumSequentialBox);
		addRow(null, coverSearchBox);
		addRow(null, fixEncodingBox);
		addRow("Default ID3v2 charset (empty = system):", charsetField);
		addRow(null, relativePathBox);
		addRow("Last.fm user name:", lastFmUserField);
		addRow("Last.fm password:", lastFmPasswordField);
		addRow("Lock password:", lockPasswordField);
		addRow("Output device (after restart):", deviceBox);
		// File types are registered in the Windows registry only.
		if (AppConfig.isWindows) addRow(null, registerButton);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		// The grid fills the centre with the buttons below it, and pack sizes the dialog to the
		// rows added.
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		registerButton.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		pack();
		setLocationRelativeTo(owner);
	}

	/** A caption and its field, or, with no caption, a check box or button over both columns. */
	private void addRow(String caption, JComponent field) {
		// gridx and gridwidth are reset on each call because c is shared and the previous row may
		// have left gridx at 1.
		c.gridx = 0;
		c.gridwidth = caption == null ? 2 : 1;
		if (caption != null) {
			fields.add(new JLabel(caption), c);
			c.gridx = 1;
		}
		fields.add(field, c);
		c.gridy++;
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == registerButton) {
			// The result is shown only when registration fails.
			if (!FileAssociations.registerFileAssociations())
				JOptionPane.showMessageDialog(this, "The file types could not be registered.", AppConfig.appName,
						JOptionPane.ERROR_MESSAGE);
			// Returning here skips dispose, so the dialog stays open after registering.
			return;
		}
		// Each control is written back under the key it was read from, then the file is saved
		// once.
		if (e.getSource() == okButton) {
			Config.setBoolean("ShowAlbumCover", showCoverBox.isSelected());
			Config.setBoolean("PlayRandom", playRandomBox.isSelected());
			Config.setBoolean("HideKaraokeTab", hideKaraokeBox.isSelected());
			Config.setBoolean("VolumeControl", volumeControlBox.isSelected());
			// Numeric fields are stored as trimmed text, as typed.
			Config.setString("ResetSearchThreshold", resetSearchField.getText().trim());
			Config.setString("QueueMaxSize", queueMaxField.getText().trim());
			Config.setString("MaxMissingSongs", maxMissingField.getText().trim());
			Config.setString("AlbumMinimumTracks", albumMinimumField.getText().trim());
			Config.setBoolean("AlbumSequentialTracks", albumSequentialBox.isSelected());
			Config.setBoolean("CoverFromGoogle", coverSearchBox.isSelected());
			Config.setBoolean("FixErrorInTextEncoding", fixEncodingBox.isSelected());
			Config.setString("Id3v2DefaultCharset", charsetField.getText().trim());
			Config.setBoolean("RelativPath", relativePathBox.isSelected());
			Config.setString("LastFmUsername", Settings.encode(lastFmUserField.getText().trim()));
			// getPassword returns a char array, which is turned into a String to store; unlike the
			// user name, the password is not trimmed.
			Config.setString("LastFmPassword", Settings.encode(new String(lastFmPasswordField.getPassword())));
			Config.setString(ConfirmDialog.passwordKey, new String(lockPasswordField.getPassword()));
			// Index 0 means Default and is saved as an empty string; index 2 saves the name of the
			// second mixer.
			Config.setString(deviceKey, deviceBox.getSelectedIndex() > 0 ? (String) deviceBox.getSelectedItem() : "");
			Config.save();
		}
		// OK and Cancel both close here, and only OK has written the settings before.
		dispose();
	}
}
