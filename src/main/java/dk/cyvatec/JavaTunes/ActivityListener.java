package dk.cyvatec.JavaTunes;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;

/**
 * Every dispatched AWT event stores the current time as the last activity time.
 */
final class ActivityListener implements AWTEventListener {
	private final MainFrame frame;

	ActivityListener(MainFrame frame) {
		this.frame = frame;
	}

	public final void eventDispatched(AWTEvent e) {
		MainFrame.setLastActivityTime(this.frame, System.currentTimeMillis());
	}
}
