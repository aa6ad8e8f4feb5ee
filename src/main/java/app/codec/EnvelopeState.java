/*
 * Holds two-element rate and level arrays and two Bounds, reached as stages[0] and stages[1].
 */
package app.codec;

final class EnvelopeState {
    long rates[] = new long[2];
    long levels[] = new long[2];

    long sustain;
    long holdingOne;

    int holdingZero;

    long zeros;

    private Bounds stageA = new Bounds(); 
    private Bounds stageB = new Bounds();

    Bounds stages[] = { stageA, stageB };
}
