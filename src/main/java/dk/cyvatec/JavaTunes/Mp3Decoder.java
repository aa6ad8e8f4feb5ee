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

	public Mp3Decoder(InputStream stream, Track track, boolean albumMode) {
		super(stream, track, albumMode);
	}

	private FrameDecoder decoder;

	public final void headerDecoded(FrameHeader header) {
		this.configure(header.channels, header.sampleRate);
	}

	public final void tagDecoded(TagInfo tag) {
		this.configure(tag.channels, tag.sampleRate);
	}

	/**
	 * Reads the first frame header, which configures the line; a stream without one throws.
	 */
	public final void prepare() throws Exception {
		decoder = new FrameDecoder(this.bufferedInput);
		decoder.setListener(this);
		decoder.init();

		FrameHeader header = decoder.readHeader();

		if (Track.isRemote(track.path) == false && header.totalFrames > 0) {
			File file = new File(track.path);
			// Bytes per frame over the whole file; a frame lasts msPerFrame, so bytes * 8 per
			// millisecond give kbps. A header without a frame count (0 or -1) leaves them unset.
			track.averageFrameSize = (int) (file.length() / header.totalFrames);
			track.duration = (int) (header.totalFrames * header.msPerFrame / 1000);
			long kbps = (long) (track.averageFrameSize * 8 / header.msPerFrame);
			track.bitrateText = kbps + " kbps";
		}
	}

	public final void run() {
		try {
			// a stop request leaves this block without the end-of-audio event
			decoding: {
				try {

					while (true) {
						if (!this.playing) {
							break decoding;
						}
						decoder.nextFrame();
						try {
							decoder.decodeFrame();
							writeSamples(decoder.outputBuffer, decoder.writeOutput(decoder.outputBuffer));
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
