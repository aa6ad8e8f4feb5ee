package dk.cyvatec.JavaTunes;

/**
 * A track that knows how to order itself.
 */
final class SortableTrack extends Track
{
	public String	sortKey		= "";
	public String	subtitle		= "";

	/**
	 * Descending, case-insensitive order by sortKey.
	 */
	public final int compareTo(Object s)
	{
		SortableTrack that = (SortableTrack) s;
		return -sortKey.compareToIgnoreCase(that.sortKey);
	}
}
