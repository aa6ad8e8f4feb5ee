/*
 * Backs a Swing list with an ArrayList and tells each registered ListDataListener about inserts,
 * removals and content changes after the list has changed, so views redraw the affected index
 * range. The add and remove methods fire the matching event themselves, while writing to items
 * directly fires nothing.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

final class ArrayListModel implements ListModel
{
	ArrayList items = new ArrayList();
	private ArrayList listeners = new ArrayList();

	public void addListDataListener(ListDataListener l) {
	    listeners.add(l);
	}

	public void removeListDataListener(ListDataListener l) {

	}

	public void removeAt(int index) {
		removeItems(new int[]{index});
	}

	public void addItemAt(int index, Object o) {
		items.add(index,o);
		fireIntervalAdded(index,index);
	}
	
	public void addItem(Object obj) {
		// The size is read before the add so the event names the new last position.
		int index = items.size();
		items.add(obj);
		fireIntervalAdded(index,index);
	}

	public void fireIntervalAdded(int i1, int i2){
		for(int c=0;c<listeners.size();c++)
			((ListDataListener)listeners.get(c)).intervalAdded(
				new ListDataEvent(this,ListDataEvent.INTERVAL_ADDED,i1,i2));
	}

	public void refreshRange(int i1, int i2){
		for(int c=0;c<listeners.size();c++)
			((ListDataListener)listeners.get(c)).contentsChanged(
				new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,i1,i2));
	}

	void fireIntervalRemoved(int i1, int i2){
		for(int c=0;c<listeners.size();c++)
			((ListDataListener)listeners.get(c)).intervalRemoved(
				new ListDataEvent(this,ListDataEvent.INTERVAL_REMOVED,i1,i2));
	}

	public void removeItems(int[] indices) {
		if(indices.length<=0) return;
		// Removes from the last array position down, so with ascending indices earlier removals do
		// not shift the ones still pending; for {2,5}, 5 goes first, then 2, and one event covers
		// 2..5. An empty array returns without an event.
		for(int c=indices.length-1;c!=-1; c--)
		{
			items.remove(indices[c]);
		}
		fireIntervalRemoved(indices[0],indices[indices.length-1]);
	}

	public Object getElementAt(int i) {
		return items.get(i);
	}
	
	public int getSize() {
		return items.size();
	}
}
