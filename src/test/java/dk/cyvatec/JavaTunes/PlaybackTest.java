/*
 * Plays bundled and altered audio files through Player and SongPlayerThread with the property
 * stub.audio.capture naming a temp file, then reads that file back as 16-bit little-endian PCM to
 * check length, pitch, peak level and timing. A listener installed in setUp records every
 * PlayerEvents event as text and, like a player front end, starts the next queued track whenever
 * one ends or fails to start. The helpers frequency and peak turn the captured samples into
 * numbers the assertions compare. tearDown stops playback and puts back the static listener and
 * volume so later tests start clean.
 */
package dk.cyvatec.JavaTunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dk.cyvatec.util.EventDispatcher;

/**
 * Plays short tones through Player into the stand-in sound device (capture property
 * stub.audio.capture) and checks the PCM that reached it.
 */
public class PlaybackTest {

	/**
	 * Synchronized because the listener adds to it from player threads while the test thread polls
	 * it.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final LinkedList<Track> queue = new LinkedList<Track>();
	private File capture;
	/**
	 * Player state is static and shared with other tests, so both values are saved here and
	 * restored in tearDown.
	 */
	private EventDispatcher previousListener;
	private double previousVolume;

	@Before
	public void setUp() throws Exception {
		capture = File.createTempFile("capture", ".pcm");
		capture.deleteOnExit();
		previousListener = PlayerEvents.listener;
		previousVolume = Player.volume;
		// answers like MainFrame: a track that ended or failed to start gives way to the next
		PlayerEvents.listener = (obj, event) -> {
			// Events with a payload become "event:payload", so assertions can count strings such
			// as "AudioStarted:true".
			events.add(obj == null ? event : event + ":" + obj);
			// AudioStarted carries a Boolean telling whether the start worked; false is treated
			// like an end, so a missing file does not stall the queue.
			boolean failed = "AudioStarted".equals(event) && !((Boolean) obj).booleanValue();
			if ("AudioEnded".equals(event) || failed) {
				synchronized (queue) {
					if (!queue.isEmpty())
						SongPlayerThread.getInstance().play(queue.removeFirst(), false, false);
				}
			}
		};
	}

	@After
	public void tearDown() {
		// Stops anything still playing so no audio or late event reaches the next test.
		Player.getInstance().stop(true);
		System.clearProperty("stub.audio.capture");
		PlayerEvents.listener = previousListener;
		Player.volume = previousVolume;
	}

	private static Track track(String name) throws Exception {
		Track t = new Track();
		// Going through toURI turns the resource URL into a file path even when it holds escaped
		// characters.
		t.path = new File(PlaybackTest.class.getResource("/playback/" + name).toURI()).getPath();
		return t;
	}

	private static Track temp(String suffix, byte[] data) throws Exception {
		File f = File.createTempFile("song", suffix);
		f.deleteOnExit();
		Files.write(f.toPath(), data);
		Track t = new Track();
		t.path = f.getPath();
		return t;
	}

	private Track play(String name, int volumePercent) throws Exception {
		Player.getInstance().setVolumePercent(volumePercent);
		System.setProperty("stub.audio.capture", capture.getPath());
		Track t = track(name);
		assertTrue(Player.getInstance().play(t, true, false));
		return t;
	}

