package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

/**
 * Decodes WavPack files made by Debian's wavpack 5.6 from sox WAVs (11025 Hz, 1 s: 0.4 s tone,
 * 0.3 s digital silence, 0.3 s pink noise; --blocksize=3000, so 4 blocks; stereo with -hh, 16
 * passes with negative terms) and compares the samples with the MD5 of the source WAV's data.
 */
public class UnpackerTest {

	/**
	 * Digests of the 16-bit samples written low byte first, interleaved for stereo, as decode
	 * feeds them.
	 */
	static final String MONO_MD5 = "fe3874fad95bb295f6e08ffb4a85f84e";
	static final String STEREO_MD5 = "64bb56e1fbc4ff46e4146f245da339b8";

	private static String decode(String name, int channels) throws Exception {
		InputStream in = UnpackerTest.class.getResourceAsStream("/wavpack/" + name);
		DecodeContext ctx = Unpacker.open(new DataInputStream(in));
		assertEquals(channels, Unpacker.getChannels(ctx));
		assertEquals(11025, Unpacker.getSampleRate(ctx));
		assertEquals(2, Unpacker.getBytesPerSample(ctx));
		assertEquals(11025, Unpacker.getTotalSamples(ctx));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// 100 frames a call: the passes stop and go on in the middle of their 8-sample histories
		int[] buf = new int[100 * channels];
		int frames, total = 0;
		while ((frames = Unpacker.unpack(ctx, buf, 100)) > 0) {
			for (int i = 0; i < frames * channels; i++)
				md5.update(new byte[] { (byte) buf[i], (byte) (buf[i] >> 8) });
			total += frames;
		}
		// 11025 frames is one second at 11025 Hz, so no frame may be lost or repeated across the
		// 100-frame calls.
		assertEquals(11025, total);
		return String.format("%032x", new BigInteger(1, md5.digest()));
	}

	@Test
	public void monoAndStereoDecodeToTheSourceSamples() throws Exception {
		assertEquals(MONO_MD5, decode("mono.wv", 1));
		assertEquals(STEREO_MD5, decode("stereo.wv", 2));
	}

	@Test
	public void inputWithoutBlocksFailsToOpen() throws Exception {
		try {
			// A WAVE header with no WavPack block after it must make open throw IOException, not
			// return a context.
			Unpacker.open(new DataInputStream(new ByteArrayInputStream("RIFF....WAVEfmt wvp".getBytes("ASCII"))));
			fail("opened");
		} catch (IOException e) {
			// the decoder thread logs it and the queue moves on
		}
	}

	@Test
	public void decorrelationSamplesAreSizedByTheirOwnPass() throws Exception {
		// mono block: passes 17 and 1, then their samples as logs (2 for order 17, 1 for order 1)
		byte[] packets = { 2, 1, 0x16, 0x06,
				4, 3, 0, 9, 0, 10, 0, 11,
				10, 0 };
		// Decoder.decode is driven directly, without open, on a context whose only flag is mono.
		DecodeContext ctx = new DecodeContext();
		ctx.input = new DataInputStream(new ByteArrayInputStream(packets));
		ctx.state.limits.flags = DecoderConstants.monoFlag;
		assertEquals(DecoderConstants.flagOne, Decoder.decode(ctx));
		assertEquals(17, ctx.state.envelopes[1].order);
		// Each pass reads as many samples as its own order needs: two for order 17 into envelope
		// 1, one for order 1 into envelope 0, giving 256, 512 and 1024.
		assertEquals(256, ctx.state.envelopes[1].historyA[0]);
		assertEquals(512, ctx.state.envelopes[1].historyA[1]);
		assertEquals(1024, ctx.state.envelopes[0].historyA[0]);
	}

	@Test
	public void bitsPastTheEndOfTheStreamReadAsOnes() {
		// as Decoder sets up a stream window: one byte left to read into ctx.buffer
		InputBuffer in = BitReader.create(new byte[1024], (short) -1, (short) 1024,
				new DataInputStream(new ByteArrayInputStream(new byte[] { 0x12 })), 1, 1);
		assertEquals(0x12, BitReader.readBits(8, in));
		// Once the single stream byte 0x12 is used up, further bits read as ones, so the next 8
		// bits give 0xFF instead of throwing.
		assertEquals(0xFF, BitReader.readBits(8, in));
	}
}
