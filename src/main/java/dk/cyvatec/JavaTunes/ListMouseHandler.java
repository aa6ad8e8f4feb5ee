package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * A right press selects the row under the pointer, unless it is already selected, so a popup
 * menu shown on that press acts on that row.
 */
final class ListMouseHandler extends MouseAdapter {

	public final void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e))
			return;
		JList list = (JList) e.getSource();
		int row = list.locationToIndex(e.getPoint());
		// locationToIndex gives the nearest row even below the last one, so the cell bounds check
		// that the pointer is on that row.
		if (row > -1 && !list.isSelectedIndex(row)
				&& list.getCellBounds(row, row).contains(e.getPoint()))
			list.setSelectedIndex(row);
	}
}
