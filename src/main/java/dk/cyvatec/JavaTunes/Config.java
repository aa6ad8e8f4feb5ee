package dk.cyvatec.JavaTunes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import dk.cyvatec.util.Logger;

/**
 * The settings, kept in AppConfig.settingsFile in java.util.Properties form. load reads the file
 * once at start; save writes it.
 */
public class Config
{
	/**
	 * The ID3v2 text encoding 0.
	 */
	public static final String	DEFAULT_CHARSET	= "ISO-8859-1";

	private static Properties	settings		= new Properties();

	public static void load()
	{
		if (!AppConfig.fileExists(AppConfig.settingsFile))
			return;
		try
		{
			InputStream in = new FileInputStream(AppConfig.settingsFile);
			try
			{
				settings.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			Logger.error("Config.load", e);
		}
	}

	public static void save()
	{
		try
		{
			OutputStream out = new FileOutputStream(AppConfig.settingsFile);
			try
			{
				settings.store(out, AppConfig.appName);
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			Logger.error("Config.save", e);
		}
	}

	/**
	 * null when unset.
	 */
	public static String get(String key)
	{
		return settings.getProperty(key);
	}

	public static String getString(String key)
	{
		return settings.getProperty(key);
	}

	public static String getString(String key, String def)
	{
		return settings.getProperty(key, def);
	}

	public static void set(String key, String value)
	{
		settings.setProperty(key, value);
	}

	public static void setString(String key, String value)
	{
		settings.setProperty(key, value);
	}

	public static boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean def)
	{
		String value = settings.getProperty(key);
		return value == null ? def : value.equals("true");
	}

	public static boolean isEnabled(String key)
	{
		return getBoolean(key, false);
	}

	public static boolean isEnabled(String key, boolean def)
	{
		return getBoolean(key, def);
	}

	public static void setBoolean(String key, boolean value)
	{
		settings.setProperty(key, value ? "true" : "false");
	}

	/**
	 * def also when the stored value is not a number.
	 */
	public static int getInt(String key, int def)
	{
		try
		{
			return Integer.parseInt(settings.getProperty(key).trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}
}
