package app.visualizer;

import app.visualizer.codec.BorderFiller;
import app.visualizer.codec.FrameShifter;
import app.visualizer.codec.PaletteDecoder;
import app.visualizer.codec.ScrollDecoder;
import app.visualizer.codec.SolidFillDecoder;
import app.visualizer.codec.TileDecoder;
import app.preset.PresetFile;
import app.preset.PresetRecord;

import dk.cyvatec.JavaTunes.Player;

import java.awt.Color;
import java.util.Observable;

/**
 * The VisualizerEngine class is responsible for syncronizing the
 * graphical user interface with the audio player.
 */
public final class VisualizerEngine extends Observable implements Runnable {

    /**
     * The thread running the visualizer loop
     */
    private Thread thread;
    /**
     * The player whose playback position the visuals follow
     */
    public Player audioPlayer;
    /**
     * Color indexes of the 300x216 frame
     */
    public static byte[] pixels = new byte[64800];
    /**
     * Backup used to undo a scroll packet whose decoder returns false.
     */
    private static byte[] savedPixels = new byte[64800];
    /**
     * Decoded palette colors
     */
    private Color[] colors = new Color[16];
    /**
     * Palette components as 8-bit values in signed bytes, read when the panel builds its color
     * model.
     */
    public static byte[] red = new byte[16];
    public static byte[] green = new byte[16];
    public static byte[] blue = new byte[16];
    private static final VisualizerEngine instance = new VisualizerEngine();
    //Array of all the PresetRecord's needed to render the visualizer frame data.
    private PresetRecord[] packets;
    //Current index of the PresetRecord array(packets[])
    private int packetIndex;
    /**
     * Tracks how many packets we will handle for each frame
     */
    private int packetsPerFrame = 10;
    /**
     * Tracks the waiting delay we should use between the frames
     */
    private int baseDelay = (int) (packetsPerFrame * 3.333);
    /**
     * Sleep for the next loop; starts at baseDelay, (int)(10 * 3.333) = 33 ms for one loop of 10
     * packets.
     */
    private int delay = baseDelay;
    /**
     * Tracks whather the visualizer is currently running or not
     */
    private boolean running;
    //The name of the PresetFile that is loaded when the VisualizerEngine starts.
    public String source;

    /**
     * Returns the shared VisualizerEngine.
     */
    public static VisualizerEngine getInstance() {
        return instance;
    }

    /**
     * Stops the current running VisualizerEngine.
     * This is a non-blocking call that has the side effect of setting
     * a flag that should stop the visualizer loop in run().
     * The visualizer will not be stopped until the current loop iteration has terminated
     */
    public final void stop() {
        running = false;
    }

