package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

/**
 * Looks up an artist's most popular tracks on Last.fm and finds them in the library. The list goes
 * to the Songs tab ("TopTracksFinished:<artist>:"), or, for greatestHits, one album of them to the
 * queue ("MixAlbumCreated").
 */
final class SearchThread extends Thread
{
	public String artistName;
	public boolean greatestHits;

	/**
	 * Runs on its own thread. A failed fetch (null) ends the run with no dispatch and no status
	 * message.
	 */
	public void run()
	{
		ArrayList found = new ArrayList();
		String xml = LastFmApi.fetchTopTracksXml(artistName);
		if(xml==null)
			return;

		TrackXmlHandler handler = new TrackXmlHandler();
		XmlParser.parse(xml, handler);
		for(int i=0; i<handler.names.size(); i++)
		{
			Track t = LibraryWorker.findTrack(artistName, (String)handler.names.get(i), null);
			if(t!=null)
				found.add(t);
		}

		// The Songs tab gets the list even when it is empty. An empty greatest-hits result makes
		// no album.
		if(!greatestHits)
		{
			PlayerEvents.listener.dispatch(found, "TopTracksFinished:" + artistName + ":");
		}
		else if(found.size()>0)
		{
			Album album = new Album(artistName, "Greatest Hits", "", "");
			for(int i=0; i<found.size(); i++)
				album.addTrack((Track)found.get(i));
			PlayerEvents.listener.dispatch(album, "MixAlbumCreated");
		}
		StatusBar.showMessage("Top tracks found : " + found.size());
	}

	// library tracks among the tag's top tracks on Last.fm
	public static ArrayList findByTag(String tag)
	{
		// a label (user playlist) of that name lists its songs
		ArrayList labels = PreferencesStore.getInstance().getPlaylists();
		// A playlist with the tag's name, ignoring case and the tag's outer spaces, answers
		// without asking Last.fm. Its songs are returned as a new list.
		for(int i=0; i<labels.size(); i++)
			if(((Playlist)labels.get(i)).name.equalsIgnoreCase(tag.trim()))
				return new ArrayList(((Playlist)labels.get(i)).songs);
		ArrayList found = new ArrayList();
		String xml = LastFmApi.fetchTagTopTracksXml(tag);
		if(xml!=null)
		{
			ArtistTrackCollector collector = new ArtistTrackCollector();
			XmlParser.parse(xml, collector);
			// Pairs the i-th track with the i-th artist and stops at the shorter list.
			for(int i=0; i<collector.tracks.size() && i<collector.artists.size(); i++)
			{
				Track t = LibraryWorker.findTrack((String)collector.artists.get(i), (String)collector.tracks.get(i), null);
				if(t!=null)
					found.add(t);
			}
		}
		return found;
	}
}
