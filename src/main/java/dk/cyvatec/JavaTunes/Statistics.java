package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import dk.cyvatec.util.Logger;
import dk.cyvatec.util.StringUtils;

/**
 * Maintains all play statistics. Updates the play count of the current track
 * and stores the count in a persistent file.
 */
final class Statistics {
	// tracks played at least once. Sorted according to play count
	public static ArrayList sortedEntries = new ArrayList(256);
	// tracks never linked with a file in the library
	public static ArrayList newEntries = new ArrayList(256);

	private static int medianCount = 2;
	public static boolean loaded = false;

	public final void recordPlay(Track t) {
		addPlays(t, 1, true);
	}

	/**
	 * Excluded tracks are ignored. Sorting is skipped while the track's total is still 1, which is
	 * its first play.
	 */
	public static void addPlays(Track t, int count, boolean sortResult) {
		if (t.excluded) return;
		applyPlays(t, count);
		if (t.playCount > 1 && sortResult) sortEntries();
	}

	private static int totalPlays;
	public static boolean isAboveMedian(int playCount) {
		return playCount > medianCount;
	}

	public final void load() {
		if (loaded) return;
		Logger.log("Loading stat");
		loaded = true;
		boolean playsBefore = dirty;
		File f = new File(AppConfig.statFile);
		TextFileReader reader = new TextFileReader();
		reader.loadFile(f, "UTF-8");
		int plays = 0;
		String line;
		while ((line = reader.readLine()) != null)
		{
			String[] items = StringUtils.split(line);
			// Only lines with 3 or 5 fields are read; all others are skipped. A 5-field line holds
			// path, count, artist, album and title. A 3-field line holds its count in the third
			// field.
			if (items.length == 3 || items.length == 5) {
				boolean extended = items.length == 5; 
				try {
					// If parsing fails, plays keeps the value from the previous line (0 on the
					// first line).
					plays = Integer.parseInt(extended ? items[1] : items[2]);
				} catch (Exception e) { }
				String path = items[0];
				Track song = LibraryWorker.findByPath(path);
				// Known paths get their counts through applyPlays, which also adds them to
				// sortedEntries. Unknown paths go to newEntries so that save writes them back.
				if (song != null) applyPlays(song, plays);
				else if ((song = findNewEntry(path)) != null) song.playCount += plays;
				else {
					song = new Track();
					song.path = path;
					song.playCount = plays;
					if (extended) {
						song.artist = items[2];
						song.album = items[3];
						song.title = items[4];
					}
					newEntries.add(song);
				}
			}
		}
		sortEntries();
		// The median is the play count at the middle index of the sorted entries, for example
		// index 2 of 5 entries, floored at 1. With fewer than 2 entries the default of 2 stays.
		if (sortedEntries.size() > 1)
		{	
			medianCount = sortedEntries.size();
			medianCount = ((Track)sortedEntries.get(medianCount / 2)).playCount;
			if (medianCount < 1) medianCount = 1;
		}
		Collections.sort(newEntries, new SongRankComparator());
		// applyPlays set dirty while loading, so it is put back to its value from before the load: a
		// load alone never rewrites the file, but plays recorded before it are still saved.
		dirty = playsBefore;
	}
	private static boolean dirty = false;
	/** Appended lines of an unknown path add to its first entry. */
	private static Track findNewEntry(String path) {
		for (int i = 0; i < newEntries.size(); i++)
			if (((Track) newEntries.get(i)).path.equals(path)) return (Track) newEntries.get(i);
		return null;
	}
	private static void applyPlays(Track song, int plays) {
		dirty = true;
		// A track joins sortedEntries only when its count is still 0, so it is added once.
		if (song.playCount == 0) sortedEntries.add(song);
		song.playCount += plays;
		totalPlays += plays;
	}

	private static void writeEntry(Track song, OutputStreamWriter writer) throws IOException
	{
		String[] data = { song.path, song.playCount + "", song.artist, song.album, song.title};
		writer.write(StringUtils.join(data) + "\n");
	}

	public final void save() {
		if (!dirty) return;
		int newIdx = 0, newCount = newEntries.size();

		try {
			// After a load the file is rewritten from the start with a header. Without a load,
			// entries are appended to the existing file and no header is written.
			boolean append = loaded ? false : true;
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(AppConfig.statFile, append), "UTF-8");

			if (!append) writer.write("[JavaTunes statistic v2]\n");

			int count = sortedEntries.size();
			for (int i = 0; i < count; i++) {
				Track song = (Track) sortedEntries.get(i);
				// Before each sorted entry, new entries with a higher count are written first. The
				// output stays ordered only as far as newEntries is in descending order itself.
				while (newIdx < newCount)
				{
					Track newSong = (Track)newEntries.get(newIdx);
					if (newSong.playCount > song.playCount)
					{
						writeEntry(newSong, writer);
						newIdx++;
					}
					else break;
				}
				writeEntry(song, writer);
			}
			while (newIdx < newCount)
			{
				Track newSong = (Track)newEntries.get(newIdx);
				writeEntry(newSong, writer);
				newIdx++;
			}

			writer.close();
		} catch (Exception e) {
			Logger.log("Error Statistic->save: " + e);
		}
	}

	/**
	 * Arrange all tracks by play count. Most played tracks first.
	 */
	public static void sortEntries() {
		Collections.sort(sortedEntries, new SongRankComparator());
	}
}
