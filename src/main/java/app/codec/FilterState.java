/*
 * Holds one pass: order, step, two coefficients, and per-channel histories.
 */
package app.codec;

final class FilterState
{
   short order,step;
   short coefA,coefB;
   int [] historyA = new int[DecoderConstants.shift8];
   int [] historyB = new int[DecoderConstants.shift8];
}
