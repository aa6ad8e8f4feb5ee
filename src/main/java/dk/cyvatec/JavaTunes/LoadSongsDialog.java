/*
 * Lets the user pick music directories, stores them in the config under SongPath, and runs a
 * SongLoader thread over them with the three checkbox options. Start becomes usable only once
 * loadSavedPaths has turned a saved path string into selectedFiles. While loading, Start, Browse
 * and Close are disabled, and Stop only clears the loader's running flag. The loader reports back
 * through dispatch: fourteen-string arrays refresh the progress panel, and an "end" event shows a
 * final message, re-enables the buttons and drops the loader reference.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import dk.cyvatec.util.EventDispatcher;
import dk.cyvatec.util.StringUtils;
import dk.cyvatec.playlist.SongLoader;

/**
 * A dialog for loading songs in the background. The actual loading is
 * done by a separate SongLoader thread.
 *
 */
public final class LoadSongsDialog extends BaseDialog implements EventDispatcher, ActionListener {
  /**
   * Written on Start and cleared both in closeDialog and by the end event in dispatch; volatile
   * makes a write from one thread visible to reads in another.
   */
  private volatile SongLoader loader;
  private ProgressPanel statusPanel = new ProgressPanel();
  private JPanel optionsPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JButton startButton = new JButton("Start");
  private JButton stopButton = new JButton("Stop");
  private JButton browseButton = new JButton("Browse");
  private JButton closeButton = new JButton("Close");
  private JCheckBox removeDeletedBox = new JCheckBox("Remove deleted songs");
  private JCheckBox searchNewBox = new JCheckBox("Search for new songs");
  private JCheckBox forceRereadBox = new JCheckBox("Force reread tags");
  // ------------------------------------------------------------------------
  public boolean running = false;
  // ------------------------------------------------------------------------
  private File selectedFiles[] = null;

