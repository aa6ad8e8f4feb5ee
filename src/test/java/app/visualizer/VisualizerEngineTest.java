/*
 * Drives the engine returned by VisualizerEngine.getInstance against small CD+G files written to
 * temporary files. The first test checks the static pixel buffer, the observer notifications and
 * how VisualizerPanel paints them. The second counts threads inside the engine's run method after
 * a stop and a start, and the third toggles full screen by a double-click. Every test shares that
 * engine, so each first removes its observers.
 */
package app.visualizer;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import dk.cyvatec.JavaTunes.Player;

public class VisualizerEngineTest {

    /**
     * Builds one 24-byte packet with 0x09 at byte 0, the instruction at byte 1 and the data from
     * byte 4; bytes not given stay zero, so data may hold at most 20 values.
     */
    private static void packet(ByteArrayOutputStream out, int instruction, int... data) {
        byte[] p = new byte[24];
        p[0] = 0x09;
        p[1] = (byte) instruction;
        for (int i = 0; i < data.length; i++)
            p[4 + i] = (byte) data[i];
        out.write(p, 0, 24);
    }

    /** A .cdg beside the song, played the way Player starts it, drawn into the karaoke panel. */
    @Test
    public void cdgIsDecodedAndDrawn() throws Exception {
        ByteArrayOutputStream cdg = new ByteArrayOutputStream();
        // colours 1 red, 2 green, 3 blue, 4 white; 14 yellow
        packet(cdg, 30, 0, 0, 60, 0, 3, 48, 0, 15, 63, 63);
        packet(cdg, 31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 63, 48);
        packet(cdg, 1, 1, 0);              // memory preset red
        packet(cdg, 1, 3, 1);              // repeat 1: ignored
        packet(cdg, 2, 2);                 // green border
        int[] tile = { 3, 4, 1, 2 };       // blue/white tile at row 1, col 2: pixels (12..17, 12..23)
        packet(cdg, 6, concat(tile, 33));  // 100001: white at x=12 and x=17
        packet(cdg, 38, concat(new int[] { 0, 5, 1, 2 }, 16)); // xor 5 at x=13
        packet(cdg, 20, 14, 0, 0x20);      // scroll preset: 12 rows up, fill colour 14
        cdg.write(new byte[5], 0, 5);      // trailing partial packet
        File f = File.createTempFile("karaoke", ".cdg");
        f.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(cdg.toByteArray());
        fos.close();

        VisualizerEngine engine = VisualizerEngine.getInstance();
        VisualizerPanel panel = new VisualizerPanel(false);
        // The latch waits for seven notifications of any kind, while the second observer counts
        // only those with a non-null argument, which must come to two.
        final CountDownLatch updates = new CountDownLatch(7);
        final AtomicInteger palettes = new AtomicInteger();
        engine.deleteObservers();
        engine.addObserver(panel);
        engine.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg != null)
                    palettes.incrementAndGet();
                updates.countDown();
            }
        });
        engine.source = f.getPath();
        engine.audioPlayer = Player.getInstance();
        engine.start();
        assertTrue(updates.await(5, TimeUnit.SECONDS));
        // The pause gives the engine time after the seventh notification before it is stopped.
        Thread.sleep(200);
        engine.stop();

        assertEquals("both palette halves are announced", 2, palettes.get());
        // The buffer is read as y * 300 + x: px[100 * 300 + 150] is row 100, column 150, and
        // px[12] is row 0, column 12.
        byte[] px = VisualizerEngine.pixels;
        assertEquals(4, px[12]);           // tile scrolled from row 12 to row 0
        assertEquals(3 ^ 5, px[13]);
        assertEquals(3, px[14]);
        assertEquals(4, px[17]);
        assertEquals(2, px[100 * 300]);    // border
        assertEquals(1, px[100 * 300 + 150]);
        assertEquals(14, px[210 * 300 + 150]);

        // Painted at the buffer's own 300 by 216 size, the checks expect the preset red at the
        // centre, the scroll fill's yellow near the bottom right and the tile's white in the top
        // rows.
        panel.setSize(300, 216);
        BufferedImage shot = new BufferedImage(300, 216, BufferedImage.TYPE_INT_RGB);
        panel.paint(shot.getGraphics());
        assertEquals(0xFF0000, shot.getRGB(150, 100) & 0xFFFFFF);
        assertEquals(0xFFFF00, shot.getRGB(290, 208) & 0xFFFFFF);
        assertEquals(0xFFFFFF, shot.getRGB(12, 5) & 0xFFFFFF);
    }

    /** Player stops the karaoke and starts it again for the next song while the loop sleeps. */
    @Test
    public void restartLeavesOneLoopRunning() throws Exception {
        File f = File.createTempFile("empty", ".cdg");
        f.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(f);
        // A thousand all-zero packets give the loop a file to read while it is stopped and
        // started.
        fos.write(new byte[24 * 1000]);
        fos.close();
        VisualizerEngine engine = VisualizerEngine.getInstance();
        engine.deleteObservers();
        engine.source = f.getPath();
        engine.audioPlayer = Player.getInstance();
        engine.start();
        Thread.sleep(100);
        engine.stop();
        engine.start();
        Thread.sleep(100);
        // Counts stack frames of VisualizerEngine.run over all live threads; exactly one means the
        // restart left a single loop running.
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(VisualizerEngine.class.getName()) && frame.getMethodName().equals("run"))
                    loops++;
        engine.stop();
        assertEquals(1, loops);
    }

    /**
     * Makes a 16-value data block from the four head values followed by row twelve times;
     * concat(tile, 33) gives 3, 4, 1, 2 and then 33 twelve times.
     */
    private static int[] concat(int[] head, int row) {
        int[] d = new int[16];
        System.arraycopy(head, 0, d, 0, 4);
        for (int i = 4; i < 16; i++)
            d[i] = row;
        return d;
    }

    @Test
    public void doubleClickTogglesFullScreen() {
        VisualizerPanel panel = new VisualizerPanel(false);
        VisualizerEngine engine = VisualizerEngine.getInstance();
        engine.deleteObservers();
        engine.addObserver(panel);
        MouseEvent twice = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
        // The panel's first mouse listener is taken as the one that handles the double-click.
        MouseListener toggle = panel.getMouseListeners()[0];
        toggle.mouseClicked(twice);
        FullScreenWindow window = VisualizerPanel.fullScreenWindow;
        assertNotNull(window);
        assertTrue(window.isVisible());
        // Still one observer: going full screen leaves a single panel observing the engine.
        assertEquals(1, engine.countObservers());
        VisualizerPanel full = (VisualizerPanel) window.getContentPane().getComponent(0);
        full.getMouseListeners()[0].mouseClicked(new MouseEvent(full, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        assertNull(VisualizerPanel.fullScreenWindow);
        assertFalse(window.isDisplayable());
        // Removing the windowed panel leaves none, so leaving full screen made the windowed panel
        // the only observer again.
        engine.deleteObserver(panel);
        assertEquals("frames go back to the windowed panel", 0, engine.countObservers());
    }
}
