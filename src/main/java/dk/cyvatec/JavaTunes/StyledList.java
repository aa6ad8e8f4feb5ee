/*
 * Single-selection list whose cells are drawn by a CheckBoxCellRenderer and whose mouse clicks go
 * to a CheckBoxClickListener, with 5 pixels of padding on each side.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Insets;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public final class StyledList extends JList
{

	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

	
	public StyledList()
	{
		setCellRenderer(new CheckBoxCellRenderer(this));
		addMouseListener(new CheckBoxClickListener(this));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	/** Padding of the list */
	public final Insets getInsets()
	{
		return new Insets(5, 5, 5, 5);
	}

	
}
