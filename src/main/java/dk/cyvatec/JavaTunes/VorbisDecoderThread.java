package dk.cyvatec.JavaTunes;

import java.io.InputStream;

/**
 * Decodes an Ogg Vorbis stream into 16-bit PCM, playing chained logical bitstreams one after
 * another until the input ends, fails or playback stops.
 */
public final class VorbisDecoderThread extends AudioPlayerThread {

    public VorbisDecoderThread(InputStream is, Track t, boolean s) {
        super(is, t, s);
        buffer = null;
        bytes = 0;
    }

    public final String describe() {
        // Returning null leaves the track's bitrate text as set during decoding.
        return null;
    }

    public final void run() {
        try{
            oggSyncState = new a.a.b.b_2();
            oggPage = new a.a.b.a_2();
            oggPacket = new a.a.b.d_2();
            vorbisPacket = new a.a.b.c_2();
            vorbisInfo = new a.a.a.x();
            vorbisComment = new a.a.a.k();
            vorbisDsp = new a.a.a.g();
            vorbisBlock = new a.a.a.c_2(vorbisDsp);
            buffer = null;
            bytes = 0;

            // each pass decodes one logical bitstream, so chained streams play one after another
            chain:
            while (true) {
                boolean done = false;
                // Asks the sync layer for room for 32768 more bytes and reads straight into its
                // buffer.
                int index = oggSyncState.a(0x8000);
                buffer = oggSyncState.a;
                try {
                    bytes = input.read(buffer, index, 0x8000);
                } catch (Exception e) {
                    PlayerEvents.playbackEnded();
                    break;
                }
                oggSyncState.b(bytes);
                setup: {
                    if (oggSyncState.a(oggPacket) != 1) {
                        // A full 32 KB read without a page means the data is not Ogg, so decoding
                        // stops instead of reading more.
                        if (bytes >= 0x8000) {
                            System.err.println("Invalid Ogg bitstream.");
                            break chain;
                        }
                        // no further page: the input has ended
                        break setup;
                    }
                    int serial = oggPacket.e();
                    // The first stream allocates its page state; later chained streams clear the
                    // arrays and fields and reuse them, under the new serial number.
                    if (oggPage.a == null) {
                        oggPage.a();
                    } else {
                        for (int i = 0; i < oggPage.a.length; i++) {
                            oggPage.a[i] = 0;
                        }
                        for (int i = 0; i < oggPage.a_4.length; i++) {
                            oggPage.a_4[i] = 0;
                        }
                        for (int i = 0; i < oggPage.a_6.length; i++) {
                            oggPage.a_6[i] = 0L;
                        }
                    }
                    oggPage.f = serial;
                    oggPage.a_3 = 0;
                    oggPage.b = 0;
                    oggPage.c = 0;
                    oggPage.d = 0;
                    oggPage.e = 0;
                    oggPage.g = -1;
                    oggPage.a_7 = 0L;
                    vorbisInfo.a();
                    vorbisComment.a();
                    // A failure here ends the whole chain, not just this stream.
                    if (oggPage.a(oggPacket) < 0) {
                        System.err.println("Err reading first page.");
                        break chain;
                    }
                    if (oggPage.a(vorbisPacket) != 1) {
                        System.err.println("Err reading initial header packet.");
                        break setup;
                    }
                    if (vorbisInfo.a(vorbisComment, vorbisPacket) < 0) {
                        System.err.println("No Vorbis data.");
                        break chain;
                    }
                    // the comment and codebook headers follow the identification header
                    int headersRead = 0;
                    // The outer loop refills input until both remaining header packets are read;
                    // the inner loop drains the pages already buffered.
                    while (headersRead < 2) {
                        while (headersRead < 2) {
                            int result = oggSyncState.a(oggPacket);
                            if (result == 0) {
                                break;
                            }
                            if (result == 1) {
                                oggPage.a(oggPacket);
                                while (headersRead < 2) {
                                    int resval = oggPage.a(vorbisPacket);
                                    if (resval == 0) {
                                        break;
                                    }
                                    if (resval == -1) {
                                        System.err.println("Corrupt secondary header.");
                                        break setup;
                                    }
                                    vorbisInfo.a(vorbisComment, vorbisPacket);
                                    headersRead++;
                                }
                            }
                        }
                        index = oggSyncState.a(0x8000);
                        buffer = oggSyncState.a;
                        try {
                            bytes = input.read(buffer, index, 0x8000);
                        } catch (Exception e) {
                            System.err.println((new StringBuffer()).append("b: ").append(e).toString());
                            break chain;
                        }
                        // Input ending before both headers are in means the stream cannot be
                        // decoded.
                        if (bytes == 0 && headersRead < 2) {
                            System.err.println("End of file!");
                            break chain;
                        }
                        oggSyncState.b(bytes);
                    }

                    // Samples per channel that fit the 32 KB output buffer; stereo gives 16384, a
                    // share of 32768 bytes for 2-byte samples across channels.
                    convsize = 0x8000 / vorbisInfo.a_5;
                    vorbisDsp.a(vorbisInfo);
                    vorbisDsp.b = vorbisDsp.e;
                    // Moves a DSP position back by a quarter of each of two block sizes indexed
                    // from the header, so the first output is aligned.
                    vorbisDsp.e -= vorbisInfo.a_3[vorbisDsp.d] / 4 + vorbisInfo.a_3[vorbisDsp.c] / 4;
                    vorbisDsp.a_6 = -1L;
                    vorbisDsp.b_3 = -1L;
                    vorbisBlock.a_7 = vorbisDsp;
                    float pcm[][][] = new float[1][][];
                    int index2[] = new int[vorbisInfo.a_5];
                    // With a known sample count, duration is samples divided by the header rate;
                    // otherwise file bits divided by the header's nominal bitrate estimate it.
                    if (track.totalSamples > 0) {
                        ((Track) track).duration = track.totalSamples / vorbisInfo.b;
                    } else
                    if (track.fileSize > 0) {
                        ((Track) track).duration = (track.fileSize << 3) / vorbisInfo.c;
                    }
                    if (track.fileSize > 0 && ((Track) track).duration > 0) {
                        // E.g. a 4,000,000-byte file lasting 250 s gives 8*4000000/250/1000 = 128
                        // kbps.
                        track.bitrateText = (new StringBuffer()).append(8 * track.fileSize / ((Track) track).duration / 1000).append(" kbps").toString();
                    } else {
                        track.bitrateText = (new StringBuffer()).append(vorbisInfo.c / 1000).append(" kbps").toString();
                    }
                    configure(vorbisInfo.a_5, vorbisInfo.b);
                    while (!done) {
                        int result = oggSyncState.a(oggPacket);
                        if (result == 0) {
                            index = oggSyncState.a(0x8000);
                            buffer = oggSyncState.a;
                            try {
                                bytes = input.read(buffer, index, 0x8000);
                            } catch (Exception e) {
                                playing = false;
                                closeStream();
                                PlayerEvents.playbackEnded();
                                break chain;
                            }
                            if (bytes == -1) {
                                // Input end (-1) leaves the packet loop and resets for a possible
                                // next chained stream.
                                break;
                            }
                            oggSyncState.b(bytes);
                            // A zero-byte read is treated as the end of this stream.
                            if (bytes == 0) {
                                done = true;
                            }
                            continue;
                        }
                        if (result == -1) {
                            continue;
                        }
                        oggPage.a(oggPacket);
                        while (true) {
                            int hasPacket = oggPage.a(vorbisPacket);
                            if (hasPacket == 0) {
                                // A page marking end of stream finishes this logical bitstream.
                                if (oggPacket.d() != 0) {
                                    done = true;
                                }
                                break;
                            }
                            if (hasPacket == -1) {
                                continue;
                            }
                            if (vorbisBlock.a(vorbisPacket) == 0) {
                                vorbisDsp.a(vorbisBlock);
                            }

                            int samples = 0;
                            while((samples = vorbisDsp.a(pcm, index2)) > 0) {
                                float channels[][] = pcm[0];
                                // Output is capped at convsize samples per channel so pcmBuffer
                                // never overflows.
                                int bout = samples >= convsize ? convsize : samples;
                                // interleave the channels as 16-bit little-endian samples
                                for (int i1 = 0; i1 < vorbisInfo.a_5; i1++) {
                                    int ptr = i1 << 1;
                                    int mono = index2[i1];
                                    for (int j1 = 0; j1 < bout; j1++) {
                                        // Floats in -1..1 scale to 16-bit and are clamped, since
                                        // overshoot would wrap when cast.
                                        int val = (int)(channels[i1][mono + j1] * 32767D);
                                        if (val > 32767) {
                                            val = 32767;
                                        }
                                        if (val < -32768) {
                                            val = -32768;
                                        }
                                        if (val < 0) {
                                            val |= 0x8000;
                                        }
                                        // Low byte first, then high byte, at stride 2 * channels,
                                        // so channels interleave.
                                        pcmBuffer[ptr] = (byte)val;
                                        pcmBuffer[ptr + 1] = (byte)(val >>> 8);
                                        ptr += 2 * vorbisInfo.a_5;

                                    }

                                }

                                writeSamples(pcmBuffer, 2 * vorbisInfo.a_5 * bout);
                                // mark the written samples as consumed
                                if (bout == 0 || vorbisDsp.b + bout <= vorbisDsp.e) {
                                    vorbisDsp.b += bout;
                                }

                                // Checked after every write so a stop request ends decoding
                                // promptly.
                                if (!playing) {
                                    closeStream();
                                    break chain;
                                }
                            }
                        }
                    }
                    // Dropping the page arrays makes the next chained stream allocate fresh ones.
                    oggPage.a = null;
                    oggPage.a_4 = null;
                    oggPage.a_6 = null;
                    vorbisInfo.b();
                    continue chain;
                }
                // Reached only when no further page arrives: playback ends normally.
                oggSyncState.a = null;
                closeStream();
                PlayerEvents.playbackEnded();
                break;
            }
        } catch(Exception ex) {
        } finally {
            try {
                if(input != null)
                    input.close();
            }
            catch(Exception exx) {
            }
        }
    }

    private void closeStream() {
        try{
        if(input != null)
            input.close();
        }
        catch(Exception ex) {

        }

    }

    private a.a.b.b_2 oggSyncState;
    private a.a.b.a_2 oggPage;
    private a.a.b.d_2 oggPacket;
    private a.a.b.c_2 vorbisPacket;
    private a.a.a.x vorbisInfo;
    private a.a.a.k vorbisComment;
    private a.a.a.g vorbisDsp;
    private a.a.a.c_2 vorbisBlock;
    private byte buffer[];
    private int bytes;
    private static int convsize = 65536;
    private static byte pcmBuffer[] = new byte[65536];

}