  // ========================================================================
  // PUBLIC METHODS
  // ========================================================================
  /**
   * Create and initialize the dialog.
   */
  public LoadSongsDialog(Frame owner) {
    super(owner, true, (byte) 0);
    // ----------------------------------------------------------------------
    // LAYOUT
    // ----------------------------------------------------------------------
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
    optionsPanel.add(removeDeletedBox);
    optionsPanel.add(searchNewBox);
    optionsPanel.add(forceRereadBox);

    // Defaults: only searching for new songs is on; the chosen values are copied into the loader
    // each time Start is pressed.
    removeDeletedBox.setSelected(false);
    searchNewBox.setSelected(true);
    forceRereadBox.setSelected(false);
    // ----------------------------------------------------------------------
    buttonPanel.add(browseButton);
    buttonPanel.add(startButton);
    buttonPanel.add(stopButton);
    buttonPanel.add(closeButton);
    // ----------------------------------------------------------------------
    // SET SIZES
    // ----------------------------------------------------------------------
    LayoutHelper.fixWidth(browseButton, 80);
    LayoutHelper.fixWidth(startButton, 80);
    LayoutHelper.fixWidth(stopButton, 80);
    LayoutHelper.fixWidth(closeButton, 80);
    // ----------------------------------------------------------------------
    // LAYOUT
    // ----------------------------------------------------------------------
    stopButton.setEnabled(false);
    // Start stays off until loadSavedPaths finds a saved path list, so selectedFiles is set
    // whenever a loader is built.
    startButton.setEnabled(false);

    getContentPane().setLayout(new GridBagLayout());


    GridBagConstraints gridConstraints = new GridBagConstraints();
    gridConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 0;
    gridConstraints.weighty = 0.33;
    gridConstraints.weightx = 1.0;
    gridConstraints.insets = new Insets(2, 2, 0, 0);
    getContentPane().add(statusPanel, gridConstraints);

    gridConstraints.gridy = 1;
    getContentPane().add(optionsPanel, gridConstraints);

    gridConstraints.gridy = 2;
    getContentPane().add(buttonPanel, gridConstraints);
    // ----------------------------------------------------------------------
    loadSavedPaths();

    browseButton.addActionListener(this);
    startButton.addActionListener(this);
    stopButton.addActionListener(this);
    closeButton.addActionListener(this);

    // pack sizes the dialog to its panels before center places it, so centering uses the final
    // size.
    pack();
    LayoutHelper.center(this);

    setTitle("Load songs");
    setResizable(false);
  }
  // ------------------------------------------------------------------------
  protected final void closeDialog() {
    // Only asks the loader to stop by clearing its running flag; the dialog is disposed at once,
    // without waiting for the thread to end.
    if (loader != null)
      loader.running = false;
    loader = null;
    dispose();
  }
  // ========================================================================
  // PRIVATE METHODS
  // ========================================================================
  /**
   * Load any saved paths from the config file
   */
  private void loadSavedPaths() {
    // SongPath holds every chosen directory as one string written with StringUtils.join in the
    // Browse handler; null means none was ever saved, leaving Start disabled.
    String paths = Config.get("SongPath");
    if (paths == null) return;
    // ----------------------------------------------------------------------
    String splitPaths[] = StringUtils.split(paths);
    // Each split entry becomes a File; the first is shown in the status panel and later used as
    // the file chooser's starting directory.
    selectedFiles = new File[splitPaths.length];
    for (int i = 0; i < splitPaths.length; i++)
      selectedFiles[i] = new File(splitPaths[i]);
    // ----------------------------------------------------------------------
    // UPDATE STATUS WINDOW
    // ----------------------------------------------------------------------
    statusPanel.update(
      "0", "0", "0", "0", "0", splitPaths[0],
      "0", "0", "0", "0", "0", "0", "0", "0");

    startButton.setEnabled(true);
  }
  // ========================================================================
  // EVENT LISTENER
  // ========================================================================
  /**
   * Handle button presses.
   */
  public final void actionPerformed(ActionEvent event) {
    if (event.getSource() == startButton) {
      this.running = true;

      // Everything but Stop is disabled while loading, so the selection and options cannot change
      // under the loader thread. dispatch("end") turns them back on.
      browseButton.setEnabled(false);
      startButton.setEnabled(false);
      closeButton.setEnabled(false);
      stopButton.setEnabled(true);

      // Options are copied into the loader before start, so the thread reads them from its own
      // fields.
      loader = new SongLoader(this, selectedFiles);
      loader.searchNew = searchNewBox.isSelected();
      loader.removeDeleted = removeDeletedBox.isSelected();
      loader.forceReread = forceRereadBox.isSelected();

      // Minimum priority keeps the background scan from competing with the Swing event thread for
      // CPU.
      loader.setPriority(Thread.MIN_PRIORITY);
      loader.start();
    } else
      if (event.getSource() == closeButton) {
        closeDialog();
      } else
        if (event.getSource() == stopButton) {
          // Stop does not re-enable the other buttons itself; they come back when the loader sends
          // its end event to dispatch.
          if (loader != null) loader.running = false;
        } else
          if (event.getSource() == browseButton) {
            // ------------------------------------------------------------------
            // SHOW FILE CHOOSER TO LOCATE MUSIC DIRECTORY
            // ------------------------------------------------------------------
            String curDir = "";
            // With no saved selection the chooser starts from an empty path; otherwise from the
            // first chosen directory.
            if (selectedFiles != null) curDir = selectedFiles[0].getPath();
            // ------------------------------------------------------------------
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setCurrentDirectory(new File(curDir));
            chooser.setMultiSelectionEnabled(true);
            chooser.setDialogTitle("Choose directory or directories...");
            chooser.setApproveButtonText("Choose directory");

            int returnVal = chooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
              // Only an approved choice replaces selectedFiles; cancelling keeps the previous
              // directories and config.
              selectedFiles = chooser.getSelectedFiles();

              String directories[] = new String[selectedFiles.length];
              for (int i = 0; i < directories.length; i++)
                directories[i] = selectedFiles[i].getPath();
              Config.set("SongPath", StringUtils.join(directories));
              // Re-reading the just-saved string rebuilds selectedFiles from the config, refreshes
              // the status panel and enables Start, so the saved and in-memory selections agree.
              loadSavedPaths();
            }
          }
  }
  // ========================================================================
  // PUBLIC METHODS
  // ========================================================================
  /**
   * Receive progress events from the loader.
   */
  public final void dispatch(Object arg, String event) {
    // ----------------------------------------------------------------------
    // SWITCH OR STOP BUTTON IF LOADING HAS FINISHED
    // ----------------------------------------------------------------------
    if (event != null && event.equals("end")) {
      // For the end event arg is the final message String; any other event must carry the
      // fourteen-element status array handled below.
      statusPanel.messageLabel.setText((String) arg);
      statusPanel.repaint();

      browseButton.setEnabled(true);
      startButton.setEnabled(true);
      closeButton.setEnabled(true);
      stopButton.setEnabled(false);

      // Dropping the reference makes a later Stop or close a no-op for the finished thread.
      this.loader = null;
      return;
    }
    // ----------------------------------------------------------------------
    // UPDATE STATUS PANEL
    // ----------------------------------------------------------------------
    String status[] = (String[]) arg;

    // The array is passed in order, index 0 to 13; a shorter array would throw here.
    statusPanel.update(
      status[0], status[1], status[2], status[3], status[4], status[5],
      status[6], status[7], status[8], status[9], status[10], status[11],
      status[12], status[13]);
  }
}
