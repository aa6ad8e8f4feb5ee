/*
 * Runnable that restores a saved vertical scroll value and a selected row. The scroll pane is
 * looked up when the task runs, so it belongs to whichever tab is current then, not the tab
 * current when the task was created.
 */
package dk.cyvatec.JavaTunes;

import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

final class ScrollRestoreTask implements Runnable {
	private final int scrollValue;
	private final JList list;
	private final int selectedIndex;
	private final SongTabbedPane panel;

	ScrollRestoreTask(SongTabbedPane panel, int scrollValue, JList list,
			int selectedIndex) {
		this.panel = panel;
		this.scrollValue = scrollValue;
		this.list = list;
		this.selectedIndex = selectedIndex;
	}

	public final void run() {
		JScrollPane pane = this.panel.getCurrentScrollPane();
		JScrollBar scroll = pane.getVerticalScrollBar();
		scroll.setValue(this.scrollValue);
		this.list.setSelectedIndex(this.selectedIndex);
	}
}
