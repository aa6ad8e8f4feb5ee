package dk.cyvatec.playlist;

import dk.cyvatec.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The head of one file, read on demand. bytes holds at least the first chunk (or the whole file
 * when it is shorter); loadBytes grows it.
 */
public final class TagData {
  public byte[] bytes;
  private final File file;
  private final long length;
  
  public TagData(final File file) throws IOException {
    this.file = file;
    this.length = file.length();
    // The cast cannot overflow because the minimum is at most 8192. A 100-byte file gives a
    // 100-byte array.
    this.bytes = read(0, (int) Math.min(this.length, 8192));
  }
  
  /**
   * Makes the first min(n, file length) bytes available in bytes and returns that count. A read
   * error leaves bytes as it was and returns its length.
   */
  public int loadBytes(final int n) {
    final int count = (int) Math.min(n, this.length);
    // The array only grows. A smaller n keeps the longer array, so the count returned can be below
    // bytes.length.
    if (count > this.bytes.length) {
      try {
        this.bytes = read(0, count);
      } catch (final IOException e) {
        Logger.log("TagData: " + e);
        return this.bytes.length;
      }
    }
    return count;
  }
  
  /**
   * The last min(n, file length) bytes of the file.
   */
  public byte[] readTail(final int n) throws IOException {
    final int count = (int) Math.min(n, this.length);
    return read(this.length - count, count);
  }
  
  private byte[] read(final long from, final int count) throws IOException {
    final byte[] data = new byte[count];
    final RandomAccessFile raf = new RandomAccessFile(this.file, "r");
    try {
      raf.seek(from);
      // If the file became shorter than length, readFully throws EOFException rather than leaving
      // the array partly filled.
      raf.readFully(data);
    } finally {
      raf.close();
    }
    return data;
  }
  
}
