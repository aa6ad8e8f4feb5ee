/*
 * Toggles the JCheckBox model item under the mouse in a StyledList on each press and repaints so
 * the new state shows.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

final class CheckBoxClickListener extends MouseAdapter
{
	private final StyledList list;
	
	CheckBoxClickListener(StyledList list)
	{
		super();
		this.list = list;
	}

	public void mousePressed(MouseEvent e)
	{
		int index = list.locationToIndex(e.getPoint());
		// locationToIndex gives -1 for an empty list, so a press acts only when it maps to a row.
		if (index != -1) 
		{
		  JCheckBox checkbox = (JCheckBox) list.getModel().getElementAt(index);
		  checkbox.setSelected(!checkbox.isSelected());
		  list.repaint();
		}
	}
}
