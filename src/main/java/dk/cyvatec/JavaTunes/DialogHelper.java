package dk.cyvatec.JavaTunes;

import javax.swing.JFrame;

public final class DialogHelper {
	public static boolean enabled = false;

	/**
	 * Shows the dialog regardless of enabled.
	 */
	static boolean showAndGet(JFrame parent) {
		ConfirmDialog dlg = new ConfirmDialog(parent);
		dlg.setVisible(true);
		return dlg.confirmed();          
	}

	static boolean confirmIfEnabled(JFrame parent) {
		// When disabled this always returns true without a dialog. The dialog is created before
		// the suppression check.
		if (!enabled) return true;
		ConfirmDialog dlg = new ConfirmDialog(parent);
		if (ConfirmDialog.isSuppressed()) return true;
		dlg.setVisible(true);
		return dlg.confirmed();          
	}

	/**
	 * Asks for the password also while unlocked (locking and unlocking); true only on a match.
	 */
	static boolean checkPassword(MainFrame parent) {
		ConfirmDialog dlg = new ConfirmDialog(parent, true);
		dlg.setVisible(true);
		return dlg.confirmed();
	}
}
