package dk.cyvatec.JavaTunes;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import dk.cyvatec.util.Logger;

/**
 * Background thread that finds and loads one cover for `track` and hands it to the CoverPanel.
 * Creating a newer loader makes every older one stale, so only the latest delivers.
 */
final class CoverLoader extends Thread
{
	private CoverPanel	listener;
	private int		ticket;

	public Track		track	= null;

	/**
	 * Shared counter. A loader acts only while its ticket equals this value.
	 */
	private static volatile int	generation;

	/**
	 * Invalidates the existing CoverLoaders
	 */
	public static synchronized void nextGeneration()
	{
		generation++;
	}

	public CoverLoader(CoverPanel listener)
	{
		// Taking a ticket bumps the generation, so constructing a loader invalidates all earlier
		// ones.
		synchronized (CoverLoader.class)
		{
			ticket = ++generation;
		}
		this.listener = listener;
		setPriority(Thread.MIN_PRIORITY);
	}

	public final void run()
	{
		lowerFetcherPriority(1);

		// Checked again after the search because a web search can take long. When no candidate
		// exists, the current loader delivers null so the panel clears its cover.
		if (!findCovers() || ticket != generation)
		{
			if (ticket == generation)
				deliver(null);
			return;
		}

		CoverQuery query = track.coverQuery();
		deliver(fetchImage(query));
	}

	/**
	 * Searches for covers (does not fetch them)
	 */

	private boolean findCovers()
	{
		CoverQuery query = track.coverQuery();
		boolean fetchFromGoogle = Config.isEnabled("CoverFromGoogle");
		// Paths in this folder skip the folder lookup and fall through to embedded or web search.
		boolean trackShouldBeSearched = track.path
				.toLowerCase()
				.indexOf("temporary internet files") > -1 ? true : false; // This
																			// is
																			// actually
																			// just
																			// the
																			// cache
																			// :-)
		// Priority 1 : Cover file
		if (query.candidates == null
				&& !Track.isBlank(track.path)
				&& !trackShouldBeSearched)
		{
			// See if we have a cover image file nearby
			File trackFile = new File(track.path);
			File dir = new File(trackFile.getParent());

			// Check location and subdirectories

			String[] possibleImgFolders = { "Covers", "Artwork", "Scans" };

			// Only the first existing subfolder in this order is used; if none exists, the track's
			// own folder is searched.
			for (int i = 0; i < possibleImgFolders.length; i++)
			{
				File subfolder = new File(dir, possibleImgFolders[i]);
				if (subfolder.exists() && subfolder.isDirectory())
				{
					dir = subfolder;
					break;
				}
			}

			String[] files = dir.list(new ImageFileFilter());
			if (files == null)
				files = new String[0];

			// Re-prioritize by filename

			String[] prio = { "cover", "front" };
			// Each pass moves the first matching file to index 0, so a later pattern wins.
			// Example: [a.jpg, cover.jpg, front.jpg] becomes [cover, a, front] and then [front, a,
			// cover].
			for (int i = 0; i < prio.length; i++)
				for (int j = 0; j < files.length; j++)
				{
					String file = files[j];
					if (file.toLowerCase().indexOf(prio[i]) >= 0)
					{
						files[j] = files[0];
						files[0] = file; // move to the front
						break;
					}
				}

			// See if there's an exact artist match

			if (track.artist.length() > 0)
				for (int f = 0; f < files.length; f++)
				{
					// Runs after the name passes, so a file named exactly like the artist
					// (extension and spaces removed, case ignored) ends up first.
					String file = files[f];
					String fileNameStripped = file.substring(0,
							file.lastIndexOf('.'));
					fileNameStripped = fileNameStripped.trim();
					if (track.artist.equalsIgnoreCase(fileNameStripped))
					{
						files[f] = files[0];
						files[0] = file; // move to the front
						break;
					}
				}

			String[] cover = null;

			if (files.length > 0)
			{
				// The names are turned into full paths in place.
				cover = files;
				for (int i = 0; i < cover.length; i++)
					cover[i] = dir.getPath() + AppConfig.fileSeparator
							+ cover[i];
			}

			// An empty folder leaves this null, so the next source is tried.
			query.candidates = cover;
			query.source = CoverQuery.SOURCE_FOLDER;
		}

		// Priority 2 : Embedded in the track file

		if (query.candidates == null
				&& !Track.isBlank(track.path)
				&& track.embeddedCover)
		{
			query.candidates = new String[] { track.path };
			query.source = CoverQuery.SOURCE_TRACK;
		}

		// Priority 3 : Web (Google)

		if (query.candidates == null && fetchFromGoogle
				&& CoverSearch.hasSearchTerms(track))
		{
			boolean found = false;
			try
			{
				StatusBar.state = StatusBar.stateCover;
				query.candidates = CoverSearch.searchCoverUrls(track);
				query.source = CoverQuery.SOURCE_WEB;

				if (query.candidates.length > 0)
					found = true;
			}
			catch (Exception e)
			{
				// reported below as "no covers found"
			}
			finally
			{
				// A stale loader must not overwrite the status bar.
				if (!found)
					if (ticket == generation)
						StatusBar.showMessage("No covers found");
			}
		}

		// Callers never get null, only an empty array.
		if (query.candidates == null)
			query.candidates = new String[] {};

		if (query.candidates.length > 0)
			return true;
		else
			return false;
	}

