package dk.cyvatec.JavaTunes;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Sizing and placing of components and windows.
 */
final class LayoutHelper {

	/**
	 * Sets the preferred and the minimum width to the given width; the heights are kept. A small
	 * width lets a layout shrink the component.
	 */
	static void fixWidth(JComponent c, int width) {
		// Each height is read before its dimension is replaced, so only the width changes.
		c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
		c.setMinimumSize(new Dimension(width, c.getMinimumSize().height));
	}

	static void setButtonWidth(JButton button, int width) {
		fixWidth(button, width);
	}

	static void configureCell(JComponent c, int width) {
		fixWidth(c, width);
	}

	/**
	 * Centres the window on the screen at its current size.
	 */
	static void center(Window w) {
		// A null component centres the window on the screen.
		w.setLocationRelativeTo(null);
	}

	/**
	 * Only centres the window, so its size must be set before this call.
	 */
	static void applyLayout(Window w) {
		center(w);
	}
}
