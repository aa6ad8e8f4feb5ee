package dk.cyvatec.JavaTunes;

import java.io.InputStream;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

import dk.cyvatec.util.Logger;

/**
 * FLAC playback thread. Decodes frame by frame, so a stop request ends decoding between frames;
 * 8 and 24 bit samples are played as 16 bit.
 */
public final class Codec3DecoderThread extends AudioPlayerThread
{
	public Codec3DecoderThread(InputStream stream, Track track, boolean albumMode)
	{
		super(stream, track, albumMode);
	}

	public final String describe()
	{
		// the bitrate text is set once from the file size and duration
		return null;
	}

	public final void run()
	{
		try
		{
			FLACDecoder decoder = new FLACDecoder(bufferedInput);
			decoder.readMetadata();
			StreamInfo info = decoder.getStreamInfo();
			int bits = info.getBitsPerSample();
			configure(info.getChannels(), info.getSampleRate());
			// a total of 0 samples means the length is unknown
			if(info.getTotalSamples() > 0)
			{
				track.duration = (int)(info.getTotalSamples() / info.getSampleRate());
				if(track.fileSize > 0 && track.duration > 0)
					track.bitrateText = (8L * track.fileSize / track.duration / 1000) + " kbps";
			}
			ByteData pcm = null;
			byte[] out = null;
			Frame frame;
			while(playing && (frame = decoder.readNextFrame()) != null)
			{
				pcm = decoder.decodeFrame(frame, pcm);
				byte[] data = pcm.getData();
				int len = pcm.getLen();
				if(bits == 24)
				{
					// keep the upper two bytes of each little-endian 3-byte sample
					if(out == null || out.length < len / 3 * 2)
						out = new byte[len / 3 * 2];
					for(int i = 0, o = 0; i + 2 < len; i += 3, o += 2)
					{
						out[o] = data[i + 1];
						out[o + 1] = data[i + 2];
					}
					writeSamples(out, len / 3 * 2);
				}
				else if(bits == 8)
				{
					// unsigned 8 bit samples become the high byte of signed 16 bit ones
					if(out == null || out.length < len * 2)
						out = new byte[len * 2];
					for(int i = 0; i < len; i++)
					{
						out[2 * i] = 0;
						out[2 * i + 1] = (byte)((data[i] & 0xff) - 0x80);
					}
					writeSamples(out, len * 2);
				}
				else
				{
					writeSamples(data, len);
				}
			}
			if(playing)
				PlayerEvents.notifyAudioEnded();
		}
		catch(Exception e)
		{
			Logger.error(e);
			// a broken file ends the track, so the queue moves on
			if(playing)
				PlayerEvents.notifyAudioEnded();
		}
		try
		{
			bufferedInput.close();
		}
		catch(Exception e)
		{
		}
	}
}
