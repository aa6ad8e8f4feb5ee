package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * One component instance paints every cell. The renderer method only stores the cell state before
 * painting.
 */
class TrackCellRenderer extends Component implements ListCellRenderer
{
	protected int		row			= 0;
	protected int		width		= 100;
	private static int	rowHeight	= 16;

	protected Track		track;
	protected Album		album;

	protected Color	textColor	= new Color(0, 0, 0);
	private Color	stripeColor	= new Color(233, 233, 233);
	private Color	selectionColor	= new Color(200, 221, 242);

	private boolean	selected;

	static
	{
		Toolkit.getDefaultToolkit();
	}

	public TrackCellRenderer()
	{
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(width, rowHeight);
	}

	/**
	 * Required by ListCellRenderer to update track for the specified cell of
	 * the list.
	 */
	public Component getListCellRendererComponent(JList list, Object value,
			int cellRow, boolean isSelected, boolean cellHasFocus)
	{
		row = cellRow;
		width = list.getWidth();
		selected = isSelected;
		// Any value that is not a Track is cast to Album; other types throw ClassCastException.
		if (value instanceof Track)
		{
			track = (Track) value;
			album = null;
		}
		else
		{
			album = (Album) value;
			track = null;
		}
		return this;
	}

	/**
	 * 
	 * @param g
	 *            Graphics context
	 */
	protected final void paintBackground(Graphics g)
	{
		// Selection overrides striping, and only odd rows are striped.
		if (selected)
		{
			g.setColor(selectionColor);
			g.fillRect(0, 0, width, rowHeight);
		}
		else if (row % 2 == 1)
		{
			g.setColor(stripeColor);
			g.fillRect(0, 0, width, rowHeight);
		}
	}

	/**
	 * Returns a text optionally truncated with "..".
	 * 
	 * @param text
	 * @param maxWidth
	 * @param g
	 *            The graphics object in which the text will draw
	 * @return A clipped string that fits maxWidth
	 */
	protected final String fitText(String text, int maxWidth, Graphics g)
	{
		// Each pass measures the current text, including "..", and drops one character from the
		// clip. Text fits when width + 12 ≤ maxWidth - 5; for maxWidth 100 that is at most 83 px.
		// If every character goes, ".." is returned.
		if (text == null || text.length() == 0)
			return "";

		maxWidth -= 5; // Leave a bit extra space

		String clip = text;

		while (clip.length() > 0)
		{
			double textWidth = g.getFont()
					.createGlyphVector(
							new FontRenderContext(null, true, true), text)
					.getLogicalBounds()
					.getWidth();
			if ((int) textWidth + 12 > maxWidth)
			{
				clip = clip.substring(0, clip.length() - 1);
				text = clip + "..";
			}
			else
				break;
		}

		return text;
	}
}
