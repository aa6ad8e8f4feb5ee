/*
 * Lists the names of the audio mixers that can supply a SourceDataLine, as reported by
 * AudioSystem.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

final class MixerLister
{
	/**
	 * Returns the names of all mixers that support a SourceDataLine.
	 */
	public static String[] listMixers()
	{

		final ArrayList devices = new ArrayList();
		// The class object is looked up once and cached in the static field.
		if (sourceLineClass == null)
		{
			sourceLineClass = loadClass("javax.sound.sampled.SourceDataLine");
		}
		Line.Info lineInfo = new Line.Info(sourceLineClass);
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		for (int cnt = 0; cnt < mixers.length; cnt++)
			if (AudioSystem.getMixer(mixers[cnt]).isLineSupported(lineInfo))
				devices.add(mixers[cnt].getName());

		return (String[]) devices.toArray(new String[] {});
	}

	static Class	sourceLineClass;

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			// Rethrown as an unchecked error carrying the original cause, so callers need not
			// catch it.
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(ex);
			throw error;
		}
	}
}
