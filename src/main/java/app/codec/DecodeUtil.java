package app.codec;

/**
 * Value conversions for the header packets, and the word decoder that reads the residuals of a
 * block from its bit stream.
 */
final class DecodeUtil {

  /**
   * Fractions of the 8.8 logarithms: entry i is 256 * 2^(i/256) - 256, rounded.
   */
  private static final int[] EXP2 = new int[256];

  static {
    for (int i = 0; i < 256; i++)
      EXP2[i] = (int) Math.round(256 * Math.pow(2, i / 256.0)) - 256;
  }

  /**
   * Stored weights are eighths: 127 gives 1016 + 8 = 1024, -128 gives -1024.
   */
  static int toCoefficient(byte w) {
    int r = w << 3;
    if (r > 0)
      r += (r + 64) >> 7;
    return r;
  }

  /**
   * Signed 8.8 base-2 logarithm to its value: 0x0800 gives 256, -0x0100 gives -1.
   */
  static int toSample(short log) {
    final int l = Math.abs(log);
    final int v = EXP2[l & 0xff] | 0x100;
    final int e = l >> 8;
    final int r = e <= 9 ? v >> (9 - e) : v << (e - 9);
    return log < 0 ? -r : r;
  }

  /**
   * Type 5: the three medians of each channel as 16-bit logarithms, 6 bytes for mono data and 12
   * otherwise; any other length rejects the packet. The word state of the previous block is
   * dropped.
   */
  static int readPacketValues(final DecoderState state, final Packet pkt) {
    final boolean mono = (state.limits.flags & (DecoderConstants.monoFlag | DecoderConstants.falseStereo)) != 0;
    if (pkt.length != (mono ? 6 : 12))
      return 0;
    state.channels = new EnvelopeState();
    for (int i = 0; i < pkt.length; i += 2)
      state.channels.stages[i / 6].medians[(i / 2) % 3] = toSample((short) readShort(pkt.data, i));
    return DecoderConstants.flagOne;
  }

  /**
   * Type 6 (hybrid): slow levels when size512 is set, the bitrate accumulators, then optionally
   * the bitrate deltas, one 16-bit value per channel each. Bytes left over reject the packet.
   */
  static int readPacketData(final DecoderState state, final Packet pkt) {
    final EnvelopeState w = state.channels;
    final int chans = (state.limits.flags & (DecoderConstants.monoFlag | DecoderConstants.falseStereo)) != 0 ? 1 : 2;
    int dx = 0;
    if ((state.limits.flags & DecoderConstants.size512) != 0)
      for (int c = 0; c < chans; c++, dx += 2)
        w.stages[c].low = toSample((short) readShort(pkt.data, dx));
    for (int c = 0; c < chans; c++, dx += 2)
      w.levels[c] = (long) readShort(pkt.data, dx) << 16;
    if (dx < pkt.length)
    {
      for (int c = 0; c < chans; c++, dx += 2)
        w.rates[c] = toSample((short) readShort(pkt.data, dx));
      if (dx < pkt.length)
        return 0;
    } else
      w.rates[0] = w.rates[1] = 0;
    return DecoderConstants.flagOne;
  }

