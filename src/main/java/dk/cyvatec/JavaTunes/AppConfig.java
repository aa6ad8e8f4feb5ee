/*
 * Builds, once when the class is loaded, the absolute paths of the data folder and its files, and
 * records the operating system and Java version. The application folder is the parent of the jar
 * or class folder this class was loaded from. If that lookup throws, the working directory is used
 * instead. The path fields start as bare names, and the static block rewrites each one into a full
 * path.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.net.URI;
import java.security.CodeSource;

import dk.cyvatec.util.Logger;

public class AppConfig {
	
	public static String fileSeparator = System.getProperty("file.separator");
	public static String appName = "JavaTunes";
	public static String version = "3.2";
	public static String releaseDate = "21-JUN-2008";
	public static String appPath;
	public static String songsFile = "songs.xml";
	public static String statFile = "stat.txt";
	public static String settingsFile = "settings.txt";
	public static String lastFmCacheFile = "lastfm.cache.txt";
	public static String dataDir = "data";
	public static String lastFmCacheDir = "lastfmcache";
	public static String deletedDir = "deleted";
	public static String iRemotedFile = "iremoted";
	public static String javaVersion;
	public static String javaRuntimeVersion;
	public static boolean isWindows = false;
	public static boolean isMacOsX = false;
	public static int javaVersionCode;

	static {
		try {
			// The code source location is the jar file or class folder, so its parent becomes
			// appPath.
			CodeSource src = AppConfig.class.getProtectionDomain().getCodeSource();
			URI uri = new URI(src.getLocation().toString());
			File f = new File(uri);
			appPath = f.getParentFile().getAbsolutePath();
			// The trailing separator lets the joins below build paths directly, for example
			// "/opt/jt" becomes "/opt/jt/" and then "/opt/jt/data/".
			if (!appPath.endsWith(fileSeparator)) {
				appPath += fileSeparator;
			}

			Logger.logInfo("Path: " + appPath);
		} catch (Exception e) {
			Logger.logError(e);
			// This fallback path also gets a trailing separator, so the path building below works
			// the same either way.
			appPath = System.getProperty("user.dir") + fileSeparator;
		}

		// Order matters here: dataDir must become absolute before the two subfolders and the files
		// are prefixed with it. With appPath "/opt/jt/", songsFile becomes
		// "/opt/jt/data/songs.xml" and deletedDir becomes "/opt/jt/data/deleted/".
		dataDir = appPath + dataDir + fileSeparator;
		lastFmCacheDir = dataDir + lastFmCacheDir + fileSeparator;
		deletedDir = dataDir + deletedDir + fileSeparator;
		
		songsFile = dataDir + songsFile;
		statFile = dataDir + statFile;
		settingsFile = dataDir + settingsFile;
		lastFmCacheFile = dataDir + lastFmCacheFile;
		iRemotedFile = dataDir + iRemotedFile;

		// These are substring tests on the lowercased os.name. At most one flag is set, and on
		// other systems both stay false.
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows") > -1) {
			AppConfig.isWindows = true;
		} else if (os.indexOf("mac os x") > -1) {
			AppConfig.isMacOsX = true;
		}

		// The default is 11 when no prefix matches. A version string without a leading "1.", such
		// as "17.0.1", is a newer Java and gets the highest code.
		javaVersionCode = 11;
		javaVersion = System.getProperty("java.version");
		// Each test is a separate if, so the last matching prefix wins. For example, "1.6.0_45"
		// matches only "1.6" and yields 16.
		if (!javaVersion.startsWith("1.")) {
			javaVersionCode = 19;
		}
		if (javaVersion.startsWith("1.2")) {
			javaVersionCode = 12;
		}
		if (javaVersion.startsWith("1.3")) {
			javaVersionCode = 13;
		}
		if (javaVersion.startsWith("1.4")) {
			javaVersionCode = 14;
		}
		if (javaVersion.startsWith("1.5")) {
			javaVersionCode = 15;
		}
		if (javaVersion.startsWith("1.6")) {
			javaVersionCode = 16;
		}
		if (javaVersion.startsWith("1.7")) {
			javaVersionCode = 17;
		}
		if (javaVersion.startsWith("1.8")) {
			javaVersionCode = 18;
		}
		if (javaVersion.startsWith("1.9")) {
			javaVersionCode = 19;
		}

		javaRuntimeVersion = System.getProperty("java.runtime.version");
		Logger.logInfo("JRE: " + javaRuntimeVersion);
	}

	/**
	 * File.exists also returns true for a directory of that name.
	 */
	public static boolean fileExists(String filename) {
		File f = new File(filename);
		return f.exists();
	}
}
