package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse on a song list: the popup trigger shows the list's popup menu, a double-click queues the
 * selection and a single click shows the cover and info of the selected song.
 */
final class ListClickListener extends MouseAdapter {
	private final SelectionList list;

	ListClickListener(SelectionList list) {
		this.list = list;
	}

	/**
	 * The popup trigger comes with the press on some systems and with the release on others.
	 */
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	public final void mouseClicked(MouseEvent e) {
		// Only left clicks play or show a song; other buttons are left to the popup handling.
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		// A double-click first delivers a click with count 1, so the song is activated before it
		// is queued.
		if (e.getClickCount() == 2)
			list.playSelected();
		else if (e.getClickCount() == 1)
			list.activateSelected();
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// The enabled state is refreshed just before showing, so the items match the current
			// selection.
			list.popup.refreshEnabledState();
			list.popup.show(list, e.getX(), e.getY());
		}
	}
}
