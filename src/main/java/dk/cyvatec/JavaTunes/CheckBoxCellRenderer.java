/*
 * Draws each list entry by restyling the entry itself, which must be a JCheckBox, with the owning
 * list's colours, font and enabled state. The checkboxes stored in the model are therefore the
 * components that get painted.
 */
package dk.cyvatec.JavaTunes;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public final class CheckBoxCellRenderer implements ListCellRenderer {

    private final StyledList listView;

    protected CheckBoxCellRenderer(StyledList listView) {
        this.listView = listView;
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not a JCheckBox throws ClassCastException here.
        JCheckBox box = (JCheckBox)value;

        box.setBackground(isSelected ? listView.getSelectionBackground() : listView.getBackground());
        box.setForeground(isSelected ? listView.getSelectionForeground() : listView.getForeground());
        box.setEnabled(listView.isEnabled());
        box.setFont(listView.getFont());
        box.setFocusPainted(false);
        box.setBorderPainted(true);
        // A selected row gets the look-and-feel focus border, and other rows get the shared empty
        // border.
        box.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : StyledList.emptyBorder);

        return box;
    }
}
