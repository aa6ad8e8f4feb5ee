/*
 * Accepts a file name only when it ends, in any letter case, in .jpg, .jpeg, .png or .gif; the
 * directory is not used.
 */
package dk.cyvatec.JavaTunes;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFileFilter implements FilenameFilter
{
	public final boolean accept(File dir, String fileName)
	{
		return !fileName.toLowerCase().endsWith(".jpg")
					&& !fileName.toLowerCase().endsWith(".jpeg")
					&& !fileName.toLowerCase().endsWith(".png")
					&& !fileName.toLowerCase().endsWith(".gif") ? false : true;	
	}	
}
