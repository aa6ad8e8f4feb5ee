/*
 * Loads, saves and prunes a music library held in static lists and a path lookup map, running one
 * job on its own thread. The mode field picks the job before the thread starts: load parses the
 * songs file line by line into tracks, karaoke tracks and podcasts, save writes all three back as
 * XML, and remove drops tracks whose files are gone. Progress in percent goes to an optional
 * dispatcher in steps, then 100 is sent and finished is set. Static helpers add, remove and search
 * tracks, inserting by binary search so the lists keep their sort order, and mark the library
 * dirty for the next save.
 */
package dk.cyvatec.JavaTunes;

import dk.cyvatec.util.EventDispatcher;
import dk.cyvatec.util.Logger;
import dk.cyvatec.util.StringUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class LibraryWorker extends Thread
{
  /*
   * Receives progress updates in percent.
   */
  public EventDispatcher progressListener = null;

  /**
   * Last computed percentage, from 0 to 100.
   */
  private int progress;

  /**
   * Threshold for the next report: reporting p sets it to p + 5, so a report at 1 sets it to 6 and
   * the next report comes at 7.
   */
  private int lastReported;

  /**
   * Selects the job in run: "load", "save" or "remove". Any other value does nothing but send the
   * final 100.
   */
  public String mode = "load";

  /**
   * Used as a set of distinct year strings. The empty entry is put in first so that getYears can
   * overwrite it with its prompt.
   */
  private HashMap years = new HashMap();

  private HashMap genres = new HashMap();

  /**
   * Path-to-track lookup shared by all workers, covering tracks, karaoke tracks and podcasts. On
   * Windows, load lowercases the path keys.
   */
  private static HashMap tracksByPath = new HashMap(1024);

  /**
   * Non-karaoke songs, sorted by the natural order of Track after a load or an addTrack;
   * firstIndexOfArtist searches this list by binary search.
   */
  public static ArrayList tracks = new ArrayList(1024);

  public static ArrayList karaokeTracks = new ArrayList(32);

  private static ArrayList podcasts = new ArrayList(32);

  public static ArrayList albumGroups = new ArrayList(128);

  /**
   * Number of tracks dropped by the last remove job.
   */
  public static int removedCount = 0;

  /**
   * Set by any change to the lists and cleared only after a successful save.
   */
  public static boolean dirty = false;

  public boolean finished = false;

  /**
   * Volatile so that another thread can set it false and stop a remove job between tracks.
   */
  public volatile boolean running = true;

  public void run()
  {
    // Reset so that a worker reused for a second job starts its progress from zero.
    progress = 0;
    lastReported = 0;
    finished = false;
    if (mode.equals("load")) {
      // The empty entries sort first, and getYears and getGenres later overwrite them with their
      // prompts.
      years.put("", "");
      genres.put("", "");
      long tick = System.currentTimeMillis();
      // Read song database
      Track song = null;
      SortableTrack podcast = null;
      final String filePath = AppConfig.songsFile;
      File file;
      // When the file is missing, nothing is loaded, but 100 is still reported at the end.
      if ((file = new File(filePath)).exists()) {
        boolean isVersioned = false;
        boolean isUnversioned = false;
        final TextFileReader reader = new TextFileReader();
        reader.loadFile(file, "UTF-8");
        // The total text length, divided into reader.position to give the load percentage.
        final int length = reader.text.length();
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.startsWith("<so>")) {
            song = new Track();
          } else if (line.startsWith("<rss>")) {
            // The podcast is also held in its own variable so that the subtitle line can set its
            // subtitle.
            song = podcast = new SortableTrack();
          } else if (line.startsWith("</so>")) {
            // Only version 1.1 and 1.2 files skip a path already seen. Otherwise the map keeps the
            // later record, but both records enter the lists.
            if ((!isVersioned) || (!tracksByPath.containsKey(song.path))) {
              tracksByPath.put(song.path, song);
              if (!years.containsKey(song.year)) {
                years.put(song.year, song.year);
              }
              if (!genres.containsKey(song.genre)) {
                genres.put(song.genre, song.genre);
              }
              // Karaoke songs go to their own list and never join an album group.
              if (!song.karaoke) {
                tracks.add(song);
                // Groups are built as records arrive, so only consecutive records of one album
                // share a group.
                addToAlbumGroups(song);
              } else {
                karaokeTracks.add(song);
              }
              // Percentage of the text read so far: position 2500 of 10000 gives 25.
              progress = (int) ((double) reader.position / length * 100.0);
              if (lastReported < progress) {
                lastReported = progress + 5;
                if (progressListener != null) {
                  progressListener.dispatch(new Integer(progress),
                      null);
                }
              }
            }
          } else if (line.startsWith("</rss>")) {
            // Podcasts enter the map and the list with no check for a path already seen.
            tracksByPath.put(song.path, song);
            podcasts.add(song);
          } else if (line.startsWith("<fi>")) {
            // unescape strips a 4-char opening tag and a 5-char closing tag, so the line must be
            // exactly "<fi>...</fi>".
            song.path = unescape(line);
            if (AppConfig.isWindows) {
              // Lowercased on Windows so that findByPath, which lowercases its argument there,
              // finds the key.
              song.path = song.path.toLowerCase();
            }
            if (song.path.startsWith(".")) {
              // Expands a path saved relative to the app folder: ".\music\a.mp3" loses ".\" and
              // gets appPath in front, which reverses save.
              song.path = AppConfig.appPath + song.path.substring(2);
            }
          } else if (line.startsWith("<ti>")) {
            song.title = unescape(line);
          } else if (line.startsWith("<ar>")) {
            // Interned because many tracks share the same artist, album, genre and year strings.
            song.artist = unescape(line).intern();
          } else if (line.startsWith("<al>")) {
            song.album = unescape(line).intern();
          } else if (line.startsWith("<ge>")) {
            song.genre = unescape(line).intern();
          } else if (line.startsWith("<ye>")) {
            song.year = unescape(line).intern();
          } else if (line.startsWith("<tn>")) {
            song.trackNumber = unescape(line).intern();
          } else if (line.startsWith("<ec>")) {
            song.embeddedCover = true;
          } else if (line.startsWith("<ka>")) {
            song.karaoke = true;
          } else if (line.startsWith("<lm>")) {
            song.lastModified = Long.parseLong(unescape(line));
          } else if (line.startsWith("<rg>")) {
            // Gain is "track;album" or the track gain alone. A parse error is logged and the
            // record is still kept, with any gain already parsed.
            try {
              line = unescape(line);
              int sep = line.indexOf(';');
              if (sep > -1) {
                song.trackGain = Double.parseDouble(line.substring(0,
                    sep));
                song.albumGain = Double.parseDouble(line
                    .substring(sep + 1));
              } else {
                song.trackGain = Double.parseDouble(line);
              }
            } catch (Exception exception) {
              Logger.error(exception);
            }
          } else if (line.startsWith("<rss.itunes.subtitle>")) {
            // The opening tag is 21 chars and the closing tag is 22, hence length - 21 - 1 at the
            // end.
            final String subtitle = line.substring(21, line
                .length()
                - 21 - 1);
            // replace HTML encoded ampersand with ampersand
            podcast.subtitle = StringUtils.replace(
                subtitle, "&amp;", "&").intern();
          } else if (line.startsWith("<items>")) {
            // Either kind of items header marks the file as recognised, which enables the sort
            // after reading.
            isUnversioned = true;
          } else if (line.startsWith("<items version=\"1.1\">")
              || line.startsWith("<items version=\"1.2\">")) {
            isVersioned = true;
          }
        }
        if ((isUnversioned) || (isVersioned)) {
          Collections.sort(tracks);
          Collections.sort(karaokeTracks);
        }
        Logger.info("Spend: "
            + (System.currentTimeMillis() - tick));
        Runtime rt = Runtime.getRuntime();
        // Heap in use, converted from bytes to megabytes for the log.
        final double usedMem = rt.totalMemory() - rt.freeMemory();
        Logger.info("Memory: " + (usedMem / 1024.0d / 1024.0d));
      }
    } else if (mode.equals("save")) {
      save();
    } else if (mode.equals("remove")) {
      removeMissing();
    }
    // Sent for every mode, so a listener always sees 100 before finished becomes true.
    if (progressListener != null) {
      progressListener.dispatch(new Integer(100), null);
    }
    finished = true;
  }

  /**
   * Groups all tracks into album groups.
   */
  public final void groupAlbums()
  {
    // Rebuilds all groups from the current order of tracks; sorting tracks first makes each album
    // contiguous.
    albumGroups.clear();
    final int size = tracks.size();
    Track track;
    for (int i = 0; i < size; i++) {
      track = (Track) tracks.get(i);
      addToAlbumGroups(track);
    }
    // Remove all albums that do not have enough tracks.
    Album album;
    // The second pass also removes the final group, which addToAlbumGroups never checks, and
    // links the tracks of the last group kept.
    int cnt = albumGroups.size();
    for (int i = 0; i < cnt; i++) {
      album = (Album) albumGroups.get(i);
      if (!album.hasEnoughTracks()) {
        // Stepping i and cnt back keeps the index on the element that shifted into the removed
        // slot.
        albumGroups.remove(i);
        i--;
        cnt--;
      }
    }
    if (cnt > 0) {
      ((Album) albumGroups.get(cnt - 1)).linkTracks();
    }
  }

  public final void collectYearsAndGenres()
  {
    // Counts tracks only; karaoke tracks and podcasts add no years or genres.
    years.clear();
    genres.clear();
    years.put("", "");
    genres.put("", "");
    final int size = tracks.size();
    Track track;
    for (int i = 0; i < size; i++) {
      track = (Track) tracks.get(i);
      if (!years.containsKey(track.year)) {
        years.put(track.year, track.year);
      }
      if (!genres.containsKey(track.genre)) {
        genres.put(track.genre, track.genre);
      }
    }
  }

  private static void addToAlbumGroups(final Track track)
  {
    // A track with no track number, album or artist joins no group.
    if (track.trackNumber.length() <= 0
        || track.album.length() <= 0
        || track.artist.length() <= 0) {
      return;
    }
    // A new Album is built on each call; it is kept only when it starts a new group, and otherwise
    // serves as the probe for sameAlbum.
    final Album album = new Album(track.artist, track.album, track.year,
        track.genre);
    Album last = null;
    if (albumGroups.size() > 0) {
      last = (Album) albumGroups.get(albumGroups.size() - 1);
    }
    // Only the last group is compared, so an album that recurs after another album starts a second
    // group.
    if ((last != null) && last.sameAlbum(album)) {
      last.addTrack(track);
    } else {
      // A new album starts: drop the previous group if it has too few
      // tracks, otherwise finish it.
      if ((last != null) && !last.hasEnoughTracks()) {
        albumGroups.remove(albumGroups.size() - 1);
      } else if (last != null) {
        last.linkTracks();
      }
      albumGroups.add(album);
      album.addTrack(track);
    }
  }

  public final Object[] getYears()
  {
    // Sorting puts the empty entry first, because "" precedes any other string, and the prompt
    // then takes its slot: {"", "1999", "1987"} becomes ["Choose Year", "1987", "1999"].
    final Object[] yearsIt = years.values().toArray();
    Arrays.sort(yearsIt);
    yearsIt[0] = "Choose Year";
    return yearsIt;
  }

  public final Object[] getGenres()
  {
    final Object[] genresIt = genres.values().toArray();
    Arrays.sort(genresIt);
    genresIt[0] = "Choose Genre";
    return genresIt;
  }

  /**
   * Strips the surrounding tags and converts HTML encoded ampersand into
   * ampersand.
   */
  private static String unescape(final String text)
  {
    // "<ti>Song</ti>" gives "Song". A line shorter than nine chars makes substring throw.
    return StringUtils.replace(text.substring(4,
        text.length() - 5), "&amp;", "&");
  }

  /**
   * Removes tracks whose files no longer exist.
   */
  private void removeMissing()
  {
    // Set here so that a job stopped earlier can run again; setting it false from another thread
    // ends the loop after the current track.
    running = true;
    removedCount = 0;
    // Indexes the three lists as one sequence of parts, so a single loop covers every track.
    final CombinedList files = new CombinedList(tracks,
        karaokeTracks, podcasts);
    Track track;
    int size = files.size();
    for (int i = 0; (i < size) && (running); i++) {
      track = files.getSong(i);
      if (!track.keepWhenMissing) {
        final String path = track.path;
        // Remote paths are never checked against the disk.
        if (!Track.isRemote(path) && !AppConfig.fileExists(path)) {
          removedCount++;
          dirty = true;
          tracksByPath.remove(path);
          // Maps the combined index back to one part: with 10 in the first part and 3 in the
          // second, index 11 removes index 1 of the second part and index 14 removes index 1 of
          // the third.
          final int firstSize = files.firstPart.size();
          final int secondEnd = files.firstPart.size() + files.secondPart.size();
          if (i >= secondEnd) {
            files.thirdPart.remove(i - secondEnd);
          } else if (i >= firstSize) {
            files.secondPart.remove(i - firstSize);
          } else {
            files.firstPart.remove(i);
          }
          // Shrinking size and stepping i back makes the track now at i the next one checked.
          size--;
          i--;
        }
      }
      progress = (int) ((double) i / size * 100.0);
      if (lastReported < progress) {
        lastReported = progress + 5;
        if (progressListener != null) {
          progressListener.dispatch(new Integer(progress), null);
        }
      }
    }
  }

  /**
   * Save song list to disk
   */
  public final void save()
  {
    // Whether paths below the application folder are stored relative
    final boolean makeRelative = Config.getBoolean(
        "RelativPath", false);
    // The header is written by hand and "items" is pushed onto the open tags, so the final
    // closeTag closes it.
    final XmlWriter w = new XmlWriter();
    w.buffer.append("<items version=\"1.2\">\n");
    w.openTags.push("items");
    final CombinedList files = new CombinedList(tracks,
        karaokeTracks, podcasts);
    int size = files.size();
    for (int i = 0; i < size; i++) {
      final Track track = files.getSong(i);
      // Podcasts are written as rss records and all others as so records, the two kinds load tells
      // apart.
      if (track instanceof SortableTrack) {
        w.openTag("rss");
      } else {
        w.openTag("so");
      }
      if (makeRelative) {
        String appRoot = AppConfig.appPath;
        String filePath = track.path;
        if (AppConfig.isWindows) {
          appRoot = appRoot.toLowerCase();
          filePath = filePath.toLowerCase();
        }
        // With appPath "C:\app\", "C:\app\music\a.mp3" is written as ".\music\a.mp3", which load
        // expands again.
        if (filePath.startsWith(appRoot)) {
          filePath = "." + AppConfig.fileSeparator
              + StringUtils.replace(filePath, appRoot, "");
        }
        w.writeElement("fi", filePath);
      } else {
        w.writeElement("fi", track.path);
      }
      // Empty fields are left out, so on load those tracks keep the default values of Track.
      if (track.title.length() != 0) {
        w.writeElement("ti", track.title);
      }
      if (track.artist.length() != 0) {
        w.writeElement("ar", track.artist);
      }
      if (track.album.length() != 0) {
        w.writeElement("al", track.album);
      }
      if (track.genre.length() != 0) {
        w.writeElement("ge", track.genre);
      }
      if (track.year.length() != 0) {
        w.writeElement("ye", track.year);
      }
      if (!track.trackNumber.equals("")) {
        w.writeElement("tn", track.trackNumber);
      }
      if (track.embeddedCover) {
        w.writeElement("ec", "1");
      }
      if (track.karaoke) {
        w.writeElement("ka", "1");
      }
      // Always written, even when zero.
      w.writeElement("lm", "" + track.lastModified);
      // Written as "trackGain;albumGain" or trackGain alone, matching the split done on load.
      // Defaults.UNSET marks a missing gain, and is written for the track gain when only the album
      // gain is set.
      String gain = null;
      if (track.trackGain != Defaults.UNSET) {
        // With track gain -3.5 and no album gain this gives "-3.5"; with album gain -2.0 as well
        // it gives "-3.5;-2.0".
        gain = "" + track.trackGain;
      }
      if (track.albumGain != Defaults.UNSET) {
        gain = track.trackGain + ";" + track.albumGain;
      }
      if (gain != null) {
        w.writeElement("rg", gain);
      }
      if (track instanceof SortableTrack) {
        final SortableTrack podcast = (SortableTrack) track;
        if (!podcast.subtitle.equals("")) {
          w.writeElement("rss.itunes.subtitle", podcast.subtitle);
        }
      }
      // Ends this so or rss record.
      w.closeTag();
      if (progressListener != null) {
        progress = (int) ((double) i / size * 100.0);
        if (lastReported < progress) {
          lastReported = progress + 5;
          progressListener.dispatch(new Integer(progress), null);
        }
      }
    }
    w.closeTag();
    // Replaces the whole songs file in UTF-8, putting the XML declaration before the buffer; an
    // error is logged and leaves dirty as it was.
    try (final OutputStreamWriter osw = new OutputStreamWriter(
          new FileOutputStream(AppConfig.songsFile, false), "UTF-8")) {
      osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      osw.write(w.buffer.toString());
      osw.close();
      // Cleared only once the file is written, so a failed save leaves the changes unsaved.
      dirty = false;
    } catch (final Exception ex) {
      Logger.error(ex);
    }
  }

  public final static Track findByPath(String path)
  {
    // Only paths for which Track.isRemote is false are lowercased here.
    if (AppConfig.isWindows && !Track.isRemote(path)) {
      // Matches the lowercased keys that load stores on Windows.
      path = path.toLowerCase();
    }
    final Object result;
    // A path that is not in the map gives null.
    if ((result = tracksByPath.get(path)) != null) {
      return (Track) result;
    }
    return null;
  }

  /**
   * Removes the tracks at the given indices from the path lookup only.
   */
  public static void removeIndices(final int[] indicies)
  {
    // Walks from the last index down; each index addresses tracks, and only the map loses the
    // entry, while the lists are left unchanged.
    for (int i = indicies.length - 1; i != -1; i--) {
      final Track track = (Track) tracks.get(indicies[i]);
      tracksByPath.remove(track.path);
    }
  }

  /**
   * Removes a given song from the library list.
   */
  public static void removeTrack(final Object track)
  {
    // The track's type and karaoke state choose the list, so they must match the list it was added
    // to.
    dirty = true;
    if (track instanceof SortableTrack) {
      podcasts.remove(track);
    } else if (((Track) track).karaoke) {
      karaokeTracks.remove(track);
    } else {
      tracks.remove(track);
    }
    tracksByPath.remove(((Track) track).path);
  }

  /**
   * Re-inserts a song that is already in the library at its sorted position.
   */
  public static void reinsertIfPresent(final Track track)
  {
    // Removing and adding again moves the track to where its current fields sort, for example
    // after its artist or title has changed.
    if (tracksByPath.containsKey(track.path)) {
      removeTrack(track);
      addTrack(track);
    }
  }

  private static void insertSorted(final Track track, final ArrayList list)
  {
    // When no equal element is found, binarySearch returns -(insertion point) - 1, so -3 becomes
    // index 2. On a match the track goes before the equal element. The list must already be
    // sorted.
    int index = Collections.binarySearch(list, track);
    if (index < 0) {
      index = -index - 1;
    }
    list.add(index, track);
  }

  public static void addTrack(final Track track)
  {
    dirty = true;
    if (track instanceof SortableTrack) {
      insertSorted(track, podcasts);
    } else if (track.karaoke) {
      insertSorted(track, karaokeTracks);
    } else {
      insertSorted(track, tracks);
    }
    tracksByPath.put(track.path, track);
  }

  /*
   * Removes bracketed parts of a title; optionally also strips punctuation.
   */
  public static String normalizeTitle(String title,
      final boolean dashes)
  {
    // state 1 means inside brackets, and any closing bracket ends it: "Song (Live)" gives "Song",
    // but "a (b [c] d) e" gives "a  d e", because nesting is not tracked.
    int state = 0;
    String newTitle = "";
    for (int i = 0; i < title.length(); i++) {
      if (title.charAt(i) == '(' || title.charAt(i) == '['
          || title.charAt(i) == '{') {
        state = 1;
      } else if (title.charAt(i) == ')'
          || title.charAt(i) == ']' || title.charAt(i) == '}') {
        state = 0;
      } else if (state == 0) {
        newTitle += title.charAt(i);
      }
    }
    // With dashes set, hyphens become spaces, and apostrophes, acute accents, commas and periods
    // are dropped, so "Rock-n-Roll" becomes "Rock n Roll".
    if (dashes) {
      title = newTitle;
      title = StringUtils.replace(title, "-",
          " ");
      title = StringUtils.replace(title, "'", "");
      title = StringUtils.replace(title, "\u00b4", "");
      title = StringUtils.replace(title, ",", "");
      title = StringUtils.replace(title, ".", "");
      title = StringUtils.replace(title, "  ", " ");
      newTitle = title;
    }
    return newTitle.trim();
  }

  /**
   * Finds a song in the loaded library by artist, title and optionally album.
   */
  public static Track findTrack(final String artist,
      final String title, final String album)
  {
    final ArrayList matched = new ArrayList();
    // Both sides are normalized and compared ignoring case, so a stored "Song (Live)" matches a
    // request for "song".
    final String wantedTitle = normalizeTitle(title, true);
    final int size = tracks.size();
    // Starts at the first track of the artist's run, and the loop stops at the first track by
    // another artist.
    int x = firstIndexOfArtist(artist);
    Track song;
    if (x > -1) {
      for (; x < size; x++) {
        song = (Track) tracks.get(x);
        if (!song.artist.equalsIgnoreCase(artist)) {
          break;
        }
        if (song.karaoke) {
          continue;
        }
        final String songTitle = normalizeTitle(song.title, true);
        if (songTitle.equalsIgnoreCase(wantedTitle)) {
          matched.add(song);
        }
      }
    }
    if (matched.size() > 0) {
      // An album match is preferred; otherwise the first title match in list order is returned.
      if (album != null) {
        final String wantedAlbum = normalizeTitle(album, true);
        for (int i = 0; i < matched.size(); i++) {
          song = (Track) matched.get(i);
          final String songAlbum = normalizeTitle(song.album, true);
          if (songAlbum.equalsIgnoreCase(wantedAlbum)) {
            return song;
          }
        }
      }
      return (Track) matched.get(0);
    }
    return null;
  }

  public static ArrayList tracksByArtist(final String artist)
  {
    final ArrayList matched = new ArrayList();
    final int size = tracks.size();
    // Collects the artist's contiguous run, matched ignoring case; an unknown artist gives an
    // empty list.
    int x = firstIndexOfArtist(artist);
    Track song;
    if (x > -1) {
      for (; x < size; x++) {
        song = (Track) tracks.get(x);
        if (!song.artist.equalsIgnoreCase(artist)) {
          break;
        }
        matched.add(song);
      }
    }
    return matched;
  }

  private static int firstIndexOfArtist(final String artist)
  {
    Track tmpTrack = new Track();
    tmpTrack.artist = artist;
    // The probe carries only the artist, compared as the library is ordered (ignoring case). A hit
    // may land anywhere in the artist's run, so the loop walks back to its first index. A negative
    // result means not found.
    int searchResult = Collections.binarySearch(tracks,
        tmpTrack, new Comparator() {
          public int compare(Object a, Object b) {
            return ((Track) a).artist.compareToIgnoreCase(((Track) b).artist);
          }
        });
    if (searchResult > -1) {
      // A hit at 7, with the same artist at 5 and 6, returns 5.
      while (searchResult > 0) {
        tmpTrack = (Track) tracks.get(searchResult - 1);
        if (!tmpTrack.artist.equalsIgnoreCase(artist)) {
          break;
        }
        searchResult--;
      }
    }
    return searchResult;
  }
}
