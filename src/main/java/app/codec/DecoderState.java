package app.codec;

/**
 * Mutable state shared within the codec package, with sixteen envelopes.
 */
final class DecoderState {
    Limits limits = new Limits();
    InputBuffer window = new InputBuffer();
    EnvelopeState channels = new EnvelopeState();

    int index = 0;
    int count;

    long start;
    long end;

    short flags;
    short step;
    short pitch;
    short gain;
    short offset;
    short length;
    short rate;
    short level;


    private Envelope envA = new Envelope();
    private Envelope envB = new Envelope();
    private Envelope envC = new Envelope();
    private Envelope envD = new Envelope();
    private Envelope envE = new Envelope();
    private Envelope envF = new Envelope();
    private Envelope envG = new Envelope();
    private Envelope envH = new Envelope();
    private Envelope envI = new Envelope();
    private Envelope envJ = new Envelope();
    private Envelope envK = new Envelope();
    private Envelope envL = new Envelope();
    private Envelope envM = new Envelope();
    private Envelope envN = new Envelope();
    private Envelope envO = new Envelope();
    private Envelope envP = new Envelope();

    /**
     * The array holds the same objects as envA..envP, so a change through either name shows in
     * both; index 0 is envA and index 15 is envP.
     */
    Envelope[] envelopes = { envA,envB,envC,envD,envE,envF,envG,envH,
                             envI,envJ,envK,envL,envM,envN,envO,envP };
}
