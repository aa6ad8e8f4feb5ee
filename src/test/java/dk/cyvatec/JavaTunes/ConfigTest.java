package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dk.cyvatec.util.StringUtils;

public class ConfigTest
{
	private File	file;
	private byte[]	saved;

	@Before
	public void keep() throws Exception
	{
		file = new File(AppConfig.settingsFile);
		file.getParentFile().mkdirs();
		saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	@After
	public void restore() throws Exception
	{
		if (saved != null)
			Files.write(file.toPath(), saved);
		else
			file.delete();
	}

	/**
	 * What the window close writes comes back from data/settings.txt at the next load, with the
	 * types its readers use; the Last.fm name is read back in clear text.
	 */
	@Test
	public void savedSettingsComeBackFromTheFile() throws Exception
	{
		String[] dirs = { "C:\\Music\\A b", "/home/u/mp3=x", "" };
		Config.setString("WinHeight", 480 + "");
		Config.setBoolean("WinMaximized", true);
		Config.set("SongPath", StringUtils.join(dirs));
		Config.setString("LastFmUsername", Settings.encode("björn:x"));
		Config.save();
		assertTrue(file.length() > 0);

		Config.setString("WinHeight", "1");
		Config.setBoolean("WinMaximized", false);
		Config.set("SongPath", "");
		Config.setString("LastFmUsername", "");
		Config.load();

		assertEquals(480, Config.getInt("WinHeight", -1));
		assertTrue(Config.getBoolean("WinMaximized"));
		assertArrayEquals(dirs, StringUtils.split(Config.get("SongPath")));
		assertEquals("björn:x", Settings.decode(Config.getString("LastFmUsername", "")));
	}

	@Test
	public void unsetOrUnreadableValuesGiveTheCallersDefault()
	{
		assertNull(Config.get("NoSuchKey"));
		assertEquals("d", Config.getString("NoSuchKey", "d"));
		assertTrue(Config.isEnabled("NoSuchKey", true));
		assertFalse(Config.getBoolean("NoSuchKey"));
		Config.setString("QueueMaxSizeTest", "many");
		assertEquals(7, Config.getInt("QueueMaxSizeTest", 7));
	}
}
