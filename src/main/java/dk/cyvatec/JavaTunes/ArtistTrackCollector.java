/*
 * Collects name values from parsed XML entries: the name of a track entry goes into tracks and the
 * name of an artist entry into artists, in the order they arrive. Text and end tags are ignored.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ArtistTrackCollector implements XmlParser.Handler
{
  public ArrayList artists = new ArrayList();

  public ArrayList tracks = new ArrayList();

  public final void onText(final String text)
  {}

  public final void addEntry(final String key, final Hashtable entries)
  {
    final Enumeration values = entries.elements();
    final Enumeration keys = entries.keys();
    // Each pass takes one key and one value, so every attribute of the entry is paired with its
    // value.
    while (values.hasMoreElements()) {
      final String attribute = (String) keys.nextElement();
      final String value = (String) values.nextElement();
      if ((key.equals("track")) && (attribute.equals("name"))) {
        tracks.add(value);
      } else if ((key.equals("artist")) && (attribute.equals("name"))) {
        artists.add(value);
      }
    }
  }

  public final void onEndTag(final String name)
  {}
}
