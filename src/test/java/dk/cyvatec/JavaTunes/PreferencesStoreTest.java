/*
 * Checks PreferencesStore and PlaylistDialog against a temporary data directory: playlists written
 * by flush come back after a simulated restart with the same Track objects and are found by a tag
 * search, and Rename with no playlists creates none. The reopen helper clears the store's
 * singleton so the next getInstance starts from what is on disk.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferencesStoreTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reflection nulls the private static instance, so getInstance builds a new store as a new run
	 * would.
	 */
	private static PreferencesStore reopen() throws Exception
	{
		Field f = PreferencesStore.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return PreferencesStore.getInstance();
	}

	@Test
	public void labelsSurviveRestartAndAreFoundByTagSearch() throws Exception
	{
		AppConfig.dataDir = tmp.getRoot().getPath() + AppConfig.fileSeparator;
		Track song = new Track();
		song.path = "/labels/a.mp3";
		// Registered in the library so that loading the playlist resolves its path back to this
		// same object.
		LibraryWorker.addTrack(song);
		PreferencesStore store = reopen();
		Playlist party = new Playlist("Party", "1.txt");
		party.newlyCreated = true;
		party.songs.add(song);
		store.addPlaylist(party);
		store.addPlaylist(new Playlist("Gone", "2.txt"));
		store.removePlaylist((Playlist) store.getPlaylists().get(1));
		// The flag is set so that flush writes the store.
		PreferencesStore.dirty = true;
		store.flush();

		store = reopen();
		assertEquals(1, store.getPlaylists().size());
		Playlist p = (Playlist) store.getPlaylists().get(0);
		assertEquals("Party|1.txt", p.name + "|" + p.fileName);
		assertEquals(1, p.songs.size());
		assertSame(song, p.songs.get(0));
		// Searching "party tag" lists the label's songs.
		assertEquals(p.songs, SearchThread.findByTag("party "));
	}

	@Test
	public void renameWithNoLabelLeftChangesNothing() throws Exception
	{
		AppConfig.dataDir = tmp.getRoot().getPath() + AppConfig.fileSeparator;
		reopen();
		PlaylistDialog d = new PlaylistDialog(null, true);
		// No labels (all deleted): Rename, then a typed name and Rename again.
		Container c = d.getContentPane();
		// The content pane's third child holds the buttons, the second of them being Rename; its
		// second child is the name combo box.
		AbstractButton rename = (AbstractButton) ((Container) c.getComponent(2)).getComponent(1);
		rename.doClick();
		((JComboBox) c.getComponent(1)).setSelectedItem("Pop");
		rename.doClick();
		assertEquals(0, PreferencesStore.getInstance().getPlaylists().size());
		d.dispose();
	}
}
