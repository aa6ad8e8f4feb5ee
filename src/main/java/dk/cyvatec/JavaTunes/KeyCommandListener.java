/*
 * Maps action command names from key bindings to main-frame actions. These are play next, play
 * previous, stop, toggle pause and focus search. F1 and F2 focus the current tab's list or the
 * queue and select its first visible row. Playback commands disable the frame for the duration of
 * the call. Every command, matched or not, ends by decrementing the frame's dialog guard.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dk.cyvatec.util.Logger;

final class KeyCommandListener implements ActionListener {
	private final MainFrame frame;

	KeyCommandListener(MainFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		String key = e.getActionCommand();
		
		Logger.logInfo("cmd: " + key);

		if (key.equals("SPACE")) {
			// Space and backspace are ignored while the search field has focus, so typing there
			// never changes tracks.
			if(this.frame.searchField.hasFocus()==false){
				this.frame.setEnabled(false);
				this.frame.playNext();
				this.frame.setEnabled(true);
			}
		} else if (key.equals("BACK_SPACE")) {
			if(this.frame.searchField.hasFocus()==false){
				this.frame.setEnabled(false);
				this.frame.playPrevious();
				this.frame.setEnabled(true);
			}
		} else if (key.equals("ESCAPE") && MainFrame.getDialogGuard(this.frame) < 1) {
			this.frame.setEnabled(false);
			this.frame.stop();
			this.frame.setEnabled(true);
		} else if (key.equals("PAUSE")) {
			this.frame.setEnabled(false);
			// Play and pause are toggled only when showAndGet returns true.
			if (DialogHelper.showAndGet(this.frame)) this.frame.togglePlayPause();
			this.frame.setEnabled(true);
		} else if (key.equals("F")) {

			this.frame.searchField.requestFocus();
			this.frame.searchField.selectAll();

		}else if (key.equals("F1")) {
			// The model index of the selected tab picks the list within frame.lists.
			int index=this.frame.tabPane.getModelIndex();
			this.frame.lists[index].requestFocus();
			int offset = this.frame.lists[index].getFirstVisibleIndex();
			this.frame.lists[index].setSelectedIndex(offset);
			this.frame.lists[index].ensureIndexIsVisible(offset);			
		} else if (key.equals("F2")) {
			MainFrame.getQueueList(this.frame).requestFocus();

			int offset = MainFrame.getQueueList(this.frame).getFirstVisibleIndex();
			MainFrame.getQueueList(this.frame).setSelectedIndex(offset);
			MainFrame.getQueueList(this.frame).ensureIndexIsVisible(offset);
		}
		MainFrame.decrementDialogGuard(this.frame);

	}
}
