package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start and the close, in a JVM of their own (the main window is a singleton).
 */
public class MainTest
{
	/** The child JVM's files: other tests in this JVM may have pointed AppConfig elsewhere. */
	private static String	data	= AppConfig.appPath + "data" + AppConfig.fileSeparator;
	/**
	 * Order matters: index 1 (settings.txt) is read back after the run.
	 */
	private String[]	names	= { data + "songs.xml", data + "settings.txt", data + "stat.txt" };
	/**
	 * A null entry means the file was absent, so restore() deletes it rather than writing it.
	 */
	private byte[][]	kept	= new byte[names.length][];

	/** Started in the child JVM: the launcher, a look at the window, then a resize and a close. */
	public static class Probe
	{
		public static void main(String[] args) throws Exception
		{
			// The probe needs the same startup path as a user launch, so it calls the real
			// launcher.
			Main.main(new String[0]);
			// invokeAndWait reads the window on the event thread, after the launcher's queued
			// setup, and makes the resize happen before the close below.
			SwingUtilities.invokeAndWait(() -> {
				MainFrame f = MainFrame.getInstance();
				System.out.println("PROBE " + f.getWidth() + "x" + f.getHeight() + " " + f.volumeSlider.getValue()
						+ " " + f.isVisible() + " " + f.getTitle());
				f.setSize(700, 500);
				f.volumeSlider.setVolume(55);
			});
			// Closing through a WINDOW_CLOSING event takes the same route as the user closing the
			// window. It must also end the JVM, or waitFor times out.
			SwingUtilities.invokeLater(() -> MainFrame.getInstance().dispatchEvent(
					new WindowEvent(MainFrame.getInstance(), WindowEvent.WINDOW_CLOSING)));
		}
	}

	@Before
	public void keep() throws Exception
	{
		// The data directory may not exist yet, and Files.write would then fail.
		new File(data).mkdirs();
		for (int i = 0; i < names.length; i++)
			kept[i] = new File(names[i]).exists() ? Files.readAllBytes(new File(names[i]).toPath()) : null;
	}

	@After
	public void restore() throws Exception
	{
		for (int i = 0; i < names.length; i++)
			if (kept[i] != null)
				Files.write(new File(names[i]).toPath(), kept[i]);
			else
				new File(names[i]).delete();
	}

	/**
	 * Builds one <so> entry. The extra elements go just before <lm>, and an empty album or track
	 * number makes a single.
	 */
	private static String song(String artist, String album, String tn, String title, String extra)
	{
		return "<so>\n<fi>/music/" + title + ".mp3</fi>\n<ti>" + title + "</ti>\n<ar>" + artist + "</ar>\n<al>" + album
				+ "</al>\n<ge>Pop</ge>\n<ye>1976</ye>\n<tn>" + tn + "</tn>\n" + extra + "<lm>0</lm>\n</so>\n";
	}

	/**
	 * Starts from data/songs.xml and data/settings.txt, shows the library counts in the title,
	 * restores window size and volume; closing writes the new size and volume back.
	 */
	@Test
	public void startRestoresWindowAndCloseSavesIt() throws Exception
	{
		StringBuilder xml = new StringBuilder("<items>\n");
		for (int i = 1; i <= 4; i++)
			xml.append(song("ABBA", "Arrival", "0" + i, "Song" + i, ""));
		// The two album-less songs count as songs but not as albums: 6 songs, 1 album.
		xml.append(song("Solo", "", "", "Single", ""));
		xml.append(song("Karaoke", "", "", "Sing", "<ka>1</ka>\n"));
		Files.write(new File(names[0]).toPath(), xml.append("</items>\n").toString().getBytes(StandardCharsets.UTF_8));
		Files.write(new File(names[1]).toPath(), "WinWidth=640\nWinHeight=480\nVolume=37\n".getBytes());

		// A fresh JVM on the same classpath, so the singleton window and AppConfig start clean.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Probe.class.getName());
		File log = File.createTempFile("main", ".log");
		// Stderr joins the log, so a child stack trace shows up in the failure messages below.
		Process p = pb.redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		// Kills a child that hung past the timeout. A child that already ended is left as it was.
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		assertTrue(out, ended);
		assertEquals(out, 0, p.exitValue());
		// 640x480 and 37 prove settings.txt was applied before the window was read.
		assertTrue(out, out.contains("PROBE 640x480 37 true " + AppConfig.appName + " " + AppConfig.version
				+ " - Song Count : 6 - Album Count : 1"));

		Properties saved = new Properties();
		// Read only after the child has exited, so this is what its close handler wrote.
		FileInputStream in = new FileInputStream(names[1]);
		saved.load(in);
		in.close();
		assertEquals("700", saved.getProperty("WinWidth"));
		assertEquals("500", saved.getProperty("WinHeight"));
		assertEquals("55", saved.getProperty("Volume"));
	}
}
