/*
 * Shows a one-row player strip centered at the top of the screen that stands in for the owner
 * MainFrame, forwarding its buttons and volume slider to that owner. Layout is absolute: a null
 * layout with fixed 19-pixel buttons in a 400 by 18 area. Hovering shows a MiniPlayerDialog popup
 * with the current track, created on first entry and reused after. Double-clicking or Restore
 * makes the owner visible again and disposes this dialog.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;

import dk.cyvatec.util.EventDispatcher;

/**
 * A minimal window that replaces the main program window.
 *
 */
public final class MiniPlayerDialog2 extends JDialog implements EventDispatcher, ActionListener,
                                                                MouseListener {
  // ------------------------------------------------------------------------
  private Icon playIcon = new ImageIcon(ClassLoader.getSystemResource("play.gif"));
  /**
   * The play/pause button swaps between these two icons, starting with play unless the constructor
   * is told playback is running.
   */
  private Icon pauseIcon = new ImageIcon(ClassLoader.getSystemResource("pause.gif"));
  // ------------------------------------------------------------------------
  private JButton prevButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("prev.gif")));
  private JButton playPauseButton = new JButton(playIcon);
  private JButton nextButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("next.gif")));
  private JButton restoreButton = new JButton(new ImageIcon(ClassLoader.getSystemResource("restore.gif")));
  // ------------------------------------------------------------------------
  private JLabel songLabel = new JLabel();
  /**
   * The slider reports volume changes to this dialog's dispatch as an Integer.
   */
  private VolumeSlider volumeSlider = new VolumeSlider(this);
  // ------------------------------------------------------------------------
  private MainFrame owner;
  // ------------------------------------------------------------------------
  private MiniPlayerDialog infoPopup = null;
  // ------------------------------------------------------------------------
  private int dialogWidth = 400;
  /**
   * Every control takes this full height, and the right-side controls are placed relative to
   * dialogWidth.
   */
  private int dialogHeight = 18;
  /**
   * 23 on Mac OS X, otherwise 0; it sets the dialog's top edge and is passed to the info popup.
   */
  private int topOffset = 0;
  // ========================================================================
  // CONSTRUCTOR AND INITIALIZATION
  // ========================================================================
  /**
   * Create and initialize the Mini Player dialog.
   */
  public MiniPlayerDialog2(MainFrame owner, boolean playing) {
    // ----------------------------------------------------------------------
    this.owner = owner;
    // ----------------------------------------------------------------------
    setSize(dialogWidth, dialogHeight);
    // A null layout means the setBounds calls below fix every position and size.
    getContentPane().setLayout(null);
    // ----------------------------------------------------------------------
    // BUTTONS
    // ----------------------------------------------------------------------
    prevButton.setBounds(0, 0, 19, dialogHeight);
    // With the 400 width: prev, play/pause and next occupy x 0 to 57, the label runs from 62 for
    // 400-57-10-19-19 = 295 pixels to x 357, the slider sits at 362 and restore at 381.
    playPauseButton.setBounds(19, 0, 19, dialogHeight);
    nextButton.setBounds(38, 0, 19, dialogHeight);
    // ----------------------------------------------------------------------
    songLabel.setBounds(62, 0, dialogWidth - 57 - 10 - 19 - 19, dialogHeight);
    // ----------------------------------------------------------------------
    volumeSlider.setBounds(dialogWidth - 38, 0, 19, dialogHeight);
    restoreButton.setBounds(dialogWidth - 19, 0, 19, dialogHeight);
    // ----------------------------------------------------------------------
    if (playing) playPauseButton.setIcon(pauseIcon);
    // ----------------------------------------------------------------------
    getContentPane().add(prevButton);
    getContentPane().add(playPauseButton);
    // The volume slider below is added only when the VolumeControl setting is true or absent; its
    // slot stays empty otherwise.
    getContentPane().add(nextButton);
    // ----------------------------------------------------------------------
    if (Config.getBoolean("VolumeControl", true))
      getContentPane().add(volumeSlider);
    // ----------------------------------------------------------------------
    getContentPane().add(restoreButton);
    getContentPane().add(songLabel);
    // ----------------------------------------------------------------------
    volumeSlider.horizontal = false;
    volumeSlider.setOrientation(JSlider.VERTICAL);
    // The slider starts at the player's current volume percentage.
    volumeSlider.setVolume(Player.getVolumePercent());
    // ----------------------------------------------------------------------
    prevButton.addActionListener(this);
    playPauseButton.addActionListener(this);
    nextButton.addActionListener(this);
    restoreButton.addActionListener(this);
    // ----------------------------------------------------------------------
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // ----------------------------------------------------------------------
    // MAC OS X FIX
    // ----------------------------------------------------------------------
    if (AppConfig.isMacOsX) topOffset = 23;
    // ----------------------------------------------------------------------
    setLocation((screen.width - this.getWidth()) / 2, topOffset);
    // The title shows only on the decorated fallback used when javaVersionCode is 13 or less,
    // where the window is also enlarged by 8 by 27 pixels around the 400 by 18 layout; newer
    // versions get an undecorated strip.
    setTitle("JavaTunes Minimized");
    // ----------------------------------------------------------------------
    if (AppConfig.javaVersionCode > 13)
      setUndecorated(true);
    else
      setSize(dialogWidth + 8, dialogHeight + 27);
    // ----------------------------------------------------------------------
    addMouseListener(this);
    // Fills the label at once from the owner's current song.
    refreshTitle();
  }
  // ========================================================================
  // EVENT LISTENER
  // ========================================================================
  /**
   * Implements EventDispatcher; passes the new volume on to the owner.
   */
  public final void dispatch(Object info, String text) {
    // info is expected to be the Integer volume sent by volumeSlider; any other object would fail
    // the cast.
    owner.setVolume(((Integer) info).intValue());
  }
  // ========================================================================
  // PUBLIC METHODS
  // ========================================================================
  /**
   * Set the label of the dialog to the artist and title of the current song.
   */
  public final void refreshTitle() {
    // With no current song the label keeps its previous text; displayTitle is preferred, and
    // displayName is the fallback when it is empty.
    Track curSong;
    // ----------------------------------------------------------------------
    if ((curSong = owner.currentSong) != null) {
      if (curSong.displayTitle.length() > 0) {
        songLabel.setText(curSong.displayTitle);
      } else {
        songLabel.setText(curSong.displayName());
      }
    }
    repaint();
  }
  // ========================================================================
  // EVENT LISTENER INTERFACE
  // ========================================================================
  /**
   * Handle mouse events
   */
  public final void mouseClicked(MouseEvent event) {
    // ----------------------------------------------------------------------
    if (event.getClickCount() > 1) {
      // A double click restores the owner: its slider is first synced to the player volume, which
      // may have changed here.
      owner.volumeSlider.setVolume(Player.getVolumePercent());
      owner.setVisible(true);
      // ----------------------------------------------------------------------
      if (infoPopup != null) {
        // The popup is a separate window, so it is hidden and disposed explicitly rather than left
        // open after this dialog goes.
        infoPopup.setVisible(false);
        infoPopup.dispose();
        infoPopup = null;
      }
      // ----------------------------------------------------------------------
      dispose();
    }
  }

  /**
   * If the mouse moves over the dialog, display information
   * about the current song.
   */
  public final void mouseEntered(MouseEvent event) {
    // The popup is built on the first entry and reused afterward, being refreshed with the owner's
    // current song each time.
    if (infoPopup == null) {
      infoPopup = new MiniPlayerDialog(topOffset);
      infoPopup.showTrack(owner.currentSong);
      infoPopup.setVisible(true);
    } else {
      infoPopup.setVisible(true);
      infoPopup.showTrack(owner.currentSong);
    }
  }
  /**
   * Hide the song information when the mouse leaves the dialog.
   */
  public final void mouseExited(MouseEvent event) {
    // Only hides the popup; it stays allocated for the next mouseEntered.
    infoPopup.setVisible(false);
  }
  /**
   * Required by MouseListener; presses and releases are ignored.
   */
  public final void mouseReleased(MouseEvent event) {}
  public final void mousePressed(MouseEvent event) {}
  // ========================================================================
  // GUI EVENT HANDLING
  // ========================================================================
  /**
   * Handle button press events
   */
  public final void actionPerformed(ActionEvent e) {
    if (e.getSource() == prevButton) {
      // Previous and next show the pause icon, treating playback as running after the jump.
      playPauseButton.setIcon(pauseIcon);
      owner.playPrevious();
    } else
      if (e.getSource() == restoreButton) {
        owner.setVisible(true);
        dispose();
      } else
        if (e.getSource() == playPauseButton) {
          // playOrPause returns true when playback is now running, which selects the pause icon.
          if (owner.playOrPause()) {
            playPauseButton.setIcon(pauseIcon);
          } else {
            playPauseButton.setIcon(playIcon);
          }
        } else
          if (e.getSource() == nextButton) {
            playPauseButton.setIcon(pauseIcon);
            owner.playNext();
          }
  }
}
