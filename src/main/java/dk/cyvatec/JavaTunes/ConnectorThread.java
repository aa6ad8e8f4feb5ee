/*
 * Opens a URLConnection on its own thread and leaves the outcome in public fields for another
 * thread to read. finished turns true when run ends, whether connecting worked or threw, and
 * responseCode and notFound say whether an HTTP server answered 404; the header reads keep no
 * values.
 */
package dk.cyvatec.JavaTunes;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import dk.cyvatec.util.Logger;

/**
 * A simple thread for establishing a connection in the background
 */
final class ConnectorThread extends Thread {
  private URLConnection connection;
  public boolean finished = false;
  /**
   * Starts true, so a failed connect leaves it true; a non-HTTP connection keeps responseCode at
   * -1 and so sets it false.
   */
  public boolean notFound = true;
  public int responseCode = -1;
  // ------------------------------------------------------------------------
  public ConnectorThread(URLConnection connection) {
    this.connection = connection;
  }

  public final void run() {
    try {
      connection.connect();
      // QUERY SHOUTCAST METAINFO HEADERS
      // ----------------------------------------------------------------------
      connection.getContentLength();
      connection.getHeaderField("icy-metaint");
      connection.getHeaderField("icy-name");
      // ----------------------------------------------------------------------
      if (connection instanceof HttpURLConnection)
        responseCode = ((HttpURLConnection) connection).getResponseCode();
      // ----------------------------------------------------------------------
      if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
        notFound = true;
      else
        notFound = false;
      // ----------------------------------------------------------------------
    } catch (Exception x) {
      Logger.log("ConnectorThread : " + x);
    } finally {
      finished = true;
    }
  }
}
