/*
 * Opens a full-screen visualizer window when a panel is double clicked, and closes it on a later
 * double click. The open window is kept in the static VisualizerPanel.fullScreenWindow, which gets
 * a new window only while it is null.
 */
package app.visualizer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*
 * Listens for clicks on visualizerPanel and opens or closes the
 * fullscreenWindow if the user double clicks
 */
final class FullScreenToggle extends MouseAdapter {

    private final VisualizerPanel panel;

    FullScreenToggle(final VisualizerPanel panel) {
        this.panel = panel;
    }

    public final void mouseClicked(final MouseEvent event) {
        if (event.getClickCount() == 2) {
            if (!panel.fullScreen && (VisualizerPanel.fullScreenWindow == null)) {
                VisualizerPanel.fullScreenWindow = new FullScreenWindow(panel);
                VisualizerPanel.fullScreenWindow.setVisible(true);
            } else {
                FullScreenWindow window = VisualizerPanel.fullScreenWindow;
                VisualizerEngine engine = VisualizerEngine.getInstance();
                // Clearing the observers first stops the discarded full-screen panel from getting
                // frames before the owner panel is reattached.
                engine.deleteObservers();
                engine.addObserver(window.owner);
                window.dispose();
                VisualizerPanel.fullScreenWindow = null;
            }
        }
    }
}
