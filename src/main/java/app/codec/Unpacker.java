package app.codec;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The entry for other packages: opens a stream and unpacks its samples block after block. Only
 * the first block of each group is unpacked, so streams of more than two channels give the first
 * one or two.
 */
public final class Unpacker {

  /**
   * Sample rates by the 4-bit index in the block flags; index 15 means 44100 unless the stream
   * gives its rate in a type 39 packet.
   */
  private static final int[] RATES = { 6000, 8000, 9600, 11025, 12000, 16000, 22050, 24000,
                                       32000, 44100, 48000, 64000, 88200, 96000, 192000 };

  /**
   * Reads blocks up to the first one with samples and takes the format from it. Throws when the
   * input ends first or holds a block that cannot be parsed.
   */
  public static DecodeContext open(final DataInputStream input) throws IOException {
    final DecodeContext ctx = new DecodeContext();
    ctx.input = input;
    final Header2 limits = ctx.state.limits;
    do {
      if (HeaderReader.readBlockHeader(ctx, limits) == 0)
        throw new IOException("No WavPack block found");
      if (Decoder.decode(ctx) == 0)
        throw new IOException("Invalid WavPack block at sample " + limits.blockIndex);
    } while (limits.blockSamples == 0);
    final long flags = limits.flags;
    ctx.header.size = (int) (flags & DecoderConstants.bytesStored) + 1;
    if (ctx.header.sampleRate == 0) {
      final int index = (int) ((flags & DecoderConstants.maskB) >> DecoderConstants.shiftB);
      ctx.header.sampleRate = index < RATES.length ? RATES[index] : 44100;
    }
    ctx.channels = (flags & DecoderConstants.monoFlag) != 0 ? 1 : 2;
    ctx.totalSamples = limits.totalSamples == 0xffffffffL ? -1 : limits.totalSamples;
    return ctx;
  }

  public static int getSampleRate(final DecodeContext ctx) {
    return (int) ctx.header.sampleRate;
  }

  /**
   * 1 or 2.
   */
  public static int getChannels(final DecodeContext ctx) {
    return ctx.channels;
  }

  /**
   * Width of the unpacked samples: 2 for 16-bit audio.
   */
  public static int getBytesPerSample(final DecodeContext ctx) {
    return ctx.header.size;
  }

  /**
   * Samples per channel, or -1 when the stream does not tell.
   */
  public static long getTotalSamples(final DecodeContext ctx) {
    return ctx.totalSamples;
  }

  /**
   * Unpacks up to frames frames into buffer, channels interleaved, each sample a signed value
   * right-justified in getBytesPerSample bytes. Returns the frames unpacked, 0 at the end. A
   * block that fails its CRC is told on System.err.
   */
  public static int unpack(final DecodeContext ctx, final int[] buffer, int frames) {
    final DecoderState state = ctx.state;
    final Header2 limits = state.limits;
    int done = 0;
    while (frames > 0 && state.sampleIndex != ctx.totalSamples) {
      final long end = limits.blockIndex + limits.blockSamples;
      if (limits.blockSamples == 0 || (limits.flags & DecoderConstants.initialBlock) == 0 || state.sampleIndex >= end) {
        if (HeaderReader.readBlockHeader(ctx, limits) == 0)
          break;
        // a block that cannot be parsed plays as silence
        if (Decoder.decode(ctx) == 0)
          state.muted = 1;
        continue;
      }
      final int n = (int) Math.min(end - state.sampleIndex, frames);
      final int[] d = new int[n * 2];
      Decoder.unpack(ctx, d, n);
      System.arraycopy(d, 0, buffer, done * ctx.channels, n * ctx.channels);
      if (state.sampleIndex == end && (int) state.crc != (int) limits.crc)
        System.err.println("CRC error in the WavPack block at sample " + limits.blockIndex);
      done += n;
      frames -= n;
    }
    return done;
  }
}
