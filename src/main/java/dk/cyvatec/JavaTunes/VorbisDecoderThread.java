/*
 * Decodes an Ogg Vorbis stream on its own thread into 16-bit PCM for the inherited audio output.
 * Each pass of the chain loop fills the Ogg sync buffer in 32 KiB reads and parses the three
 * Vorbis headers of one logical stream. It then sets the track's duration and bitrate text, calls
 * configure, and turns packets into samples for writeSamples until that stream's last page. Reads
 * that return 0, like those MetadataInputStream gives for ICY data, are allowed. End of input, a
 * read error or a cleared playing flag leaves the loop, and the finally block closes input.
 */
package dk.cyvatec.JavaTunes;

import java.io.InputStream;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

public final class VorbisDecoderThread extends AudioPlayerThread {

    /**
     * Codec state is created in run, not here, so each thread builds its own.
     */
    public VorbisDecoderThread(InputStream is, Track t, boolean albumMode) {
        super(is, t, albumMode);
        buffer = null;
        bytes = 0;
    }

    public final String describe() {
        // Returning null makes Player.updateTrackInfo keep the bitrate text computed in run.
        return null;
    }

    public final void run() {
        try{
            oggSyncState = new SyncState();
            oggStream = new StreamState();
            oggPage = new Page();
            vorbisPacket = new Packet();
            vorbisInfo = new Info();
            vorbisComment = new Comment();
            vorbisDsp = new DspState();
            vorbisBlock = new Block(vorbisDsp);
            buffer = null;
            bytes = 0;

            // each pass decodes one logical bitstream, so chained streams play one after another
            chain:
            while (true) {
                boolean done = false;
                int index = oggSyncState.buffer(0x8000);
                // buffer may replace the data array to make room, so the reference is fetched
                // again after every call.
                buffer = oggSyncState.data;
                try {
                    bytes = input.read(buffer, index, 0x8000);
                } catch (Exception e) {
                    PlayerEvents.notifyAudioEnded();
                    break;
                }
                if (bytes > 0) {
                    oggSyncState.wrote(bytes);
                }
                setup: {
                    if (oggSyncState.pageout(oggPage) != 1) {
                        // A full 32 KiB read that still holds no complete page is taken as non-Ogg
                        // data.
                        if (bytes >= 0x8000) {
                            System.err.println("Invalid Ogg bitstream.");
                            PlayerEvents.notifyAudioEnded();
                            break chain;
                        }
                        // a read of 0 bytes (ICY data) brought no audio yet
                        if (bytes == 0) {
                            continue chain;
                        }
                        // no further page: the input has ended
                        break setup;
                    }
                    int serial = oggPage.serialno();
                    // The first stream allocates its stream state; later chained streams clear the
                    // arrays and fields and reuse them, under the new serial number.
                    oggStream.init(serial);
                    oggStream.reset();
                    vorbisInfo.init();
                    vorbisComment.init();
                    if (oggStream.pagein(oggPage) < 0) {
                        System.err.println("Err reading first page.");
                        PlayerEvents.notifyAudioEnded();
                        break chain;
                    }
                    // Leaves setup without notifying here, but the cleanup after setup does
                    // notify.
                    if (oggStream.packetout(vorbisPacket) != 1) {
                        System.err.println("Err reading initial header packet.");
                        break setup;
                    }
                    if (vorbisInfo.synthesis_headerin(vorbisComment, vorbisPacket) < 0) {
                        System.err.println("No Vorbis data.");
                        PlayerEvents.notifyAudioEnded();
                        break chain;
                    }
                    // the comment and codebook headers follow the identification header
                    int headersRead = 0;
                    // The inner loop drains the pages already buffered; when they run out, the
                    // outer loop reads more, until both the comment and codebook headers are in.
                    while (headersRead < 2) {
                        while (headersRead < 2) {
                            int result = oggSyncState.pageout(oggPage);
                            if (result == 0) {
                                break;
                            }
                            if (result == 1) {
                                oggStream.pagein(oggPage);
                                while (headersRead < 2) {
                                    int resval = oggStream.packetout(vorbisPacket);
                                    if (resval == 0) {
                                        break;
                                    }
                                    if (resval == -1) {
                                        System.err.println("Corrupt secondary header.");
                                        break setup;
                                    }
                                    vorbisInfo.synthesis_headerin(vorbisComment, vorbisPacket);
                                    headersRead++;
                                }
                            }
                        }
                        index = oggSyncState.buffer(0x8000);
                        buffer = oggSyncState.data;
                        try {
                            bytes = input.read(buffer, index, 0x8000);
                        } catch (Exception e) {
                            System.err.println("b: " + e);
                            PlayerEvents.notifyAudioEnded();
                            break chain;
                        }
                        if (bytes == -1 && headersRead < 2) {
                            System.err.println("End of file!");
                            PlayerEvents.notifyAudioEnded();
                            break chain;
                        }
                        // the input end (-1) is not passed on: wrote(-1) would drop the last
                        // byte, and with it the last page of a short file
                        if (bytes > 0) {
                            oggSyncState.wrote(bytes);
                        }
                    }

                    // Stereo gives 16384 samples per channel per chunk, which at 2 bytes and 2
                    // channels exactly fills the 65536-byte pcmBuffer.
                    convsize = 0x8000 / vorbisInfo.channels;
                    vorbisDsp.synthesis_init(vorbisInfo);
                    vorbisBlock.init(vorbisDsp);
                    // the nominal bitrate is public only in the header's text form
                    // ("version:0, channels:2, rate:44100, bitrate:upper,nominal,lower")
                    int nominal = Integer.parseInt(vorbisInfo.toString().split("bitrate:")[1].split(",")[1].trim());
                    float pcm[][][] = new float[1][][];
                    int offsets[] = new int[vorbisInfo.channels];
                    if (track.totalSamples > 0) {
                        // 13,230,000 samples at 44,100 Hz give 300 seconds; otherwise size divides
                        // by the nominal rate, so 4,800,000 bytes × 8 / 128,000 also gives 300.
                        track.duration = track.totalSamples / vorbisInfo.rate;
                    } else
                    if (track.fileSize > 0 && nominal > 0) {
                        track.duration = (int) ((track.fileSize * 8L) / nominal);
                    }
                    if (track.fileSize > 0 && track.duration > 0) {
                        // The average from size and duration comes first: 4,800,000 bytes over 300
                        // seconds gives 128 kbps.
                        track.bitrateText = 8L * track.fileSize / track.duration / 1000 + " kbps";
                    } else {
                        track.bitrateText = nominal / 1000 + " kbps";
                    }
                    // Called for each chained stream, so each one uses its own channel count and
                    // rate.
                    configure(vorbisInfo.channels, vorbisInfo.rate);
                    while (!done) {
                        int result = oggSyncState.pageout(oggPage);
                        if (result == 0) {
                            index = oggSyncState.buffer(0x8000);
                            buffer = oggSyncState.data;
                            try {
                                bytes = input.read(buffer, index, 0x8000);
                            } catch (Exception e) {
                                playing = false;
                                closeStream();
                                PlayerEvents.notifyAudioEnded();
                                break chain;
                            }
                            // End of input only leaves the decode loop; the next chain pass reads
                            // -1 again, finds no page and reaches the cleanup that reports the
                            // end.
                            if (bytes == -1) {
                                break;
                            }
                            oggSyncState.wrote(bytes);
                            continue;
                        }
                        if (result == -1) {
                            // -1 marks a gap that the sync state has skipped, so the next page is
                            // tried.
                            continue;
                        }
                        oggStream.pagein(oggPage);
                        while (true) {
                            int hasPacket = oggStream.packetout(vorbisPacket);
                            if (hasPacket == 0) {
                                // The final page of a logical stream ends it; the chain loop then
                                // looks for another stream.
                                if (oggPage.eos() != 0) {
                                    done = true;
                                }
                                break;
                            }
                            if (hasPacket == -1) {
                                // A gap in the packets is skipped; the next call returns the
                                // following packet.
                                continue;
                            }
                            // Only packets that synthesize without error go into the DSP state;
                            // samples still pending are drained below either way.
                            if (vorbisBlock.synthesis(vorbisPacket) == 0) {
                                vorbisDsp.synthesis_blockin(vorbisBlock);
                            }

                            int samples = 0;
                            while((samples = vorbisDsp.synthesis_pcmout(pcm, offsets)) > 0) {
                                float channels[][] = pcm[0];
                                // At most convsize samples per channel fit in pcmBuffer per write;
                                // the rest come on the next pass, because synthesis_read marks
                                // only bout as consumed.
                                int bout = samples >= convsize ? convsize : samples;
                                // interleave the channels as 16-bit little-endian samples
                                for (int i1 = 0; i1 < vorbisInfo.channels; i1++) {
                                    // Channel c starts at byte 2c and moves 2 × channels bytes per
                                    // frame, so stereo writes L at 0, R at 2, L at 4.
                                    int ptr = i1 << 1;
                                    int offset = offsets[i1];
                                    for (int j1 = 0; j1 < bout; j1++) {
                                        // Samples in -1 to 1 are scaled to 16 bits and clamped, so
                                        // an overshoot such as 1.2 becomes 32767.
                                        int val = (int)(channels[i1][offset + j1] * 32767D);
                                        if (val > 32767) {
                                            val = 32767;
                                        }
                                        if (val < -32768) {
                                            val = -32768;
                                        }
                                        if (val < 0) {
                                            val |= 0x8000;
                                        }
                                        pcmBuffer[ptr] = (byte)val;
                                        pcmBuffer[ptr + 1] = (byte)(val >>> 8);
                                        ptr += 2 * vorbisInfo.channels;

                                    }

                                }

                                writeSamples(pcmBuffer, 2 * vorbisInfo.channels * bout);
                                // mark the written samples as consumed
                                vorbisDsp.synthesis_read(bout);

                                // Checked after every write, so a stop takes effect within one
                                // buffer.
                                if (!playing) {
                                    closeStream();
                                    break chain;
                                }
                            }
                        }
                    }
                    // Dropping the stream arrays makes the next chained stream allocate fresh ones.
                    oggStream.clear();
                    vorbisInfo.clear();
                    continue chain;
                }
                // Reached when input yields no further page: resets the sync state, closes input
                // and reports the end.
                oggSyncState.clear();
                closeStream();
                PlayerEvents.notifyAudioEnded();
                break;
            }
        } catch(Exception ex) {
            // a failure ends the track like its end, unless playback was stopped
            if (playing) {
                PlayerEvents.notifyAudioEnded();
            }
        } finally {
            try {
                // Runs on every exit path, so input is closed even if closeStream already closed
                // it; an error from that close is ignored.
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

    private SyncState oggSyncState;
    private StreamState oggStream;
    private Page oggPage;
    private Packet vorbisPacket;
    private Info vorbisInfo;
    private Comment vorbisComment;
    private DspState vorbisDsp;
    private Block vorbisBlock;
    private byte buffer[];
    private int bytes;
    /**
     * Replaced with 32768 / channels for each stream before it is used.
     */
    private int convsize = 65536;
    private byte pcmBuffer[] = new byte[65536];

}
