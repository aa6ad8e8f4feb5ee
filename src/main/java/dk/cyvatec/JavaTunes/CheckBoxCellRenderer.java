package dk.cyvatec.JavaTunes;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Every list value must be a JCheckBox, or the cast throws. The same box is returned, so its
 * checked state persists between paints.
 */
public final class CheckBoxCellRenderer implements ListCellRenderer {

    private final StyledList listView;

    protected CheckBoxCellRenderer(StyledList listView) {
        this.listView = listView;
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JCheckBox j = (JCheckBox)value;

        // Colours, font and enabled state come from the StyledList, not from the list argument.
        j.setBackground(isSelected ? listView.getSelectionBackground() : listView.getBackground());
        j.setForeground(isSelected ? listView.getSelectionForeground() : listView.getForeground());
        j.setEnabled(listView.isEnabled());
        j.setFont(listView.getFont());
        j.setFocusPainted(false);
        j.setBorderPainted(true);
        // Only a selected cell gets the focus highlight border.
        j.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : StyledList.emptyBorder);

        return j;
    }
}
