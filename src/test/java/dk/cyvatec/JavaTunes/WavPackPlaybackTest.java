/*
 * Chains two tracks through the player's own events: the listener hands the stereo track to
 * SongPlayerThread when the first AudioEnded arrives. The capture file is then split at the mono
 * track's byte length and each part is hashed. The player thread is a shared singleton, so
 * tearDown stops playback and clears the capture property and the listener.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Plays a queue of two .wv files (see app.codec.UnpackerTest: 1 s mono, then 1 s stereo, 11025
 * Hz) into the stand-in sound device and compares the captured PCM with the source WAVs' MD5.
 */
public class WavPackPlaybackTest {

	@After
	public void tearDown() {
		Player.getInstance().stop(true);
		System.clearProperty("stub.audio.capture");
		PlayerEvents.listener = null;
	}

	private static Track track(String name) throws Exception {
		Track t = new Track();
		t.path = new File(WavPackPlaybackTest.class.getResource("/wavpack/" + name).toURI()).getPath();
		return t;
	}

	private static String md5(byte[] b, int from, int to) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(b, from, to - from);
		// BigInteger(1, …) reads the digest as unsigned, and %032x puts back the leading zero
		// digits it would drop.
		return String.format("%032x", new BigInteger(1, md5.digest()));
	}

	@Test
	public void queuedMonoAndStereoTracksPlayInFullOneAfterTheOther() throws Exception {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final LinkedList<Track> queue = new LinkedList<Track>();
		Track mono = track("mono.wv");
		Track stereo = track("stereo.wv");
		queue.add(stereo);
		PlayerEvents.listener = (obj, event) -> {
			events.add(event);
			// The queue holds one track, so the second AudioEnded finds it empty and playback ends
			// there.
			if ("AudioEnded".equals(event) && !queue.isEmpty())
				SongPlayerThread.getInstance().play(queue.removeFirst(), false, false);
		};
		Thread songs = SongPlayerThread.getInstance();
		// start() on a thread that has already been started throws IllegalThreadStateException, so
		// the thread is started only while it is still NEW.
		if (songs.getState() == Thread.State.NEW)
			songs.start();
		File capture = File.createTempFile("capture", ".pcm");
		capture.deleteOnExit();
		Player.getInstance().setVolumePercent(100);
		System.setProperty("stub.audio.capture", capture.getPath());

		SongPlayerThread.getInstance().play(mono, false, false);
		// Waits at most 160 × 50 ms = 8 s for both tracks to end.
		for (int i = 0; i < 160 && Collections.frequency(events, "AudioEnded") < 2; i++)
			Thread.sleep(50);
		assertEquals("[AudioStarted, AudioEnded, AudioStarted, AudioEnded]", events.toString());

		byte[] pcm = Files.readAllBytes(capture.toPath());
		// 16-bit samples: 1 s of mono at 11025 Hz is 22050 bytes and 1 s of stereo is 44100, 66150
		// bytes in all.
		assertEquals(11025 * 2 + 11025 * 4, pcm.length);
		assertEquals("fe3874fad95bb295f6e08ffb4a85f84e", md5(pcm, 0, 11025 * 2));
		assertEquals("64bb56e1fbc4ff46e4146f245da339b8", md5(pcm, 11025 * 2, pcm.length));
		assertTrue(mono.duration == 1 && stereo.duration == 1);
		assertEquals("150 kbps", stereo.bitrateText);
	}
}
