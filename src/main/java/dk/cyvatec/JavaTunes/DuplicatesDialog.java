/*
 * Modal window for finding and resolving duplicate tracks. Start clears the table and runs a
 * DuplicateFinder thread with the filter text, and the same button then reads Stop and ends the
 * scan. addPair appends a SongPair row and updates the status label. The two Play buttons play the
 * first or second track of selectedPair, and the two Delete buttons move that track's file into
 * the trash folder, drop it from the library and remove the pair. closeDialog stops the scan and
 * the one-second timer before disposing of the window.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

/** Lists pairs of duplicate songs and lets the user play either song or move it to a trash folder */
final class DuplicatesDialog extends BaseDialog implements ActionListener
{
	Track currentSong = null;
	SongPair selectedPair = null;
	boolean playFirst = true;
	Player player = Player.getInstance();
	/**
	 * Volatile, so a change made on one thread is seen by the others; it is null when no scan is
	 * running.
	 */
	private volatile DuplicateFinder scanner;
	private Timer pollTimer;
	private ActionListener timerListener;
	JLabel statusLabel = new JLabel();
	JButton startButton = new JButton("Start");
	private JButton exitButton = new JButton("Exit");
	private JLabel filterLabel = new JLabel("Filter");
	private JTextField filterField = new JTextField(20);
	private JButton playButton = new JButton("Play");
	private JButton deleteButton = new JButton("Delete");
	private JButton playSecondButton = new JButton("Play");
	private JButton deleteSecondButton = new JButton("Delete");

	NowPlayingPanel firstTrackPanel = new NowPlayingPanel(true, true);
	NowPlayingPanel secondTrackPanel = new NowPlayingPanel(true, true);
	/**
	 * pairs is the list of table rows: addPair appends to it and moveToTrash removes from it.
	 */
	PairTableModel pairModel = new PairTableModel(new Vector());
	private JTable table = new JTable(pairModel);
	private JScrollPane tableScroll = new JScrollPane(table);
	/**
	 * After a delete the same row index is selected again, and it now holds the pair that was
	 * below the removed one.
	 */
	int selectedRow = -1;
	public DuplicatesDialog(Frame owner) {
		super(owner, true);
		LayoutHelper.setButtonWidth(playButton, 80);
		LayoutHelper.setButtonWidth(deleteButton, 80);
		LayoutHelper.setButtonWidth(playSecondButton, 80);
		LayoutHelper.setButtonWidth(deleteSecondButton, 80);
		LayoutHelper.setButtonWidth(startButton, 80);
		LayoutHelper.setButtonWidth(exitButton, 80);
		setSize(700, 500);
		setTitle("Finding duplicates...");
		LayoutHelper.applyLayout(this);
		timerListener = new ScanTimerListener(this);
		// Fires every 1000 ms while the dialog is open; closeDialog stops it.
		pollTimer = new Timer(1000, timerListener);
		pollTimer.start();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0; c.gridy = 0; c.gridwidth = 2; c.weighty = 0;
		getContentPane().add(statusLabel, c);
		c.gridx = 0; c.gridy = 1; c.gridwidth = 2; c.weighty = 1; c.weightx = 1;
		getContentPane().add(tableScroll, c);
		c.gridx = 0; c.gridy = 2; c.gridwidth = 1; c.weighty = 0; c.weightx = 0.5;
		getContentPane().add(firstTrackPanel, c);
		c.gridx = 1;
		getContentPane().add(secondTrackPanel, c);
		{
			JPanel p = new JPanel();
			p.add(playButton);
			p.add(deleteButton);
			JPanel p2 = new JPanel();
			p2.add(playSecondButton);
			p2.add(deleteSecondButton);
			c.gridx = 0; c.gridy = 3; c.gridwidth = 1; c.weighty = 0;
			getContentPane().add(p, c);
			c.gridx = 1;
			getContentPane().add(p2, c);
		}
		{
			JPanel p = new JPanel();
			p.add(startButton);
			p.add(exitButton);
			p.add(filterLabel);
			p.add(filterField);
			c.gridx = 0; c.gridy = 4; c.gridwidth = 2; c.weighty = 0;
			getContentPane().add(p, c);
		}
		startButton.addActionListener(this);
		exitButton.addActionListener(this);
		playButton.addActionListener(this);
		deleteButton.addActionListener(this);
		playSecondButton.addActionListener(this);
		deleteSecondButton.addActionListener(this);
		// Play and Delete start disabled, and disabling them also leaves selectedPair null.
		setButtonsEnabled(false);
		table.getSelectionModel().addListSelectionListener(new PlaylistSelectionListener(this));
	}

