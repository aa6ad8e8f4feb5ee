/*
 * Builds a window the size of the screen that holds a new full-screen VisualizerPanel, and makes
 * that panel the engine's only observer. The owner is kept so that the closing code can reattach
 * it.
 */
package app.visualizer;

import dk.cyvatec.JavaTunes.AppConfig;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JWindow;

/**
 * Window showing the visualizer over the whole screen
 */
final class FullScreenWindow extends JWindow {

    private VisualizerPanel panel;
    public VisualizerPanel owner;

    /**
     * Creates a new FullScreenWindow object.
     */
    public FullScreenWindow(final VisualizerPanel owner) {

        this.panel = new VisualizerPanel(true);

        this.owner = owner;
        getContentPane().add(panel);

        VisualizerEngine engine = VisualizerEngine.getInstance();
        engine.deleteObservers();
        engine.addObserver(panel);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(dim.width, dim.height);
        // The width was just set to the screen width, so x is always 0.
        setLocation((dim.width - this.getWidth()) / 2, 0);

        if (AppConfig.javaVersionCode > 14) {
            setAlwaysOnTop(true);
        }
    }
}
