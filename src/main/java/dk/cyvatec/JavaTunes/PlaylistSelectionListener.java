/*
 * Shows the duplicate pair picked in a DuplicatesDialog: once a selection settles, the lowest
 * selected row is stored on the dialog, its SongPair is fetched from the pair model, both tracks
 * are shown in the two panels and the dialog buttons are enabled.
 */
package dk.cyvatec.JavaTunes;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class PlaylistSelectionListener implements ListSelectionListener
{
	private final DuplicatesDialog owner; 
	
	PlaylistSelectionListener(DuplicatesDialog o)
	{
		super();
		owner = o;		
	}
    
	public void valueChanged(ListSelectionEvent e)
	{
        // Skips intermediate events during a drag so the panels update once.
        if (e.getValueIsAdjusting())
		    return;

		ListSelectionModel slm = (ListSelectionModel) e.getSource();
		if (!slm.isSelectionEmpty())
		{
		    int i = slm.getMinSelectionIndex();
		    if(i>=0)
		    {
		    	owner.selectedRow=i;
		    	owner.selectedPair = (SongPair)owner.pairModel.pairs.get(i);
		    	owner.firstTrackPanel.showTrack(owner.selectedPair.first);
		    	owner.secondTrackPanel.showTrack(owner.selectedPair.second);
		    	owner.setButtonsEnabled(true);
            }
        }
    }
}
