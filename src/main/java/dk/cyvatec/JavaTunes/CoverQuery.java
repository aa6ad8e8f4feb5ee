/*
 * Holds the candidate cover locations for one track, the source they came from, and a position
 * that cycles through them; discarded entries stay in place as null.
 */
package dk.cyvatec.JavaTunes;

public final class CoverQuery
{
	public static int		SOURCE_TRACK	= 1;
	public static int		SOURCE_FOLDER	= 2;
	public static int		SOURCE_WEB	= 3;

	private int			position;
	public String[]		candidates;
	public int			source;

	public final void reset()
	{
		this.candidates = null;
		this.position = 0;
	}

	/**
	 * Wraps to 0 after the last candidate: with 3 candidates, position 2 becomes 0.
	 */
	public final void advance()
	{
		if (this.candidates == null || this.position >= (this.candidates.length - 1))
			this.position = 0;
		else
			this.position++;
	}

	public final String current()
	{
		if (this.candidates == null || this.candidates.length <= 0)
			return null;
		else
			return this.candidates[this.position];
	}

	public final void discardCurrent()
	{
		if (this.candidates != null && this.candidates.length > 0)
			this.candidates[this.position] = null;
	}
}
