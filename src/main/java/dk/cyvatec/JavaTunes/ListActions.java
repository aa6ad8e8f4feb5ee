package dk.cyvatec.JavaTunes;

/**
 * A list the song popup menu acts on.
 */
interface ListActions {
	/**
	 * The tracks the popup menu's actions work on, from the list's selection.
	 */
	Track[] getSelectedTracks();
}
