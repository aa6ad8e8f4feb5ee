/*
 * Builds the main window once on the event thread with five songs and the album dawn, then drives
 * it as a user would. It uses button clicks, typed and pressed keys, mouse events, popup items,
 * simulated drops, a remote-control script and modal dialogs answered from a helper thread. All
 * tests share that window. reset restores the songs, empties history and queue, and clears the
 * current song and the search. Most steps run through edt so they touch Swing on its own thread.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.dnd.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import webstub.StubWebServer;

/** The main window as the launcher builds it, driven the way a user does (under Xvfb). */
public class MainFrameUiTest {
	static MainFrame f;
	/**
	 * Five songs in library order; the first two also form the album dawn in start.
	 */
	static Track[] base = { song("Alpha Band", "First Light", "/music/a1.mp3"), song("Alpha Band", "Second Wind", "/music/a2.mp3"),
			song("Beta Group", "Night Drive", "/music/b1.mp3"), song("Gamma Trio", "Slow Song", "/music/g1.mp3"),
			song("Gamma Trio", "Swing", "/music/g2.mp3") };
	/**
	 * reset also makes songs LibraryWorker.tracks, so tracks added by a drop show up in it.
	 */
	static ArrayList songs = new ArrayList();
	static Album dawn = new Album("Alpha Band", "Dawn", "Pop", "");

	interface Job { void run() throws Exception; }

	static Track song(String artist, String title, String path) {
		Track t = new Track();
		t.artist = artist;
		t.title = title;
		t.path = path;
		return t;
	}

	/**
	 * Runs the job on the event thread and waits. An Exception is carried out in err and rethrown
	 * here, while an AssertionError escapes the lambda and invokeAndWait throws it wrapped in an
	 * InvocationTargetException.
	 */
	static void edt(Job j) throws Exception {
		Exception[] err = { null };
		SwingUtilities.invokeAndWait(() -> { try { j.run(); } catch (Exception e) { err[0] = e; } });
		if (err[0] != null) throw err[0];
	}

	/**
	 * Reads a field declared on the object's own class through reflection, private ones included;
	 * getDeclaredField does not look in superclasses.
	 */
	static Object get(Object o, String name) throws Exception {
		Field fl = o.getClass().getDeclaredField(name);
		fl.setAccessible(true);
		return fl.get(o);
	}

	static void click(String name) throws Exception { ((AbstractButton) get(f, name)).doClick(); }
	static RemovableList queue() { return MainFrame.getQueueList(f); }
	static List shown(int tab) { return ((ArrayListModel) f.lists[tab].getModel()).items; }

