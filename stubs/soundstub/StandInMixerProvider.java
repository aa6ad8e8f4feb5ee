/*
 * Unlike a real Java Sound mixer, Device counts as open without open() ever being called and
 * reports none of its open lines. Neither Device nor Output ever sends a LineEvent to a listener.
 */
package soundstub;

// Stand-in for a sound card: one mixer whose SourceDataLine takes 16-bit signed little-endian
// PCM at real-time pace and offers a MASTER_GAIN control. When the system property
// "stub.audio.capture" names a file, every write is appended to it, scaled by that gain.
// When another provider offers a mixer with a SourceDataLine (a real sound card), this one lists
// no mixer, so the real device is used.

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ServiceLoader;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

    public static final String CAPTURE_PROPERTY = "stub.audio.capture";

    static final Mixer.Info INFO = new Mixer.Info("Stand-in output", "stub", "Paced PCM output without a sound card", "1.0") {};
    static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
            new AudioFormat[] { new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false) },
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private static final Device DEVICE = new Device();
    private static Boolean realDevice;

    public Mixer.Info[] getMixerInfo() {
        return hasRealDevice() ? new Mixer.Info[0] : new Mixer.Info[] { INFO };
    }

    private static synchronized boolean hasRealDevice() {
        if (realDevice == null) {
            realDevice = Boolean.FALSE;
            for (MixerProvider p : ServiceLoader.load(MixerProvider.class)) {
                if (p instanceof StandInMixerProvider)
                    continue;
                try {
                    for (Mixer.Info i : p.getMixerInfo())
                        if (p.getMixer(i).isLineSupported(new Line.Info(SourceDataLine.class)))
                            realDevice = Boolean.TRUE;
                } catch (Exception e) {
                    // a provider that fails offers no device
                }
            }
        }
        return realDevice.booleanValue();
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && !INFO.equals(info))
            throw new IllegalArgumentException("not the stand-in mixer: " + info);
        return DEVICE;
    }

    static final class Device implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE_INFO }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("unsupported line: " + info);
            AudioFormat f = new AudioFormat(44100, 16, 2, true, false);
            if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
                f = ((DataLine.Info) info).getFormats()[0];
            return new Output(f);
        }

        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() {}
        public void close() {}
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    /** The line: a buffer that empties at the format's byte rate while the line runs. */
    static final class Output implements SourceDataLine {
        private AudioFormat format;
        private int bufferSize;
        private boolean open, running;
        private long written;      // bytes taken since open
        private double played;     // bytes played since open
        private long lastTick;
        private int flushes;       // a flush ends a write that waits for room
        private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {};

        Output(AudioFormat f) { format = f; }

        private double bytesPerNano() { return format.getFrameRate() * format.getFrameSize() / 1e9; }

        private void advance() {
            long now = System.nanoTime();
            if (running)
                played = Math.min(written, played + (now - lastTick) * bytesPerNano());
            lastTick = now;
        }

        public void open(AudioFormat f, int size) throws LineUnavailableException {
            if (!f.matches(LINE_INFO.getFormats()[0]))
                throw new IllegalArgumentException("unsupported format: " + f);
            synchronized (this) {
                format = f;
                bufferSize = size > 0 ? size - size % f.getFrameSize() : (int) (f.getFrameRate() / 2) * f.getFrameSize();
                written = 0;
                played = 0;
                open = true;
                lastTick = System.nanoTime();
            }
        }

        public void open(AudioFormat f) throws LineUnavailableException { open(f, AudioSystem.NOT_SPECIFIED); }
        public void open() throws LineUnavailableException { open(format); }

        public synchronized void close() { open = false; running = false; notifyAll(); }
        public synchronized void start() { advance(); running = true; notifyAll(); }
        public synchronized void stop() { advance(); running = false; notifyAll(); }
        public synchronized void flush() { advance(); played = written; flushes++; notifyAll(); }

        public int write(byte[] b, int off, int len) {
            int frame = format.getFrameSize();
            if (len % frame != 0)
                throw new IllegalArgumentException("not a whole number of frames: " + len);
            int done = 0;
            synchronized (this) {
                int flushCount = flushes;
                while (done < len && open && flushCount == flushes) {
                    advance();
                    int room = (int) (bufferSize - (written - (long) played));
                    room -= room % frame;
                    if (room <= 0) {
                        // a stopped line returns what it took so far
                        if (!running)
                            break;
                        try {
                            wait(5);
                        } catch (InterruptedException e) {
                            break;
                        }
                        continue;
                    }
                    int n = Math.min(room, len - done);
                    capture(b, off + done, n);
                    written += n;
                    done += n;
                }
            }
            return done;
        }

        // appends the samples, scaled by the master gain, to the file the property names
        private void capture(byte[] b, int off, int n) {
            String name = System.getProperty(CAPTURE_PROPERTY);
            if (name == null)
                return;
            double scale = Math.pow(10, gain.getValue() / 20);
            byte[] out = new byte[n];
            for (int i = 0; i + 1 < n; i += 2) {
                long v = Math.round(((b[off + i] & 0xff) | (b[off + i + 1] << 8)) * scale);
                v = Math.max(-32768, Math.min(32767, v));
                out[i] = (byte) v;
                out[i + 1] = (byte) (v >> 8);
            }
            try (FileOutputStream fos = new FileOutputStream(name, true)) {
                fos.write(out);
            } catch (IOException e) {
                System.err.println("stand-in audio capture: " + e);
            }
        }

        /**
         * A real SourceDataLine's drain on a stopped line blocks until the line runs again and its
         * queue empties. This drain returns at once when the line is stopped or closed, including
         * when that happens while it waits.
         */
        public synchronized void drain() {
            while (open && running) {
                advance();
                if (played >= written)
                    break;
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        public synchronized boolean isRunning() { return running; }
        public synchronized boolean isActive() { advance(); return running && played < written; }
        public synchronized boolean isOpen() { return open; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        public synchronized int available() { advance(); return (int) (bufferSize - (written - (long) played)); }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public synchronized long getLongFramePosition() { advance(); return (long) played / format.getFrameSize(); }
        public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
        public Control[] getControls() { return new Control[] { gain }; }
        public boolean isControlSupported(Control.Type control) { return FloatControl.Type.MASTER_GAIN.equals(control); }

        public Control getControl(Control.Type control) {
            if (!isControlSupported(control))
                throw new IllegalArgumentException("unsupported control: " + control);
            return gain;
        }

        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }
}
