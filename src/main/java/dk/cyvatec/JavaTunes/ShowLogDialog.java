/*
 * A modal dialog titled "Log" with the logged text in a read-only scrolling area and a Close
 * button. The text is read once, in the constructor, so lines logged while the dialog is open do
 * not appear until it is opened again.
 */
package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import dk.cyvatec.util.Logger;

/**
 * Shows the lines the Logger has kept during this run.
 */
final class ShowLogDialog extends JDialog implements ActionListener {
	JTextArea logArea = new JTextArea();
	private JButton closeButton = new JButton("Close");

	public ShowLogDialog(Frame owner) {
		super(owner, "Log", true);
		logArea.setEditable(false);
		logArea.setText(Logger.getLines());
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		closeButton.addActionListener(this);
		setSize(600, 400);
		setLocationRelativeTo(owner);
	}

	/**
	 * Close is the only component registered with this listener, so any action event disposes the
	 * dialog.
	 */
	public final void actionPerformed(ActionEvent e) {
		dispose();
	}
}
