package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FileInputStream;

import dk.cyvatec.util.Logger;

/**
 * Used for reading plain text files from disk. It has an integer pointer
 * which keeps track of the position while reading lines of text.
 */
public final class TextFileReader {
  /**
   * Starts empty, so readLine returns null before any file has been loaded.
   */
  public String text = "";
  public int position = 0;
  // ========================================================================
  // PUBLIC METHODS
  // ========================================================================
  /**
   * Load a plain text file into memory.
   * @param file the file to load
   * @param encoding the charset to use (ISO, UTF8, etc)
   * @return true on success, false otherwise
   */
  public final boolean loadFile(File file, String encoding) {
    try {
      // A missing file still returns true and leaves the text unchanged.
      if (file.exists()) {
        FileInputStream fis = new FileInputStream(file);
        byte[] data;
        try {
          data = HttpFetcher.readFully(fis);
        } finally {
          fis.close();
        }
        // The encoding is a charset name. An unknown name throws, is logged, and makes the method
        // return false.
        text = new String(data, encoding);
      }
    } catch (Exception x) {
      Logger.logError(x);
      return false;
    }
    return true;
  }
  /**
   * This method will return text line by line.
   * @return a line of text as a string, or null at the end of the text
   */
  public final String readLine() {
    String line = null;
    // Lines are split on '\n' only, so a CRLF file leaves '\r' at the end of each line. For
    // example, "a\nb" gives "a", then "b", then null.
    int pos = text.indexOf('\n', position);
    // ----------------------------------------------------------------------
    if (pos >= 0) {
      line = text.substring(position, pos);
      // Moves past the newline. A trailing "\n" therefore yields no extra empty line.
      position = pos + 1;
    } else
      if (position < text.length()) {
        line = text.substring(position);
        position = text.length();
      }
    // ----------------------------------------------------------------------
    return line;
  }
}
