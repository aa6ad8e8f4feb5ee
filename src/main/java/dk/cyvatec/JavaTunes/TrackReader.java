/*
 * Opens a track's audio as an input stream, fetched over HTTP when Track.isRemote is true and read
 * from disk otherwise, and records the source's length. When tail is set, openRemote and openFile
 * first read up to the last bufferSize bytes into buffer, then return a fresh stream from the
 * start. Any failure is logged and gives null.
 */
package dk.cyvatec.JavaTunes;

import dk.cyvatec.util.Logger;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class TrackReader
{
  /**
   * Byte length of the last source opened: the HTTP content length, the file length, or
   * available() for a file opened by openSource.
   */
  public long length;

  public int totalSamples = -1;

  int bufferSize = 6500;

  byte[] buffer;

  public final InputStream openSource(final Track track)
  {
    InputStream in = null;
    try {
      // When Track.isRemote is true, the path is fetched over HTTP rather than opened from disk.
      if (Track.isRemote(track.path)) {
        final HttpFetcher fetcher = new HttpFetcher();
        in = fetcher.open(track.path, null);
        length = fetcher.contentLength;

        in = new MetadataInputStream(in, track);
        // When the server sends a metadata interval, the stream is set to expect metadata after
        // that many bytes, the artist is cleared and listeners are notified.
        if (fetcher.metaInterval > 0) {
          ((MetadataInputStream) in).metaInt = fetcher.metaInterval;
          ((MetadataInputStream) in).bytesUntilMeta = fetcher.metaInterval;
          ((MetadataInputStream) in).firstReadDone = true;
          track.artist = null;
          PlayerEvents.notifyMetaDataChanged();
          track.icyHeadersParsed = true;
        }
      } else {
        in = new FileInputStream(track.path);
        length = in.available();
      }
    } catch (final Exception e) {
      in = null;
      Logger.info("selectSource: " + e);
    }
    return in;
  }

  public final InputStream openRemote(String url, boolean tail)
  {
    InputStream in = null;
    try {
      final HttpFetcher fetcher = new HttpFetcher();
      if (tail) {
        buffer = new byte[bufferSize];
        in = fetcher.open(url, "bytes=-" + bufferSize);
        if (fetcher.contentLength > 0) {
          HttpFetcher.readFully(in, buffer);
        }
        in.close();
      }
      in = fetcher.open(url, null);
      length = fetcher.contentLength;
    } catch (final Exception e) {
      Logger.info("OggReader.read: " + e);
      in = null;
    }
    return in;
  }

  public final InputStream openFile(String filePath, boolean tail)
  {
    InputStream in = null;
    try {
      final File f = new File(filePath);
      length = f.length();
      if (tail) {
        final FileInputStream fis = new FileInputStream(f);
        buffer = new byte[bufferSize];
        final BufferedInputStream bis = new BufferedInputStream(fis);
        if (length > bufferSize) {
          // Skips ahead so that the read covers the file's last bufferSize bytes.
          bis.skip(length - bufferSize);
        }
        // bufferSize shrinks to the bytes actually read, so a 4000-byte file gives at most 4000,
        // and an end-of-stream result of -1 becomes 0.
        bufferSize = Math.max(0, bis.read(buffer, 0, bufferSize));
        bis.close();
      }
      in = new FileInputStream(f);
    } catch (final Exception e) {
      Logger.error(e);
      in = null;
    }
    return in;
  }
}
