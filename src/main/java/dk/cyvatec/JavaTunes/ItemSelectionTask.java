/*
 * Runnable that enqueues its item on the main frame. The item must be an Album, or the cast
 * throws.
 */
package dk.cyvatec.JavaTunes;

final class ItemSelectionTask implements Runnable {
	private final MainFrame frame;
	private final Object item;

	ItemSelectionTask(MainFrame frame, Object item) {
		this.frame = frame;
		this.item = item;
	}

	public final void run() {
		Album album = (Album) this.item;
		this.frame.enqueue(album);
	}
}
