package audio.mpeg.decoder;

// Stand-in for the MP3 decoder library's frame decoder (only what the player uses), a thin
// layer over JLayer 1.0.1 (javazoom.jl.decoder.Bitstream and Decoder). decodeFrame() leaves the
// frame's samples decoded; writeOutput(byte[]) puts them into the array as interleaved 16-bit
// little-endian PCM and returns the byte count.

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import audio.mpeg.decoder.header.FrameHeader;
import audio.mpeg.decoder.tag.TagInfo;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class FrameDecoder {

    /** room for the largest frame: 1152 samples for each of 2 channels */
    public byte[] outputBuffer = new byte[1152 * 2 * 2];

    private final InputStream in;
    private DecoderListener listener;
    private Bitstream bitstream;
    private Decoder decoder;
    private Header header;
    private SampleBuffer samples;
    private int streamSize;

    public FrameDecoder(InputStream in) {
        this.in = in;
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    public void init() throws IOException {
        streamSize = in.available();
        bitstream = new Bitstream(in);
        decoder = new Decoder();
    }

    /** Reads the first frame's header and tells the listener; the frame is still decoded next. */
    public FrameHeader readHeader() throws Exception {
        nextFrame();
        FrameHeader h = new FrameHeader();
        h.sampleRate = header.frequency();
        h.channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        h.totalFrames = header.max_number_of_frames(streamSize);
        h.msPerFrame = header.ms_per_frame();
        if (listener != null) {
            listener.headerDecoded(h);
            if (header.vbr()) {
                TagInfo tag = new TagInfo();
                tag.sampleRate = h.sampleRate;
                tag.channels = h.channels;
                listener.tagDecoded(tag);
            }
        }
        return h;
    }

    /** Moves to the next frame (a frame read by readHeader and not yet decoded is kept). */
    public void nextFrame() throws Exception {
        header = bitstream.readFrame();
        if (header == null)
            throw new EOFException();
    }

    public void decodeFrame() throws Exception {
        samples = null;
        try {
            samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
        } finally {
            bitstream.closeFrame();
        }
    }

    /** Copies the last decoded frame into out as 16-bit little-endian PCM; returns the bytes. */
    public int writeOutput(byte[] out) {
        if (samples == null)
            return 0;
        short[] s = samples.getBuffer();
        int n = samples.getBufferLength();
        for (int i = 0; i < n; i++) {
            out[2 * i] = (byte) s[i];
            out[2 * i + 1] = (byte) (s[i] >> 8);
        }
        return 2 * n;
    }
}
