/*
 * Manages the song-list tabs and remembers, for each tab, its scroll position and selection across
 * switches. Callers assign the public list fields and then call createTabs. It wraps each list in
 * a scroll pane and fills the five-slot arrays in model order, but only songs, albums and
 * statistics become tabs. addKaraokeTab inserts karaoke at position 2. getModelIndex translates
 * the selected tab into model order for saveTabState, restoreTabState and getCurrentScrollPane.
 */
package dk.cyvatec.JavaTunes;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Tabs of song lists whose model order is fixed as songs, albums, karaoke, statistics, rss,
 * even when the karaoke tab is not shown.
 */
public final class SongTabbedPane extends JTabbedPane {

    public SongTabbedPane() {
        karaokeTabAdded = false;
    }

    public final void saveTabState() {
        int index = getModelIndex();
        // A stored position of 0 counts as empty, so a second save before a restore keeps the
        // first values; saving a tab at the top stores 0, which looks empty too.
        if(scrollPositions[index] == 0)
        {
            scrollPositions[index] = scrollPanes[index].getVerticalScrollBar().getValue();
            selectedIndices[index] = lists[index].getSelectedIndex();
        }
    }

    public final void restoreTabState() {
        int index = getModelIndex();
        int scrollpos = scrollPositions[index];
        int selected = selectedIndices[index];
        JList list = lists[index];
        // Clearing the slot lets the next saveTabState record again; the scroll itself waits in
        // the Swing event queue through invokeLater.
        scrollPositions[index] = 0;
        SwingUtilities.invokeLater(new ScrollRestoreTask(this, scrollpos, list, selected));
    }

    public final JScrollPane getCurrentScrollPane() {
        int index = getModelIndex();
        return scrollPanes[index];
    }

    public static void resetTabKeys() {
        // Refills all five keys in the static array that every instance shares.
        tabKeys = (new String[] {
            "|", "|", "|", "|", "|"
        });
    }

    public final void createTabs() {
        songsScroll = new JScrollPane(songList);
        albumsScroll = new JScrollPane(albumList);
        karaokeScroll = new JScrollPane(karaokeList);
        statisticsScroll = new JScrollPane(statisticsList);
        rssScroll = new JScrollPane(rssList);
        addTab(" Songs", new ImageIcon(Icons.songs), songsScroll, "Shows all songs");
        addTab(" Albums", new ImageIcon(Icons.albums), albumsScroll, "Shows songs grouped by albums");
        addTab(" Statistic", new ImageIcon(Icons.statistic), statisticsScroll, "Shows the most played songs");
        setMinimumSize(getPreferredSize());
        setBorder(null);
        songsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        albumsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        karaokeScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        statisticsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPanes = (new JScrollPane[] {
            songsScroll, albumsScroll, karaokeScroll, statisticsScroll, rssScroll
        });
        lists = (new JList[] {
            songList, albumList, karaokeList, statisticsList, rssList
        });
    }

    public final void addKaraokeTab() {
        insertTab(" Karaoke", new ImageIcon(Icons.karaoke), karaokeScroll, "Shows karaoke songs", 2);
        karaokeTabAdded = true;
    }

    public final boolean hasKaraokeTab() {
        return karaokeTabAdded;
    }

    // maps the visible tab to the fixed model order, where slot 2 is karaoke
    public final int getModelIndex() {
        int index = getSelectedIndex();
        // With no karaoke tab, visible index 2 (statistics) maps to model slot 3; indices 0 and 1
        // stay the same.
        if(!karaokeTabAdded && index > 1)
            index++;
        return index;
    }

    private JScrollPane songsScroll;
    private JScrollPane albumsScroll;
    private JScrollPane karaokeScroll;
    private JScrollPane statisticsScroll;
    private JScrollPane rssScroll;
    public SelectionList songList;
    public SelectionList karaokeList;
    public AlbumJList albumList;
    public SelectionList statisticsList;
    public SelectionList rssList;
    public static String tabKeys[] = {
        "|", "|", "|", "|", "|"
    };
    private JScrollPane scrollPanes[];
    private JList lists[];
    /**
     * Static, so saved state is shared across instances and indexed in model order.
     */
    private static int scrollPositions[] = new int[5];
    private static int selectedIndices[] = new int[5];
    private boolean karaokeTabAdded;

}
