/*
 * Shows the current track's info in a borderless 400×146 dialog centered horizontally just below
 * yPos, with its cover beside it when one exists. A one-second Swing Timer calls relayout through
 * RefreshListener, so the layout keeps following whether a cover is present.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class MiniPlayerDialog extends JDialog
{
	private int				width			= 400;
	private int				height		= 146;
	private NowPlayingPanel	infoView;
	private CoverPanel		coverPanel;
	private ActionListener	refreshListener;
	private Track			track;

	public MiniPlayerDialog(int yPos)
	{
		infoView = new NowPlayingPanel(false, false);
		coverPanel = new CoverPanel(this);
		setSize(width, height);
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180)));
		// No layout manager, so relayout must set every child's bounds.
		panel.setLayout(null);
		panel.add(infoView);
		panel.add(coverPanel);
		getContentPane().add(panel);
		coverPanel.margin = 5;
		relayout();
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2,
				yPos + 18);

		setUndecorated(true);
		if (AppConfig.javaVersionCode > 14)
			setAlwaysOnTop(true);
		refreshListener = new RefreshListener(this);
		new Timer(1000, refreshListener).start();
	}

	public final void showTrack(Track t)
	{
		track = t;
		relayout();
	}

	final synchronized void relayout()
	{
		if (CoverPanel.hasCover())
		{
			// The cover gets a square of height - 4 at the right: x = 400 - 146 = 254, size
			// 142×142, and the info panel takes the 254 pixels to its left.
			infoView.setBounds(2, 2, width - height, height - 4);
			coverPanel.setBounds(width - height, 2, height - 4, height - 4);
		}
		else
		{
			infoView.setBounds(2, 2, width - 4, height - 4);
			coverPanel.setBounds(0, 0, 0, 0);
		}
		infoView.setTrack(track);
		repaint();
	}
}