	static void type(Component c, char ch) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
	}

	/**
	 * Sends only a press and a release with the given modifiers, and no typed event.
	 */
	static void key(Component c, int code, int mods) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * Aims 3 pixels inside the row's cell for a JList, or inside the top-left corner otherwise.
	 * The button mask is set only on a press, and button 3 marks the event as a popup trigger.
	 */
	static void mouse(JComponent c, int id, int row, int count, int button) {
		Rectangle r = c instanceof JList ? ((JList) c).getCellBounds(row, row) : new Rectangle(c.getSize());
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.getMaskForButton(button) : 0,
				r.x + 3, r.y + 3, count, button == 3, button));
	}

	/**
	 * Depth-first search by text. A JMenu's items come from getMenuComponents because they are not
	 * among its own children, and a match found below is searched again to return it.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof Container && button((Container) k, text) != null) return button((Container) k, text);
		}
		return null;
	}

	/** Answers the modal dialog titled title once it shows: fills the path, presses the button. */
	static AtomicBoolean answer(String title, String path, String press) {
		AtomicBoolean done = new AtomicBoolean();
		new Thread(() -> {
			for (int i = 0; i < 200 && !done.get(); i++) {
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
						SwingUtilities.invokeLater(() -> {
							if (path != null) ((OpenFileDialog) w).pathField.setText(path);
							button(w, press).doClick();
							done.set(true);
						});
			}
		}).start();
		return done;
	}

	@BeforeClass
	public static void start() throws Exception {
		// ResetSearchThreshold of 30 pairs with the idle test, which backdates the last activity
		// by 31000 ms so that one timer tick clears the search.
		Config.set("QueueMaxSize", "0");
		Config.setBoolean("PlayRandom", false);
		Config.setBoolean("ShowAlbumCover", false);
		Config.set("ResetSearchThreshold", "30");
		dawn.addTrack(base[0]);
		dawn.addTrack(base[1]);
		dawn.linkTracks();
		songs.addAll(Arrays.asList(base));
		edt(() -> {
			f = MainFrame.getInstance();
			f.buildLayout();
			f.setLibrary(songs, new ArrayList(Arrays.asList(dawn)), new ArrayList());
			f.setFilterOptions(new Object[] { "Choose Genre", "Pop" }, new Object[] { "Choose Year", "1999" });
			f.registerListeners();
			f.setSize(800, 600);
			f.setVisible(true);
		});
	}

	/** The player thread is not started here: the last play request is dropped for later tests. */
	@AfterClass
	public static void stop() throws Exception {
		SongPlayerThread.getInstance().play(null, false, false);
		edt(() -> f.setVisible(false));
	}

	@Before
	public void reset() throws Exception {
		// The lock is off, so gated actions run without a password prompt.
		DialogHelper.enabled = false;
		edt(() -> {
			songs.clear();
			songs.addAll(Arrays.asList(base));
			LibraryWorker.tracks = songs;
			((ArrayList) get(f, "history")).clear();
			while (f.queueModel.getSize() > 0) f.queueModel.removeAt(0);
			f.currentSong = null;
			f.tabPane.setSelectedIndex(0);
			SongTabbedPane.resetTabKeys();
			click("clearSearchButton");
		});
	}

	@Test
	public void buttonsKeysAndClicksFillTheQueue() throws Exception {
		edt(() -> {
			JList songList = f.lists[0];
			songList.setSelectedIndices(new int[] { 0, 2 });
			click("addButton");
			assertEquals(Arrays.asList(base[0], base[2]), f.queueModel.items);
			click("removeButton"); // the first press only selects the head
			assertEquals(0, queue().getSelectedIndex());
			click("removeButton");
			assertEquals(Arrays.asList(base[2]), f.queueModel.items);
			songList.setSelectedIndex(1);
			// Enter on row 1 queues base[1] and moves the selection to row 2.
			type(songList, '\n');
			assertEquals(2, songList.getSelectedIndex());
			// A double-click on row 2 queues base[2], and one on the album tab's first row queues
			// dawn itself.
			mouse(songList, MouseEvent.MOUSE_CLICKED, 2, 2, 1);
			f.tabPane.setSelectedIndex(1);
			f.lists[1].setSelectedIndex(0);
			mouse(f.lists[1], MouseEvent.MOUSE_CLICKED, 0, 2, 1);
			assertEquals(Arrays.asList(base[2], base[1], base[2], dawn), f.queueModel.items);
			queue().setSelectedIndex(0);
			// Typing Delete in the queue removes its selected head.
			type(queue(), (char) KeyEvent.VK_DELETE);
			assertEquals(Arrays.asList(base[1], base[2], dawn), f.queueModel.items);
			// an insert behind the selected row leaves the selection; removeAt takes its row
			f.queueModel.addItemAt(2, base[4]);
			assertArrayEquals(new int[] { 0 }, queue().getSelectedIndices());
			f.queueModel.removeAt(1);
			assertEquals(Arrays.asList(base[1], base[4], dawn), f.queueModel.items);
		});
	}

	@Test
	public void letterKeyStepsDownToTheLastRow() throws Exception {
		edt(() -> {
			// Each letter jumps to the next row whose artist starts with it: b to row 2, g to row
			// 3, then g again to row 4.
			type(f.lists[0], 'b');
			type(f.lists[0], 'g');
			type(f.lists[0], 'g');
			assertEquals(4, f.lists[0].getSelectedIndex());
		});
	}

	@Test
	public void popupPlaysAddsInFrontAddsAlbumAndCopies() throws Exception {
		edt(() -> {
			SelectionList l = (SelectionList) f.lists[0];
			l.clearSelection();
			// A right-button press on an unselected row selects it and shows the popup.
			mouse(l, MouseEvent.MOUSE_PRESSED, 0, 1, 3);
			assertEquals(0, l.getSelectedIndex());
			assertTrue(l.popup.isVisible());
			l.popup.setVisible(false);
			l.addSelectionInterval(2, 2);
			f.queueModel.addItem(base[4]);
			// Rows 0 and 2 go in front of the queued base[4], in list order.
			button(l.popup, "Add in front of queue").doClick();
			assertEquals(Arrays.asList(base[0], base[2], base[4]), f.queueModel.items);
			button(l.popup, "Play now").doClick();
			assertSame(base[0], f.currentSong);
			// Add album appends dawn, the album of base[0], behind the three queued songs.
			button(l.popup, "Add album").doClick();
			assertSame(dawn, f.queueModel.items.get(3));
			button(l.popup, "Copy media location to clipboard").doClick();
			assertEquals("/music/a1.mp3\n/music/b1.mp3\n",
					Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		});
	}

	@Test
	public void openFilePlaysUrlAndCancelPlaysNothing() throws Exception {
		// The answering thread starts before the click because the modal dialog holds the edt call
		// until it is answered.
		AtomicBoolean done = answer("Open File", "http://radio.example/live", "OK");
		edt(() -> click("openFileItem"));
		assertTrue(done.get());
		assertEquals("http://radio.example/live", f.currentSong.path);
		File file = File.createTempFile("Delta - Song", ".mp3");
		done = answer("Open File", file.getPath(), "Cancel");
		edt(() -> click("openFileItem"));
		assertTrue(done.get());
		assertEquals("http://radio.example/live", f.currentSong.path);
		file.delete();
	}

	@Test
	public void searchKeywordsIdleResetTitleAndStatus() throws Exception {
		File dir = Files.createTempDirectory("web").toFile();
		// The stub server is given this file; its line names Night Drive by Beta Group with the
		// tag indie, which the tag search below finds.
		Files.write(new File(dir, "lastfm.txt").toPath(), "track | Beta Group | Night Drive | 500 | indie\n".getBytes());
		StubWebServer web = new StubWebServer(0, dir, new File(dir, "rec.txt"));
		web.start();
		// HTTP requests go through the stub server as a proxy, so the search reaches no outside
		// service.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + web.getPort());
		try {
			edt(() -> {
				// The location keyword matches by path: /music/g selects the two Gamma Trio songs.
				f.searchField.setText("location /music/g");
				assertEquals(Arrays.asList(base[3], base[4]), shown(0));
				assertEquals("Songs found: 2", get(f.getJMenuBar(), "message"));
				f.searchField.setText("indie tag");
				assertEquals(Arrays.asList(base[2]), shown(0));
				// Backdated 31 s, past the 30 set in start, so one timer tick empties the search
				// and shows all five songs again.
				MainFrame.setLastActivityTime(f, System.currentTimeMillis() - 31000);
				f.onTimerTick();
				assertEquals("", f.searchField.getText());
				assertEquals(5, shown(0).size());
				assertTrue(f.getTitle(), f.getTitle().endsWith(" - Song Count : 5 - Album Count : 1"));
			});
		} finally {
			web.close();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/**
	 * Calls the drop target directly with an event at (1, 1) whose transferable offers only the
	 * given flavor and always returns data.
	 */
	static void drop(JComponent c, DataFlavor flavor, Object data) {
		DropTarget t = c.getDropTarget();
		t.drop(new DropTargetDropEvent(t.getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { flavor }; }
					public boolean isDataFlavorSupported(DataFlavor d) { return flavor.equals(d); }
					public Object getTransferData(DataFlavor d) { return data; }
				};
			}
		});
	}

	@Test
	public void droppedFilesJoinTheLibraryOrPlay() throws Exception {
		File dir = Files.createTempDirectory("drop").toFile();
		File a = new File(dir, "Zeta - Dropped.mp3"), b = new File(dir, "Zeta - Later.mp3");
		Files.write(a.toPath(), new byte[64]);
		Files.write(b.toPath(), new byte[64]);
		edt(() -> {
			drop(f.lists[0], DataFlavor.javaFileListFlavor, Arrays.asList(a));
			// A file dropped on the song list joins the library, and the search shows "drag and
			// drop" with that file alone, its title taken from the part after " - " in its name.
			assertEquals("drag and drop", f.searchField.getText());
			assertEquals(1, shown(0).size());
			assertEquals("Dropped", ((Track) shown(0).get(0)).title);
			// a second drop, as a Linux file manager offers it
			drop(f.lists[0], new DataFlavor("text/uri-list;class=java.lang.String"), b.toURI() + "\r\n");
			assertEquals(2, shown(0).size());
			assertEquals(7, songs.size());
			drop(queue(), DataFlavor.javaFileListFlavor, Arrays.asList(a));
			assertEquals(a.getAbsolutePath(), f.currentSong.path);
		});
	}

	@Test
	public void ctrlFAndF1F2FocusKeys() throws Exception {
		edt(() -> {
			f.queueModel.addItem(base[3]);
			// F2 moves to the queue and selects its first row, F1 goes back to the song list's
			// first row, and Ctrl+F selects the search text.
			key(f.lists[0], KeyEvent.VK_F2, 0);
			assertEquals(0, queue().getSelectedIndex());
			key(queue(), KeyEvent.VK_F1, 0);
			assertEquals(0, f.lists[0].getSelectedIndex());
			f.searchField.setText("Gamma");
			key(queue(), KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
			assertEquals("Gamma", f.searchField.getSelectedText());
		});
	}

	@Test
	public void nextButtonClickSkipsAndHoldDoesNot() throws Exception {
		HoldToRunButton next = (HoldToRunButton) get(f, "nextButton");
		edt(() -> {
			f.queueModel.addItem(base[1]);
			f.queueModel.addItem(base[2]);
			next.doClick(); // as Space on the focused button: no mouse press
			assertSame(base[1], f.currentSong);
			// The press is sent here and the release only after 900 ms outside the event thread,
			// so the hold is seen without a skip to base[2].
			mouse(next, MouseEvent.MOUSE_PRESSED, 0, 1, 1);
		});
		Thread.sleep(900);
		edt(() -> mouse(next, MouseEvent.MOUSE_RELEASED, 0, 1, 1));
		assertTrue(next.isHeld());
		assertSame(base[1], f.currentSong);
	}

	@Test
	public void remoteEventsMiniPlayerAboutAndMetaData() throws Exception {
		edt(() -> f.dispatch(null, "MetaDataChanged")); // no song playing
		File script = File.createTempFile("iremoted", ".sh");
		Files.write(script.toPath(), "#!/bin/sh\nprintf '0x16 pressed\\n0x16 released\\n0x14 pressed\\n'\n".getBytes());
		script.setExecutable(true);
		String kept = AppConfig.iRemotedFile;
		// The reader runs the script named by iRemotedFile and acts on its output; the old value
		// is put back after the run.
		AppConfig.iRemotedFile = script.getPath();
		edt(() -> { f.queueModel.addItem(base[3]); f.queueModel.addItem(base[4]); });
		new RemoteControlReader(f).run();
		AppConfig.iRemotedFile = kept;
		script.delete();
		edt(() -> assertSame(base[3], f.currentSong));

		// Minimize hides the main window behind the mini window; its restore button shows the main
		// window again and disposes the mini window.
		edt(() -> click("minimizeItem"));
		JDialog mini = (JDialog) get(f, "miniWindow");
		assertTrue(mini.isVisible());
		assertFalse(f.isVisible());
		edt(() -> ((JButton) get(mini, "restoreButton")).doClick());
		assertTrue(f.isVisible());
		assertFalse(mini.isDisplayable());

		AtomicBoolean done = answer("About", null, "OK");
		edt(() -> click("aboutItem"));
		assertTrue(done.get());
	}

	@Test
	public void nowPlayingBarKeepsTheTitleInsideTheRow() {
		SortableTrack t = new SortableTrack();
		t.artist = "Artist";
		// A hundred W's is far wider than the 300-pixel row, so only the fitting keeps the last
		// columns white.
		t.sortKey = new String(new char[100]).replace('\0', 'W');
		JList list = new JList();
		list.setSize(300, 16);
		NowPlayingBar bar = new NowPlayingBar();
		bar.getListCellRendererComponent(list, t, 0, false, false);
		bar.setSize(300, 16);
		BufferedImage img = new BufferedImage(300, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 16);
		bar.paint(g);
		// the title starts at 40 % + 20 px and is fitted to the rest less 20 px (and fitText's 17)
		for (int x = 300 - 17; x < 300; x++)
			for (int y = 0; y < 16; y++)
				assertEquals("x=" + x, Color.WHITE.getRGB(), img.getRGB(x, y));
	}
}
