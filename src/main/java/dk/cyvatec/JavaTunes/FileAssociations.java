/*
 * On Windows, reads the bundled registry template and replaces "{0}" with the application path. It
 * writes the result to the data folder and imports it silently with regedit. On any other system
 * it does nothing and returns true.
 */
package dk.cyvatec.JavaTunes;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import dk.cyvatec.util.Logger;
import dk.cyvatec.util.StringUtils;

public final class FileAssociations {

	private static String fileAssociationsPath = AppConfig.dataDir
			+ "fileassociations.reg";

	public static boolean registerFileAssociations() {
		if (AppConfig.isWindows) {

			InputStream is = null;
			OutputStreamWriter writer = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[256];
				is = new FileAssociations().getClass()
						.getResourceAsStream("/fileassociations.reg");
				int c = 0;
				// Copies the resource in chunks of up to 256 bytes until read returns -1.
				while ((c = is.read(buffer)) > 0) {
					bytes.write(buffer, 0, c);
				}
				String orig = bytes.toString("UTF-8");
				// Backslashes are doubled to escape them in .reg strings, so "C:\Apps\JT\" becomes
				// "C:\\Apps\\JT\\".
				String encoded = StringUtils.replace(AppConfig.appPath, "\\",
						"\\\\");
				Logger.logInfo("encoded: " + encoded);
				orig = StringUtils.replace(orig, "{0}", encoded);

				writer = new OutputStreamWriter(
						new FileOutputStream(fileAssociationsPath, false),
						"UTF-8");
				writer.write(orig);
				writer.close();

			} catch (Exception e) {
				Logger.logError(e);
			}finally{
				try {
					if (writer != null) {
						writer.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {					
				}
			}
			// The import runs even when the template step above threw and was only logged. Only a
			// failure to launch regedit or to wait for it returns false.
			try {
				Process p = Runtime.getRuntime().exec(
						"regedit /S \"" + fileAssociationsPath + "\"");
				p.waitFor();
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
