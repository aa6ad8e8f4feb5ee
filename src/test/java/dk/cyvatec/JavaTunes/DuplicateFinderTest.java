/*
 * Swaps LibraryWorker.tracks for an empty list before each test and adds six tracks through
 * addTrack. Afterwards it removes the added tracks and puts the previous list back. The test
 * clicks Start on the event thread, then polls the status label until the scan reports its end.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Find Duplicates: Start in the dialog scans the library, kept in its own (artist, album) order.
 */
public class DuplicateFinderTest {
	private ArrayList added = new ArrayList();
	/**
	 * The list in place when the test object is built, put back by tearDown.
	 */
	private ArrayList library = LibraryWorker.tracks;

	private Track track(String artist, String album, String number, String title) {
		Track t = new Track();
		t.artist = artist;
		t.album = album;
		t.trackNumber = number;
		t.title = title;
		t.path = "/dup/" + artist + "/" + album + "/" + number + ".mp3";
		LibraryWorker.addTrack(t);
		added.add(t);
		return t;
	}

	@Before
	public void emptyLibrary() {
		LibraryWorker.tracks = new ArrayList();
	}

	@After
	public void tearDown() {
		for (int i = 0; i < added.size(); i++)
			LibraryWorker.removeTrack(added.get(i));
		LibraryWorker.tracks = library;
	}

	@Test
	public void startListsSameSongsOnDifferentAlbums() throws Exception {
		Track first = track("Abba", "Arrival", "1", "Waterloo");
		// Sorts between the two Waterloos in library order.
		track("Abba", "Gold", "1", "Dancing Queen");
		Track second = track("Abba", "Gold", "2", "Water Loo");
		// Same album: not a duplicate.
		track("Queen", "Jazz", "1", "Mustapha");
		track("Queen", "Jazz", "2", "Mustapha!");
		// Differ only in a number: not a duplicate.
		track("Wolf", "Best", "1", "Symphony 5");
		track("Wolf", "Complete", "1", "Symphony 6");

		final DuplicatesDialog dialog = new DuplicatesDialog(null);
		try {
			SwingUtilities.invokeAndWait(() -> dialog.startButton.doClick());
			// Polls at most 200 times every 50 ms, about ten seconds, before the status is
			// asserted.
			for (int i = 0; i < 200 && !dialog.statusLabel.getText().startsWith("Process ended"); i++)
				Thread.sleep(50);
			assertEquals("Process ended. Duplicates found : 1", dialog.statusLabel.getText());
			assertEquals(1, dialog.pairModel.getRowCount());
			SongPair pair = (SongPair) dialog.pairModel.pairs.get(0);
			// The pair's order is not fixed, so either arrangement passes.
			assertTrue(pair.first == first && pair.second == second
					|| pair.first == second && pair.second == first);
		} finally {
			// The dialog is closed on the event thread even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> dialog.close());
		}
	}
}
