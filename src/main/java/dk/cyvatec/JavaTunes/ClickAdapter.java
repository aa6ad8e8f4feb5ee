package dk.cyvatec.JavaTunes;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A completed click refreshes the config panel. A press alone does nothing.
 */
final class ClickAdapter extends MouseAdapter {
    private final ConfigPanel owner;

    ClickAdapter(ConfigPanel owner) {
        this.owner = owner;
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseClicked(MouseEvent e) {
        owner.refresh();
    }
}
