/*
 * Sends the window-closing event to the owning dialog's close method and ignores the event's
 * details.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseWindowListener extends WindowAdapter {
    private final BaseDialog owner;

    CloseWindowListener(BaseDialog owner) {
        this.owner = owner;
    }

    public final void windowClosing(WindowEvent e) {
        owner.close();
    }
}
