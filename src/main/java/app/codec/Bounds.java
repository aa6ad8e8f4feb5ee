package app.codec;

/**
 * A low and a high value with three deltas, all starting at zero.
 */
final class Bounds {
    long low;
    long deltas[] = { 0,0,0 };
    long high;
}
