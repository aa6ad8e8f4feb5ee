/*
 * On a close request, asks for confirmation when that is enabled, then saves settings, hides the
 * main frame and ends the JVM. A declined confirmation returns without doing any of these.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitWindowListener extends WindowAdapter {
	private final MainFrame frame;

	ExitWindowListener(MainFrame frame) {
		this.frame = frame;
	}

	public final void windowClosing(WindowEvent e) {
		if (!DialogHelper.confirmIfEnabled(null)) {
			return;
		}
		MainFrame.saveSettings(this.frame);
		this.frame.setVisible(false);
		System.exit(0);
	}
}
