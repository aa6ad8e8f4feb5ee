/*
 * Base for decoder threads that push 16-bit PCM to a sound line shared by every instance through
 * one static manager. A subclass sets the format with configure or configureLine before writing,
 * then feeds decoded bytes to writeSamples, which blocks until the manager has taken all of them
 * and counts them toward elapsed time. Each write carries the generation number the thread was
 * created with; stop(true) advances the static counter, stores it in the manager and flushes the
 * line.
 */
package dk.cyvatec.JavaTunes;

import java.io.BufferedInputStream;
import java.io.InputStream;

import dk.cyvatec.util.Logger;

public abstract class AudioPlayerThread extends Thread
{
	protected InputStream input = null;
	protected BufferedInputStream bufferedInput;
	protected Track track;
	protected boolean playing=true;
	private boolean albumMode = false;
	private int speed = 1;
	private int bytesWritten;
	private int channels=2;
	private int sampleRate=44100;
	
	private static SourceDataLineManager lineManager = new SourceDataLineManager();
	/**
	 * Instance initializer reads the static counter at construction, so a thread made after a
	 * blanking stop carries the new generation.
	 */
	private int currentGeneration = generation;
	private static int generation=0;


	public AudioPlayerThread(InputStream input, Track t, boolean albumMode)
	{
		this.input = input;
		this.albumMode = albumMode;
	    this.track = t;
	    bufferedInput = new BufferedInputStream(input);
		setPriority(Thread.MAX_PRIORITY);
	}

	public abstract String describe();

	public static void flushLines()
	{
		lineManager.flush();
	}

	public final void setSpeed(int s)
	{
		speed = s;
	}

	public final void setVolume(double volume)
	{
		lineManager.setVolume(volume,track,albumMode,false);
	}

	public final int getElapsedMillis()
	{
		// Each second holds channels * sampleRate frames of 2 bytes, so at 2 channels and 44100 Hz
		// a second is 176400 bytes and 352800 bytes give 2000 ms; the long literal keeps the
		// multiply by 1000 from overflowing.
		return (int)(bytesWritten * 1000L / (channels * sampleRate << 1));
	}

	// writes until all bytes written to file or until thread stop event
	protected final void writeSamples(byte[] abData, int nLength) 
	{
		int orgLength = nLength;

	    // simulate higher speed: keep every fourth frame at a quarter of the amplitude
	    if(speed>1)
	    {
			// a frame is one 16-bit sample per channel
			int frame = channels << 1;

			int out=0;
			// Output is packed in place at the front of abData and out never passes c, so unread
			// frames are not overwritten; with 2 channels, 16 input bytes leave 4. Any speed above
			// 1 gives the same drop.
			for(int c=0; c+frame<=orgLength; c+=frame*4)
			{
				for(int i=0; i<frame; i+=2)
				{
			        // Little-endian: the low byte is masked to unsigned and the high byte keeps
			        // its sign, giving a signed 16-bit value.
			        int sample = (abData[c+i] & 0xFF) | (abData[c+i+1] << 8);
			        sample = sample / 4;
					abData[out++] = (byte)sample;
					abData[out++] = (byte)(sample>>8);
				}
			}
			nLength = out;
		}

		int offs=0;
	    // Loops because the manager may accept fewer bytes than offered; each call resumes at
	    // offs.
	    do{
	        offs += lineManager.write(abData, offs, nLength-offs, currentGeneration);
	    }while(offs < nLength);
		// Counts the bytes before compaction, so elapsed time follows the source position.
		bytesWritten += orgLength;
	}

	public final void stop(boolean blank)
	{
		Logger.log("stop: " + blank);
	    playing = false;
		
		// Only a blanking stop advances the generation and drops buffered audio; otherwise just
		// the playing flag is cleared.
		if(blank) 
		{
			lineManager.generation=++generation;
			if(lineManager.line!=null)
				lineManager.line.flush();
		}
	}

	protected final void configureLine(int channels, int sampleRate, int bitDepth, boolean signed)
	{
		this.channels = channels;
		this.sampleRate = sampleRate;
		lineManager.configure(channels, sampleRate, bitDepth, signed, track);
		// Volume is applied again after each format change, taken from Player.volume.
		lineManager.setVolume(Player.volume, track,albumMode,true);
	}

	protected final void configure(int channels, int sampleRate)
	{
		configureLine(channels,sampleRate,16,true);
	}
}
