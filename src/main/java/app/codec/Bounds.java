package app.codec;

/**
 * A low and a high value with three medians, all starting at zero.
 */
final class Bounds {
    long low;
    long medians[] = { 0,0,0 };
    long high;
}
