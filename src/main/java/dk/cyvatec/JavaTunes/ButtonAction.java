/*
 * Swing action whose only effect is to redraw the status bar it was built with.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ButtonAction extends AbstractAction
{
	private final StatusBar	statusBar;

	ButtonAction(StatusBar statusBar)
	{
		this.statusBar = statusBar;
	}

	public final void actionPerformed(ActionEvent e)
	{
		statusBar.redraw();
	}
}
