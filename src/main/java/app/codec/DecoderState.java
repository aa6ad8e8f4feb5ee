/*
 * Groups per-stream decoding state: the block limits, an input window, per-channel envelope data,
 * short counters and a fixed bank of sixteen filter states.
 */
package app.codec;

final class DecoderState {
    /**
     * Header2 is the same type that readBlockHeader fills from a block header.
     */
    Header2 limits = new Header2();
    InputBuffer window = new InputBuffer();
    EnvelopeState channels = new EnvelopeState();

    int envelopeCount = 0;
    int muted;

    long sampleIndex;
    long crc;

    short sentBits;
    short zeros;
    short ones;
    short dups;
    short offset;
    short length;
    short rate;
    short level;


    private FilterState envA = new FilterState();
    private FilterState envB = new FilterState();
    private FilterState envC = new FilterState();
    private FilterState envD = new FilterState();
    private FilterState envE = new FilterState();
    private FilterState envF = new FilterState();
    private FilterState envG = new FilterState();
    private FilterState envH = new FilterState();
    private FilterState envI = new FilterState();
    private FilterState envJ = new FilterState();
    private FilterState envK = new FilterState();
    private FilterState envL = new FilterState();
    private FilterState envM = new FilterState();
    private FilterState envN = new FilterState();
    private FilterState envO = new FilterState();
    private FilterState envP = new FilterState();

    /**
     * The sixteen private fields exist only to fill this array, so envelopes[0] is envA and
     * envelopes[15] is envP; its length equals maxEnvelopes.
     */
    FilterState[] envelopes = { envA,envB,envC,envD,envE,envF,envG,envH,
                             envI,envJ,envK,envL,envM,envN,envO,envP };
}