    /**
     * Starts this VisualizerEngine
     */
    public final void start() {
        // Restarts from the first record; run() loads the preset file named by source, so source
        // must be set before this call. A thread of the last start is ended first, so only one
        // thread steps packetIndex.
        if (thread != null) {
            running = false;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        packetIndex = 0;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        try {
            PresetFile current = new PresetFile(source);
            packets = current.records;
            int elapsedMs, frameCounter;
            while (running) {
                // Lags the player by 100 ms; while this is not positive the delay is not adjusted.
                elapsedMs = audioPlayer.getElapsedMs() - 100;

                for (frameCounter = 0; frameCounter < packetsPerFrame; frameCounter++) {
                    // Running past the last record throws, which the catch below reports and which
                    // ends the loop.
                    if (packets[packetIndex].getPreset() == PresetRecord.loadColorLow) {
                        PaletteDecoder.decodePalette(packets[packetIndex].getData(), 0, colors);
                        if (storePalette(colors, 0, 8)) {
                            setChanged();
                            notifyObservers(new Object());
                        }
                    } else if (packets[packetIndex].getPreset() == PresetRecord.loadColorHigh) {
                        PaletteDecoder.decodePalette(packets[packetIndex].getData(), 8, colors);
                        if (storePalette(colors, 8, 16)) {
                            setChanged();
                            // The non-null argument tells the panels to rebuild the image with the
                            // new palette.
                            notifyObservers(new Object());
                        }
                    } else if (packets[packetIndex].getPreset() == PresetRecord.tileBlockNormal) {
                        //Draw the tile
                        TileDecoder.drawTile(packets[packetIndex].getData(), pixels, false);

                        //Signal to update the panel
                        publishRedraw();
                    } else if (packets[packetIndex].getPreset() == PresetRecord.tileBlockXor) {
                        TileDecoder.drawTile(packets[packetIndex].getData(), pixels, true);

                        //Signal to update the panel
                        publishRedraw();
                    } else if (packets[packetIndex].getPreset() == PresetRecord.memoryPreset) {
                        // Published only when the fill applied; a non-zero frame index leaves
                        // pixels untouched.
                        if (SolidFillDecoder.fillFrame(packets[packetIndex].getData(), pixels)) {
                            publishUpdate();
                        }
                    } else if (packets[packetIndex].getPreset() == PresetRecord.borderPreset) {
                        BorderFiller.fillBorder(packets[packetIndex].getData(), pixels);

                        //Signal to update the panel
                        publishUpdate();
                    } else if (packets[packetIndex].getPreset() == PresetRecord.scrollCopy) {
                        //backup pixels
                        backupPixels();

                        boolean correctFrame = FrameShifter.shiftFrame(packets[packetIndex].getData(), pixels);

                        //Signal to update the panel
                        publishUpdate();

                        // Observers have already seen the shifted frame; without mode 1 or 2 the
                        // pixels revert so the next packet works on the unshifted frame.
                        if (!correctFrame) {
                            restorePixels();
                        }
                    } else if (packets[packetIndex].getPreset() == PresetRecord.scrollPreset) {
                        //backup pixels
                        backupPixels();

                        boolean correctFrame = ScrollDecoder.scrollFrame(packets[packetIndex].getData(), pixels);

                        publishUpdate();

                        //restore pixels
                        if (!correctFrame) {
                            restorePixels();
                        }
                    }
                    packetIndex++;
                }
                if (elapsedMs > 0) {
                    // Each packet stands for 3.33 ms. Example: after 30 loops packetIndex is 300,
                    // target 999 ms; with elapsedMs 950 the delay becomes 33 + 49 = 82.
                    if (packetIndex * 3.33 > elapsedMs) {
                        // A correction lasts one loop: if the previous delay was already adjusted
                        // in this direction it drops back to baseDelay.
                        if (delay <= baseDelay) {
                            delay = baseDelay + ((int) ((packetIndex * 3.33) - elapsedMs));
                        } else {
                            delay = baseDelay;
                        }
                    } else if (packetIndex * 3.33 < elapsedMs) {
                        if (delay >= baseDelay) {
                            // Can go negative when far behind, e.g. elapsedMs 1100 against 999
                            // gives 33 - 101 = -68, so the next loop skips sleeping to catch up.
                            delay = baseDelay - ((int) (elapsedMs - (packetIndex * 3.33)));
                        } else {
                            delay = baseDelay;
                        }
                    }
                }

                if (delay > 0) {
                    Thread.sleep(delay);
                }
            }
        } catch (Exception e) {
            // Any failure, including loading the preset, ends the thread after printing.
            System.out.println("EX: " + e);
        }
    }//run

    private void publishUpdate() {
        setChanged();
        notifyObservers();
    }

    private void publishRedraw() {
        setChanged();
        notifyObservers();
    }

    /**
     * Copies components start..max-1 and returns true whenever that range is non-empty. The byte
     * cast keeps the low 8 bits, so 255 is stored as -1.
     */
    private static boolean storePalette(final Color[] colors, int start, final int max) {
        boolean stored = false;
        while (start < max) {
            if (red[start] != (byte) colors[start].getRed()) {
                red[start] = (byte) colors[start].getRed();
            }
            if (green[start] != (byte) colors[start].getGreen()) {
                green[start] = (byte) colors[start].getGreen();
            }
            if (blue[start] != (byte) colors[start].getBlue()) {
                blue[start] = (byte) colors[start].getBlue();
            }
            stored = true;
            start++;
        }
        return stored;
    }

    private static void backupPixels() {
        System.arraycopy(pixels, 0, savedPixels, 0, 64800);
    }

    private static void restorePixels() {
        System.arraycopy(savedPixels, 0, pixels, 0, 64800);
    }
}
