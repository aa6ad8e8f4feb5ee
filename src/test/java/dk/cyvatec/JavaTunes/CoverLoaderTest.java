/*
 * Puts songs, picture files and an ID3v2-tagged MP3 on disk, shows each song's cover in a
 * CoverPanel and checks the painted pixels. paint installs a PlayerEvents listener that counts
 * down on the Repaint event and waits up to ten seconds for it, so the cover is painted only after
 * its load is announced. tearDown removes that listener after each test.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

import dk.cyvatec.playlist.SongReader;
import dk.cyvatec.util.EventDispatcher;

public class CoverLoaderTest
{
	/**
	 * Encodes a w by h PNG of one solid colour, so any pixel inside the painted picture shows that
	 * colour.
	 */
	static byte[] png(int w, int h, Color c) throws Exception
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static File write(File f, byte[] data) throws Exception
	{
		// Parent folders are created first, so nested paths such as b/Covers work.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Shows the cover of the track the way PlayerPanel does and returns the painted panel. */
	static BufferedImage show(Track t) throws Exception
	{
		CoverPanel panel = new CoverPanel(new JPanel());
		return paint(panel, () -> panel.showCover(t));
	}

	/** Runs the action, waits for the cover it loads, and returns the painted panel, or null if there is no cover. */
	static BufferedImage paint(CoverPanel panel, Runnable action) throws Exception
	{
		final CountDownLatch repaint = new CountDownLatch(1);
		PlayerEvents.listener = new EventDispatcher() {
			public void dispatch(Object arg, String event) {
				if (event.equals("Repaint"))
					repaint.countDown();
			}
		};
		action.run();
		assertTrue(repaint.await(10, TimeUnit.SECONDS));
		// A repaint with no cover loaded gives null, which the undecodable-file case asserts.
		if (!CoverPanel.hasCover())
			return null;
		panel.setSize(300, 300);
		BufferedImage shot = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		panel.paintComponent(shot.getGraphics());
		return shot;
	}

	private static Track song(File f) throws Exception
	{
		// The song file holds 100 zero bytes; the artist is set because a picture named after it
		// outranks front and cover names in the third case.
		write(f, new byte[100]);
		Track t = new Track();
		t.path = f.getPath();
		t.artist = "The Band";
		return t;
	}

	@After
	public void tearDown()
	{
		PlayerEvents.listener = null;
	}

	@Test
	public void coverFromFolderAndSubfolder() throws Exception
	{
		File dir = Files.createTempDirectory("covers").toFile();
		Track a = song(new File(dir, "a/song.mp3"));
		write(new File(dir, "a/b.png"), png(40, 30, Color.BLUE));
		write(new File(dir, "a/Cover.PNG"), png(40, 30, Color.RED));
		// Cover.PNG, matched regardless of case, is chosen over b.png, so the panel shows red.
		assertEquals(0xFF0000, show(a).getRGB(30, 25) & 0xFFFFFF);
		assertTrue(a.coverQuery().current().endsWith("Cover.PNG"));

		Track c = song(new File(dir, "c/song.mp3"));
		write(new File(dir, "c/cover.jpg"), "not a picture".getBytes());
		assertNull("an undecodable file gives no cover", show(c));

		// Covers subfolder wins over the song's folder; artist name > front > cover
		Track b = song(new File(dir, "b/song.mp3"));
		write(new File(dir, "b/the band.png"), png(40, 30, Color.BLUE));
		write(new File(dir, "b/Covers/cover.png"), png(40, 30, Color.BLUE));
		write(new File(dir, "b/Covers/front.gif"), png(40, 30, Color.BLUE));
		write(new File(dir, "b/Covers/The Band.jpg"), png(40, 30, Color.GREEN));
		assertEquals(0x00FF00, show(b).getRGB(30, 25) & 0xFFFFFF);
		assertEquals(new File(dir, "b/Covers/The Band.jpg").getPath(), b.coverQuery().current());
	}

	@Test
	public void coverEmbeddedInId3v2Tag() throws Exception
	{
		byte[] pic = png(120, 90, Color.GREEN);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0);
		frame.write("image/png".getBytes("ISO-8859-1"));
		// APIC body as ID3v2.3 lays it out: text encoding 0, the MIME type and its zero
		// terminator, picture type 3, an empty description ended by zero, then the image.
		frame.write(new byte[] { 0, 3, 0 });
		frame.write(pic);
		// padding keeps the frame above 512 bytes and its size bytes ASCII
		while (frame.size() <= 512 || (frame.size() & 0x80) != 0)
			frame.write(0);
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		// a UTF-8 title before the picture: under a UTF-8 default charset its 2-byte letter must not shift the offsets
		byte[] title = "\3Sång".getBytes("UTF-8");
		tag.write("TIT2".getBytes("ISO-8859-1"));
		tag.write(new byte[] { 0, 0, 0, (byte) title.length, 0, 0 });
		tag.write(title);
		tag.write("APIC".getBytes("ISO-8859-1"));
		int n = frame.size();
		// Frame size in the four header bytes, big-endian; only the low two are filled, which
		// holds while the frame is under 65536 bytes.
		tag.write(new byte[] { 0, 0, (byte) (n >> 8), (byte) n, 0, 0 });
		frame.writeTo(tag);
		ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
		int size = tag.size();
		// Tag header: version 3, revision 0, no flags, then a size of seven bits per byte in the
		// last two bytes; a 700-byte tag gives 5 and 60, as 5 * 128 + 60 = 700.
		mp3.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 127) });
		tag.writeTo(mp3);
		mp3.write(new byte[200]);
		File f = write(new File(Files.createTempDirectory("tagged").toFile(), "song.mp3"), mp3.toByteArray());

		// read as Load Songs does, then saved to songs.xml and loaded back as at a restart
		AppConfig.songsFile = new File(f.getParentFile(), "songs.xml").getPath();
		LibraryWorker.tracks.clear();
		LibraryWorker.tracks.add(new SongReader().readTrack(f));
		new LibraryWorker().save();
		LibraryWorker.tracks.clear();
		new LibraryWorker().run();
		BufferedImage shot = show((Track) LibraryWorker.tracks.get(0));
		// The 120 by 90 picture drawn from (10, 10) ends at column 129, row 99; one column further
		// is black.
		assertEquals(0x00FF00, shot.getRGB(10 + 119, 10 + 89) & 0xFFFFFF);
		assertEquals(0x000000, shot.getRGB(10 + 120, 10 + 89) & 0xFFFFFF);
	}
}
