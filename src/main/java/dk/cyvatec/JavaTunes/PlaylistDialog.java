/*
 * Shows the stored playlists in a combo box in one of two modes. In editable mode the user types a
 * name to create a playlist or renames or deletes the one at the last picked index, and Close
 * copies the combo's contents back into PreferencesStore. In the other mode OK puts the chosen
 * playlist in selected and Cancel leaves it null. Each change sets the static
 * PreferencesStore.dirty flag, and selectedIndex tracks the last real selection, since typed text
 * leaves the combo's own index at -1.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import dk.cyvatec.util.Logger;

/**
 * A dialog for choosing from a list of playlists. This is used for selecting the
 * playlist from the list. It does not support editing of the actual tracks in each
 * playlist.
 */

public final class PlaylistDialog extends BaseDialog implements ActionListener {
  /**
   * Only an initial size; pack at the end of the constructor resizes the dialog to its preferred
   * size.
   */
  private int dialogWidth = 400;
  private int dialogHeight = 200;
  // ------------------------------------------------------------------------
  private JComboBox playlistBox = new JComboBox();
  /**
   * Updated only when the combo reports an index of 0 or more, so it keeps pointing at the last
   * real list entry while the user edits the text.
   */
  private int selectedIndex = 0;
  private JLabel titleLabel = new JLabel("Playlists");

