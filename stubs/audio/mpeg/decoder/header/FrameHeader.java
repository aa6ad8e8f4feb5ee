package audio.mpeg.decoder.header;

// Stand-in for the MP3 decoder library's frame header (only what the player uses),
// filled from a javazoom.jl.decoder.Header (JLayer 1.0.1).

public class FrameHeader {

    public int sampleRate;
    public int channels;
    /** frames in the stream: the VBR tag's count, else stream bytes / frame size */
    public int totalFrames;
    public float msPerFrame;
}
