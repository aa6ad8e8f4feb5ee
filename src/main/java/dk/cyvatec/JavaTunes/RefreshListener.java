/*
 * Timer callback that makes the mini player dialog recompute its layout and repaint on every tick.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener
{
	private final MiniPlayerDialog dialog;

	RefreshListener(MiniPlayerDialog miniPlayerDialog)
	{
		this.dialog = miniPlayerDialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		dialog.relayout();
	}
}