  // ------------------------------------------------------------------------
  private JButton createButton = new JButton("Create");
  private JButton renameButton = new JButton("Rename");
  private JButton deleteButton = new JButton("Delete");
  private JButton closeButton = new JButton("Close");
  // ------------------------------------------------------------------------
  private JButton okButton = new JButton("OK");
  private JButton cancelButton = new JButton("Cancel");
  // ------------------------------------------------------------------------
  /**
   * The playlist that the user selected
   */
  Playlist selected = null;
  /**
   * The single shared store; create and delete update it directly, and Close replaces its whole
   * list.
   */
  private PreferencesStore playlistStore = PreferencesStore.getInstance();

// ========================================================================
// CONSTRUCTOR
// ========================================================================
  /**
   * @param owner the dialog that owns this dialog.
   * @param editable true if the dialog should allow editing, false otherwise.
   */
  public PlaylistDialog(Frame owner, boolean editable) {
    super(owner, true, (byte) 0);
    setSize(dialogWidth, dialogHeight);

    createButton.addActionListener(this);
    renameButton.addActionListener(this);
    deleteButton.addActionListener(this);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    closeButton.addActionListener(this);
    // ----------------------------------------------------------------------
    // OMG, LAYOUT TIME
    // ----------------------------------------------------------------------
    this.setLayout(new GridBagLayout());

    // ----------------------------------------------------------------------
    // POPULATE PLAYLIST COMBOBOX
    // ----------------------------------------------------------------------
    ArrayList lists = (ArrayList) playlistStore.getPlaylists().clone();
    // ArrayList.clone is shallow, so the combo holds the same Playlist objects as the store; a
    // rename therefore changes the store's object too, while adding or removing combo items does
    // not alter the store's list.
    playlistBox = new JComboBox(lists.toArray());
    // An editable combo's selected item becomes the typed String after editing, which is what
    // Create checks for.
    if (editable) playlistBox.setEditable(true);
    playlistBox.addActionListener(this);
    // ----------------------------------------------------------------------
    // POPULATE PLAYLIST BUTTONS
    // ----------------------------------------------------------------------
    JPanel createPanel = new JPanel();
    createPanel.add(createButton);
    createPanel.add(renameButton);
    createPanel.add(deleteButton);
    createPanel.add(closeButton);
    // ----------------------------------------------------------------------
    JPanel okCancelButtons = new JPanel();
    okCancelButtons.add(okButton);
    okCancelButtons.add(cancelButton);
    // ----------------------------------------------------------------------
    // LAYOUT OF COMPONENTS
    // ----------------------------------------------------------------------
    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = new Insets(5, 5, 5, 5);
    gc.fill = GridBagConstraints.BOTH;
    // ----------------------------------------------------------------------
    // TITLE
    // ----------------------------------------------------------------------
    gc.gridy = 0;
    gc.weightx = 1.0;
    this.add(titleLabel, gc);
    // ----------------------------------------------------------------------
    // TITLE SELECTION BOX
    // ----------------------------------------------------------------------
    gc.gridy = 1;
    this.add(playlistBox, gc);
    // ----------------------------------------------------------------------
    // PLAYLIST BUTTON PANEL
    // ----------------------------------------------------------------------
    if (editable) {
      // Editable mode adds the create, rename, delete and close row; the else branch adds OK and
      // Cancel in row 3 with a larger top gap.
      gc.gridy = 2;
      this.add(createPanel, gc);
    } else {
      gc.insets = new Insets(25, 5, 5, 5);
      // ----------------------------------------------------------------------
      // OK, CANCEL BUTTONS
      // ----------------------------------------------------------------------
      gc.gridy = 3;
      this.add(okCancelButtons, gc);
    }
    // ----------------------------------------------------------------------
    LayoutHelper.center(this);
    // ----------------------------------------------------------------------
    // sizes
    // ----------------------------------------------------------------------
    LayoutHelper.fixWidth(playlistBox, 250);
    LayoutHelper.fixWidth(okButton, 100);
    LayoutHelper.fixWidth(cancelButton, 100);
    LayoutHelper.fixWidth(createButton, 100);
    LayoutHelper.fixWidth(renameButton, 100);
    LayoutHelper.fixWidth(deleteButton, 100);
    LayoutHelper.fixWidth(closeButton, 100);
    // ----------------------------------------------------------------------
    this.pack();
  }
//========================================================================
// EVENT LISTENERS
//========================================================================
  public final void actionPerformed(ActionEvent event) {
    Object source = null;
    // ------------------------------------------------------------------------
    if ( (source = event.getSource()) == playlistBox ) {
     // Typed text that matches no item gives -1, which is ignored.
     if ( playlistBox.getSelectedIndex()>-1) {
      selectedIndex = playlistBox.getSelectedIndex();
     }
    }
    Logger.log("selectedIndex: " + selectedIndex);
    // ------------------------------------------------------------------------
    if (source == createButton) {
      // Create acts only when the combo holds typed text; if an existing Playlist is selected
      // nothing happens. The new playlist gets a file name from the current time in milliseconds,
      // is marked newlyCreated, and is added to both the combo and the store.
      String filename = System.currentTimeMillis() + ".txt";
      if ( playlistBox.getSelectedItem() instanceof String ) {
        String newPlaylistName =  (String)  playlistBox.getSelectedItem();
        Playlist newPlaylist = new Playlist(newPlaylistName, filename);
        newPlaylist.newlyCreated = true;
        playlistBox.addItem(newPlaylist);
        playlistStore.addPlaylist(newPlaylist);
        // Selecting it fires this listener again, which moves selectedIndex to the new entry at
        // the end.
        playlistBox.setSelectedItem(newPlaylist);
        PreferencesStore.dirty = true;
        JOptionPane.showMessageDialog( this,"Label was created");
      }
      // ------------------------------------------------------------------------
    } else if (source == renameButton) {
      // Renames the playlist at the last chosen index to whatever text the combo now shows. If the
      // text is unchanged, or no playlist is left at that index, nothing happens.
      String newName = String.valueOf(playlistBox.getSelectedItem());
      Playlist pl = (Playlist) playlistBox.getItemAt(selectedIndex);
      Logger.log("title: " + newName);
      // ------------------------------------------------------------------------
      if ( pl != null && ! pl.name.equals(newName) ) {
        // Because the combo shares objects with the store, assigning the name here renames the
        // stored playlist as well.
        pl.name = newName;
        PreferencesStore.dirty = true;
        JOptionPane.showMessageDialog(this, "Label was renamed");
      }
      // ------------------------------------------------------------------------
    } else if (source == deleteButton) {
      int answer = JOptionPane.showConfirmDialog(this,
        "Delete this Label?", AppConfig.appName, JOptionPane.YES_NO_OPTION);

      // Nothing is removed unless the user answers Yes and a playlist is left at the index.
      if (answer == JOptionPane.YES_OPTION && selectedIndex < playlistBox.getItemCount()) {
        // ----------------------------------------------------------------------
        Playlist pl = (Playlist) playlistBox.getItemAt(selectedIndex);
        // Removed from the store first, by object, then from the combo by index; afterwards
        // selectedIndex may point at the following entry or past the end, which the bound check
        // above covers on the next delete.
        playlistStore.removePlaylist(pl);
        playlistBox.removeItemAt(selectedIndex);
        // ----------------------------------------------------------------------
        PreferencesStore.dirty = true;
      }
      // ------------------------------------------------------------------------
    } else if (source == closeButton) {
      // ----------------------------------------------------------------------
      // SYNCHRONIZE THE PLAYLIST STORE WITH THE LIST
      // ----------------------------------------------------------------------
      ArrayList lists = new ArrayList();
      ComboBoxModel model = playlistBox.getModel();
      // ----------------------------------------------------------------------
      for (int i = 0; i < model.getSize(); i++) lists.add(model.getElementAt(i));
      // The combo's order, including items added or removed in this session, becomes the store's
      // new list.
      playlistStore.replacePlaylists(lists);
      Collections.sort(lists);
      dispose();
      // ------------------------------------------------------------------------
    } else if (source == cancelButton) {
      // Cancel leaves selected null, so the caller sees no choice.
      dispose();
   // ------------------------------------------------------------------------
    } else if (source == okButton) {
      // In this non-editable mode the selected item is a Playlist, or null when there are no
      // playlists.
      selected = (Playlist) playlistBox.getSelectedItem();
      dispose();
    }
  }

 /**
  * Closing the window disposes it without the store synchronization that Close performs; create,
  * rename and delete have already updated the store by then.
  */
 protected final void closeDialog() {
    dispose();
  }
}
