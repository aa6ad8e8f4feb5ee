/*
 * Holds the one playback controller that starts, pauses, stops and adjusts the current track. play
 * stops any previous decoder and records the track. openDecoder then picks a decoder thread by the
 * track's codec byte, and play starts it, along with a karaoke visualizer when a .cdg file sits
 * beside the audio. updateTrackInfo, getElapsedMs and the volume methods read from or forward to
 * that decoder while playing is true. play and stop are synchronized on the instance.
 */
package dk.cyvatec.JavaTunes;

import java.io.InputStream;

import dk.cyvatec.util.Logger;
import app.visualizer.VisualizerEngine;

public final class Player {

    public static Player getInstance() {
        return instance;
    }

    protected Player() {
        paused = false;
        playing = false;
    }

    public final synchronized boolean play(Track t, boolean blank, boolean albumMode) {
        Logger.debug("playFile: " + t.path);
        // Local files that are missing are refused before the running track is stopped; remote
        // paths are not checked.
        if(!Track.isRemote(t.path) && !AppConfig.fileExists(t.path))
            return false;
        t.playedSeconds = 0;
        t.submitted = false;
        stop(blank);
        // Must be set before openDecoder, which stores the file size and sample count through
        // currentTrack.
        currentTrack = t;
        playing = true;
        stopKaraoke();
        if(openDecoder(t, albumMode))
        {
            decoder.start();
            // Karaoke errors are only logged; audio playback has already started and goes on.
            try
            {
                // a .cdg file next to the audio file enables karaoke
                String cdgPath;
                // The extension is replaced: "song.flac" becomes "song.cdg".
                if(AppConfig.fileExists(cdgPath = t.path.substring(0, t.path.lastIndexOf('.') + 1) + "cdg"))
                {
                    Logger.debug("Karaoke start");
                    karaokePlayer = VisualizerEngine.getInstance();
                    karaokePlayer.source = cdgPath;
                    karaokePlayer.audioPlayer = this;
                    karaokePlayer.start();
                }
            }
            catch(Exception e)
            {
                Logger.error(e);
            }
            return true;
        } else
        {
            // openDecoder has already logged the failure; clearing playing makes updateTrackInfo
            // and getElapsedMs report nothing.
            playing = false;
            return false;
        }
    }

    public final boolean hasKaraoke()
    {
        if(karaokePlayer != null)
            return true;
        else
            return false;
    }

    private void stopKaraoke()
    {
        if(karaokePlayer != null)
            karaokePlayer.stop();
        karaokePlayer = null;
    }

    public final void updateTrackInfo() {
        if(playing)
        {
            String desc = null;
            int elapsed = 0;
            if(decoder != null)
            {
                desc = decoder.describe();
                if(desc != null)
                    currentTrack.bitrateText = desc;
                // Milliseconds are truncated to whole seconds, so 61500 gives 61; a result of 0
                // leaves playedSeconds unchanged.
                elapsed = decoder.getElapsedMillis() / 1000;
            }
            if(elapsed > 0 && currentTrack != null)
                currentTrack.playedSeconds = elapsed;
        }
    }

    public final int getElapsedMs()
    {
        if(playing && decoder != null)
            return decoder.getElapsedMillis();
        else
            return 0;
    }

    /**
     * Safe to call with no decoder; blank is passed to the decoder's stop.
     */
    public final synchronized void stop(boolean blank) {
        paused = false;
        stopKaraoke();
        if(decoder != null)
        {
            decoder.stop(blank);
            decoder = null;
        }
        playing = false;
    }

    private boolean openDecoder(Track t, boolean albumMode) {
        try
        {
            InputStream stream;
            TrackReader streamLoader = new TrackReader();
            // Codec 2 takes the Ogg path, where a remote stream is wrapped in MetadataInputStream;
            // every other codec is opened through openSource.
            byte codec = t.getCodec();
            if(codec == 2)
            {
                // A duration of 0 selects the backward scan below for the last page's sample
                // count.
                boolean first = t.duration == 0;
                if(Track.isRemote(t.path))
                {

                    stream = new MetadataInputStream(streamLoader.openRemote(t.path, first), t);
                } else
                {
                    stream = streamLoader.openFile(t.path, first);
                }
                if(first)
                {
                    // the granule position of the last Ogg page gives the total sample count
                    for(int i = streamLoader.bufferSize - 4; i >= 0; i--)
                        if(streamLoader.buffer[i] == 79 && streamLoader.buffer[i + 1] == 103 && streamLoader.buffer[i + 2] == 103 && streamLoader.buffer[i + 3] == 83)
                        {
                            // Builds the low 32 bits of the little-endian 64-bit granule position
                            // from bytes 6 to 9 after the capture pattern; because the scan runs
                            // backward, the last page in the buffer is the one used.
                            streamLoader.totalSamples = streamLoader.buffer[i + 6] & 0xff & 0xff | (streamLoader.buffer[i + 7] & 0xff) << 8 & 65280 | (streamLoader.buffer[i + 8] & 0xff) << 16 & 0xff0000 | (streamLoader.buffer[i + 9] & 0xff) << 24 & 0xff000000;
                            break;
                        }

                }
            } else
            {
                stream = streamLoader.openSource(t);
            }
            currentTrack.fileSize = (int)streamLoader.length;
            // Only a non-negative count replaces the track's value.
            if(streamLoader.totalSamples > -1)
                currentTrack.totalSamples = streamLoader.totalSamples;
            if((codec = t.getCodec()) == 3)
                decoder = new Codec3DecoderThread(stream, t, albumMode);
            else
            if(codec == 2)
                decoder = new VorbisDecoderThread(stream, t, albumMode);
            else
            if(codec == 4)
                decoder = new Codec4DecoderThread(stream, t, albumMode);
            else
            if(codec == 1 || codec == 0)
            {
                // prepare runs here, before play calls start, and these tracks get decoderMode 1.
                decoder = new Mp3Decoder(stream, t, albumMode);
                ((Mp3Decoder)decoder).prepare();
                t.decoderMode = 1;
            } else
            {
                // Any other codec falls into the catch, so play returns false.
                throw new Exception("Uknown codec");
            }
            return true;
        }
        catch(Exception e)
        {
            Logger.error(e);
        }
        return false;
    }

    public final void seek(int speed) {
        // Sets the play speed: 4 while ">>" is held, 1 after; nothing happens without a decoder.
        if(this.decoder != null)
            this.decoder.setSpeed(speed);
    }

    public final void togglePause() {
        if(decoder == null)
        {
            return;
        } else
        {
            paused = !paused;
            // Output lines are flushed on every toggle; without a decoder nothing changes.
            AudioPlayerThread.flushLines();
            return;
        }
    }

    public final Track getCurrentTrack() {
        return currentTrack;
    }
    public static int getVolumePercent() {
        // A volume of 0.5 reports 50.
        return (int)(volume * 100D);
    }

    public final void setVolumePercent(int vol) {
        // 75 becomes 0.75; the value is stored even when idle, but only a playing decoder is told
        // at once.
        volume = (double)vol / 100D;
        if(playing && decoder != null)
            decoder.setVolume(volume);
    }

    public boolean paused;
    public boolean playing;
    private Track currentTrack;
    private VisualizerEngine karaokePlayer;
    private AudioPlayerThread decoder;
    public static double volume = 1.0D;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final Player instance = new Player();

}
