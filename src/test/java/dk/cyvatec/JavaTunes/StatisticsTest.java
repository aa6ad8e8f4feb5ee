/*
 * Checks Statistics play counts across simulated runs that write to a temporary stat file. restart
 * clears the static loaded flag, both entry lists and the tracks' counts, so each load reads only
 * from the file. Counts from several saved runs and from lines appended by hand must add up per
 * path, entries must sort by play count, and plays recorded before the first load must survive the
 * following save.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dk.cyvatec.util.StringUtils;

/**
 * The Statistic tab's counts: kept in stat.txt across runs, listed most played first.
 */
public class StatisticsTest {
	/**
	 * Kept so tearDown can point AppConfig back to the real file.
	 */
	private String statFile = AppConfig.statFile;
	private File file;
	private Track one, two;

	private static Track track(String title) {
		Track t = new Track();
		t.artist = "Stat";
		t.album = "Counts";
		t.title = title;
		t.path = "/stat/" + title + ".mp3";
		// Added to the library so loaded lines with this path update these same objects.
		LibraryWorker.addTrack(t);
		return t;
	}

	/** A new run: nothing loaded, no counts in memory. */
	private void restart() {
		Statistics.loaded = false;
		Statistics.sortedEntries.clear();
		Statistics.newEntries.clear();
		one.playCount = 0;
		two.playCount = 0;
	}

	private static void play(Track t, int times) {
		for (int i = 0; i < times; i++)
			new Statistics().recordPlay(t);
	}

	@Before
	public void setUp() throws Exception {
		file = File.createTempFile("stat", ".txt");
		// Only the unique name is used; the file starts absent, as before any run.
		file.delete();
		AppConfig.statFile = file.getPath();
		one = track("One");
		two = track("Two");
		restart();
	}

	@After
	public void tearDown() {
		restart();
		LibraryWorker.removeTrack(one);
		LibraryWorker.removeTrack(two);
		AppConfig.statFile = statFile;
		file.delete();
	}

	@Test
	public void countsSurviveRestartsAndSortByPlays() throws Exception {
		// Two runs without opening the tab append their plays.
		play(one, 1);
		play(two, 4);
		new Statistics().save();
		restart();
		play(one, 2);
		new Statistics().save();
		// A song since dropped from the library, appended by two runs.
		FileOutputStream out = new FileOutputStream(file, true);
		for (int i = 0; i < 2; i++)
			out.write((StringUtils.join(new String[] { "/stat/Gone.mp3", "4", "Stat", "", "Gone" }) + "\n")
					.getBytes(StandardCharsets.UTF_8));
		out.close();

		restart();
		new Statistics().load();
		// Plays from two runs add up: 1 + 2 = 3.
		assertEquals(3, one.playCount);
		assertEquals(4, two.playCount);
		assertSame(two, Statistics.sortedEntries.get(0));
		assertSame(one, Statistics.sortedEntries.get(1));

		play(one, 2);
		assertSame(one, Statistics.sortedEntries.get(0));
		new Statistics().save();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		// The two appended lines for the dropped song merge into one with 4 + 4 = 8 and are kept.
		assertEquals(StringUtils.join(new String[] { "/stat/Gone.mp3", "8", "Stat", "", "Gone" }), lines.get(1));
		assertTrue(lines.get(2).startsWith(StringUtils.join(new String[] { one.path, "5" })));
		assertTrue(lines.get(3).startsWith(StringUtils.join(new String[] { two.path, "4" })));

		restart();
		new Statistics().load();
		assertEquals(5, one.playCount);
		assertEquals(4, two.playCount);
	}

	@Test
	public void playsBeforeTheFirstLoadAreSaved() throws Exception {
		// A run that opens the Statistic tab after playing: the load must not drop the play.
		play(two, 1);
		new Statistics().save();
		restart();
		play(one, 1);
		new Statistics().load();
		new Statistics().save();

		restart();
		new Statistics().load();
		assertEquals(1, one.playCount);
		assertEquals(1, two.playCount);
	}
}
