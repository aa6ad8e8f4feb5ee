/*
 * A JList whose selected entries are removed by the Delete key after an optional confirmation,
 * with Swing's type-ahead selection turned off.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

final class RemovableList extends JList implements KeyListener
{
	public RemovableList(
			dk.cyvatec.util.EventDispatcher dispatcher, ListModel model)
	{
		super(model);
		addKeyListener(this);
		ListMouseHandler handler = new ListMouseHandler();
		addMouseMotionListener(handler);
		addMouseListener(handler);
	}

	public final void keyTyped(KeyEvent k)
	{
		if (Character.toLowerCase(k.getKeyChar()) == KeyEvent.VK_DELETE)
			removeSelected();
	}

	public final void keyPressed(KeyEvent k)
	{
	}

	public final void keyReleased(KeyEvent k)
	{
	}

	/**
	 * Disables the list's built-in type-ahead selection.
	 */
	public final int getNextMatch(String prefix, int startIndex, Position.Bias bias)
	{
		return -1;
	}

	public final void removeSelected()
	{
		if (!DialogHelper.confirmIfEnabled(null))
			return;
		// The model must be an ArrayListModel; any other model makes this cast throw.
		ArrayListModel model = (ArrayListModel) getModel();
		if (model.getSize() > 0)
		{
			int[] sel = getSelectedIndices();
			// getSelectedIndex gives the smallest selected index, which is clamped afterwards to
			// the new last row. Example: 5 rows with rows 3 and 4 selected leave 3 rows, and row 2
			// is selected.
			int lead = getSelectedIndex();
			if (sel.length > 0)
			{
				model.removeItems(sel);
				if (lead > model.getSize() - 1)
					lead = model.getSize() - 1;
				if (lead >= 0)
				{
					setSelectedIndex(lead);
					ensureIndexIsVisible(lead);
				}
			}
		}
		if (model.getSize() == 0)
		{
			clearSelection();
		}
	}
}
