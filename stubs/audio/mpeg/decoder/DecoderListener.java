package audio.mpeg.decoder;

// Stand-in for the MP3 decoder library's listener interface (only what the player uses).
// Told the stream format by the first frame header and by a VBR tag; the PCM is not passed
// here but left in FrameDecoder.outputBuffer.

import audio.mpeg.decoder.header.FrameHeader;
import audio.mpeg.decoder.tag.TagInfo;

public interface DecoderListener {

    void headerDecoded(FrameHeader header);

    void tagDecoded(TagInfo tag);
}