	/**
	 * Polls every 50 ms, so seconds * 20 tries cover the given time before the assertion reports
	 * the events seen so far.
	 */
	private void await(String event, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20 && !events.contains(event); i++)
			Thread.sleep(50);
		assertTrue(event + " in " + events, events.contains(event));
	}

	private short[] captured() throws Exception {
		byte[] b = Files.readAllBytes(capture.toPath());
		// Two bytes per sample; an odd last byte is dropped.
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** Frequency of channel 0 from its upward crossings, over the middle of the given frames. */
	private static double frequency(short[] pcm, int channels, int rate, int from, int to) {
		// The ±1000 thresholds give hysteresis: a cycle counts only after going below -1000 and
		// then above 1000, so noise near zero adds no crossings.
		int crossings = 0, first = -1, last = -1;
		boolean low = false;
		for (int f = from; f < to; f++) {
			int v = pcm[f * channels];
			if (v < -1000)
				low = true;
			else if (v > 1000 && low) {
				low = false;
				crossings++;
				if (first < 0)
					first = f;
				last = f;
			}
		}
		// N crossings span N - 1 periods; for a 1000 Hz tone at 24000 Hz crossings are 24 frames
		// apart, so 800 crossings give 799 * 24000 / 19176 = 1000.
		return (crossings - 1) * (double) rate / (last - first);
	}

	private static int peak(short[] pcm, int from, int to) {
		int p = 0;
		for (int i = from; i < to; i++)
			p = Math.max(p, Math.abs(pcm[i]));
		return p;
	}

	@Test
	public void mp3DecodesToStereoToneWithBitrateAndDuration() throws Exception {
		Track t = play("tone.mp3", 100);
		await("AudioEnded", 5);
		short[] pcm = captured();
		// Stereo, so one frame is two samples.
		int frames = pcm.length / 2;
		// the encoder made MPEG-2 at 24 kHz from the 1 s tone
		assertTrue("frames " + frames, frames >= 24000 && frames < 24000 * 115 / 100);
		// Measuring only the middle 80% keeps the start and end of the track out of the count.
		assertEquals(1000, frequency(pcm, 2, 24000, frames / 10, frames * 9 / 10), 10);
		assertEquals(16384, peak(pcm, 0, pcm.length), 2000);
		assertEquals("64 kbps", t.bitrateText);
		assertEquals(1, t.duration);
		// a VBR tag that counts no frames (Xing with a count of 0) still plays
		byte[] b = Files.readAllBytes(new File(t.path).toPath());
		System.arraycopy("Xing\0\0\0\17\0\0\0\0".getBytes(), 0, b, 21, 12);
		assertTrue(Player.getInstance().play(temp(".mp3", b), true, false));
	}

	@Test
	public void oggDecodesToMonoToneAtPlayerVolumeWithDurationFromLastGranule() throws Exception {
		Track t = play("tone.ogg", 50);
		await("AudioEnded", 6);
		short[] pcm = captured();
		// Mono 2 s at 22050 Hz is 44100 samples, give or take 1024.
		assertEquals(2 * 22050, pcm.length, 1024);
		assertEquals(500, frequency(pcm, 1, 22050, pcm.length / 10, pcm.length * 9 / 10), 5);
		// At 50 percent the peak is half of the 16384 that the other tones reach at 100.
		assertEquals(8192, peak(pcm, 0, pcm.length), 1200);
		assertEquals(2, t.duration);
	}

	@Test
	public void chainedOggPlaysBothStreams() throws Exception {
		// the file fits one read, so the input ends while the second stream is still buffered
		byte[] one = Files.readAllBytes(new File(track("tone.ogg").path).toPath());
		// The copy doubles the length and the second half repeats the file, making two chained Ogg
		// streams.
		byte[] two = Arrays.copyOf(one, 2 * one.length);
		System.arraycopy(one, 0, two, one.length, one.length);
		System.setProperty("stub.audio.capture", capture.getPath());
		assertTrue(Player.getInstance().play(temp(".ogg", two), true, false));
		await("AudioEnded", 8);
		// Both 2 s mono streams: 4 * 22050 samples.
		assertEquals(4 * 22050, captured().length, 2048);
	}

	@Test
	public void flacDecodesExactlyFollowsVolumeChangeAndFindsKaraokeFile() throws Exception {
		// song.flac with song.cdg beside it: the .cdg is found whatever the extension's length
		File dir = Files.createTempDirectory("flac").toFile();
		File song = new File(dir, "song.flac");
		Files.copy(new File(track("tone.flac").path).toPath(), song.toPath());
		File cdg = new File(dir, "song.cdg");
		Files.write(cdg.toPath(), new byte[24 * 600]);
		Player.getInstance().setVolumePercent(100);
		System.setProperty("stub.audio.capture", capture.getPath());
		Track t = new Track();
		t.path = song.getPath();
		assertTrue(Player.getInstance().play(t, true, false));
		assertTrue(Player.getInstance().hasKaraoke());
		// the volume slider moves once 0.6 s of audio has reached the device
		while (capture.length() < 44100 * 4 * 6 / 10 && !events.contains("AudioEnded"))
			Thread.sleep(10);
		Player.getInstance().setVolumePercent(25);
		await("AudioEnded", 5);
		short[] pcm = captured();
		// Lossless decoding gives exactly 1 s of stereo: 88200 samples.
		assertEquals(44100 * 2, pcm.length);
		// Frames 4410 to 39690 are 0.1 s to 0.9 s.
		assertEquals(882, frequency(pcm, 2, 44100, 4410, 39690), 5);
		// The first 8820 samples (0.1 s) are played before the volume change, the last 8820 after
		// it, at a quarter: 16384 to 4096.
		assertEquals(16384, peak(pcm, 0, 8820), 300);
		assertEquals(4096, peak(pcm, pcm.length - 8820, pcm.length), 300);
		assertEquals(1, t.duration);
		// Files come before the directory, which cannot be deleted while it still holds them.
		for (File f : new File[] { song, cdg, dir })
			f.delete();
	}

	@Test
	public void pauseHoldsOutputStopDropsItAndElapsedTimeCountsMilliseconds() throws Exception {
		play("tone.ogg", 100);
		Set<Integer> elapsed = new HashSet<Integer>();
		// Ten readings 50 ms apart must give at least four values, which whole-second counting
		// could not.
		for (int i = 0; i < 10; i++) {
			elapsed.add(Player.getInstance().getElapsedMs());
			Thread.sleep(50);
		}
		assertTrue("elapsed " + elapsed, elapsed.size() >= 4);
		Player.getInstance().togglePause();
		// The wait lets buffered output drain before the size is taken.
		Thread.sleep(150);
		long held = capture.length();
		Thread.sleep(500);
		assertEquals(held, capture.length());
		Player.getInstance().togglePause();
		Thread.sleep(300);
		assertTrue(capture.length() > held);
		Player.getInstance().stop(true);
		Thread.sleep(150);
		long stopped = capture.length();
		// Longer than the rest of the 2 s track, so a stop that failed would show growth or an
		// AudioEnded.
		Thread.sleep(2000);
		assertEquals(stopped, capture.length());
		assertFalse(events.contains("AudioEnded"));
		// Below 2 s of mono 16-bit at 22050 Hz, so the stop cut the track short.
		assertTrue(stopped < 2 * 22050 * 2);
	}

	@Test
	public void queueAdvancesAtTrackEndPastABrokenAndAMissingSong() throws Exception {
		Thread songs = SongPlayerThread.getInstance();
		// A Java thread can be started only once, and the singleton may have been started by an
		// earlier test.
		if (songs.getState() == Thread.State.NEW)
			songs.start();
		// 40 KB without an Ogg page: the decoder gives up, which must end the track too
		Track bad = temp(".ogg", new byte[40000]);
		Track missing = new Track();
		missing.path = new File(System.getProperty("java.io.tmpdir"), "no-such-song.flac").getPath();
		// an Ogg file cut off before its second header ends too
		Track cut = temp(".ogg", Arrays.copyOf(Files.readAllBytes(new File(track("tone.ogg").path).toPath()), 200));
		synchronized (queue) {
			queue.add(cut);
			queue.add(bad);
			queue.add(missing);
			queue.add(track("tone.flac"));
		}
		SongPlayerThread.getInstance().play(track("tone.mp3"), false, false);
		// Expects 9 events: start and end for tone.mp3, the cut file, the broken file and
		// tone.flac, plus one failed start for the missing file.
		for (int i = 0; i < 150 && events.size() < 9; i++)
			Thread.sleep(50);
		// the broken track may end before its start is reported
		String all = events.toString();
		assertEquals(all, 4, Collections.frequency(events, "AudioStarted:true"));
		assertEquals(all, 1, Collections.frequency(events, "AudioStarted:false"));
		assertEquals(all, 4, Collections.frequency(events, "AudioEnded"));
		assertTrue(all, all.endsWith("AudioStarted:false, AudioStarted:true, AudioEnded]"));
		assertTrue(queue.isEmpty());
	}

	@Test
	public void missingSongsInARowEndInMediaNotFound() throws Exception {
		Thread songs = SongPlayerThread.getInstance();
		if (songs.getState() == Thread.State.NEW)
			songs.start();
		// With a limit of 2, the missing song played and then the same missing song from the queue
		// give two misses in a row.
		Config.set("MaxMissingSongs", "2");
		try {
			Track missing = new Track();
			missing.path = new File(System.getProperty("java.io.tmpdir"), "no-such-song.mp3").getPath();
			synchronized (queue) {
				queue.add(missing);
			}
			SongPlayerThread.getInstance().play(missing, false, false);
			await("AudioMediaNotFound", 3);
			assertEquals("[AudioStarted:false, AudioMediaNotFound]", events.toString());
		} finally {
			Config.set("MaxMissingSongs", "10");
		}
	}
}
