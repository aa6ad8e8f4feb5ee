package app.codec;

import java.io.DataInputStream;

/**
 * One decode pass: header, decoder state, input stream and a 1024-byte working buffer.
 */
public final class DecodeContext {
    Header header;
    DecoderState state;

    DataInputStream input;

    /**
     * Set by Unpacker.open: total samples per channel (-1 unknown), and below the number of
     * channels unpack gives.
     */
    long totalSamples;
    long limit;

    int channels = 0;
    int bufferLen;
    /**
     * HeaderReader sizes reads against this length, so a larger payload is skipped instead of
     * kept.
     */
    byte[] buffer = new byte[1024];

    public DecodeContext() { 
        this.header = new Header();
        this.state = new DecoderState();
    }
}
