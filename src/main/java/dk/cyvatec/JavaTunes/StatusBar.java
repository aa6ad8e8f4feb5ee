/*
 * Menu-bar strip that paints a right-aligned status text. The shared static state picks a loading
 * text with animated dots. Otherwise the text from showMessage shows for 4 seconds, or an offline
 * notice appears. The constructor starts a 200 ms Swing timer with a ButtonAction.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

import javax.swing.JMenuBar;
import javax.swing.Timer;

final class StatusBar extends JMenuBar
{
	private int animationStep = 0;
	public static int state = 0;
	public static int stateCover = 1, stateLastFm = 2,
		stateSearching = 5, stateSubmitting = 3;
	public static int stateOffline = 4;
	public static int stateLyrics = 6;
	
	private static String message;
	private static long messageTime;
	
	public static void showMessage(String message)
	{
		// Sets state to 0, which matches no named state, so the new message is not hidden by a
		// loading text.
		state = 0;
		StatusBar.message = message;
		messageTime = System.currentTimeMillis();
	}
	
	public final void redraw() { repaint(); }

	public StatusBar() 
	{
		ButtonAction action = new ButtonAction(this);
		new Timer(200, action).start();
	}

	public final void paintComponent(Graphics g) 
	{
		boolean animate = false;
		int width = getWidth();
		super.paintComponent(g);
		String text = "";
		if (state == stateCover) { text = "Loading cover"; animate = true; }
		else if (state == stateLyrics) { text = "Loading lyrics"; animate = true; }
		else if (state == stateLastFm) { text = "Loading data from last.fm"; animate = true; }
		else if (state == stateSearching) { text = "Searching local music"; animate = true; }
		else if (state == stateSubmitting) { text = "Submitting data to last.fm"; animate = true; }
		else {
			if (System.currentTimeMillis() - messageTime < 4000L)
				text = message;
			else if (state == stateOffline)
				text = "No internet!";
		}
		g.setFont(new Font("Helvetica", Font.PLAIN, 10));
		String measured = text;
		if (animate) measured += "....";
		FontRenderContext frc = new FontRenderContext(null, true, true);
		GlyphVector vec = g.getFont().createGlyphVector(frc, measured);
		// While animating, the width is measured with four dots added, so the left edge stays
		// fixed as the dots grow.
		int w = (int)( vec.getLogicalBounds().getWidth()) + 12;
		if (animate) 
		{
			animationStep++;
			// The step advances once per paint and takes the values 1, 2, 3, 4, 0 in turn.
			if (animationStep == 5) animationStep = 0;
			for (int i = 0; i < animationStep; i++) text += ".";
		}
		g.drawString(text, width - w - 8, 17);
	}
}
