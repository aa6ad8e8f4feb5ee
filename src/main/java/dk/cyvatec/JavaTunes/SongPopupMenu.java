/*
 * Context menu acting on the tracks selected in a list source. Each action reads the current
 * selection and does nothing if it is empty. Otherwise it labels the tracks into a chosen
 * playlist, copies their paths, queues them or plays the first. It can also search the first
 * track's artist for top tracks or greatest hits, show similar tracks, or enqueue the first
 * track's album. The play-now and add-to-queue entries are added only when the queue is not
 * visible.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class SongPopupMenu extends JPopupMenu implements ActionListener {
	private JMenuItem labelItem = new JMenuItem("Label song(s) ...");
	private JMenuItem addToQueueItem = new JMenuItem("Add in front of queue");
	private JMenuItem playNowItem = new JMenuItem("Play now");
	private JMenuItem copyLocationItem = new JMenuItem(
			"Copy media location to clipboard");
	private JMenuItem searchTopTracksItem = new JMenuItem(
			"Search most popular tracks from this artist");

	private JMenuItem addAlbumItem = new JMenuItem("Add album", new ImageIcon(
			Images.defaultImage));
	private JMenuItem addGreatestHitsItem = new JMenuItem(
			"Add greatest hits album",
			new ImageIcon(Images.defaultImage));

	private JMenuItem playSimilarItem = new JMenuItem("Play similar");

	private JMenuItem copyToMp3Item = new JMenuItem("Copy to MP3 player");

	private ListActions source;

	/**
	 * Greatest hits needs at least one selected track. Adding the album also needs the first track
	 * to belong to an album group.
	 */
	public final void refreshEnabledState() {
		Track[] list = this.source.getSelectedTracks();
		if (list.length > 0) {
			this.addGreatestHitsItem.setEnabled(true);
		} else {
			this.addGreatestHitsItem.setEnabled(false);
		}
		if (list.length > 0 && list[0].albumGroup != null) {
			this.addAlbumItem.setEnabled(true);
		} else {
			this.addAlbumItem.setEnabled(false);
		}
	}
	public SongPopupMenu(ListActions source, boolean queueVisible) {

		this.source = source;

		if (!queueVisible) {
			this.add(this.playNowItem);
			this.add(this.addToQueueItem);
		}
		this.add(this.playSimilarItem);
		this.add(this.searchTopTracksItem);
		this.add(this.addAlbumItem);
		this.add(this.addGreatestHitsItem);
		this.add(this.copyLocationItem);
		this.add(this.labelItem);

		// One listener serves every item, and actionPerformed tells them apart by the event
		// source.
		this.labelItem.addActionListener(this);
		this.addToQueueItem.addActionListener(this);
		this.playNowItem.addActionListener(this);
		this.copyLocationItem.addActionListener(this);
		this.searchTopTracksItem.addActionListener(this);
		this.playSimilarItem.addActionListener(this);
		this.copyToMp3Item.addActionListener(this);
		this.addAlbumItem.addActionListener(this);
		this.addGreatestHitsItem.addActionListener(this);
		
	}

	public final void actionPerformed(ActionEvent ev) {
		Track[] list = this.source.getSelectedTracks();
		if (list.length == 0) {
			return;
		}
		MainFrame frame = MainFrame.getInstance();

		if (ev.getSource() == this.labelItem) {
			PlaylistDialog dlg = new PlaylistDialog(frame, false);
			dlg.setVisible(true);
			Playlist label = dlg.selected;
			// A null selection leaves every playlist unchanged.
			if (label != null) {
				
				// Tracks already in the playlist are skipped, and modified is set only if
				// something was added. With 3 selected and 1 already present, 2 are added.
				for (int i = 0; i < list.length; i++) {
					if (!label.songs.contains(list[i])) {
						label.songs.add(list[i]);
						label.modified = true;
					}
				}
			}

		} else if (ev.getSource() == this.copyLocationItem) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.length; i++) {
				// Each path is followed by a newline, including the last one.
				sb.append(list[i].path + "\n");
			}
			StringSelection ss = new StringSelection(sb.toString());
			// A null owner means no callback when the clipboard contents are later replaced.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss,
					null);
		} else if (ev.getSource() == this.addToQueueItem) {

			// Nothing is inserted if the confirmation is declined. Otherwise the tracks are
			// inserted last first, so the queue head reads in selection order.
			if (DialogHelper.confirmIfEnabled(frame)) {
				for (int i = list.length - 1; i >= 0; i--) {
					frame.insertSong(list[i], false);
				}
			}
		} else if (ev.getSource() == this.playNowItem) {
			if (DialogHelper.confirmIfEnabled(frame)) {
				// Only the first selected track is played, and the rest are ignored.
				Track song = list[0];
				frame.insertSong(song, true);
			}
		} else if (ev.getSource() == this.searchTopTracksItem) {
			Track song = list[0];
			SearchThread thread = new SearchThread();
			// The artist is set before start, so the search thread sees it when it runs.
			thread.artistName = song.artist;
			thread.start();
		} else if (ev.getSource() == this.addGreatestHitsItem) {
			Track song = list[0];
			SearchThread thread = new SearchThread();
			// Same search as above, but with the greatest-hits flag set.
			thread.greatestHits=true;
			thread.artistName = song.artist;
			thread.start();
		} else if (ev.getSource() == this.playSimilarItem) {
			frame.showSimilar(list[0]);
		} else if (ev.getSource() == this.copyToMp3Item) {
			
		} else if (ev.getSource() == this.addAlbumItem) {
			// Enqueues the album of the first selected track.
			Album album = list[0].albumGroup;
			frame.enqueue(album);
		}
	}
}
