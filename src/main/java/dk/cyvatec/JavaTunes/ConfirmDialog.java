package dk.cyvatec.JavaTunes;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * The password prompt of the jukebox lock. While the jukebox is unlocked (DialogHelper.enabled is
 * false) setVisible(true) shows nothing and the dialog counts as confirmed; while locked it asks
 * for the password kept in the settings file (LockPassword, set in the Options dialog) and is
 * confirmed only when the entry matches it. With no password set, the empty entry matches.
 */
final class ConfirmDialog extends JDialog implements ActionListener {
	/** Settings key of the lock password. */
	static final String passwordKey = "LockPassword";

	/** The event being handled when the last prompt was answered with the right password. */
	private static AWTEvent confirmedEvent;

	JPasswordField passwordField = new JPasswordField(15);
	JButton okButton = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	private final boolean alwaysAsk;
	private boolean confirmed = false;

	ConfirmDialog(JFrame parent) {
		this(parent, false);
	}

	/**
	 * @param alwaysAsk prompt even while the jukebox is unlocked (locking and unlocking).
	 */
	ConfirmDialog(JFrame parent, boolean alwaysAsk) {
		super(parent, AppConfig.appName, true);
		this.alwaysAsk = alwaysAsk;
		JPanel p = new JPanel();
		p.add(new JLabel("Password"));
		p.add(passwordField);
		p.add(okButton);
		p.add(cancelButton);
		getContentPane().add(p);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	public final void setVisible(boolean visible) {
		if (visible && !DialogHelper.enabled && !alwaysAsk) {
			confirmed = true;
			return;
		}
		if (visible) {
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
		// Modal: the answer is in when setVisible(true) returns.
		if (visible && confirmed) confirmedEvent = EventQueue.getCurrentEvent();
	}

	public final void actionPerformed(ActionEvent e) {
		// A wrong password closes the prompt unconfirmed, like Cancel.
		if (e.getSource() == okButton)
			confirmed = new String(passwordField.getPassword()).equals(Config.getString(passwordKey, ""));
		dispose();
	}

	final boolean confirmed() {
		return confirmed;
	}

	/**
	 * True only while the user action that was just confirmed is still being handled (Remove asks
	 * once, then removes through confirmIfEnabled). Any later action asks again.
	 */
	static boolean isSuppressed() {
		AWTEvent current = EventQueue.getCurrentEvent();
		return current != null && current == confirmedEvent;
	}
}
