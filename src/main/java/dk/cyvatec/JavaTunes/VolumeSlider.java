/*
 * Shows volume as a 0 to 100 percent progress bar that the user sets by pressing or dragging. Each
 * press or drag maps the pointer position along the bar to a percent, clamps it, updates the bar
 * and its label string, and dispatches the percent to the controller as a volume event.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JProgressBar;

import dk.cyvatec.util.EventDispatcher;

final class VolumeSlider extends JProgressBar implements MouseListener, MouseMotionListener
{
	boolean horizontal=true;
	private EventDispatcher controller;

	public VolumeSlider(EventDispatcher controller)
	{
	    this.controller = controller;
	    addMouseListener(this);
	    addMouseMotionListener(this);
	    setMinimumSize(getPreferredSize());
		setVolume(100);
	}

	public void mouseMoved(MouseEvent e) { }
	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mouseReleased(MouseEvent e) { }

	public void mouseDragged(MouseEvent e)
	{
		// Dragging reuses the press handling so the level follows the pointer.
		mousePressed(e);
	}

	public void mousePressed(MouseEvent e)
	{
		int max;
		int value;

		if (horizontal) {
			max = getWidth();
			value = e.getX();
		}
		else {
			max = getHeight();
			// Vertical bars measure from the bottom, so the top edge is 100 percent.
			value = max - e.getY();
		}

		// A 200-pixel bar pressed at x=50 gives 50/200*100 = 25; drags past either end clamp to 0
		// or 100.
		int percent =(int)((double)value/max * 100.0);
		if(percent<0) percent=0;
		if(percent>100) percent=100;

		setVolume(percent);
		controller.dispatch(new Integer(percent),"volume");
	}

	public void setVolume(int i)
	{
		if(i<0) i=0;
		if(i>100) i=100;
		setString("Volume ("+i+"%)");
		setValue(i);
	}
}
