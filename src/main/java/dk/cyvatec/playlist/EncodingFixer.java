package dk.cyvatec.playlist;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Mends tag text that was written as UTF-8 but read as ISO-8859-1.
 */
public final class EncodingFixer {
  
  /**
   * Text whose ISO-8859-1 bytes hold a multi-byte UTF-8 sequence and are valid UTF-8 as a whole is
   * returned decoded as UTF-8. For example, "Ã¦" gives "æ". Anything else is returned unchanged.
   */
  public static String fix(final String text) {
    final byte[] bytes = text.getBytes(Charset.forName("ISO-8859-1"));
    boolean highBytes = false;
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] < 0) {
        highBytes = true;
        break;
      }
    }
    // Pure ASCII reads the same either way, so it comes back as is.
    if (!highBytes) {
      return text;
    }
    // REPORT makes invalid UTF-8 throw instead of becoming U+FFFD. That keeps real Latin-1 such as
    // "æ" (the lone byte E6) unchanged.
    final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
      .onMalformedInput(CodingErrorAction.REPORT)
      .onUnmappableCharacter(CodingErrorAction.REPORT);
    try {
      return decoder.decode(ByteBuffer.wrap(bytes)).toString();
    } catch (final Exception e) {
      return text;
    }
  }
  
}
