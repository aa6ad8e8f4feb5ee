package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Shows either the visualizer or the lyrics in the center, switching between them.
 */
final class PlayerPanel extends JPanel {

    public PlayerPanel() {
        showingVisualizer = true;
        visualizer = new CoverPanel(this);
        lyricsPanel = new LyricsPanel();
        setMinimumSize(new Dimension(10, 1000));
        setPreferredSize(new Dimension(10, 1000));
        setLayout(new BorderLayout());
        add(visualizer, "Center");
    }

    private void toggleView() {
        if (showingVisualizer) {
            remove(visualizer);
            add(lyricsPanel, "Center");
            showingVisualizer = false;
        } else {
            remove(lyricsPanel);
            add(visualizer, "Center");
            showingVisualizer = true;
        }
        revalidate();
        repaint();
    }

    public final void setTrack(Track track, boolean cdStateChanged) {
        // A new track or a change in CD state always brings back the visualizer, so lyrics of the
        // previous track do not stay on screen.
        if (currentTrack != track || cdStateChanged) {
            currentTrack = track;
            if (!showingVisualizer) {
                visualizer.setCoverImage((Image)null);
                visualizer.resetCover();
                toggleView();
            }
            visualizer.showCover(track);
        }
    }

    public final void setLyrics(String lyrics) {
        lyricsPanel.textArea.setText(lyrics);
        // Scrolls the lyrics back to the top for each new text.
        lyricsPanel.textArea.setCaretPosition(0);
        if (showingVisualizer) {
            toggleView();
        }
    }

    private boolean showingVisualizer;
    CoverPanel visualizer;
    private LyricsPanel lyricsPanel;
    private Track currentTrack;
}
