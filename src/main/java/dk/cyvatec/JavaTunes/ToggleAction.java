/*
 * Swing action whose every firing calls the main frame's onTimerTick and ignores the event.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleAction extends AbstractAction {
	private final MainFrame frame;

	ToggleAction(MainFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		this.frame.onTimerTick();
	}
}