	private void stopScan() {
		// Reads the field once so the null check and the write act on the same finder; it only
		// clears the running flag and does not wait for the thread to end.
		DuplicateFinder s = scanner;
		if (s != null) s.running = false;
		scanner = null;
	}
	protected final void closeDialog() {
		stopScan();
		pollTimer.stop();
		this.dispose();
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == exitButton) closeDialog();
		if (e.getSource() == startButton) {
			// The button's label is the scan state: "Start" means no scan is running.
			if (startButton.getText().equals("Start")) {
				startButton.setText("Stop");
				table.clearSelection();
				// Each new scan starts from an empty table, no selection and blank track panels.
				pairModel.pairs.clear();
				repaint();
				setButtonsEnabled(false);
				firstTrackPanel.showTrack(null);
				secondTrackPanel.showTrack(null);
				// The filter text is read once here, so later edits don't affect a running scan.
				scanner = new DuplicateFinder(this, filterField.getText());
				scanner.start();
			}
			else {
				startButton.setText("Start");
				stopScan();
			}
		}
		else if (e.getSource() == playButton) {
			playFirst = true;
			currentSong = selectedPair.first;
			// When play returns false only a message is shown, and the track panel is left
			// unchanged.
			if (!player.play(currentSong, true, false))
				JOptionPane.showMessageDialog(this, "File does not exists!");
			else firstTrackPanel.showTrack(currentSong);
		}
		else if (e.getSource() == playSecondButton) {
			playFirst = false;
			currentSong = selectedPair.second;
			if (!player.play(currentSong, true, false))
				JOptionPane.showMessageDialog(this, "File does not exists!");
			else secondTrackPanel.showTrack(currentSong);
		}
		else if (e.getSource() == deleteButton) {
			// If the user declines or the move fails, the selection and panels are left as they
			// are.
			if (!moveToTrash(selectedPair.first)) return;
			table.clearSelection();
			setButtonsEnabled(false);
			firstTrackPanel.showTrack(null);
			secondTrackPanel.showTrack(null);
			repaint();
			// Selecting the same index again moves to the next pair.
			table.changeSelection(selectedRow, 0, false, false);
		}
		else if (e.getSource() == deleteSecondButton) {
			if (!moveToTrash(selectedPair.second)) return;
			table.clearSelection();
			setButtonsEnabled(false);
			firstTrackPanel.showTrack(null);
			secondTrackPanel.showTrack(null);
			repaint();
			table.changeSelection(selectedRow, 0, false, false);
		}
	}
	
	/**
	 * Copies and then deletes the source, so the move works across file systems. The buffer is
	 * 1024 bytes. If the source cannot be deleted, the copy is deleted again and an IOException
	 * is thrown.
	 */
	private static void copyAndDelete(File file, File newFile) throws IOException {
	    // The try block closes both streams before the source is deleted below, so the source is
	    // no longer open when it is removed.
	    try (FileInputStream fis = new FileInputStream(file);
	    		FileOutputStream fos = new FileOutputStream(newFile)) {
		    byte[] buf = new byte[1024];
		    int i = 0;
		    // read returns the number of bytes filled, or -1 at the end, and only that many are
		    // written, so a short final chunk is not padded.
		    while ((i = fis.read(buf)) != -1) {
		    	fos.write(buf, 0, i);
		    }
	    }
	    if (!file.delete()) {
	    	newFile.delete();
	    	throw new IOException("Could not delete " + file);
	    }
	}

	/** Move the file to a trash folder */
	private boolean moveToTrash(Track song) {
		// Any answer but Yes, including closing the box, returns false with nothing changed.
		int result = JOptionPane.showConfirmDialog(this, 
				"File is not deleted but is moved to\n" + AppConfig.deletedDir + "\nContinue?",
				AppConfig.appName, JOptionPane.YES_NO_OPTION); 
		if (result != JOptionPane.YES_OPTION) return false;
		// Playback is stopped before the file is touched.
		player.stop(false);
		String fileName;
		try {
			String fileExt = "";
			int i = 0;
			int suffix = 0;
			File f = new File(song.path);
			String name = f.getName();
			// Requiring an index above 0 means a name like ".hidden" keeps its dot and gets no
			// extension; "a.b.mp3" splits into "a.b" and "mp3".
			if ((i = name.lastIndexOf(".")) > 0) {
				fileExt = name.substring(i + 1);
				fileName = name.substring(0, i);
			}
			else fileName = name;
			f = new File(AppConfig.deletedDir);
			// The result of mkdirs is not checked; a failure shows up when the copy opens its
			// output.
			f.mkdirs();
			// find a file name not yet used in the trash folder
			while (true) {
				f = null;
				// deletedDir is joined directly to the name. For example, if "song.mp3" and
				// "song(1).mp3" both exist, suffix reaches 2 and "song(2).mp3" is used.
				String newPath = AppConfig.deletedDir + fileName;
				if (suffix > 0) newPath += "(" + suffix + ")";
				if (fileExt.length() > 0) newPath += "." + fileExt;
				f = new File(newPath);
				if (!f.exists()) {
					copyAndDelete(new File(song.path), f);
					break;
				}
				suffix++;
			}
		} catch (Exception ex) {
			// Any exception, including one from copyAndDelete, ends the move here and leaves the
			// library and the table unchanged.
			JOptionPane.showMessageDialog(this, "Something went wrong \n\n" + ex);
			return false;
		}
		// The track leaves the library and the table only after its file has been moved.
		LibraryWorker.removeTrack(song);
		pairModel.pairs.remove(selectedPair);
		pairModel.fireTableDataChanged();
		return true;
	}
	
	public final void addPair(Track a, Track b, String message) {
		// A call with a null first track adds no row and only updates the status text.
		if (a != null) {
			SongPair pair = new SongPair(a, b);
			pairModel.pairs.add(pair);
			// Reports just the one appended row, at the last index, to the table.
			pairModel.fireTableRowsInserted(pairModel.pairs.size() - 1, pairModel.pairs.size() - 1);
			table.repaint();
			repaint();
		}
		statusLabel.setText(message);
	}
	
	final void setButtonsEnabled(boolean enabled) {
		playButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		playSecondButton.setEnabled(enabled);
		deleteSecondButton.setEnabled(enabled);
		// Clearing selectedPair and currentSong on disable keeps a stale pair from being used
		// after its row is gone.
		if (!enabled) {
			selectedPair = null;
			currentSong = null;
		}
	}
}
