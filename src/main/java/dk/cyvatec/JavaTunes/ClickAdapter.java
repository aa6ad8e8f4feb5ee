package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A completed click refreshes the cover panel. A press alone does nothing.
 */
final class ClickAdapter extends MouseAdapter {
    private final CoverPanel owner;

    ClickAdapter(CoverPanel owner) {
        this.owner = owner;
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseClicked(MouseEvent e) {
        owner.refresh();
    }
}
