package dk.cyvatec.JavaTunes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Shows either the cover or the lyrics in the center, switching between them.
 */
final class PlayerPanel extends JPanel {

    public PlayerPanel() {
        showingCover = true;
        coverPanel = new CoverPanel(this);
        lyricsPanel = new LyricsPanel();
        setMinimumSize(new Dimension(10, 1000));
        setPreferredSize(new Dimension(10, 1000));
        setLayout(new BorderLayout());
        add(coverPanel, BorderLayout.CENTER);
    }

    private void toggleView() {
        if (showingCover) {
            remove(coverPanel);
            add(lyricsPanel, BorderLayout.CENTER);
            showingCover = false;
        } else {
            remove(lyricsPanel);
            add(coverPanel, BorderLayout.CENTER);
            showingCover = true;
        }
        revalidate();
        repaint();
    }

    public final void setTrack(Track track, boolean cdStateChanged) {
        // A new track or a change in CD state always brings back the cover, so lyrics of the
        // previous track do not stay on screen.
        if (currentTrack != track || cdStateChanged) {
            currentTrack = track;
            if (!showingCover) {
                coverPanel.setCoverImage(null);
                coverPanel.resetCover();
                toggleView();
            }
            coverPanel.showCover(track);
        }
    }

    public final void setLyrics(String lyrics) {
        lyricsPanel.textArea.setText(lyrics);
        // Scrolls the lyrics back to the top for each new text.
        lyricsPanel.textArea.setCaretPosition(0);
        if (showingCover) {
            toggleView();
        }
    }

    private boolean showingCover;
    CoverPanel coverPanel;
    private LyricsPanel lyricsPanel;
    private Track currentTrack;
}
