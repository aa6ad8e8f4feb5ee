package dk.cyvatec.JavaTunes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Polls the duplicate scan: pairs and status text are set from the scan thread, so the dialog is
 * repainted here on the event thread.
 */
final class ScanTimerListener implements ActionListener {
	private final DuplicatesDialog dialog;

	ScanTimerListener(DuplicatesDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// Only repaints; the dialog reads the scan thread's pairs and status text while painting
		// on the event thread.
		dialog.repaint();
	}
}
