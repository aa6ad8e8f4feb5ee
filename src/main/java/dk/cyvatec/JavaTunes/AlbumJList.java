package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * The list of the Albums tab. Enter or a double-click queues the selected albums; releasing a key
 * or a click shows the cover and info of the album's first track. Delete does nothing here.
 */
final class AlbumJList extends SearchableList {
	private MainFrame owner;

	public AlbumJList(MainFrame owner, ListModel dataSource) {
		super(dataSource);
		this.owner = owner;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e))
					return;
				if (e.getClickCount() == 2)
					onEnter();
				else if (e.getClickCount() == 1)
					onRelease();
			}
		});
	}

	public final void onEnter() {
		owner.enqueueSelected(this);
	}

	public final void onRelease() {
		// Uses the last selected row, as SelectionList does.
		int idx = getMaxSelectionIndex();
		if (idx >= 0)
			owner.selectionChanged(model.getElementAt(idx));
	}
}
