/*
 * Static hub that forwards player notifications as named events to one shared dispatcher. Each
 * call does nothing while listener is null, and only the lyrics event carries a source track.
 */
package dk.cyvatec.JavaTunes;

import dk.cyvatec.util.EventDispatcher;

public final class PlayerEvents {

    public static EventDispatcher listener;

    public static void notifyMetaDataChanged() {
        if (listener != null) {
            listener.dispatch(null, "MetaDataChanged");
        }
    }

    public static void notifyAudioEnded() {
        if (listener != null) {
            listener.dispatch(null, "AudioEnded");
        }
    }

    public static void notifyLyricsLoaded(Track origin) {
        if (listener != null) {
            listener.dispatch(origin, "LyricsLoaded");
        }
    }
}