  /**
   * Reads count words of a lossless block into d: count values for mono data, else count
   * interleaved pairs. Each word is coded against three adaptive medians (a run of ones picks the
   * zone, a truncated binary code the offset in it, one bit the sign); while both first medians
   * are below 2 runs of zeros are sent as counts. Returns the words per channel read, fewer when
   * the stream gives only ones.
   */
  static int readWords(final DecoderState state, final int[] d, final int count) {
    final EnvelopeState w = state.channels;
    final InputBuffer bs = state.window;
    final boolean mono = (state.limits.flags & (DecoderConstants.monoFlag | DecoderConstants.falseStereo)) != 0;
    final int total = mono ? count : count * 2;
    int n;
    for (n = 0; n < total; n++)
    {
      final long[] m = w.stages[mono ? 0 : n & 1].medians;
      long ones;
      if ((w.stages[0].medians[0] & ~1) == 0 && (w.stages[1].medians[0] & ~1) == 0 && w.holdingZero == 0 && w.holdingOne == 0)
      {
        if (w.zeros > 0)
        {
          if (--w.zeros > 0)
          {
            d[n] = 0;
            continue;
          }
        } else
        {
          w.zeros = readCount(bs);
          if (w.zeros < 0)
            break;
          if (w.zeros > 0)
          {
            for (int i = 0; i < 3; i++)
              w.stages[0].medians[i] = w.stages[1].medians[i] = 0;
            d[n] = 0;
            continue;
          }
        }
      }
      // holdingZero and holdingOne keep a zero or a one left over from the previous word's run
      if (w.holdingZero != 0)
      {
        ones = 0;
        w.holdingZero = 0;
      } else
      {
        for (ones = 0; ones < 17 && BitReader.readBit(bs).bufferPos != 0; ones++);
        if (ones == 17)
          break;
        if (ones == 16)
        {
          ones = readCount(bs);
          if (ones < 0)
            break;
          ones += 16;
        }
        if (w.holdingOne != 0)
        {
          w.holdingOne = ones & 1;
          ones = (ones >> 1) + 1;
        } else
        {
          w.holdingOne = ones & 1;
          ones >>= 1;
        }
        w.holdingZero = (int) (~w.holdingOne & 1);
      }
      // zone bounds from the medians (in 1/16), which then adapt with divisors 128, 64 and 32
      long low, high;
      if (ones == 0)
      {
        low = 0;
        high = m[0] >> 4;
        m[0] -= ((m[0] + 126) / 128) * 2;
      } else
      {
        low = (m[0] >> 4) + 1;
        m[0] += ((m[0] + 128) / 128) * 5;
        if (ones == 1)
        {
          high = low + (m[1] >> 4);
          m[1] -= ((m[1] + 62) / 64) * 2;
        } else
        {
          low += (m[1] >> 4) + 1;
          m[1] += ((m[1] + 64) / 64) * 5;
          if (ones == 2)
          {
            high = low + (m[2] >> 4);
            m[2] -= ((m[2] + 30) / 32) * 2;
          } else
          {
            low += (ones - 2) * ((m[2] >> 4) + 1);
            high = low + (m[2] >> 4);
            m[2] += ((m[2] + 32) / 32) * 5;
          }
        }
      }
      low &= 0x7fffffff;
      high &= 0x7fffffff;
      if (low > high)
        high = low;
      final int v = (int) (readCode(bs, high - low) + low);
      d[n] = BitReader.readBit(bs).bufferPos != 0 ? ~v : v;
    }
    return mono ? n : n / 2;
  }

  /**
   * A count sent as k ones and a zero, then the k-1 bits below a leading one; -1 after 33 ones.
   */
  private static long readCount(final InputBuffer bs) {
    int k = 0;
    while (k < 33 && BitReader.readBit(bs).bufferPos != 0)
      k++;
    if (k == 33)
      return -1;
    if (k < 2)
      return k;
    return BitReader.readBits(k - 1, bs) | (1L << (k - 1));
  }

  /**
   * A value 0..max in the fewest bits: with b bits for max, the low codes take b-1 bits and the
   * rest one more.
   */
  private static long readCode(final InputBuffer bs, final long max) {
    final int bits = 64 - Long.numberOfLeadingZeros(max);
    if (bits == 0)
      return 0;
    final long extras = (1L << bits) - max - 1;
    long code = BitReader.readBits(bits - 1, bs);
    if (code >= extras)
    {
      code = (code << 1) - extras;
      if (BitReader.readBit(bs).bufferPos != 0)
        code++;
    }
    return code;
  }

  private static int readShort(final byte[] b, final int off) {
    return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
  }
}
