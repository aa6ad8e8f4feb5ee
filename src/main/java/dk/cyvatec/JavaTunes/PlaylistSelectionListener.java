package dk.cyvatec.JavaTunes;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PlaylistSelectionListener implements ListSelectionListener
{
	private final PlaylistPanel owner; 
	
	PlaylistSelectionListener(PlaylistPanel o)
	{
		super();
		owner = o;		
	}
    
	public void valueChanged(ListSelectionEvent e)
	{
        if (e.getValueIsAdjusting())
		    return;

		ListSelectionModel slm = (ListSelectionModel) e.getSource();
		if (!slm.isSelectionEmpty())
		{
		    int i = slm.getMinSelectionIndex();
		    if(i>=0)
		    {
		    	owner.selectedIndex=i;
		    	owner.selectedTrack = (PlaylistEntry)owner.playlistModel.items.get(i);
		    	owner.titleView.display(owner.selectedTrack.title);
		    	owner.artistView.display(owner.selectedTrack.artist);
		    	owner.updateDisplay(true);
            }
        }
    }
}
