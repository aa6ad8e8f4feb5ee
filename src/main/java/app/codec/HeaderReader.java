package app.codec;

final class HeaderReader {
    /**
     * Returns flagOne on success and 0 on any read failure or short read; status is 1 only when the
     * payload now sits in dest.data.
     */
    static int readHeader(DecodeContext context, Packet dest) {
        short v;

        try {
            dest.type = (short)context.input.readUnsignedByte();
            v = (short)context.input.readUnsignedByte();

        } catch (java.lang.Exception e) {
            return 0;
        }

        // The first length byte counts 2-byte units, so 5 gives 10 bytes.
        dest.length = v << 1;

        boolean large = (dest.type & DecoderConstants.largeFlag) != 0;

        if (large) {
            dest.type &= ~(DecoderConstants.largeFlag);

            try {
                v = (short)context.input.readUnsignedByte();

            } catch (java.lang.Exception e) {
                return 0;
            }

            // With the 0x80 mode bit set, two more bytes extend the length: 1, 2, 3 give 2 + 1024
            // + 393216 = 394242.
            dest.length += v << 9;

            try {
                v = (short)context.input.readUnsignedByte();

            } catch (java.lang.Exception e) {
                return 0;
            }

            dest.length += v << 17;
        }

        boolean oddSize = (dest.type & DecoderConstants.oddSizeFlag) != 0;

        if (oddSize) {
            dest.type &= ~(DecoderConstants.oddSizeFlag);
            // The 0x40 bit marks one byte less than the even count; the padded read below restores
            // it.
            dest.length--;
        }

        // Empty chunks and type 10 read nothing further and still report success.
        if (dest.length == 0 || dest.type == 10) {
            dest.status = 0;
            return DecoderConstants.flagOne;
        }

        // payload is padded to an even length
        long length = dest.length + (dest.length & 1);

        if (length > context.buffer.length) {
            // too large for the buffer: skip it in buffer-sized pieces
            dest.status = 0;

            // Discards whole buffers until at most one buffer's worth is left; that remainder is
            // still read below but status stays 0.
            while (length > context.buffer.length) {
                try {
                    context.input.readFully(context.buffer, 0, context.buffer.length);

                } catch (java.lang.Exception e) {
                    return 0;
                }

                length -= context.buffer.length;
            }

        } else {
            dest.status = DecoderConstants.flagOne;
            dest.data = context.buffer;
        }

        if (length != 0) {
            try {
                context.input.readFully(context.buffer, 0, (int)length);

            } catch (java.lang.Exception e) {
                dest.status = 0;
                return 0;
            }
        }

        return DecoderConstants.flagOne;
    }

    /**
     * Skips to the next "wvpk" block of a known version and reads the rest of its 32-byte
     * little-endian header into dest. Returns flagOne, or 0 at the end of input, on a read failure
     * or after 1 MB without a block.
     */
    static int readBlockHeader(DecodeContext context, Header2 dest) {
        byte[] b = new byte[28];
        int tag = 0;
        int skipped = 0;

        try {
            while (true) {
                // the last four bytes read, the first of them in the top byte
                tag = (tag << 8) | context.input.readUnsignedByte();
                if (tag != 0x7776706b) {
                    if (++skipped > 0x100000) {
                        return 0;
                    }
                    continue;
                }
                context.input.readFully(b);
                dest.version = (short)((b[4] & 0xFF) | (b[5] & 0xFF) << 8);
                if (dest.version >= DecoderConstants.minVersion && dest.version <= DecoderConstants.maxVersion) {
                    break;
                }
            }

        } catch (java.lang.Exception e) {
            return 0;
        }

        dest.size = readLong(b, 0);
        dest.totalSamples = readLong(b, 8);
        dest.blockIndex = readLong(b, 12);
        dest.blockSamples = readLong(b, 16);
        dest.flags = readLong(b, 20);
        dest.crc = readLong(b, 24);
        return DecoderConstants.flagOne;
    }

    // unsigned 32-bit little-endian value at off
    private static long readLong(byte[] b, int off) {
        return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
    }
}
