/*
 * Forwards any action event, such as a button press, to the owning dialog's close method and
 * ignores the event's details.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener implements ActionListener {
    private final BaseDialog owner;

    CloseActionListener(BaseDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.close();
    }
}
