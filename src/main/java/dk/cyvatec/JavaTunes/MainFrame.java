/*
 * Runs the main window of a music player as one eagerly built singleton: library tabs, a play
 * queue, year, genre and text filters, and the now-playing, cover and visualizer panels, with
 * every button, menu, text, tab and background event routed into queue and playback changes. Songs
 * move from the tab lists into queueModel, and startNextSong takes the queue head (a Track, or an
 * Album drained one track per call), pushes the previous song onto history and hands the track to
 * the player thread; playPrevious moves history entries back to the queue head. A one-second timer
 * refreshes the display, clears idle searches and counts plays. setLibrary must run before
 * filtering or setFilterOptions, because both read the song lists it stores. Calls from other
 * threads reach dispatch, which re-posts itself onto the Swing event thread.
 */
package dk.cyvatec.JavaTunes;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.visualizer.VisualizerEngine;
import app.visualizer.VisualizerPanel;
import dk.cyvatec.playlist.PlaylistReader;
import dk.cyvatec.playlist.SongReader;
import dk.cyvatec.util.EventDispatcher;
import dk.cyvatec.util.Logger;
import dk.cyvatec.util.StringUtils;

final class MainFrame extends JFrame implements EventDispatcher, ActionListener,
		ChangeListener, DocumentListener {

	/**
	 * Set to 1 just before the message and confirm dialogs the instance methods open; other
	 * classes read it and count it down through getDialogGuard and decrementDialogGuard.
	 */
	private int suppressDialog = 0;
	/**
	 * applyFilters does its work only while this is true.
	 */
	private boolean filterEnabled = true;
	/**
	 * Played tracks, oldest first; startNextSong appends the outgoing song when asked to, and
	 * playPrevious removes from the end.
	 */
	private ArrayList history = new ArrayList();
	/**
	 * Built when the class is initialised; with the private constructor, getInstance is the only
	 * way to reach the frame.
	 */
	private static final MainFrame instance = new MainFrame();
	private Player player = Player.getInstance();
	
	private NowPlayingPanel nowPlayingPanel = new NowPlayingPanel(false, true);
	private SongInfoPanel songDetailPanel = new SongInfoPanel();
	private PlayerPanel albumCoverPanel = new PlayerPanel();
	private VisualizerPanel visualizerPanel = new VisualizerPanel(false);

	private JButton playButton = new JButton(">");
	private JButton clearSearchButton = new JButton(Images.clearIcon);
	/**
	 * actionPerformed ignores this button's action events while isHeld reports true.
	 */
	private HoldToRunButton nextButton = new HoldToRunButton(">>");
	private JButton previousButton = new JButton("<<");
	private JButton removeButton = new JButton("Remove");
	private JButton addButton = new JButton("Add");
	private JComboBox filterBox1 = new JComboBox();
	private JComboBox filterBox2 = new JComboBox();

	JTextField searchField = new JTextField();
	private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	/**
	 * The model indices used throughout are 0 songs, 1 albums, 2 karaoke, 3 statistics and 4 rss
	 * feeds.
	 */
	SongTabbedPane tabPane = new SongTabbedPane();
	public VolumeSlider volumeSlider = new VolumeSlider(this);

	private StatusBar menuBar = new StatusBar();
	private JMenu fileMenu = new JMenu("File");

	private JMenu functionsMenu = new JMenu("Functions");
	private JMenuItem manageLabelsItem = new JMenuItem("Manage labels ...");
	private JMenu aboutMenu = new JMenu("About");

	private JMenuItem addSelectedItem = new JMenuItem("Add selected songs");
	private JMenuItem removeSelectedItem = new JMenuItem(
			"Remove selected songs");
	private JMenuItem administratePlaylistsItem = new JMenuItem(
			"Administrate playlists");
	private JMenuItem loadSongsItem = new JMenuItem("Load Songs ...");
	private JMenuItem openFileItem = new JMenuItem("Open File ...");
	private JMenuItem loadExternalItem = new JMenuItem(
			"Load External Songs Library...");
	private JCheckBoxMenuItem lockItem = new JCheckBoxMenuItem("Lock");
	private JMenuItem minimizeItem = new JMenuItem("Minimize");
	private JMenuItem playSimilarItem = new JMenuItem("Play Similar");
	private JMenuItem clearSimilarItem = new JMenuItem("Clear Similar");
	private JMenuItem expandSimilarItem = new JMenuItem("Expand Similar");
	private JMenuItem findDuplicatesItem = new JMenuItem("Find Duplicates ...");
	private JMenuItem findLyricsItem = new JMenuItem("Find Lyrics");
	private JMenuItem exceptionListItem = new JMenuItem("Exception List ...");
	private JMenuItem optionsItem = new JMenuItem("Options ...");
	private JMenuItem aboutItem = new JMenuItem("About");
	private JMenuItem showLogItem = new JMenuItem("Show Log");

	private ArrayListModel 
	globalPlaylistModel = new ArrayListModel(),
	karaokeListModel = new ArrayListModel(),
	albumListModel = new ArrayListModel();
	/**
	 * Holds Track and Album entries; index 0 is the one startNextSong plays next.
	 */
	ArrayListModel queueModel = new ArrayListModel();
	private ArrayListModel
	trackListModel = new ArrayListModel(),
	rssListModel = new ArrayListModel();

	private SelectionList 
	globalPlaylistList = new SelectionList(this, globalPlaylistModel, true),
	karaokeList = new SelectionList(this, karaokeListModel, true),
	trackList = new SelectionList(this, trackListModel, false),
	rssList = new SelectionList(this, rssListModel, true);

	private AlbumJList albumList = new AlbumJList(this, albumListModel);

	private RemovableList queueList = new RemovableList(this, queueModel);

	/**
	 * The order matches the tab model indices, so lists[tabPane.getModelIndex()] is the list on
	 * the visible tab.
	 */
	JList[] lists = { globalPlaylistList, albumList, karaokeList, trackList,
			rssList };
	private JScrollPane queueScroll = new JScrollPane(queueList);

	/**
	 * Stored by setLibrary; songs backs tab 0, albums tab 1 and otherSongs tab 2, and updateTitle
	 * counts songs and otherSongs together.
	 */
	private ArrayList songs, otherSongs, albums;

	/**
	 * insertUpdate swallows this many document events. setSearchText sets it to 1 when the field
	 * already holds text, because setText replaces the text as a removal followed by an insertion,
	 * and only the insertion should run the filter.
	 */
	private static int suppressTextEvents;
	private MiniPlayerDialog2 miniWindow;

	/**
	 * Lower-cased genre names as keys with empty values; passed to the random track picker.
	 */
	private Hashtable excludedGenres = new Hashtable();
	/**
	 * The genre list last put into filterBox2, handed to the exception list dialog.
	 */
	private Object[] filterOptions;

	/**
	 * True when the last filter left the visible tab with fewer or more items than its full list;
	 * removeSelected then removes by value, because the list indices no longer match the library.
	 */
	private boolean isFiltered = false;

	/**
	 * lastActivityTime is written through setLastActivityTime and lets the timer clear an idle
	 * search. lastCoverTime is stamped by selectionChanged, so the browsed cover stays up for 10
	 * seconds before the timer shows the playing track's cover again.
	 */
	private long lastActivityTime = 0, lastCoverTime = 0;

	public Track currentSong = null;

	/**
	 * Re-entry guard: the handlers change the search field and combo boxes, which fire events back
	 * into this listener, and those events return at once while the flag is set.
	 */
	private boolean actionBusy = false;


	/**
	 * Empty; the window is put together later by buildLayout and registerListeners.
	 */
	private MainFrame() {
		
	}

	public static MainFrame getInstance() {
		return instance;
	}

	/**
	 * Starts a repeating 1000 ms Swing timer whose events go to a ToggleAction bound to this
	 * frame; the timer is not kept in a field.
	 */
	public final void startTimer() {
		ToggleAction toggle = new ToggleAction(this);
		Timer timer = new Timer(1000, toggle);
		timer.start();
	}

	/**
	 * Synchronized, and also run from dispatch on "UpdateSongInfo"; any exception is logged so
	 * that one failing tick does not stop later ones.
	 */
	public synchronized final void onTimerTick() {
		try {
			if (player.playing) {
				player.updateTrackInfo();
				nowPlayingPanel.setTrack(currentSong);
			}
			int searchTimeout;
			// ResetSearchThreshold is in seconds, defaults to 30, and a value of 0 or less turns
			// the reset off. With 30, a search, year or genre filter left set is cleared, and the
			// first tab focused, once 30,000 ms pass with no recorded activity.
			if ((searchTimeout = Config.getInt("ResetSearchThreshold", 30)) > 0) {
				if (System.currentTimeMillis() - lastActivityTime > searchTimeout * 1000) {
					if (searchField.getText().length() > 0 || filterBox1.getSelectedIndex() > 0 || filterBox2.getSelectedIndex() > 0) {
						clearSearch();
						tabPane.setSelectedIndex(0);
						globalPlaylistList.requestFocus();
					}
				}
			}
			// Once 10,000 ms have passed since the last browse selection, the playing track's
			// cover comes back. Resetting lastCoverTime to 0 keeps this condition true on every
			// later tick until the next selection.
			if (Config.getBoolean("ShowAlbumCover") && System.currentTimeMillis() - lastCoverTime  > 10000) {
				albumCoverPanel.setTrack(player.getCurrentTrack(), false);
				lastCoverTime = 0;
			}
			// The submitted flag means each track object is counted at most once.
			if (currentSong == null || currentSong.submitted)
				return;
			// count the play once the song has been heard long enough
			if (currentSong.playedSeconds > 240
					|| currentSong.playedSeconds > currentSong.duration * 0.5) {
				// With the threshold above, a 300 second song is counted after more than 150
				// seconds and a 600 second song after more than 240. Only local files go into the
				// play statistics, and the statistics list is then redrawn to show the new counts.
				if (!Track.isRemote(currentSong.path)) {
					new Statistics().recordPlay(currentSong);
					trackListModel.refreshRange(0, trackListModel.getSize());
				}
				// Only tracks of at least 30 seconds are submitted; the submitter gets its own
				// copies of the fields and runs through start.
				if (currentSong.duration >= 30) {
					LastFmSubmitter lastFm = new LastFmSubmitter();
					lastFm.track = currentSong.title;
					lastFm.album = currentSong.album;
					lastFm.artist = currentSong.artist;
					lastFm.trackNumber = currentSong.trackNumber;
					lastFm.duration = currentSong.duration + "";
					lastFm.startTime = currentSong.playedSeconds;
					lastFm.start();
				}
				// Set whenever the threshold is passed, even when neither branch above ran, so a
				// remote track under 30 seconds is not checked again.
				currentSong.submitted = true;
			}
		} catch (Exception e) {
			Logger.error("Timer Event ", e);
		}
	}

	public final void setVolume(int percentage) {
		player.setVolumePercent(percentage);
	}

	private void stopPlayback() {
		player.stop(true);
		nowPlayingPanel.setTrack(null);
		playButton.setText(">");
	}

	/**
	 * blank is passed through to the player thread. updateHistory decides whether the outgoing
	 * song goes onto history; playPrevious passes false so that the song it revives is not pushed
	 * straight back.
	 */
	private void startNextSong(boolean blank, boolean updateHistory) {
		boolean parsedAlbum = false;
		int count = queueModel.getSize();
		// With random play on and an empty queue, one random track related to the current song is
		// queued. When the picker returns null, count stays 0 and playback stops below.
		if (Config.getBoolean("PlayRandom") && count == 0) {
			Track song;
			if ((song = SimilarSongsFinder.pickRandomTrack(currentSong,
					excludedGenres)) != null)
				queueModel.addItem(song);
			count = queueModel.getSize();
		}
		if (currentSong != null) {
			if (updateHistory)
				history.add(currentSong);
			currentSong = null;
		}
		if (count > 0) {
			Object next;
			// An Album stays at the queue head until it has no more tracks, so each call plays its
			// next track and removes it only after the last one.
			if ((next = queueModel.getElementAt(0)) instanceof Album) {
				parsedAlbum = true;
				Album album = (Album) next;
				currentSong = album.nextTrack();
				Logger.debug("lastSong: " + currentSong);
				if (!album.hasMoreTracks())
					queueModel.removeAt(0);
				queueList.repaint();
			} else {
				currentSong = (Track) next;
				queueList.clearSelection();
				queueModel.removeAt(0);
			}
			SongPlayerThread.getInstance().play(currentSong, parsedAlbum,
					blank);
			if (miniWindow != null)
				miniWindow.refreshTitle();
			nowPlayingPanel.setTrack(currentSong);
		} else {
			playButton.setText(">");
			stopPlayback();
		}
	}

	/**
	 * The button shows ">" while paused and "| |" while playing, matching the player's state after
	 * the toggle.
	 */
	public final void togglePlayPause() {
		player.togglePause();
		if (player.paused) {
			playButton.setText(">");
		} else {
			playButton.setText("| |");
		}
	}

	/**
	 * With no ExceptGenres setting the previous set is kept; otherwise it is rebuilt from scratch
	 * with lower-cased names.
	 */
	private void loadExcludedGenres() {
		String list;
		if ((list = Config.getString("ExceptGenres")) == null)
			return;
		String[] items = StringUtils.split(list);
		excludedGenres.clear();
		for (int i = 0; i < items.length; i++)
			excludedGenres.put(items[i].toLowerCase(), "");
	}

	/**
	 * Rebuilds the visible tab's list model from the three filters. The first entry of each combo
	 * box means no filter and is treated as an empty string. The joined filter text is cached per
	 * tab, so repeating the same filter on the same tab returns at once;
	 * SongTabbedPane.resetTabKeys forces a fresh pass. For example, year "1999", no genre and text
	 * "abc" give the key "1999abc".
	 */
	private void applyFilters() {
		String filter1 = (String) filterBox1.getSelectedItem();
		String filter2 = (String) filterBox2.getSelectedItem();
		String filter3 = searchField.getText();
		if (filterBox1.getSelectedIndex() == 0)
			filter1 = "";
		if (filterBox2.getSelectedIndex() == 0)
			filter2 = "";

		if (filterEnabled) {
			filter3 = filter3.trim();
			ArrayList tabTracks = null, result = new ArrayList();
			boolean showStatusMessage = true;
			int listLength = 0;
			int currentTab = tabPane.getModelIndex();
			String tabKey = filter1 + filter2 + filter3;
			if (SongTabbedPane.tabKeys[currentTab].equals(tabKey))
				return;
			SongTabbedPane.tabKeys[currentTab] = tabKey;
			// Tab 3 filters the shared statistics list, which stateChanged loads before the first
			// visit to that tab.
			if (currentTab == 0) {
				listLength = songs.size();
				tabTracks = songs;
			} else if (currentTab == 1) {
				listLength = albums.size();
				tabTracks = this.albums;
			} else if (currentTab == 2) {
				listLength = otherSongs.size();
				tabTracks = otherSongs;
			} else if (currentTab == 3) {
				listLength = Statistics.sortedEntries.size();
				tabTracks = Statistics.sortedEntries;
				Logger.debug("JavaTunesTabPane.STAT : " + listLength);
			} else {
				// the rss tab keeps no track list to filter
				return;
			}
			// special search keywords are only resolved on the first tab
			boolean keywordSearch = filter3.startsWith("location ")
					|| filter3.endsWith(" tag")
					|| filter3.endsWith(" toptracks")
					|| filter3.endsWith("drag and drop");
			// Keyword searches are resolved only on the first tab. "location X" keeps tracks whose
			// path contains X, "X tag" asks SearchThread for tracks tagged X, a text ending in "
			// toptracks" shows the list stored by setTopTracks, and "drag and drop" keeps dropped
			// tracks without a status message. On other tabs a keyword search shows the full list.
			if (keywordSearch) {
				if (currentTab == 0) {
					if (filter3.startsWith("location ")) {
						String location = filter3.substring(9).trim();
						for (int a = 0; a < listLength; a++)
							if (((Track) songs.get(a)).path.indexOf(location) > -1)
								result.add(songs.get(a));
					} else if (filter3.endsWith(" tag")) {
						tabPane.setSelectedIndex(0);
						result = SearchThread.findByTag(filter3.substring(0,
								filter3.length() - 4));
					} else if (filter3.endsWith(" toptracks")) {
						result = topTracks;
					} else if (filter3.equals("drag and drop")) {
						showStatusMessage = false;
						for (int a = 0; a < listLength; a++)
							if (((Track) songs.get(a)).sourceType == DropHandler.DRAG_AND_DROP)
								result.add(songs.get(a));
					}
				} else {
					result = tabTracks;
				}
			} else if (filter3.length() > 0 || filter2.length() > 0
					|| filter1.length() > 0) {
				// Every element of the tab lists must implement TextFilter; the text, year and
				// genre filters are matched together.
				for (int a = 0; a < listLength; a++) {
					if (((TextFilter) tabTracks.get(a)).matchesFilter(
							filter3, filter1, filter2))
						result.add(tabTracks.get(a));
				}
			} else {
				result = tabTracks;
			}
			if (showStatusMessage) {
				String title = "Songs";
				if (currentTab == 1)
					title = "Albums";
				StatusBar.showMessage(title + " found: " + result.size());
			}
			// A filter counts as applied only when the result size differs from the full list. The
			// tab's view state is saved before the model swap whenever the result is filtered,
			// restored when the full list comes back, and a filtered list is scrolled back to the
			// top.
			boolean change = result.size() != tabTracks.size();
			isFiltered = change;
			if (isFiltered)
				tabPane.saveTabState();
			ArrayListModel model = (ArrayListModel) lists[tabPane
					.getModelIndex()].getModel();
			// The model's items become the result list itself; with no filter that is the library
			// list stored by setLibrary.
			model.items = result;
			model.fireIntervalRemoved(0, result.size());
			if (!change) {
				tabPane.restoreTabState();
			} else {
				JScrollPane pane = tabPane.getCurrentScrollPane();
				pane.getVerticalScrollBar().setValue(0);
			}
		}
	}

	/**
	 * Single handler for every button, combo box and menu item wired in registerListeners, and for
	 * the synthetic clear-search event. While another action is running the event is dropped, so
	 * clearSearch has no effect when it is called from inside one of these handlers. Actions
	 * guarded by DialogHelper.showAndGet run only when it returns true.
	 */
	public final void actionPerformed(ActionEvent ev) {
		try {
			Object source = ev.getSource();
			if (actionBusy)
				return;
			actionBusy = true;
			Logger.debug("AC:" + source.getClass().getName());
			if (source == this.openFileItem) {
				if (DialogHelper.showAndGet(this)) {
					OpenFileDialog ofd = new OpenFileDialog(this);
					ofd.setVisible(true);
					// The static selected path is reset before each use, so a dialog left with an
					// empty path field opens nothing.
					OpenFileDialog.selectedPath = null;
					if (ofd.pathField.getText().length() > 0)
						OpenFileDialog.selectedPath = ofd.pathField.getText()
								.trim();
					String path;
					if ((path = OpenFileDialog.selectedPath) != null) {
						ArrayList tracks = new ArrayList();
						File file;
						// A local path must exist, while a remote path is taken as given. A
						// playlist file yields both paths to read through SongReader and tracks
						// that are already built; any other path becomes one track, whose tags are
						// read only for local files.
						if ((file = new File(path)).exists() || Track.isRemote(path)) {
							PlaylistReader reader;
							if ((reader = PlaylistReader.createReader(file)) != null) {
								reader.read(file);
								ArrayList entries = reader.paths;
								SongReader songReader;
								for (int a = 0; a < entries.size(); a++) {
									songReader = new SongReader();
									tracks.add(songReader.readTrack(new File(
											(String) entries.get(a))));
								}
								entries = reader.tracks;
								for (int a = 0; a < entries.size(); a++) {
									tracks.add((Track) entries.get(a));
								}
							} else {
								Track track;
								(track = new Track()).path = path;
								if (!Track.isRemote(track.path))
									track = new SongReader()
											.readTrack(new File(track.path));
								tracks.add(track);
							}
						}
						// The opened tracks go to the front of the queue in their own order, and
						// the first one starts at once without pushing the current song onto
						// history.
						for (int a = 0; a < tracks.size(); a++)
							queueModel.addItemAt(a, tracks.get(a));
						if (tracks.size() > 0)						
							startNextSong(true, false);
					}
				}
			} else if (source == this.loadSongsItem) {
				if (DialogHelper.showAndGet(this)) {
					LoadSongsDialog loadDialog = new LoadSongsDialog(this);
					loadDialog.setVisible(true);
					// After a load, the karaoke tab may appear, the filter boxes are rebuilt from
					// the new songs, and the cleared tab keys make applyFilters recompute the
					// visible list.
					if (loadDialog.running) {
						showKaraokeTab();
						setFilterOptions(null, null);
					}
					SongTabbedPane.resetTabKeys();
					applyFilters();
				}
			} else if (source == this.nextButton) {
				if (nextButton.isHeld() == false) {
					playNext();
				}
			} else if (source == this.playButton) {
				playOrPause();
			} else if (source == this.previousButton) {
				playPrevious();
			} else if (source == this.removeButton) {
				if (DialogHelper.showAndGet(this)) {
					// With no queue selection, the first press only selects and reveals the first
					// queue entry; a later press removes whatever is selected.
					if (queueList.getSelectedIndex() == -1 && queueList.getModel().getSize() > 0) {
						queueList.setSelectedIndex(0);
						queueList.ensureIndexIsVisible(0);
					} else {
						queueList.removeSelected();
					}
				}
			} else if (source == this.minimizeItem) {
				// The mini player is told whether audio is currently audible; keeping it on top
				// depends on the runtime version code being above 14.
				boolean play = player.playing && !player.paused;
				miniWindow = new MiniPlayerDialog2(this, play);
				miniWindow.setVisible(true);
				setVisible(false);
				if (AppConfig.javaVersionCode > 14)
					miniWindow.setAlwaysOnTop(true);
			} else if (source == this.playSimilarItem) {
				if (currentSong != null)
					showSimilar(currentSong);
			} else if (source == findLyricsItem) {
				// Lyrics already on the track are shown directly; otherwise a fetcher thread is
				// started for the current song.
				if (currentSong != null) {
					if (currentSong.lyrics.length() == 0) {
						new LyricsFetcher(currentSong).start();
					} else {
						albumCoverPanel.setLyrics(currentSong.lyrics);
					}

				}
			} else if (source == this.clearSimilarItem) {
				this.playSimilarItem.setText("Play Similar");
				clearSimilarItem.setVisible(false);
				expandSimilarItem.setVisible(false);
				SimilarSongsFinder.clearCache();
			} else if (source == this.expandSimilarItem) {
				Track similar;
				// Moves every cached similar track into the queue, then resets the menu to its
				// plain state exactly as Clear Similar does.
				while ((similar = SimilarSongsFinder.pollCache()) != null) {
					queueModel.addItem(similar);
				}
				this.playSimilarItem.setText("Play Similar");
				clearSimilarItem.setVisible(false);
				expandSimilarItem.setVisible(false);
				SimilarSongsFinder.clearCache();
			} else if (source == exceptionListItem) {
				if (DialogHelper.showAndGet(this)) {
					new ExceptionListDialog(this, true, filterOptions)
							.setVisible(true);
					loadExcludedGenres();
				}
			} else if (source == this.showLogItem) {
				new ShowLogDialog(this).setVisible(true);
			} else if (source == this.aboutItem) {
				String charset = "?";
				if (AppConfig.javaVersionCode > 14)
					charset = Charset.defaultCharset().name();
				String message = AppConfig.appName + " version " + AppConfig.version;
				message += "\n";
				message += "\nReleased :  " + AppConfig.releaseDate;
				message += "\nInstalled JRE : " + AppConfig.javaRuntimeVersion;
				message += "\nCharset : " + charset;
				message += "\nAuthor : Alex Sample";
				message += "\nWebsite : http://www.author-site.example/projects/javatunes";
				message += "\n";
				message += "\nMp3 decoder by Javazoom : http://www.javazoom.net";
				message += "\nOgg Vorbis decoder by JCraft : http://www.jcraft.com";
				message += "\nFLAC decoder by http://jflac.sourceforge.net/";
				message += "\nWavPack decoder by Jordan Example";
				message += "\n";
				message += "\nCDG decoder by Robin Placeholder";
				message += "\nApple Remote support by Casey Demo : http://remote-tools.example/software/iremoted/";
				message += "\nLyrics by Morgan Test : http://lyrics.provider.example";
				message += "\n";
				suppressDialog = 1;
				JOptionPane.showMessageDialog(this, message, "About",
						JOptionPane.INFORMATION_MESSAGE);
			} else if (source == this.lockItem) {
				// The checkbox has already flipped when this runs. Changing the lock in either
				// direction needs the password, and a failed check flips the box back.
				if (lockItem.isSelected()) {
					if (DialogHelper.checkPassword(this))
						DialogHelper.enabled = true;
					else
						lockItem.setSelected(false);
				} else {
					if (DialogHelper.checkPassword(this))
						DialogHelper.enabled = false;
					else
						lockItem.setSelected(true);
				}
			} else if (source == this.optionsItem) {
				if (DialogHelper.showAndGet(this)) {
					(new OptionsDialog(this)).setVisible(true);
				}
			} else if (source == this.findDuplicatesItem) {
				if (DialogHelper.showAndGet(this)) {
					// Random play is switched off for as long as setVisible blocks and the
					// previous setting is put back afterwards.
					boolean playRandom = Config.getBoolean("PlayRandom");
					Config.setBoolean("PlayRandom", false);
					new DuplicatesDialog(this).setVisible(true);
					Config.setBoolean("PlayRandom", playRandom);
				}
			} else if (source == this.manageLabelsItem) {
				new PlaylistDialog(this, true).setVisible(true);
			} else if (source == this.filterBox1) {
				// Choosing a year clears the genre and the text, so only one filter is active at a
				// time; the events those changes fire are dropped by the busy guard.
				searchField.setText("");
				filterBox2.setSelectedIndex(0);
				applyFilters();
			} else if (source == this.filterBox2) {
				searchField.setText("");
				filterBox1.setSelectedIndex(0);
				applyFilters();
			} else if (source == this.addButton) {
				enqueueSelected(globalPlaylistList);
			} else if (source == clearSearchButton) {
				searchField.setText("");
				filterBox2.setSelectedIndex(0);
				filterBox1.setSelectedIndex(0);
				applyFilters();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("actionPerformed " + e);
		}
		actionBusy = false;
	}

	/**
	 * Starts a finder thread for the song and shows the artist in the menu together with the clear
	 * and expand items.
	 */
	public final void showSimilar(Track song) {
		SimilarSongsFinder finder = new SimilarSongsFinder(this);
		finder.track = song;
		finder.start();
		playSimilarItem.setText("Play Similar : " + song.artist);
		clearSimilarItem.setVisible(true);
		expandSimilarItem.setVisible(true);
	}

	/**
	 * A ">" label while the player is not paused means nothing is loaded, so the next queued song
	 * starts; otherwise pause is toggled. Returns true when the player is not paused afterwards.
	 */
	public final boolean playOrPause() {
		if (DialogHelper.showAndGet(this)) {
			if (playButton.getText().equals(">") && !player.paused) {
				startNextSong(true, true);
			} else {
				togglePlayPause();
			}
		}
		return !player.paused;
	}

	/**
	 * The current song goes back to the queue head and the last history entry goes in front of it.
	 * For example, with history [A, B], current C and queue [D], the queue becomes [B, C, D]; B
	 * plays, leaving queue [C, D] and history [A].
	 */
	public final void playPrevious() {
		if (DialogHelper.showAndGet(this)) {
			int size = history.size();
			if (size > 0) {
				int i = size - 1;
				if (currentSong != null)
					queueModel.addItemAt(0, currentSong);
				Object song = history.remove(i);
				queueModel.addItemAt(0, song);
				startNextSong(true, false);
			}
		}
	}

	public final void playNext() {
		if (DialogHelper.showAndGet(this)) {
			startNextSong(true, true);
		}
	}

	public final void stop() {
		if (DialogHelper.showAndGet(this)) {
			stopPlayback();
		}
	}


	/**
	 * Every kind of document change is handled like an insertion.
	 */
	public final void changedUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	public final void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	/**
	 * Counted suppressed events are consumed first. Typing resets both combo boxes, whose own
	 * action events are dropped by the busy guard, and then filters with the new text.
	 */
	public final void insertUpdate(DocumentEvent e) {
		if (suppressTextEvents > 0) {
			suppressTextEvents--;
			return;
		}
		if (actionBusy)
			return;
		actionBusy = true;
		try {
			filterBox2.setSelectedIndex(0);
			filterBox1.setSelectedIndex(0);
			applyFilters();
		} finally {
			actionBusy = false;
		}
	}

	/**
	 * Playlist files are always appended in full and treated as sequential. A single file whose
	 * path type is 0 is ignored; other single files are appended when sequential and put at the
	 * queue head otherwise. Playback moves on when the player is idle or when the file should play
	 * now.
	 */
	public final void addPath(String path, boolean sequential) {
		if (path == null)
			return;
		File file;
		PlaylistReader reader;
		if ((reader = PlaylistReader.createReader(file = new File(path))) != null) {
			sequential = true;
			SongReader songReader = new SongReader();
			int a;
			reader.read(file);
			for (a = 0; a < reader.tracks.size(); a++)
				queueModel.addItem(reader.tracks.get(a));
			for (a = 0; a < reader.paths.size(); a++) {
				Track track = songReader.readTrack(new File(
						(String) reader.paths.get(a)));
				queueModel.addItem(track);
			}
		} else {
			if (Track.pathType(path) == 0)
				return;
			SongReader reader2 = new SongReader();
			Track track;
			track = reader2.readTrack(file);
			if (sequential) {
				queueModel.addItem(track);
			} else {
				queueModel.addItemAt(0, track);
			}
		}
		if (!player.playing || !sequential)
			startNextSong(true, true);
	}

	/**
	 * Statistics are loaded the first time tab 3 is shown and not loaded yet, before the tab is
	 * filtered.
	 */
	public final void stateChanged(ChangeEvent changeevent) {
		int index = tabPane.getModelIndex();
		if (!Statistics.loaded && index == 3)
			new Statistics().load();
		applyFilters();
	}

	/**
	 * Asks for confirmation, then removes the selected items from the karaoke list, the rss feeds
	 * or the global playlist, depending on the visible tab. The karaoke and rss tabs mark the
	 * library as changed directly.
	 */
	public final void removeSelected() {
		if (!DialogHelper.showAndGet(this))
			return;
		boolean karaokeMode = tabPane.getModelIndex() == 2;
		boolean rssMode = tabPane.getModelIndex() == 4;
		String list;
		if (karaokeMode) {
			list = "the Karaoke Playlist";
		} else if (rssMode) {
			list = "the Rss Feeds";
		} else {
			list = "the Global Playlist";
		}
		String s = "Remove selected items from " + list + "?";
		suppressDialog = 1;
		// Any answer other than yes cancels.
		if (JOptionPane.showConfirmDialog(this, s, AppConfig.appName,
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		if (karaokeMode) {
			int selectedIndices[] = karaokeList.getSelectedIndices();
			karaokeListModel.removeItems(selectedIndices);
			LibraryWorker.dirty = true;
		} else if (rssMode) {
			int selectedIndices[] = rssList.getSelectedIndices();
			rssListModel.removeItems(selectedIndices);
			LibraryWorker.dirty = true;
		} else {
			int selectedIndices[] = globalPlaylistList.getSelectedIndices();
			// In a filtered view the selected indices refer to the filtered list, so the library
			// removes tracks by value; unfiltered indices match the library one to one.
			if (isFiltered) {
				Object selectedList[] = globalPlaylistList.getSelectedValues();
				for (int a = 0; a < selectedList.length; a++)
					LibraryWorker.removeTrack(selectedList[a]);
			} else {
				LibraryWorker.dirty = true;
				LibraryWorker.removeIndices(selectedIndices);
			}
			globalPlaylistModel.removeItems(selectedIndices);
		}
	}

	public final void enqueue(Album album) {
		queueModel.addItem(album);
	}

	public final void insertSong(Track track, boolean playNow) {
		queueModel.addItemAt(0, track);
		if (playNow)
			startNextSong(true, true);
	}

	/**
	 * QueueMaxSize of 0 or less means no limit. The limit is checked against the current queue
	 * size before anything is added: with a limit of 10, ten queued entries refuse the request.
	 */
	public final void enqueueSelected(JList list) {
		int queueMaxSize;
		if ((queueMaxSize = Config.getInt("QueueMaxSize", 0)) > 0
				&& queueModel.getSize() + 1 > queueMaxSize) {
			suppressDialog = 1;
			JOptionPane
					.showMessageDialog(
							this,
							"The queue has exceeded size limit!\n Wait for the next song to end.",
							AppConfig.appName, JOptionPane.ERROR_MESSAGE);
			return;
		}
		Object selected[] = list.getSelectedValues();
		for (int i = 0; i < selected.length; i++)
			queueModel.addItem(selected[i]);
	}

	/**
	 * An album shows its first track. The timestamp keeps the browsed cover up for 10 seconds
	 * before the timer brings back the playing track's cover.
	 */
	public final void selectionChanged(Object obj) {
		lastCoverTime = System.currentTimeMillis();
		Track song = null;
		if (obj instanceof Track) {
			song = (Track) obj;
		} else if (obj instanceof Album) {
			song = ((Album) obj).firstTrack();
		}
		if (Config.getBoolean("ShowAlbumCover"))
			albumCoverPanel.setTrack(song, false);
		songDetailPanel.setSong(song);
	}

	/**
	 * Goes through actionPerformed as a clear-search button event, so it also resets both combo
	 * boxes and refilters.
	 */
	private void clearSearch() {
		actionPerformed(new ActionEvent(clearSearchButton, -1, null));
	}

	/**
	 * Needs setLibrary to have run; the song count includes the other-songs list.
	 */
	public final void updateTitle() {
		String title = AppConfig.appName + " " + AppConfig.version;
		title += " - Song Count : " + (songs.size() + otherSongs.size());
		title += " - Album Count : " + albums.size();
		setTitle(title);
	}

	/**
	 * Keeps the given lists themselves, so applyFilters and the library save work on the caller's
	 * lists.
	 */
	public final void setLibrary(ArrayList songs, ArrayList albums,
			ArrayList others) {
		this.albums = albums;
		this.songs = songs;
		otherSongs = others;
	}

	/**
	 * With null genres, both genres and years are collected from the current songs and the years
	 * argument is ignored. Index 0 of each box is the entry applyFilters treats as no filter, so
	 * it is selected after refilling.
	 */
	public final void setFilterOptions(Object[] genres, Object[] years) {
		loadExcludedGenres();
		updateTitle();
		if (genres == null) {
			LibraryWorker worker = new LibraryWorker();
			LibraryWorker.tracks = songs;
			worker.collectYearsAndGenres();
			genres = worker.getGenres();
			years = worker.getYears();
		}
		Object[] stuff = genres;
		filterBox2.removeAllItems();
		for (int a = 0; a < stuff.length; a++) {
			filterBox2.addItem((String) stuff[a]);
		}
		if (stuff.length > 0)
			filterBox2.setSelectedIndex(0);
		stuff = years;
		filterBox1.removeAllItems();
		for (int a = 0; a < stuff.length; a++)
			filterBox1.addItem((String) stuff[a]);
		if (stuff.length > 0)
			filterBox1.setSelectedIndex(0);
		filterOptions = genres;
		clearSearch();
		showKaraokeTab();
	}

	/**
	 * Meant to be called once; a second call would register this frame twice and deliver every
	 * event twice.
	 */
	public final void registerListeners() {
		clearSearchButton.addActionListener(this);
		previousButton.addActionListener(this);
		playButton.addActionListener(this);
		nextButton.addActionListener(this);
		removeButton.addActionListener(this);
		addButton.addActionListener(this);
		filterBox1.addActionListener(this);
		filterBox2.addActionListener(this);
		searchField.getDocument().addDocumentListener(this);
		tabPane.addChangeListener(this);
		minimizeItem.addActionListener(this);
		playSimilarItem.addActionListener(this);
		findLyricsItem.addActionListener(this);
		clearSimilarItem.addActionListener(this);
		expandSimilarItem.addActionListener(this);
		exceptionListItem.addActionListener(this);
		loadSongsItem.addActionListener(this);
		openFileItem.addActionListener(this);
		loadExternalItem.addActionListener(this);
		findDuplicatesItem.addActionListener(this);
		optionsItem.addActionListener(this);
		lockItem.addActionListener(this);
		removeSelectedItem.addActionListener(this);
		addSelectedItem.addActionListener(this);
		administratePlaylistsItem.addActionListener(this);
		aboutItem.addActionListener(this);
		showLogItem.addActionListener(this);
		manageLabelsItem.addActionListener(this);
		// The Apple Remote sends DoPlay, DoNext and DoPrevious through iremoted.
		if (AppConfig.isMacOsX && AppConfig.fileExists(AppConfig.iRemotedFile))
			new RemoteControlReader(this).start();
		fileMenu.setMnemonic('f');
		functionsMenu.setMnemonic('u');
		manageLabelsItem.setMnemonic('p');
		aboutMenu.setMnemonic('a');
	}

	/**
	 * A non-empty field means setText fires a removal before the insertion, so that one removal
	 * event is swallowed and the filter runs once.
	 */
	private void setSearchText(String text) {
		if (searchField.getText().length() > 0)
			suppressTextEvents = 1;
		searchField.setText(text);
	}

	/**
	 * Puts the keyword that applyFilters resolves to the tracks added by drag and drop.
	 */
	public final void setDragSearch() {
		setSearchText("drag and drop");
	}

	/**
	 * Adds the karaoke tab only when it is not hidden by config, not already present and karaoke
	 * tracks exist.
	 */
	public final void showKaraokeTab() {
		if (!Config.getBoolean("HideKaraokeTab") && !tabPane.hasKaraokeTab()
				&& LibraryWorker.karaokeTracks.size() > 0)
			tabPane.addKaraokeTab();
	}

	/**
	 * Hands the lists to the tab pane before creating the tabs, then lays out the tabs, add and
	 * remove buttons and queue on the left and the details, filters, search, visualizer, cover,
	 * player buttons, now-playing panel and optional volume on the right.
	 */
	public final void buildLayout() {
		tabPane.songList = globalPlaylistList;
		tabPane.karaokeList = karaokeList;
		tabPane.albumList = albumList;
		tabPane.statisticsList = trackList;
		tabPane.rssList = rssList;
		tabPane.createTabs();
		queueScroll
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		globalPlaylistList.setCellRenderer(new PlayerStatusPanel());
		albumList.setCellRenderer(new PlayerStatusPanel());
		karaokeList.setCellRenderer(new PlayerStatusPanel());
		trackList.setCellRenderer(new TrackRowRenderer());
		queueList.setCellRenderer(new PlayerStatusPanel());
		rssList.setCellRenderer(new NowPlayingBar());
		searchField.setPreferredSize(searchField.getPreferredSize());
		searchField.setMinimumSize(searchField.getPreferredSize());
		volumeSlider.setPreferredSize(filterBox1.getPreferredSize());
		volumeSlider.setMinimumSize(filterBox1.getPreferredSize());
		queueScroll.setMinimumSize(queueScroll.getPreferredSize());

		JPanel leftSide = new JPanel();
		JPanel rightSide = new JPanel();
		splitPane.setLeftComponent(leftSide);
		splitPane.setRightComponent(rightSide);
		splitPane.setDividerSize(5);
		// Without saved settings the width defaults to 900 and the divider to 60 percent of it,
		// which is 540.
		int divider = Config.getInt("WinSplit", -1);
		int width = ((width = Config.getInt("WinWidth", -1)) == -1) ? 900
				: width;
		if (divider == -1)
			divider = (int) (width * 0.6);
		splitPane.setDividerLocation(divider);
		splitPane.setResizeWeight(0.5);
		getContentPane().add(splitPane);
		leftSide.setLayout(new GridBagLayout());
		rightSide.setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.fill = GridBagConstraints.BOTH;
		LayoutHelper.configureCell(clearSearchButton, 22);
		LayoutHelper.configureCell(nextButton, 1);
		LayoutHelper.configureCell(previousButton, 1);
		LayoutHelper.configureCell(playButton, 1);
		LayoutHelper.configureCell(addButton, 1);
		LayoutHelper.configureCell(removeButton, 1);
		LayoutHelper.configureCell(filterBox1, 1);
		LayoutHelper.configureCell(filterBox2, 1);
		LayoutHelper.configureCell(volumeSlider, 1);
		g.gridx = 0;
		g.gridy = 0;
		g.weightx = 1.0d;
		// On the left, the tabs take 0.9 of the extra height and the queue 0.1.
		g.weighty = 0.9d;
		g.gridwidth = 2;
		leftSide.add(tabPane, g);
		g.gridwidth = 1;
		g.weighty = 0.0d;
		g.gridy = 1;
		g.gridx = 0;
		leftSide.add(addButton, g);
		g.gridx = 1;
		leftSide.add(removeButton, g);
		g.gridx = 0;
		g.gridy = 2;
		g.weightx = 1.0d;
		g.weighty = 0.1d;
		g.gridwidth = 2;
		leftSide.add(queueScroll, g);
		g.gridx = 0;
		g.gridy = 0;
		g.weighty = 0.0d;
		g.weightx = 1.0d;
		g.insets = new Insets(0, 0, 0, 0);
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 2;
		g.weighty = 0.0d;
		rightSide.add(songDetailPanel, g);
		JPanel filterBoxLayout = new JPanel();
		filterBoxLayout.setLayout(new GridLayout(0, 2));
		filterBoxLayout.add(filterBox1, g);
		filterBoxLayout.add(filterBox2, g);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weighty = 0.0d;
		g.gridy = 1;
		g.gridwidth = 2;
		g.gridx = 0;
		rightSide.add(filterBoxLayout, g);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weighty = 0.0d;
		g.gridx = 0;
		g.gridy = 2;
		g.gridwidth = 2;
		JPanel searchLayout = new JPanel();
		searchLayout.setLayout(new BorderLayout());
		searchLayout.add(searchField, null);
		searchLayout.add(clearSearchButton, BorderLayout.EAST);
		rightSide.add(searchLayout, g);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridx = 0;
		g.gridwidth = 2;
		g.gridy = 3;
		g.weighty = 1.0d;
		rightSide.add(visualizerPanel, g);
		// The visualizer starts hidden; AudioStarted shows it instead of the cover for karaoke
		// audio.
		visualizerPanel.setVisible(false);
		VisualizerEngine.getInstance().addObserver(visualizerPanel);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridx = 0;
		g.gridwidth = 2;
		g.gridy = 4;
		g.weighty = 1.0d;
		rightSide.add(albumCoverPanel, g);
		JPanel playerButtonsLayout = new JPanel();
		playerButtonsLayout.setLayout(new GridLayout(0, 3));
		playerButtonsLayout.add(previousButton, g);
		playerButtonsLayout.add(playButton, g);
		playerButtonsLayout.add(nextButton, g);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weighty = 0.0d;
		g.gridy = 5;
		g.gridwidth = 2;
		g.gridx = 0;
		rightSide.add(playerButtonsLayout, g);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weighty = 0.0d;
		g.gridx = 0;
		g.gridy = 6;
		g.gridwidth = 2;
		rightSide.add(nowPlayingPanel, g);
		if (Config.getBoolean("VolumeControl", true)) {
			g.fill = GridBagConstraints.HORIZONTAL;
			g.weighty = 0.0d;
			g.gridx = 0;
			g.gridy = 7;
			g.gridwidth = 2;
			rightSide.add(volumeSlider, g);
		}
		setJMenuBar(menuBar);
		menuBar.add(fileMenu);
		menuBar.add(functionsMenu);
		menuBar.add(aboutMenu);
		fileMenu.add(loadSongsItem);
		fileMenu.add(openFileItem);
		functionsMenu.add(minimizeItem);
		functionsMenu.add(playSimilarItem);
		functionsMenu.add(findLyricsItem);
		functionsMenu.add(clearSimilarItem);
		functionsMenu.add(expandSimilarItem);
		clearSimilarItem.setVisible(false);
		expandSimilarItem.setVisible(false);
		functionsMenu.addSeparator();
		functionsMenu.add(exceptionListItem);
		functionsMenu.add(findDuplicatesItem);
		functionsMenu.add(manageLabelsItem);
		functionsMenu.add(optionsItem);
		functionsMenu.addSeparator();
		functionsMenu.add(lockItem);
		aboutMenu.add(aboutItem);
		aboutMenu.add(showLogItem);
		// ExitWindowListener decides whether to close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new ExitWindowListener(this));
		// The saved volume, 100 by default, goes to both the slider and the player.
		volumeSlider.setStringPainted(true);
		int volumeLevel = Config.getInt("Volume", 100);
		volumeSlider.setVolume(volumeLevel);
		setVolume(volumeLevel);
		// Building a DropTarget attaches it to its component, so the variable is only reused. The
		// queue's handler gets true and the library lists get false.
		@SuppressWarnings("unused")
		DropTarget target = new DropTarget(globalPlaylistList, DnDConstants.ACTION_COPY_OR_MOVE, new DropHandler(this, false));
		target = new DropTarget(karaokeList, DnDConstants.ACTION_COPY_OR_MOVE,
				new DropHandler(this, false));
		target = new DropTarget(albumList, DnDConstants.ACTION_COPY_OR_MOVE,
				new DropHandler(this, false));
		target = new DropTarget(trackList, DnDConstants.ACTION_COPY_OR_MOVE,
				new DropHandler(this, false));
		target = new DropTarget(queueList, DnDConstants.ACTION_COPY_OR_MOVE,
				new DropHandler(this, true));
		// Key and mouse-motion events anywhere in the application go to the activity listener.
		ActivityListener listener = new ActivityListener(this);
		Toolkit.getDefaultToolkit().addAWTEventListener(listener,
				AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Keys fire on release (true). WHEN_IN_FOCUSED_WINDOW makes them work whichever
	 * component has focus.
	 */
	protected final JRootPane createRootPane() {
		// JFrame's constructor calls this before MainFrame's field initialisers run, so it may
		// pass this along but must not read fields.
		KeyCommandListener keyListener = new KeyCommandListener(this);
		JRootPane jrootpane = new JRootPane();
		jrootpane.registerKeyboardAction(keyListener, "SPACE",
				KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		jrootpane.registerKeyboardAction(keyListener, "PAUSE",
				KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		jrootpane.registerKeyboardAction(keyListener, "BACK_SPACE",
				KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		jrootpane.registerKeyboardAction(keyListener, "ESCAPE",
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		jrootpane.registerKeyboardAction(keyListener, "F",
				KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		jrootpane.registerKeyboardAction(keyListener, "F1",
				KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		jrootpane.registerKeyboardAction(keyListener, "F2",
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		return jrootpane;
	}

	/**
	 * Events are told apart by their string, with obj as the payload. A call from another thread
	 * is re-posted unchanged onto the Swing event thread, so the handling below always runs there.
	 */
	public final void dispatch(final Object obj, final String s) {
		// Events from the player and worker threads are handled on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispatch(obj, s);
				}
			});
			return;
		}
		if (s.startsWith("TopTracksFinished")) {
			// The artist is the text between the first and last colons.
			String artistName = s.substring(s.indexOf(':') + 1, s.lastIndexOf(':'));
			SwingUtilities.invokeLater(new TopTracksLoader(this, obj, artistName));
		} else if (s.equals("MixAlbumCreated")) {
			SwingUtilities.invokeLater(new ItemSelectionTask(this, obj));
		} else if (s.equals("volume")) {
			setVolume(((Integer) obj).intValue());
		} else if (s.equals("similar")) {
			// A plain menu label means the similar search was cleared, so late results are dropped
			// from the cache.
			if (playSimilarItem.getText().equals("Play Similar")) {
				SimilarSongsFinder.clearCache();
			} else {
				playSimilarItem.setText("Play Similar : " + (String) obj);
			}
		} else if (s.equals("AudioEnded")) {
			// The finished song goes onto history and the next queued song starts.
			startNextSong(false, true);
		} else if (s.equals("AudioMediaNotFound")) {
			String message = "JavaTunes could not find requested media";
			message += "\n";
			message += "\nThe reason might be that your media files have been deleted or moved.";
			message += "\nIf your music is accessed from a remote computer, do check your internet connection";
			suppressDialog = 1;
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.INFORMATION_MESSAGE);
		} else if (s.equals("UpdateSongInfo")) {
			onTimerTick();
		} else if (s.equals("MetaDataChanged")) {
			Logger.debug("MetaDataChanged");
			// New metadata drops the cached cover and the cover query, then shows the cover again
			// with the refresh flag set.
			albumCoverPanel.coverPanel.resetCover();
			if (currentSong != null)
				currentSong.coverQuery().reset();
			if (Config.getBoolean("ShowAlbumCover"))
				albumCoverPanel.setTrack(currentSong, true);
			if (miniWindow != null)
				miniWindow.refreshTitle();
		} else if (s.equals("AudioStarted")) {
			// A false payload means the track could not start, so the queue moves on to the next
			// song.
			if (!(Boolean) obj) {
				startNextSong(false, true);
				return;
			}
			if (player.hasKaraoke()) {
				visualizerPanel.setVisible(true);
				albumCoverPanel.setVisible(false);
			} else {
				visualizerPanel.setVisible(false);
				albumCoverPanel.setVisible(true);
			}
			if (miniWindow != null)
				miniWindow.refreshTitle();
			nowPlayingPanel.setTrack(currentSong);
			if (Config.getBoolean("ShowAlbumCover"))
				albumCoverPanel.setTrack(currentSong, false);
			playButton.setText("| |");
		} else if (s.equals("DoNext")) {
			playNext();
		} else if (s.equals("DoPrevious")) {
			playPrevious();
		} else if (s.equals("DoPlay")) {
			playOrPause();
		} else if (s.equals("Repaint")) {
			SwingUtilities.invokeLater(new RepaintTask(this));
		} else if (s.equals("LyricsLoaded")) {
			Track track = (Track) obj;
			albumCoverPanel.setLyrics(track.lyrics);
			StatusBar.showMessage("Lyrics loaded");
		}
	}

	/**
	 * Stores window geometry, divider position, maximized state and volume, flushes the
	 * preferences, then saves config and statistics. When the library is marked as changed, the
	 * user is asked whether to save it, and the frame's song list is written.
	 */
	static void saveSettings(MainFrame frame) {
		int x = (int) frame.getLocation().getX();
		int y = (int) frame.getLocation().getY();
		Config.setString("WinWidth", frame.getWidth() + "");
		Config.setString("WinHeight", frame.getHeight() + "");
		Config.setString("WinX", x + "");
		Config.setString("WinY", y + "");
		Config.setString("WinSplit", frame.splitPane.getDividerLocation() + "");
		Config.setBoolean("WinMaximized",
				(frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0);
		Config.setString("Volume", frame.volumeSlider.getValue() + "");
		PreferencesStore.getInstance().flush();
		Config.save();
		new Statistics().save();
		if (LibraryWorker.dirty) {
			String message = "The global playlist has been changed. Save changes?";
			if (JOptionPane.showConfirmDialog(frame, message, AppConfig.appName, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				LibraryWorker worker = new LibraryWorker();
				LibraryWorker.tracks = frame.songs;
				worker.save();
			}
		}
	}

	/**
	 * Static accessors take the frame explicitly and give other classes access to its private
	 * state.
	 */
	static long setLastActivityTime(MainFrame form, long time) {
		return form.lastActivityTime = time;
	}

	static int getDialogGuard(MainFrame form) {
		return form.suppressDialog;
	}

	static RemovableList getQueueList(MainFrame form) {
		return form.queueList;
	}

	/**
	 * Returns the value before the decrement: a guard of 1 returns 1 and leaves 0.
	 */
	static int decrementDialogGuard(MainFrame form) {
		return form.suppressDialog--;
	}

	static ArrayList setTopTracks(MainFrame form, ArrayList tracks) {
		return form.topTracks = tracks;
	}

	static void invokeSetSearchText(MainFrame form, String text) {
		form.setSearchText(text);
	}

	/**
	 * Set through setTopTracks; shown by the " toptracks" search keyword.
	 */
	private ArrayList topTracks = new ArrayList();
}
