package dk.cyvatec.JavaTunes;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import dk.cyvatec.playlist.SongReader;
import dk.cyvatec.util.Logger;

/**
 * Files dropped on the queue are queued through addPath. Audio files dropped on a library list
 * are added to the library, marked with DRAG_AND_DROP, and shown by the "drag and drop" search.
 */
final class DropHandler implements DropTargetListener {
	/** Track.sourceType of a track added by a drop. */
	static final int DRAG_AND_DROP = 1;

	private final MainFrame frame;
	private final boolean toQueue;

	DropHandler(MainFrame frame, boolean toQueue) {
		this.frame = frame;
		this.toQueue = toQueue;
	}

	public final void dragEnter(DropTargetDragEvent e) {
	}

	public final void dragOver(DropTargetDragEvent e) {
	}

	public final void dropActionChanged(DropTargetDragEvent e) {
	}

	public final void dragExit(DropTargetEvent e) {
	}

	public final void drop(DropTargetDropEvent e) {
		try {
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			addFiles(getFiles(e.getTransferable()));
			e.dropComplete(true);
		} catch (Exception ex) {
			Logger.error("Drop ", ex);
			e.dropComplete(false);
		}
	}

	/**
	 * A file list, or on Linux desktops a text/uri-list with one file: URI a line.
	 */
	private static List getFiles(Transferable t) throws Exception {
		if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			return (List) t.getTransferData(DataFlavor.javaFileListFlavor);
		ArrayList files = new ArrayList();
		DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
		if (t.isDataFlavorSupported(uriList)) {
			StringTokenizer lines = new StringTokenizer((String) t.getTransferData(uriList), "\r\n");
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken().trim();
				if (line.startsWith("file:"))
					files.add(new File(new URI(line)));
			}
		}
		return files;
	}

	private void addFiles(List files) {
		boolean added = false;
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			String path = file.getAbsolutePath();
			if (toQueue) {
				frame.addPath(path, true);
			} else if (Track.pathType(path) != 0) {
				// A file already in the library is not added twice, only marked.
				Track track = LibraryWorker.findByPath(path);
				if (track == null) {
					track = new SongReader().readTrack(file);
					LibraryWorker.addTrack(track);
				}
				track.sourceType = DRAG_AND_DROP;
				added = true;
			}
		}
		if (added) {
			// The tab filter keys are cleared, so a second drop shows its tracks too.
			SongTabbedPane.resetTabKeys();
			frame.setDragSearch();
		}
	}
}
