package app.codec;

final class HeaderReader {
    /**
     * Returns flagOne on success and 0 on any read failure or short read; count is 1 only when the
     * payload now sits in dest.buffer.
     */
    static int readHeader(DecodeContext context, Chunk dest) {
        short v;

        try {
            dest.mode = (short)context.input.readUnsignedByte();
            v = (short)context.input.readUnsignedByte();

        } catch (java.lang.Exception e) {
            return 0;
        }

        // The first length byte counts 2-byte units, so 5 gives 10 bytes.
        dest.length = v << 1;

        boolean flag128 = (dest.mode & DecoderConstants.flag128Ext) != 0;

        if (flag128) {
            dest.mode &= ~(DecoderConstants.flag128Ext);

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

        boolean flag64 = (dest.mode & DecoderConstants.flag64) != 0;

        if (flag64) {
            dest.mode &= ~(DecoderConstants.flag64);
            // The 0x40 bit marks one byte less than the even count; the padded read below restores
            // it.
            dest.length--;
        }

        // Empty chunks and mode 10 read nothing further and still report success.
        if (dest.length == 0 || dest.mode == 10) {
            dest.count = 0;
            return DecoderConstants.flagOne;
        }

        // payload is padded to an even length
        long length = (long)(dest.length + (long)(dest.length & 1));

        if (length > context.buffer.length) {
            // too large for the buffer: skip it in buffer-sized pieces
            dest.count = 0;

            // Discards whole buffers until at most one buffer's worth is left; that remainder is
            // still read below but count stays 0.
            while (length > context.buffer.length) {
                int nread;
                try {
                    nread = context.input.read(context.buffer, 0, context.buffer.length);

                } catch (java.lang.Exception e) {
                    return 0;
                }

                // A short read is treated as failure, even though the stream might deliver the
                // rest on a later call.
                if (nread != context.buffer.length) {
                    return 0;
                }

                length -= context.buffer.length;
            }

        } else {
            dest.count = DecoderConstants.flagOne;
            dest.buffer = context.buffer;
        }

        if (length != 0) {
            int nread;
            try {
                nread = context.input.read(context.buffer, 0, (int)length);

            } catch (java.lang.Exception e) {
                dest.count = 0;
                return 0;
            }

            if (nread != (int)length) {
                dest.count = 0;
                return 0;
            }
        }

        return DecoderConstants.flagOne;
    }
}
