/*
 * Turns a block's packets into decoder state and then into samples. decode loops over the packets
 * from HeaderReader.readHeader and stores their contents in ctx.state or ctx.header: the pass
 * table (type 2), its coefficients (3), its histories (4), the int32 info (9) and other fields. It
 * stops after the type 10 packet, which installs the bit window. unpack then reads residual words
 * through DecodeUtil and runs every pass with applyFilter for stereo or applyMonoFilter for
 * single-channel data. It also undoes joint stereo and restores shifted bits. The filters update
 * each FilterState's coefficients and histories in place, so these carry over from one unpack call
 * to the next.
 */
package app.codec;

final class Decoder {

  /**
   * Returns flagOne when every packet up to type 10, or up to the point where readHeader stops
   * returning flagOne, was accepted. Returns 0 as soon as one packet is rejected, or when a block
   * with samples has no stream window. Packets handled before a failure keep their effect on
   * state.
   */
  static int decode(final DecodeContext ctx) {

    final app.codec.DecoderState state = ctx.state;

    final app.codec.Packet pkt = new Packet();

    int tmp = 0;
    // A block with samples and a known block index makes decoding start at that index.
    if ((state.limits.blockSamples > 0) && (state.limits.blockIndex != -1L)) {
        state.sampleIndex = state.limits.blockIndex;
    }
    state.muted = 0;
    // The running checksum restarts for the block, and unpack continues it call by call.
    state.crc = 0xffffffff;
    // state.window must already exist on entry, since its bytesTotal is cleared here.
    state.window.bytesTotal = 0;
    // Each pass handles exactly one packet, and accepted records whether the packet passed.
    while (app.codec.HeaderReader.readHeader(ctx, pkt) == app.codec.DecoderConstants.flagOne)
    {
      int accepted = 0;
      int sSize;
      byte[] pData;
      parse:
      switch (pkt.type) {
        // Type 0 carries nothing to check and is accepted as is.
        case 0:
        {
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 2:
        {
          sSize = pkt.length;
          pData = pkt.data;
          // The table is built in a fresh state and copied over only after every byte passes, so a
          // rejected packet leaves the previous table in place. Because the table arrives as new
          // objects, coefficients (type 3) and histories (type 4) reach it only if their packets
          // come after this one.
          final app.codec.DecoderState tmpState = new app.codec.DecoderState();
          int dx = 0;
          // A table of more than maxEnvelopes entries rejects the packet.
          if(sSize > app.codec.DecoderConstants.maxEnvelopes)
          {
            accepted = 0;
            break;
          }
          tmpState.envelopeCount = sSize;
          // each byte holds the order (low 5 bits, biased by 5) and the step (high 3 bits)
          for(int i = sSize - 1; i >= 0; i--)
          {
            // Bytes fill the table from its last entry down. Example: 0x47 gives order 7 - 5 = 2
            // and step 2.
            tmpState.envelopes[i].order = (short) ((pData[dx] & 0x1f) - 5);
            tmpState.envelopes[i].step = (short)((pData[dx] >> 5)&7);
            dx++;
            // Accepted orders are -3 to shift8 plus the two extrapolating orders 17 and 18. Any
            // other order rejects the whole packet.
            if(tmpState.envelopes[i].order < -3 || (tmpState.envelopes[i].order > app.codec.DecoderConstants.shift8 && tmpState.envelopes[i].order < 17) || tmpState.envelopes[i].order > 18)
            {
              accepted = 0;
              break parse;
            }
          }
          state.envelopes = tmpState.envelopes;
          state.envelopeCount = tmpState.envelopeCount;
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 3:
        {
          sSize = pkt.length;
          pData = pkt.data;
          final app.codec.FilterState tmpState = new FilterState();
          int dx = 0;
          // With neither monoFlag nor falseStereo set, each envelope takes two bytes, one per
          // channel, so the byte count is halved. For example, 6 bytes give 3 envelopes, and an
          // odd trailing byte is ignored.
          if((state.limits.flags&(app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) == 0)
            sSize /= 2;
          // More coefficient sets than passes rejects the packet. Fewer sets leave the
          // lowest-indexed passes with their old coefficients.
          if(sSize > state.envelopeCount)
          {
            accepted = 0;
            break;
          }
          for(int i = state.envelopeCount; i > 0; i--)
          {
            tmpState.coefA = tmpState.coefB = 0;
          }
          // As in type 2, the data maps to passes from the last one down.
          int idx = state.envelopeCount;
          for(;sSize > 0; sSize--)
          {
            idx--;
            tmpState.coefA = (short) DecodeUtil.toCoefficient(pData[dx]);
            state.envelopes[idx].coefA = tmpState.coefA;
            dx++;
            if((state.limits.flags&(app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) == 0)
            {
              tmpState.coefB = (short) DecodeUtil.toCoefficient(pData[dx]);
              dx++;
            }
            // With one channel, coefB is set to 0, since tmpState.coefB is never read from the
            // data.
            state.envelopes[idx].coefB = tmpState.coefB;
          }
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 4:
        {
          pData = pkt.data;
          final FilterState tmpState = new FilterState();
          int dx = 0;
          tmp = 0;
          int off = 0;
          // Every pass's histories are zeroed first, so passes that the data does not reach start
          // from zero history.
          for(int i = state.envelopeCount; i > 0; i--, off++)
          {
            for(int j = 0; j < app.codec.DecoderConstants.shift8; j++)
            {
              tmpState.historyA[j] = tmpState.historyB[j] = 0;
              state.envelopes[off].historyA[j] = state.envelopes[off].historyB[j] = 0;
            }
          }
          // For version 0x402 with flagEight, the first two bytes are skipped, or four bytes with two
          // channels.
          if(((state.limits.version == app.codec.DecoderConstants.minVersion) && ((state.limits.flags&app.codec.DecoderConstants.flagEight) > 0)))
          {
            dx+=2;
            if((state.limits.flags&(app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) == 0)
              dx+=2;
          }
          // off now indexes the last pass. Histories are read from it down to the first pass,
          // stopping when the bytes run out.
          off--;
          final boolean stereo = (state.limits.flags&(app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) == 0;
          final int dataEnd = Math.min(pkt.length, pData.length);
          while(dx < pkt.length && off >= 0)
          {
            tmpState.order = state.envelopes[off].order;
            final int need;
            // Bytes needed per pass: orders 17 and 18 hold two 16-bit samples per channel, and
            // negative orders hold one sample each for A and B whatever the channel count. Other
            // orders hold order samples per channel. Example: order 3 in stereo needs 3 * 4 = 12
            // bytes.
            if(tmpState.order > app.codec.DecoderConstants.shift8)
              need = stereo ? 8 : 4;
            else if(tmpState.order < 0)
              need = 4;
            else
              need = tmpState.order * (stereo ? 4 : 2);
            // A pass whose bytes would run past the payload rejects the packet, but earlier passes
            // have already received their histories.
            if(dx + need > dataEnd)
            {
              accepted = 0;
              break parse;
            }
            if(tmpState.order > app.codec.DecoderConstants.shift8)
            {
              // Samples are 16-bit little-endian: bytes 0x34, 0x12 give 0x1234 before toSample.
              tmp = (pData[dx] & 0xFF);
              tmp += (pData[dx + 1] & 0xFF) << 8;
              tmpState.historyA[0] = DecodeUtil.toSample((short)tmp);
              tmp = (pData[dx + 2] & 0xFF);
              tmp += (pData[dx + 3] & 0xFF) << 8;
              tmpState.historyA[1] = DecodeUtil.toSample((short)tmp);
              dx += 4;
              if((state.limits.flags&(app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) == 0)
              {
                tmp = (pData[dx] & 0xFF);
                tmp += (pData[dx + 1] & 0xFF) << 8;
                tmpState.historyB[0] = DecodeUtil.toSample((short)tmp);
                tmp = (pData[dx + 2] & 0xFF);
                tmp += (pData[dx + 3] & 0xFF) << 8;
                tmpState.historyB[1] = DecodeUtil.toSample((short)tmp);
                dx += 4;
              }
            }else if (tmpState.order < 0)
            {
              tmp = (pData[dx] & 0xFF);
              tmp += (pData[dx + 1] & 0xFF) << 8;
              tmpState.historyA[0] = DecodeUtil.toSample((short)tmp);

              tmp = (pData[dx + 2] & 0xFF);
              tmp += (pData[dx + 3] & 0xFF) << 8;
              tmpState.historyB[0] = DecodeUtil.toSample((short)tmp);
              dx += 4;
            }else
            {
              // For orders up to shift8, the samples of the two channels alternate, A then B,
              // filling history slots from index 0.
              int tmpOff = 0;
              for(int i = tmpState.order; i > 0; i--)
              {
                tmp = (pData[dx] & 0xFF);
                tmp += (pData[dx + 1] & 0xFF) << 8;
                tmpState.historyA[tmpOff] = DecodeUtil.toSample((short)tmp);
                dx += 2;

                if((state.limits.flags&(app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) == 0)
                {
                  tmp = (pData[dx] & 0xFF);
                  tmp += (pData[dx + 1] & 0xFF) << 8;
                  tmpState.historyB[tmpOff] = DecodeUtil.toSample((short)tmp);
                  dx += 2;
                }
                tmpOff++;
              }
            }
            for(int i = 0; i < app.codec.DecoderConstants.shift8; i++)
            {
              state.envelopes[off].historyA[i] = tmpState.historyA[i];
              state.envelopes[off].historyB[i] = tmpState.historyB[i];
            }
            off--;
          }
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 5:
        {
          // Types 5 and 6 are handed to DecodeUtil, and its return value decides acceptance
          // directly.
          accepted = DecodeUtil.readPacketValues(ctx.state, pkt);
          break;
        }
        case 6:
        {
          accepted = DecodeUtil.readPacketData(ctx.state, pkt);
          break;
        }
        // These types are accepted and their payload is ignored.
        case 7:
        case 11:
        case 12:
        {
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 8:
        {
          sSize = pkt.length;
          pData = pkt.data;
          // Only a 4-byte payload is taken. Its bytes are copied unmasked, so values above 0x7F
          // arrive negative.
          if(sSize == 4)
          {
            state.offset = pData[0];
            state.length = pData[1];
            state.rate = pData[2];
            state.level = pData[3];
            accepted = app.codec.DecoderConstants.flagOne;
            break;
          }
          accepted = 0;
          break;
        }
        case 9:
        {
          sSize = pkt.length;
          pData = pkt.data;
          // The same 4-byte rule applies. These counts later drive the low-bit restore and the
          // extra shift in unpack.
          if(sSize == 4)
          {
            state.sentBits = pData[0];
            state.zeros = pData[1];
            state.ones = pData[2];
            state.dups = pData[3];
            accepted = app.codec.DecoderConstants.flagOne;
            break;
          }
          accepted = 0;
          break;
        }
        case 10:
        {
          // A status of flagOne makes the payload itself the bit source. Otherwise a stream window
          // reads the bits from ctx.input, and a zero-length payload keeps the previous window.
          if(pkt.status == app.codec.DecoderConstants.flagOne)
            state.window = BitReader.create(pkt.data, (short) 0, (short)pkt.length, ctx.input, 0, 0);
          else if(pkt.length > 0)
          {
            // payload is read from the stream, rounded up to an even length
            int ln = pkt.length + (pkt.length & 1);
            // Example: length 5 gives ln 6, the byte budget the window reads from the stream
            // before its bits all read as 1.
            state.window = BitReader.create(ctx.buffer, (short) -1, (short) ctx.buffer.length, ctx.input, ln, 1);
          }
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 13:
        {
          sSize = pkt.length;
          pData = pkt.data;
          // One to five bytes are allowed, and only the first is kept, in ctx.header.bufferPos.
          if(sSize == 0 || sSize > 5)
          {
            accepted = 0;
            break;
          }
          ctx.header.bufferPos = pData[0];
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 37:
        {
          sSize = pkt.length;
          pData = pkt.data;
          // Payloads under 3 bytes are accepted but change nothing.
          if(sSize < 3)
          {
            accepted = app.codec.DecoderConstants.flagOne;
            break;
          }
          // The low 8 bits of ctx.header.bytesRead are kept and the next 24 come from the payload.
          // Example: 0x12345678 with bytes 01 02 03 becomes 0x03020178.
          ctx.header.bytesRead &= 0xff;
          ctx.header.bytesRead |= (pData[0]&0xFF)<<8;
          ctx.header.bytesRead |= (pData[1]&0xFF)<<16;
          ctx.header.bytesRead |= (pData[2]&0xFF)<<24;
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        case 39:
        {
          sSize = pkt.length;
          pData = pkt.data;
          // Exactly 3 bytes form a 24-bit little-endian rate: for example, 44 AC 00 gives 0xAC44 =
          // 44100. Other lengths are accepted and change nothing.
          if(sSize == 3)
          {
            ctx.header.sampleRate = pData[0]&0xFF;
            ctx.header.sampleRate |= (pData[1]&0xFF)<<8;
            ctx.header.sampleRate |= (pData[2]&0xFF)<<16;
          }
          accepted = app.codec.DecoderConstants.flagOne;
          break;
        }
        default:
        {
          // Unknown types are tolerated only when optionalFlag is set in the type. Otherwise decoding
          // fails.
          if((pkt.type&app.codec.DecoderConstants.optionalFlag) != 0)
            accepted = app.codec.DecoderConstants.flagOne;
          else
            accepted = 0;
          break;
        }
      }
      // The first rejected packet ends decoding with 0, and changes made by earlier packets stay
      // in state.
      if(accepted == 0)
        return 0;
      // The bitstream packet ends the header loop, so no packet after it is read here.
      if(pkt.type == 10)
        break;
    }
    // With samples in the block, the window must have an input stream by now, or decoding fails.
    if ((state.limits.blockSamples!=0) && (null == state.window.input)) {
      return 0;
    }
    // These checks only ever set ctx.bufferLen to 1 and never clear it. They fire for int32 data
    // with sentBits nonzero, or for flag128 with any of the flag32, eight, four or two bits set in
    // state.offset.
    if (state.limits.blockSamples!=0) {
      if( (state.limits.flags & app.codec.DecoderConstants.int32Data) != 0) {
        if(state.sentBits != 0)
          ctx.bufferLen = 1;
      }
      if ( (state.limits.flags & app.codec.DecoderConstants.flag128) != 0) {
        if( (state.offset & (app.codec.DecoderConstants.flag32|app.codec.DecoderConstants.eight|app.codec.DecoderConstants.four|app.codec.DecoderConstants.two)) != 0)
          ctx.bufferLen = 1;
      }
    }
    return app.codec.DecoderConstants.flagOne;
  }

  /**
   * Reverses one stereo pass in place: d holds dataLen interleaved A/B pairs, and each residual
   * has the scaled prediction added to become the output. A prediction is (coef * input + 512) >>
   * 10, so 1024 stands for 1.0; e.g. coef 512 and input 100 give 51712 >> 10 = 50. The coefficient
   * then rises by step when input and residual share a sign and falls when they differ. It is
   * unchanged if either is zero.
   */
  static void applyFilter(final app.codec.FilterState filter, final int[] d, final long dataLen, final int align) {
    int coefA = 0,coefB =0;
    int resA = 0,resB = 0;
    int pos = 0;
    coefA = filter.coefA;
    coefB = filter.coefB;
    final int step = filter.step;
    switch(filter.order)
    {
      case 0:
      case 1:
      case 2:
      default:
      {
        int dx = 0;
        // Ring indices: b is where the new output goes and dx is where the prediction input is
        // read. Example: order 2 starts with b = 2 and dx = 0, so step i reads the output of step
        // i - 2. The masks wrap correctly only if shift8 is a power of two.
        int b = filter.order & (app.codec.DecoderConstants.shift8 - 1);
        for(int i = 0; i < 0 + (dataLen << 1); i += 2)
        {
          int t = filter.historyA[dx];
          resA = (int) (((long) coefA * t + 0x200) >> 10) + d[i];
          filter.historyA[b] = resA;
          // The sign test uses the residual still in d[i], before it is replaced by the output.
          if(t != 0 && d[i] != 0)
          {
            if((t ^ d[i]) < 0)
              coefA -= step;
            else
              coefA += step;
          }
          d[i] = filter.historyA[b];
          t = filter.historyB[dx];
          filter.historyB[b] = (int) (((long) coefB * t + 0x200) >> 10) + d[i+1];
          if(t != 0 && d[i+1] != 0)
          {
            if((t ^ d[i+1]) < 0)
              coefB -= step;
            else
              coefB += step;
          }
          d[i+1] = filter.historyB[b];
          dx = (dx + 1) & (app.codec.DecoderConstants.shift8 - 1);
          b = (b + 1) & (app.codec.DecoderConstants.shift8 - 1);
        }
        int mask = app.codec.DecoderConstants.shift8 - 1;
        // rotate the histories so that the oldest entry is at index 0 again
        if(dx != 0)
        {
          // After the loop, dx is dataLen modulo the ring size, so entry dx moves to index 0 and
          // the next call starts reading at 0 again.
          int[] off = new int[app.codec.DecoderConstants.shift8];
          for(int i = 0; i < filter.historyA.length; i++)
            off[i] = filter.historyA[i];
          for(int i = 0; i < app.codec.DecoderConstants.shift8; i++)
            filter.historyA[i] = off[(i+dx) & mask];
          System.arraycopy(filter.historyB, 0, off, 0, filter.historyB.length);
          for(int i = 0; i < app.codec.DecoderConstants.shift8; i++)
            filter.historyB[i] = off[(i+dx) & mask];
        }
        break;
      }
      // Orders -3 to -1 cross the channels with one-sample histories and clamp coefficients to
      // -1024..1024. For -3, each channel is predicted from the other channel's previous output:
      // each pair ends with historyA holding B's output and historyB holding A's.
      case -3:
      {
        int tmp;
        for(int i = 0; i < 0 + (dataLen << 1); i += 2)
        {
          resA = (int) (((long) coefA * filter.historyA[0] + 0x200) >> 10);
          tmp = d[i] + resA;
          if((filter.historyA[0] ^ d[i]) < 0)
          {
            if(filter.historyA[0] != 0 && d[i] != 0)
            {
              coefA -= step;
              if(coefA < -1024)
              {
                if(coefA < 0)
                  coefA = -1024;
                else
                  coefA = 1024;
              }
            }
          }else{
            if(filter.historyA[0] != 0 && d[i] != 0)
            {
              coefA += step;
              if(coefA > 1024)
              {
                if(coefA < 0)
                  coefA = -1024;
                else
                  coefA = 1024;
              }
            }
          }
          resB = (int) (((long) coefB * filter.historyB[0] + 0x200) >> 10);
          int tmp2 = d[i + 1] + resB;
          if((filter.historyB[0] ^ d[i+1]) < 0)
          {
            if(filter.historyB[0] != 0 && d[i+1] != 0)
            {
              coefB -= step;
              if(coefB < -1024)
              {
                if(coefB < 0)
                  coefB = -1024;
                else
                  coefB = 1024;
              }
            }
          }else{
            if(filter.historyB[0] != 0 && d[i+1] != 0)
            {
              coefB += step;
              if(coefB > 1024)
              {
                if(coefB < 0)
                  coefB = -1024;
                else
                  coefB = 1024;
              }
            }
          }
          filter.historyB[0] = tmp;
          d[i] = tmp;
          filter.historyA[0] = tmp2;
          d[i+1] = tmp2;
        }
        break;
      }
      // Order -2 predicts B from the previous A output, kept in historyB[0], and then A from the B
      // output just computed.
      case -2:
      {
        for(int i = 0; i < 0 + (dataLen << 1); i += 2)
        {
          resB = (int) (((long) coefB * filter.historyB[0] + 0x200) >> 10);
          int tmp2 = d[i + 1] + resB;
          if((filter.historyB[0] ^ d[i+1]) < 0)
          {
            if(filter.historyB[0] != 0 && d[i+1] != 0)
            {
              coefB -= step;
              if(coefB < -1024)
              {
                if(coefB < 0)
                  coefB = -1024;
                else
                  coefB = 1024;
              }
            }
          }else{
            if(filter.historyB[0] != 0 && d[i+1] != 0)
            {
              coefB += step;
              if(coefB > 1024)
              {
                if(coefB < 0)
                  coefB = -1024;
                else
                  coefB = 1024;
              }
            }
          }
          d[i + 1] = tmp2;
          resA = (int) (((long) coefA * tmp2 + 0x200) >> 10);
          filter.historyB[0] = d[i] + resA;
          if((tmp2 ^ d[i]) < 0)
          {
            if(tmp2 != 0 && d[i] != 0)
            {
              coefA -= step;
              if(coefA < -1024)
              {
                if(coefA < 0)
                  coefA = -1024;
                else
                  coefA = 1024;
              }
            }
          }else{
            if(tmp2 != 0 && d[i] != 0)
            {
              coefA += step;
              if(coefA > 1024)
              {
                if(coefA < 0)
                  coefA = -1024;
                else
                  coefA = 1024;
              }
            }
          }
          d[i] = filter.historyB[0];
        }
        break;
      }
      // Order -1 predicts A from the previous B output, kept in historyA[0], and then B from the A
      // output just computed.
      case -1:
      {
        for(int i = 0; i < 0 + (dataLen << 1); i += 2)
        {
          resA = (int) (((long) coefA * filter.historyA[0] + 0x200) >> 10);
          int tmp = d[i] + resA;
          if((filter.historyA[0] ^ d[i]) < 0)
          {
            if(filter.historyA[0] != 0 && d[i] != 0)
            {
              coefA -= step;
              if(coefA < -1024)
              {
                if(coefA < 0)
                  coefA = -1024;
                else
                  coefA = 1024;
              }
            }
          }else{
            if(filter.historyA[0] != 0 && d[i] != 0)
            {
              coefA += step;
              if(coefA > 1024)
              {
                if(coefA < 0)
                  coefA = -1024;
                else
                  coefA = 1024;
              }
            }
          }
          d[i] = tmp;
          resB = (int) (((long) coefB * tmp + 0x200) >> 10);
          filter.historyA[0] = d[i + 1] + resB;
          if((tmp ^ d[i+1]) < 0)
          {
            if(tmp != 0 && d[i+1] != 0)
            {
              coefB -= step;
              if(coefB < -1024)
              {
                if(coefB < 0)
                  coefB = -1024;
                else
                  coefB = 1024;
              }
            }
          }else{
            if(tmp != 0 && d[i+1] != 0)
            {
              coefB += step;
              if(coefB > 1024)
              {
                if(coefB < 0)
                  coefB = -1024;
                else
                  coefB = 1024;
              }
            }
          }
          d[i + 1] = filter.historyA[0];
        }
        break;
      }
      // Order 17 extrapolates a straight line from the last two outputs: histories 10 and 6
      // predict 2 * 10 - 6 = 14.
      case 17:
      {
        for(int i = 0; i < 0 + (dataLen << 1); i += 2)
        {
          int m = 2 * filter.historyA[0] - filter.historyA[1];
          filter.historyA[1] = filter.historyA[0];
          filter.historyA[0] = (int) (((long) coefA * m + 0x200) >> 10) + d[i];
          if(m != 0 && d[i] != 0)
          {
            if((m ^ d[i]) < 0)
              coefA -= step;
            else
              coefA += step;
          }
          d[i] = filter.historyA[0];
          m = 2 * filter.historyB[0] - filter.historyB[1];
          filter.historyB[1] = filter.historyB[0];
          filter.historyB[0] = (int) (((long) coefB * m + 0x200) >> 10) + d[i + 1];
          if(m != 0 && d[i + 1] != 0)
          {
            if((m ^ d[i + 1]) < 0)
              coefB -= step;
            else
              coefB += step;
          }
          d[i + 1] = filter.historyB[0];
        }
        break;
      }
      // Order 18 predicts halfway along that line: histories 10 and 6 give (30 - 6) >> 1 = 12.
      case 18:
      {
        for(int i = 0; i < 0 + (dataLen << 1); i += 2)
        {
          int m = 3 * filter.historyA[0] - filter.historyA[1];
          m >>= 1;
          filter.historyA[1] = filter.historyA[0];
          filter.historyA[0] = (int) (((long) coefA * m + 0x200) >> 10) + d[i];
          if(m != 0 && d[i] != 0)
          {
            if((m ^ d[i]) < 0)
              coefA -= step;
            else
              coefA += step;
          }
          d[i] = filter.historyA[0];
          m = 3 * filter.historyB[0] - filter.historyB[1];
          m >>= 1;
          filter.historyB[1] = filter.historyB[0];
          filter.historyB[0] = (int) (((long) coefB * m + 0x200) >> 10) + d[i + 1];
          if(m != 0 && d[i + 1] != 0)
          {
            if((m ^ d[i + 1]) < 0)
              coefB -= step;
            else
              coefB += step;
          }
          d[i + 1] = filter.historyB[0];
        }
        break;
      }
    }
    // The adapted coefficients are stored back as short, so the next call on this filter continues
    // from them. The histories were already updated in place.
    filter.coefA = (short) coefA;
    filter.coefB = (short) coefB;
  }

  /**
   * The single-channel form of applyFilter: d holds dataLen samples of one channel, and only coefA
   * and historyA are used. Mono data has no negative orders.
   */
  static void applyMonoFilter(final app.codec.FilterState filter, final int[] d, final long dataLen) {
    int coefA = filter.coefA;
    final int step = filter.step;
    // dx and b are the same ring read and write positions as in applyFilter, and they start fresh
    // on each call.
    for(int i = 0, dx = 0, b = filter.order & (app.codec.DecoderConstants.shift8 - 1); i < dataLen; i++)
    {
      // orders 17 and 18 extrapolate from the last two outputs, the others use the output order
      // samples back
      int t;
      if(filter.order == 17)
        t = 2 * filter.historyA[0] - filter.historyA[1];
      else if(filter.order == 18)
        t = (3 * filter.historyA[0] - filter.historyA[1]) >> 1;
      else
        t = filter.historyA[dx];
      final int res = (int) (((long) coefA * t + 0x200) >> 10) + d[i];
      if(t != 0 && d[i] != 0)
      {
        if((t ^ d[i]) < 0)
          coefA -= step;
        else
          coefA += step;
      }
      // Orders 17 and 18 keep just two entries, newest at index 0. The other orders write into the
      // ring.
      if(filter.order > app.codec.DecoderConstants.shift8)
      {
        filter.historyA[1] = filter.historyA[0];
        filter.historyA[0] = res;
      } else
      {
        filter.historyA[b] = res;
        dx = (dx + 1) & (app.codec.DecoderConstants.shift8 - 1);
        b = (b + 1) & (app.codec.DecoderConstants.shift8 - 1);
      }
      d[i] = res;
    }
    // rotate the history so that the oldest entry is at index 0 again, as applyFilter does
    if(filter.order <= app.codec.DecoderConstants.shift8 && (dataLen & (app.codec.DecoderConstants.shift8 - 1)) != 0)
    {
      // Example: if dataLen leaves a remainder of 3, entry 3 moves to index 0.
      final int[] off = filter.historyA.clone();
      for(int i = 0; i < app.codec.DecoderConstants.shift8; i++)
        filter.historyA[i] = off[(int) ((i + dataLen) & (app.codec.DecoderConstants.shift8 - 1))];
    }
    filter.coefA = (short) coefA;
  }

  /**
   * Decodes the next count samples of the current block into d from index 0: count values for a
   * mono block, else count interleaved pairs. Runs the word decoder, the passes from index 0 up,
   * undoes joint stereo and keeps the block CRC in state.crc. A stream that ends early
   * or a sample beyond the magnitude the header allows mutes the rest of the block (state.muted).
   * Returns count.
   */
  static int unpack(final DecodeContext ctx, final int[] d, final int count) {
    final app.codec.DecoderState state = ctx.state;
    final long flags = state.limits.flags;
    // Mono and false stereo both carry a single coded channel, so only count values are decoded
    // for them.
    final boolean monoData = (flags & (app.codec.DecoderConstants.monoFlag|app.codec.DecoderConstants.falseStereo)) != 0;
    final int values = monoData ? count : count * 2;
    // The limit is 2 to the power of the maskC field, plus 2, doubled with flagEight. Example: a
    // field of 15 gives 32770, or 65540 with flagEight.
    long muteLimit = (1L << ((flags & app.codec.DecoderConstants.maskC) >> app.codec.DecoderConstants.shiftC)) + 2;
    if((flags & app.codec.DecoderConstants.flagEight) != 0)
      muteLimit *= 2;
    int crc = (int) state.crc;
    // A block already muted skips decoding entirely and yields zeros until decode clears
    // state.muted.
    boolean mute = state.muted != 0;
    if(!mute)
    {
      // A words value below count means the bitstream ran short, and that alone mutes the block
      // further down.
      final int words = DecodeUtil.readWords(state, d, count);
      // Each pass works in place on the previous pass's output.
      for(int i = 0; i < state.envelopeCount; i++)
      {
        if(monoData)
          applyMonoFilter(state.envelopes[i], d, count);
        else
          applyFilter(state.envelopes[i], d, count, 0);
      }
      int n = 0;
      for(; n < values; n++)
      {
        // Joint stereo: B -= A >> 1, then A += B. Example: A 10 and B 4 give B = 4 - 5 = -1 and A
        // = 10 + (-1) = 9. B is changed before its own limit check.
        if(!monoData && (n & 1) == 0 && (flags & app.codec.DecoderConstants.jointStereo) != 0)
          d[n] += (d[n + 1] -= (d[n] >> 1));
        // The first value past the limit stops the loop, and later values are not added to the
        // CRC.
        if(Math.abs((long) d[n]) > muteLimit)
          break;
        // int arithmetic wraps modulo 2^32. Example: crc 1 and sample 5 give 8.
        crc = crc * 3 + d[n];
      }
      mute = n < values || words < count;
    }
    if(mute)
    {
      // The whole output is zeroed, while the CRC keeps the values summed before the stop.
      java.util.Arrays.fill(d, 0, values, 0);
      state.muted = 1;
    }
    int shift = (int) ((flags & app.codec.DecoderConstants.maskA) >> app.codec.DecoderConstants.shiftA);
    // int32 info (type 9): low bits that were all zeros, all ones or copies of bit 0 are put back
    if((flags & app.codec.DecoderConstants.int32Data) != 0)
    {
      // The in-place restore applies only without flagEight and with sentBits 0. zeros wins over
      // ones, and ones over dups. With value 3: zeros 2 gives 12, ones 2 gives 15 and dups 1 gives
      // 7, while value 2 with dups 1 gives 4.
      if((flags & app.codec.DecoderConstants.flagEight) == 0 && state.sentBits == 0 && state.zeros + state.ones + state.dups != 0)
      {
        for(int i = 0; i < values; i++)
        {
          if(state.zeros != 0)
            d[i] <<= state.zeros;
          else if(state.ones != 0)
            d[i] = ((d[i] + 1) << state.ones) - 1;
          else
            d[i] = ((d[i] + (d[i] & 1)) << state.dups) - (d[i] & 1);
        }
      } else
        shift += state.sentBits + state.zeros + state.ones + state.dups;
    }
    // The maskA shift, plus the int32 counts when they were not restored in place, moves every
    // value left. Example: 5 with shift 2 becomes 20.
    for(int i = 0; shift > 0 && i < values; i++)
      d[i] <<= shift;
    // a false stereo block carries one channel for both
    if((flags & app.codec.DecoderConstants.falseStereo) != 0 && (flags & app.codec.DecoderConstants.monoFlag) == 0)
    {
      // Working from the back writes slots 2i and 2i+1, never below i, so each source value is
      // read before it is overwritten. d must hold 2 * count values. Example: [a, b] becomes [a,
      // a, b, b].
      for(int i = count - 1; i >= 0; i--)
        d[2 * i] = d[2 * i + 1] = d[i];
    }
    // sampleIndex and the CRC advance even for a muted block.
    state.sampleIndex += count;
    state.crc = crc & 0xffffffffL;
    return count;
  }
}
