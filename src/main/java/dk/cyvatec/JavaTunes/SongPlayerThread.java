/*
 * Singleton thread that polls every 100 ms for a song left by play(). It plays that song through
 * the Player singleton and dispatches AudioStarted with the success flag. play() only records a
 * request, so a newer call before the next poll replaces the older one, and only the latest plays.
 * The requests take effect only once this thread has been started.
 */
package dk.cyvatec.JavaTunes;

import dk.cyvatec.util.Logger;

final class SongPlayerThread extends Thread {

    private static final SongPlayerThread instance = new SongPlayerThread();
    private Track currentSong = null;
    private Track pendingSong = null;
    private boolean albumMode;
    private boolean blank;
    private int missingSongCount = 0;

    public static SongPlayerThread getInstance() {
        return instance;
    }

    protected SongPlayerThread() {}

    public final synchronized void play(Track song, boolean albumMode, boolean blank) {
        this.blank = blank;
        this.albumMode = albumMode;
        this.pendingSong = song;
    }

    public final void run() {
        try {
            while (true) {
                if (this.pendingSong != null) {
                    // The flags are taken with the song, so a later play() cannot change them.
                    boolean blank, albumMode;
                    // The pending song and its flags are taken together under the same lock that
                    // play() holds, so they always belong to one request.
                    synchronized (this) {
                        this.currentSong = this.pendingSong;
                        this.pendingSong = null;
                        blank = this.blank;
                        albumMode = this.albumMode;
                    }

                    Player player = Player.getInstance();
                    boolean success = false;
                    if ((success = player.play(this.currentSong, blank, albumMode)) == false) {
                        StatusBar.showMessage("Could not locate song");
                        this.missingSongCount++;
                    } else {
                        this.missingSongCount = 0;
                    }

                    // Any success resets the count. With the default of 10, the ninth straight
                    // failure still dispatches AudioStarted(false). The tenth dispatches
                    // AudioMediaNotFound instead and resets the count to 0.
                    if (missingSongCount > 0 && missingSongCount >= Config.getInt("MaxMissingSongs", 10)) {
                        if (PlayerEvents.listener != null) {
                            PlayerEvents.listener.dispatch(null, "AudioMediaNotFound");
                        }
                        missingSongCount = 0;
                    } else if (PlayerEvents.listener != null) {
                        PlayerEvents.listener.dispatch(new Boolean(success), "AudioStarted");
                    }
                }
                Thread.sleep(100);
            }

        } catch (Exception ex) {
            // Any exception, including an interrupt during the sleep, is logged and ends the loop
            // for good.
            Logger.logError(ex);
        }
    }
}
