/*
 * Starts the program in a fixed order: it creates the data and cache folders, loads the settings
 * and scans the library on the calling thread. It then builds and shows the main window on the
 * event thread with invokeAndWait. Only after that call returns does the window become the
 * player-event listener and the player thread start.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Start: data folders, settings, library, main window, player thread, then the file named on the
 * command line.
 */
public final class Main {

	public static void main(final String[] args) throws Exception {
		new File(AppConfig.dataDir).mkdirs();
		new File(AppConfig.lastFmCacheDir).mkdirs();
		Config.load();
		final LibraryWorker w = new LibraryWorker();
		w.run();
		w.groupAlbums();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MainFrame f = MainFrame.getInstance();
				f.buildLayout();
				f.setLibrary(LibraryWorker.tracks, LibraryWorker.albumGroups, LibraryWorker.karaokeTracks);
				f.setFilterOptions(w.getGenres(), w.getYears());
				f.registerListeners();
				// With no saved settings the window is 900 by 600; with no saved WinX it is
				// centred instead of placed.
				f.setSize(Config.getInt("WinWidth", 900), Config.getInt("WinHeight", 600));
				if (Config.get("WinX") != null)
					f.setLocation(Config.getInt("WinX", 0), Config.getInt("WinY", 0));
				else
					f.setLocationRelativeTo(null);
				if (Config.getBoolean("WinMaximized"))
					f.setExtendedState(JFrame.MAXIMIZED_BOTH);
				f.setVisible(true);
				f.startTimer();
			}
		});
		final MainFrame f = MainFrame.getInstance();
		PlayerEvents.listener = f;
		SongPlayerThread.getInstance().start();
		if (args.length > 0)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					f.addPath(args[0], false);
				}
			});
	}
}
