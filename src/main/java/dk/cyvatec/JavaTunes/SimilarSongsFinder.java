/*
 * Builds a queue of library tracks by artists similar to a given track and hands them out one at a
 * time. run fetches similar-artist XML for the track's artist, collects the names, takes up to
 * perArtistLimit shuffled library tracks per name plus the artist itself, shuffles the result and
 * stores it in a static cache. A static generation counter lets a newer search abandon an older
 * one: each run takes a new number and gives up once it is no longer the latest. pickRandomTrack
 * drains that cache first and otherwise picks a random library track.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import dk.cyvatec.util.Logger;
import dk.cyvatec.util.EventDispatcher;

final class SimilarSongsFinder extends Thread
{
	public Track track;

	/**
	 * Volatile so running searches see a newer number; increments are synchronized on the class.
	 */
	private static volatile int generation = 0;
	private int myGeneration;
	private static int maxResults=1000;
	private static int perArtistLimit=5;
	/**
	 * Handed-out slots are set to null rather than removed, so the remaining count is size minus
	 * the next index.
	 */
	private static volatile ArrayList cache = null;
	private static EventDispatcher controller;

	private static Track currentTrack;

	public SimilarSongsFinder(EventDispatcher controller)
	{
	    SimilarSongsFinder.controller  = controller;
	}

	public static void clearCache()
	{
		cache = new ArrayList();
	}

	private static void showSimilarCount(int count)
	{
		if(currentTrack==null)
			return;

	    String s = currentTrack.artist + " ("+count+")";
	    controller.dispatch(s,"similar");
	}

	public static Track pickRandomTrack(Track exclude, Hashtable tags)
	{
		Track t = pollCache();
		if(t!=null) return t;

		// otherwise pick a random track other than exclude whose tag is not in tags
		int size = LibraryWorker.tracks.size();
		if(size>0)
		{
			// Keys of tags are lowercase genres to skip, with an empty genre counted as "not
			// taged"; after 1000 draws without a match, or for an empty library, the result is
			// null.
			for(int attempt=0; attempt<1000; attempt++)
			{
				int index = (int)(Math.random() * size);
				t = (Track)LibraryWorker.tracks.get(index);

				String tag = t.genre.toLowerCase();
				if(tag.equals(""))
					tag = "not taged";
				if(t!=exclude && !tags.containsKey(tag))
				{
					return t;
				}
			}
		}
		return null;
	}

    public static Track pollCache()
    {
		if(cache!=null && cache.size()>0)
		{
			for(int c=0; c<cache.size(); c++)
			{
				if(cache.get(c)!=null)
				{
					Object o = cache.get(c);
					cache.set(c,null);

					// Entries after this slot: with 10 cached and slot 3 taken, 10-(3+1) = 6
					// remain.
					showSimilarCount(cache.size()-(c+1));
					return (Track)o;
				}
			}
		}
		return null;
	}

	public void run()
	{
		// Set before the search starts so the count label names this artist.
		currentTrack = track;
		synchronized(SimilarSongsFinder.class)
		{
			myGeneration = ++generation;
		}

		String xml = LastFmApi.fetchSimilarXml(track.artist);

		// The result is dropped if another search began during the fetch.
		if(xml!=null && myGeneration==generation)
		{
		 	StatusBar.state=StatusBar.stateSearching;
			ArrayList similar = findSimilar(xml,track);
			if(similar!=null)
			{
				showSimilarCount(similar.size());
				StatusBar.showMessage("Similar songs found : " + similar.size());
			}
		}
	}

	// collects library tracks for every name in the XML; null if a newer search started
	private ArrayList findSimilar(String xml, Track currentTrack)
	{
		ArrayList matches = new ArrayList();

		if(xml!=null)
		{
            // get artist names
		    ArrayList artistNames = extractElements(xml,"name");

            // also include the current track's own artist
            if(artistNames.size()>0)
                artistNames.add(currentTrack.artist);
            
		    // maxResults caps how many names are processed, the added own artist included.
		    int numSelect = artistNames.size();
		    if(numSelect>maxResults)
		        numSelect = maxResults;

		    Hashtable picked = new Hashtable();
		    for(int c=0; c<numSelect; c++)
			{
				String name = (String)artistNames.get(c);
				int added=0;
				if(perArtistLimit>0)
				{
					ArrayList tracks = LibraryWorker.tracksByArtist(name);
					shuffle(tracks);

					for(int s=0; s<tracks.size() && added<perArtistLimit; s++)
					{
						Track t = (Track)tracks.get(s);
						// picked keeps a track from being queued twice when a name repeats, and
						// the seed track itself is never queued.
						if(t!=currentTrack && !picked.containsKey(t))
						{
							picked.put(t,"");
							matches.add(t);
							added++;
						}
					}
				}

				// The pause between artists is where a newer search is noticed; returning null
				// leaves the previous cache in place.
				try{
					Thread.sleep(10);
					if(myGeneration!=generation)
					{
						Logger.log("Kill : " + myGeneration);
						return null;
					}
				}
				catch(Exception ex)
				{
					Logger.log("ex: "+ex);
				}
			}
			shuffle(matches);
			// The cache is replaced only when a search completes.
			cache = matches;
		}
		return matches;
	}

	// returns values of all tags matching tagName
	private static ArrayList extractElements(String xml, String tagName)
	{
        // Character scan rather than a full parser: text after a tag is kept when a closing tag
        // starts and the preceding tag text equals tagName exactly, with &amp; turned back into &.
        // For <name>A &amp; B</name> this yields A & B, while a tag carrying attributes does not
        // match.
        boolean read =  false;
	    String tag = "";

	    boolean isEnd = false;
	    String content = "";
	    ArrayList contents = new ArrayList();

	    if(xml==null) return contents;

	    for(int c=0; c<xml.length()-1; c++)
		{
            if(xml.charAt(c) == '<')
			{
				isEnd = xml.charAt(c+1)=='/';
				if(isEnd && tag.equals(tagName))
				{
					content = content.replaceAll("&amp;","&");
					contents.add(content);
				}
				tag = "";
				read = true;
			}
            else if(xml.charAt(c) == '>')
            {
				content = "";
				read = false;
			}
            else if(read)
            {
				tag += xml.charAt(c);
			}
			else if(!read && !isEnd)
			{
				content += xml.charAt(c);
			}
        }
	    return contents;
	}

	private static void shuffle(ArrayList list)
	{
	    // Swaps each position with a uniformly random one; an empty list is left as is.
	    Random rand = new Random();
		for(int c=0; c<list.size(); c++)
		{
			int r = rand.nextInt(list.size());
		    Object o = list.get(c);
		    list.set(c,list.get(r));
			list.set(r,o);
		}
	}
}
