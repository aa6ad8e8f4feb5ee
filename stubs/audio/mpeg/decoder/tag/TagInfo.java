package audio.mpeg.decoder.tag;

// Stand-in for the MP3 decoder library's tag info (only what the player uses): the format
// given with a VBR (Xing/VBRI) tag in the first frame.

public class TagInfo {

    public int sampleRate;
    public int channels;
}
