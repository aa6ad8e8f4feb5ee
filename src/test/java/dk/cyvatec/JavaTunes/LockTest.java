package dk.cyvatec.JavaTunes;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jukebox lock, driven as the menus and buttons do: the gates run on the event thread and the
 * password prompt is answered by typing into it and pressing OK.
 */
public class LockTest {

	@Before
	public void setUp() {
		// Config is shared, so the password is set before every test; one test replaces it with
		// "".
		Config.set(ConfirmDialog.passwordKey, "secret");
	}

	@After
	public void tearDown() throws Exception {
		// Turns the lock off and disposes of any prompt left open, for example by a failed test,
		// so the next test starts without a dialog.
		DialogHelper.enabled = false;
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof ConfirmDialog) w.dispose();
		});
	}

	/**
	 * The gate runs on the event thread, as it does from a menu or button. The FutureTask lets the
	 * test collect the answer from its own thread.
	 */
	private static FutureTask<Boolean> gate(Callable<Boolean> action) {
		FutureTask<Boolean> f = new FutureTask<Boolean>(action);
		SwingUtilities.invokeLater(f);
		return f;
	}

	private static ConfirmDialog prompt() throws Exception {
		// Polls for up to 100 × 50 ms = 5 s for the prompt to show.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof ConfirmDialog && w.isShowing()) return (ConfirmDialog) w;
			Thread.sleep(50);
		}
		fail("no password prompt shown");
		return null;
	}

	private static boolean answer(FutureTask<Boolean> f, String password) throws Exception {
		final ConfirmDialog d = prompt();
		// The password is typed and confirmed on the event thread, and the gate's result then
		// comes back through the FutureTask.
		SwingUtilities.invokeAndWait(() -> {
			d.passwordField.setText(password);
			d.okButton.doClick();
		});
		return f.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void unlockedGatesPassWithoutPrompt() throws Exception {
		// A prompt would block the gate until answered: get would time out.
		assertTrue(gate(() -> DialogHelper.showAndGet(null) && DialogHelper.confirmIfEnabled(null))
				.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void lockedGateRefusesWrongPasswordAndAcceptsTheSetOne() throws Exception {
		DialogHelper.enabled = true;
		assertFalse(answer(gate(() -> DialogHelper.showAndGet(null)), "wrong"));
		assertFalse(answer(gate(() -> DialogHelper.showAndGet(null)), ""));
		// Case counts, so "Secret" is refused.
		assertFalse(answer(gate(() -> DialogHelper.confirmIfEnabled(null)), "Secret"));
		assertTrue(answer(gate(() -> DialogHelper.showAndGet(null)), "secret"));
	}

	@Test
	public void checkPasswordAlwaysPrompts() throws Exception {
		// Prompts even though this test never turns the lock on.
		assertFalse(answer(gate(() -> DialogHelper.checkPassword(null)), "wrong"));
		assertTrue(answer(gate(() -> DialogHelper.checkPassword(null)), "secret"));
		// With no password set only the empty entry matches.
		Config.set(ConfirmDialog.passwordKey, "");
		assertFalse(answer(gate(() -> DialogHelper.checkPassword(null)), "x"));
		assertTrue(answer(gate(() -> DialogHelper.checkPassword(null)), ""));
	}

	@Test
	public void secondGateOfOneActionIsWaivedOnlyInThatAction() throws Exception {
		DialogHelper.enabled = true;
		// Remove: showAndGet, then the list's confirmIfEnabled, in one button press.
		assertTrue(answer(gate(() -> DialogHelper.showAndGet(null) && DialogHelper.confirmIfEnabled(null)),
				"secret"));
		// The next action asks again.
		assertFalse(answer(gate(() -> DialogHelper.confirmIfEnabled(null)), "wrong"));
	}
}
