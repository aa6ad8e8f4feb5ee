package dk.cyvatec.JavaTunes;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import dk.cyvatec.util.Logger;

/**
 * The one output line shared by all decoder threads. A line is kept while the format stays the
 * same, so the next song follows the last one without a gap.
 */
final class SourceDataLineManager
{
	SourceDataLine line;
	int generation;
	private AudioFormat format;
	// the output device picked in the Options (a mixer name, "" for the default), read once
	private String device = Config.getString(OptionsDialog.deviceKey, "");

	// opens and starts a line for the format, unless the current line already plays it
	final synchronized void configure(int channels, int sampleRate, int bitDepth, boolean signed, Track t)
	{
		// PCM, little-endian (bigEndian is false).
		AudioFormat f = new AudioFormat(sampleRate, bitDepth, channels, signed, false);
		// The same format keeps the line, so the next song plays on without a gap.
		if(line != null && format != null && format.matches(f))
			return;
		try
		{
			if(line != null)
			{
				// Drain first, so the last song's tail plays out before the line closes.
				line.drain();
				line.close();
			}
			// Cleared before opening: if opening fails, no line is kept and write discards the
			// data.
			line = null;
			format = null;
			SourceDataLine l = AudioSystem.getSourceDataLine(f, mixer());
			l.open(f);
			l.start();
			format = f;
			line = l;
		}
		catch(Exception e)
		{
			Logger.log("No audio line for " + f);
			Logger.error(e);
		}
	}

	// the chosen device while it is present, else null for the default
	private Mixer.Info mixer()
	{
		// No match, a removed device included, gives null, which AudioSystem takes as the default
		// mixer.
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		for(int i = 0; i < mixers.length; i++)
			if(mixers[i].getName().equals(device))
				return mixers[i];
		return null;
	}

	// volume 0..1 as master gain in dB, plus the track's (or, in album mode, the album's) ReplayGain
	final void setVolume(double volume, Track t, boolean album, boolean initial)
	{
		// Read once into l: these methods are not synchronized with configure, which may replace
		// line.
		SourceDataLine l = line;
		if(l == null || !l.isControlSupported(FloatControl.Type.MASTER_GAIN))
			return;
		FloatControl gain = (FloatControl)l.getControl(FloatControl.Type.MASTER_GAIN);
		// Volume 0.5 gives about -6 dB. Volume 0 gives negative infinity, which is clamped to the
		// minimum.
		double db = 20 * Math.log10(volume);
		double replayGain = album && t.albumGain != Defaults.UNSET ? t.albumGain : t.trackGain;
		if(replayGain != Defaults.UNSET)
			db += replayGain;
		// Clamped because setValue rejects values outside the control's range.
		gain.setValue((float)Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
	}

	// returns the bytes taken: all of a stopped decoder's data, none while paused
	final int write(byte[] b, int off, int len, int gen)
	{
		SourceDataLine l = line;
		// A stale generation or no open line swallows the data by reporting it all written.
		if(gen != generation || l == null || !l.isOpen())
			return len;
		// Paused: wait 20 ms and take nothing, so the decoder retries without spinning.
		if(Player.getInstance().paused)
		{
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
			}
			return 0;
		}
		return l.write(b, off, len);
	}

	final void flush()
	{
		SourceDataLine l = line;
		if(l != null)
			l.flush();
	}
}
