package dk.cyvatec.JavaTunes;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * One row per SongPair, shown as its text "first = second". The rows are the given Vector itself,
 * so the owner adds and removes pairs there and fires the matching event.
 */
final class PairTableModel extends AbstractTableModel {
	Vector pairs;

	PairTableModel(Vector pairs) {
		this.pairs = pairs;
	}

	public final int getRowCount() {
		// The shared Vector is read on each call, so the rows follow its changes once the owner
		// fires an event.
		return pairs.size();
	}

	public final int getColumnCount() {
		return 1;
	}

	public final String getColumnName(int column) {
		return "Duplicates";
	}

	public final Object getValueAt(int row, int column) {
		// The column index is ignored because the only column holds the pair's text.
		return pairs.get(row).toString();
	}
}
