package dk.cyvatec.JavaTunes;

import java.io.DataInputStream;
import java.io.InputStream;

import app.codec.DecodeContext;
import app.codec.Unpacker;
import dk.cyvatec.util.Logger;

/**
 * WavPack playback thread: unpacks the stream through app.codec and plays it as 16-bit PCM.
 */
public final class Codec4DecoderThread extends AudioPlayerThread {

	public Codec4DecoderThread(InputStream stream, Track track, boolean albumMode) {
		super(stream, track, albumMode);
	}

	public final void run() {
		try {
			// a stop request leaves this block without the end-of-audio event
			decoding: {
				try {
					DecodeContext ctx = Unpacker.open(new DataInputStream(bufferedInput));
					int channels = Unpacker.getChannels(ctx);
					int rate = Unpacker.getSampleRate(ctx);
					int bits = Unpacker.getBytesPerSample(ctx) * 8;
					configure(channels, rate);

					if (Unpacker.getTotalSamples(ctx) > 0) {
						track.duration = (int) (Unpacker.getTotalSamples(ctx) / rate);
					}
					if (track.fileSize > 0 && track.duration > 0) {
						track.bitrateText = 8L * track.fileSize / track.duration / 1000 + " kbps";
					}

					int[] samples = new int[256 * channels];
					byte[] pcm = new byte[samples.length * 2];
					int frames;
					while ((frames = Unpacker.unpack(ctx, samples, 256)) > 0) {
						if (!this.playing) {
							break decoding;
						}
						for (int i = 0; i < frames * channels; i++) {
							int s = bits > 16 ? samples[i] >> (bits - 16) : samples[i] << (16 - bits);
							pcm[2 * i] = (byte) s;
							pcm[2 * i + 1] = (byte) (s >> 8);
						}
						writeSamples(pcm, frames * channels * 2);
					}

				} catch (Exception ex) {
					Logger.error(ex);
				}
				PlayerEvents.notifyAudioEnded();
			}
			bufferedInput.close();
		} catch (Exception ex) {
		}
	}

	public final String describe() {
		return null;
	}
}
