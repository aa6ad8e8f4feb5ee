/*
 * Track list that passes user actions to its MainFrame. A release reports the last selected
 * element, Enter plays the selection by enqueuing it, and delete, when allowed, removes the
 * selection and then keeps a nearby row selected.
 */
package dk.cyvatec.JavaTunes;

import javax.swing.ListModel;

final class SelectionList extends SearchableList implements ListActions {
	private MainFrame owner;
	private boolean deleteEnabled;

	public final Track[] getSelectedTracks() {
		Object[] sel = getSelectedValues();
		Track[] songs = new Track[sel.length];
		for (int i = 0; i < songs.length; i++) 
			songs[i] = (Track)sel[i];
		return songs;
	}

	public SelectionList(MainFrame owner, ListModel dataSource, boolean allowDelete) {
		super(dataSource);
		this.deleteEnabled = allowDelete;
		this.owner = owner;
		popup = new SongPopupMenu(this, false);
		addMouseListener(new ListClickListener(this));
	}

	public final void activateSelected() {
		int idx = getMaxSelectionIndex();
		if (idx >= 0) {
			owner.selectionChanged(model.getElementAt(idx));
		}
	}

	public final void playSelected() {
		owner.enqueueSelected(this);
	}

	public final void onDelete() {
		if (!deleteEnabled) return;
		int sel = getMinSelectionIndex();
		owner.removeSelected();
		setSelectedIndex(sel);
		int size = model.getSize();
		if (size > 0) {
			// If the removed rows reached the end, sel equals the new size and steps back one:
			// deleting row 4 of 5 leaves a size of 4, so row 3 is selected.
			if (sel == size) sel--;
			setSelectedIndex(sel);
			ensureIndexIsVisible(sel);
		}
	}

	public final void onEnter() {
		playSelected();
	}

	public final void onRelease() {
		activateSelected();
	}
	final SongPopupMenu popup;
}
