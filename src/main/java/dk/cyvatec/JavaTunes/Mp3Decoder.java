package dk.cyvatec.JavaTunes;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;

import audio.mpeg.decoder.DecoderListener;
import audio.mpeg.decoder.FrameDecoder;
import audio.mpeg.decoder.header.FrameHeader;
import audio.mpeg.decoder.tag.TagInfo;
import dk.cyvatec.util.Logger;

/**
 * MP3 playback thread. Audio format comes from whichever header or tag the decoder reports.
 */
public final class Mp3Decoder extends AudioPlayerThread implements
		DecoderListener {

	public Mp3Decoder(InputStream stream, Track track, boolean lastFMEnabled) {
		super(stream, track, lastFMEnabled);
	}

	public final void headerDecoded(FrameHeader header) {
		this.configure(header.sampleRate, header.channels);
	}

	public final void tagDecoded(TagInfo tag) {
		this.configure(tag.sampleRate, tag.channels);
	}

	public final void run() {
		try {
			Mp3Decoder th = this;

			FrameDecoder decoder;

			// a stop request leaves this block without the end-of-audio event
			decoding: {
				try {

					decoder = new FrameDecoder(this.bufferedInput);
					decoder.setListener(th);
					decoder.init();

					FrameHeader header = decoder.readHeader();
					((Track) super.track).averageFrameSize = (int) (header.totalFrames / header.channels);

					if (Track.isRemote(super.track.path) == false) {
						File file = new File(super.track.path);
						// Integer steps: 4,000,000 bytes with size 1000 gives 4000, then 32000,
						// then "32 kbps". A size of 0 throws, which ends decoding.
						long seconds = file.length() / ((Track) th.track).averageFrameSize;
						seconds *= 8;
						seconds /= 1000;
						super.track.bitrateText = seconds + " kbps";
					}

					while (true) {
						if (!this.playing) {
							break decoding;
						}
						decoder.nextFrame();
						try {
							decoder.decodeFrame();
							decoder.writeOutput(decoder.outputBuffer);
						} catch (EOFException ex) {
							break;
						} catch (Exception ex) {
							Logger.logInfo(ex.toString());
						}
					}

				} catch (Exception ex) {
				}
				PlayerEvents.notifyAudioEnded();
			}
			if (bufferedInput != null) {
				bufferedInput.close();
			}
		} catch (Exception ex) {
		}
	}

	public final String describe() {
		return null;
	}
}
