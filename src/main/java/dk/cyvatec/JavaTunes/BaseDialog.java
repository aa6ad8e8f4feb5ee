package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base of the tool dialogs. The window close button and Esc both go through close(), which
 * leaves it to closeDialog() to stop the dialog's work and dispose it.
 */
public abstract class BaseDialog extends JDialog {

	public BaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseWindowListener(this));
		getRootPane().registerKeyboardAction(new CloseActionListener(this),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * The flags are always 0 and change nothing.
	 */
	public BaseDialog(Frame owner, boolean modal, byte flags) {
		this(owner, modal);
	}

	public void close() {
		closeDialog();
	}

	protected abstract void closeDialog();
}
