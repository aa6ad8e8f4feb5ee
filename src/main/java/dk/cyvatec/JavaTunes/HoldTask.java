package dk.cyvatec.JavaTunes;

/**
 * Runs while ">>" is held down. A press longer than the hold delay sets held and plays the song
 * fast (every 4th frame) until the button is released, then at normal speed again. held stays
 * true after the release, so the click that ends a hold does not also skip the song.
 */
final class HoldTask implements Runnable {
	/** Milliseconds the button must be held before fast play starts. */
	private static final long HOLD_DELAY = 500;

	volatile boolean held = false;
	/**
	 * Cleared by the button on release. It starts true, so a release that comes before the thread
	 * runs is not lost.
	 */
	volatile boolean running = true;

	public final void run() {
		try {
			synchronized (HoldToRunButton.lock) {
				long end = System.currentTimeMillis() + HOLD_DELAY;
				long left;
				while (running && (left = end - System.currentTimeMillis()) > 0)
					HoldToRunButton.lock.wait(left);
				if (!running)
					return;
				held = true;
				Player.getInstance().seek(4);
				while (running)
					HoldToRunButton.lock.wait();
			}
		} catch (InterruptedException e) {
		}
		if (held)
			Player.getInstance().seek(1);
	}
}
