package dk.cyvatec.JavaTunes;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Pictures of the list rows, the popup menu, the now playing bar and the clear-search button,
 * loaded from the class path.
 */
final class Images
{
	/**
	 * All pictures are loaded from the system class path when this class is first initialized.
	 */
	public static Image	activeImage		= load("active.gif");
	public static Image	background		= load("background.gif");
	public static Image	defaultImage	= load("default.gif");
	public static Image	logo			= load("logo.gif");
	/**
	 * Kept as an Icon, not an Image, so a button can take it as it stands.
	 */
	public static Icon	clearIcon		= new ImageIcon(ClassLoader.getSystemResource("clear.gif"));

	/**
	 * Loads the image completely, so it can be drawn at once without an observer.
	 */
	static Image load(String name)
	{
		return new ImageIcon(ClassLoader.getSystemResource(name)).getImage();
	}
}