	/**
	 * Thread safe delivery of image to listener
	 */
	private synchronized void deliver(Image image)
	{
		// The ticket is checked here as well, because the generation can change while the image is
		// fetched.
		if (ticket == generation)
			listener.setCoverImage(image);
	}

	/**
	 * Folder and track sources load only the current candidate. The web source may walk through
	 * several.
	 */
	private Image fetchImage(CoverQuery query)
	{
		// Skip the fetch if this loader has been invalidated
		if (ticket != generation)
			return null;

		Image result = null;
		if (query.source == CoverQuery.SOURCE_FOLDER)
			result = loadFileImage(query.current());
		else if (query.source == CoverQuery.SOURCE_TRACK)
			result = loadEmbeddedImage(query.current());
		else if (query.source == CoverQuery.SOURCE_WEB)
			result = loadGoogleCover(query);
		return result;
	}

	private Image loadGoogleCover(CoverQuery query)
	{
		byte[] d = CoverSearch.fetchCover(query);
		try
		{
			if (d == null || d.length <= 0)
				return null;
			return decodeImage(d);
		}
		catch (Exception e)
		{
			Logger.info("Google: " + e);
			return null;
		}
	}

	/**
	 * Extract embedded images from mp3 file
	 */
	private Image loadEmbeddedImage(String filename)
	{
		// Only the first 2048 bytes are searched for the ID3 "APIC" frame and a MIME string. If
		// several MIME strings match, the last format in the list wins. The +3 skips the MIME
		// terminator, the picture-type byte and the terminator of an empty description.
		FileInputStream file = null;

		byte[] b = new byte[2048];

		int apic = 0;
		int size = 0;
		int imageTagEnd = 0;

		try
		{
			final File trackFile = new File(filename);
			file = new FileInputStream(trackFile);

			int bcount = file.read(b, 0, b.length);

			// ISO-8859-1 maps each byte to one char, so the indices below are byte offsets.
			String header = new String(b, 0, bcount, "ISO-8859-1");
			apic = header.indexOf("APIC");
			imageTagEnd = -1;

			String formats[] =
			{ "image/jpg", "image/jpeg", "image/png", "image/gif" };

			for (int i = 0; i < formats.length; i++)
				if (header.indexOf(formats[i]) > -1)
					imageTagEnd = header.indexOf(formats[i]) +
							formats[i].length() + 3;

			// The frame size is the 4 bytes after "APIC". Sizes of 512 bytes or less, or of 1 MiB
			// or more, are rejected.
			size = (int) readBigEndian(b, apic + 4, 4);

			if (apic <= -1 || imageTagEnd <= -1 || size <= 512
					|| size >= (1024 * 1024))
				return null;

			// Reopened so that the skip is counted from the start of the file.
			file.close();
			file = new FileInputStream(trackFile);

			byte[] bytes = new byte[size];
			file.skip(imageTagEnd);
			file.read(bytes, 0, bytes.length);

			return decodeImage(bytes); // Might fail
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		finally
		{

			try
			{
				file.close();
			}
			catch (Exception f)
			{
			}
		}
		return null;
	}

	/*
	 * Extracts the value of a Big Endian number
	 */
	private static long readBigEndian(byte[] b, int offset, int len)
	{

		// ID3 tags are big endian...
		long result = 0;
		// Always reads 4 bytes, most significant first. Example: 00 00 12 34 gives 4660.
		for (int i = offset; i < offset + 4; i++)
		{
			int b2 = b[i] & 0xff;
			result += b2 << (((offset - i + 4 - 1) << 3)); // shifting
		}
		return result;
	}

	/**
	 * Loads an image from from a file.
	 */
	private Image loadFileImage(String filename)
	{
		Image result = null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[16000];

		InputStream is;
		try
		{
			is = new FileInputStream(filename);
			int read;
			// Sleeps 5 ms per 16000-byte chunk. A 160000-byte file therefore adds about 50 ms.
			while ((read = is.read(buffer)) > 0)
			{
				os.write(buffer, 0, read);
				sleep(5);
			}
			byte[] bytes = os.toByteArray();

			is.close();
			os.close();

			result = decodeImage(bytes); // Might fail
		}
		catch (Exception e)
		{
			Logger.log(e);
			result = null;
		}
		return result;
	}

	/**
	 * Lowers the priority of all the fetchers we can find
	 */
	private static void lowerFetcherPriority(int rundenr)
	{
		// Climbs to the root group so that threads in every group are enumerated.
		ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();

		while (root.getParent() != null)
			root = root.getParent();

		Thread[] tarray = new Thread[root.activeCount()];

		root.enumerate(tarray);

		for (int w = 0; w < tarray.length; w++)
			if (tarray[w] != null
					&& tarray[w].getName().startsWith("Image Fetcher"))
			{
				int prio = tarray[w].getPriority();
				if (prio != Thread.MIN_PRIORITY)
				{
					tarray[w].setPriority(Thread.MIN_PRIORITY);
					Logger.info(tarray[w].getName() + "(" + rundenr +
							") -> from " + prio +
							" to " + tarray[w].getPriority());
				}
			}
	}

	/**
	 * Tries to decode the specified image.
	 * 
	 * @returns The image on success or null on failure
	 * @throws InterruptedException
	 */
	private synchronized Image decodeImage(byte[] bytes)
			throws InterruptedException
	{
		// Polls every 10 ms, up to 100 times (about 1 s), for the toolkit to finish decoding. On
		// timeout it returns null. checkAll(true) also starts the loading.
		Image image = Toolkit.getDefaultToolkit().createImage(bytes);

		lowerFetcherPriority(2);

		// Load sync
		MediaTracker mediaTracker = new MediaTracker(listener.observer);
		mediaTracker.addImage(image, 0);
		int waitCount = 1;

		while (!mediaTracker.checkAll(true))
		{
			lowerFetcherPriority(2);
			Logger.log(".");
			sleep(10);
			waitCount++;
			if (waitCount > 100)
			{
				Logger.info("GIF Error");
				mediaTracker.removeImage(image);
				return null;
			}
		}

		// Bytes that are no image give no cover.
		boolean failed = mediaTracker.isErrorAny();
		// Removing the image keeps the tracker from holding on to it.
		mediaTracker.removeImage(image);
		if (failed)
			return null;
		return image;
	}

}
