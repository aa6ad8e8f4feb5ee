/*
 * Runnable whose only action is to request a repaint of the main frame.
 */
package dk.cyvatec.JavaTunes;

final class RepaintTask implements Runnable {
	private final MainFrame frame;

	RepaintTask(MainFrame frame) {
		this.frame = frame;
	}

	public final void run() {
		this.frame.repaint();
	}
}
