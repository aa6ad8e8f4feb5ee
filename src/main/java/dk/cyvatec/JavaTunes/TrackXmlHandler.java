/*
 * Collects the text of name and reach elements inside track elements, from XmlParser callbacks,
 * into the names and reaches lists. Flags record which element is open; text arriving while name
 * is open goes to names, and while reach is open to reaches.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;
import java.util.Hashtable;

public final class TrackXmlHandler implements XmlParser.XmlHandler
{
	private boolean inTrack=false;
	private boolean inName=false;
	private boolean inReach=false;
	
	public ArrayList names = new ArrayList();
	public ArrayList reaches = new ArrayList();

	public void startElement(String name, Hashtable attributes)
	{
		if(name.equals("track")) { inTrack=true; }
		if(inTrack && name.equals("name")) inName=true;
        if(inTrack && name.equals("reach")) inReach=true;
	}

	public void endElement(String name)
	{
		if(name.equals("track")) { inTrack=false; }
		if(inTrack && name.equals("name")) inName=false;
        if(inTrack && name.equals("reach")) inReach=false;
        
	}

	public void characters(String value)
	{
		if(inTrack)
		{
			if(inName)
			{
				names.add(value);
			}
			else if(inReach)
			{
				Integer reach = new Integer(1);
				// Blank reach text is recorded as 1.
				if(value.trim().length()>0)
					reach = Integer.valueOf(value);
				reaches.add(reach);
			}
		}
	}
}
