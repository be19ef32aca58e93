/*
 * Decodes a bundled MP3 with AudioDecoder and checks the listener contract. onStart reports the
 * format. onProgress fires once per PCM frame, and returning false stops decoding. onCompleted
 * reports the outcome exactly once. Recorder keeps each frame's left level so the test can compare
 * it with the PCM the decoder writes to disk.
 */
package com.dalvolix.libandroid.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioDecoderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Keeps the left level of every frame, as the app's fe.dat does. */
	static class Recorder implements AudioDecoderListener {
		final ByteArrayOutputStream levels = new ByteArrayOutputStream();
		final List<Boolean> completed = new ArrayList<>();
		String format;
		int frames;
		/**
		 * -1 is never reached by the counter, so decoding runs to the end.
		 */
		int stopAt = -1;
		long position;
		long length;

		public boolean onStart(int sampleRate, int bits, int channels, int reserved) {
			format = sampleRate + "/" + bits + "/" + channels;
			return true;
		}

		/**
		 * position never exceeds length. The level sits in the high 16 bits of left, and the two
		 * writes keep those bits big-endian.
		 */
		public boolean onProgress(long position, long length, int left, int right) {
			assertTrue(left >= 0 && right >= 0 && position <= length);
			levels.write(left >> 24);
			levels.write(left >> 16);
			this.position = position;
			this.length = length;
			// Returns false on the frame where the count first equals stopAt, which is what asks
			// the decoder to stop.
			return ++frames != stopAt;
		}

		public void onCompleted(boolean success) {
			completed.add(success);
		}
	}

	private File beats() throws Exception {
		return new File(getClass().getResource("/beats.mp3").toURI());
	}

	@Test
	public void decodesMp3ToPcmWithOneProgressPerFrame() throws Exception {
		File mp3 = beats();
		File pcm = folder.newFile("out.pcm");
		Recorder recorder = new Recorder();

		assertTrue(new AudioDecoder(44100, 2, 2, recorder).decode(mp3.getPath(), pcm.getPath()));

		assertEquals("44100/16/2", recorder.format);
		assertEquals(List.of(true), recorder.completed);
		// Both end equal to the MP3 file size, so progress is measured in bytes of input.
		assertEquals(mp3.length(), recorder.length);
		assertEquals(mp3.length(), recorder.position);
		// 5 s of audio plus the encoder's delay and padding.
		assertTrue(recorder.frames >= 5 * 44100 && recorder.frames < 5 * 44100 + 3 * 1152);
		// 4 bytes per frame: 16-bit samples for 2 channels.
		assertEquals(recorder.frames * 4L, pcm.length());
		byte[] data = Files.readAllBytes(pcm.toPath());
		byte[] levels = recorder.levels.toByteArray();
		int max = 0;
		for (int i = 0; i < recorder.frames; i++) {
			// The PCM left sample is little-endian, low byte first.
			short left = (short) ((data[i * 4] & 0xff) | (data[i * 4 + 1] << 8));
			int level = (short) ((levels[i * 2] << 8) | (levels[i * 2 + 1] & 0xff));
			// The level is the left sample's absolute value capped at 32767, because |-32768| does
			// not fit in a short.
			assertEquals(Math.min(Math.abs((int) left), 32767), level);
			max = Math.max(max, level);
		}
		assertTrue("clicks reach " + max, max > 15000);
	}

	@Test
	public void stopsWhenProgressReturnsFalse() throws Exception {
		Recorder recorder = new Recorder();
		// Progress returns false on the 1000th frame.
		recorder.stopAt = 1000;

		assertFalse(new AudioDecoder(44100, 2, 2, recorder).decode(beats().getPath(),
				folder.newFile("out.pcm").getPath()));

		// No progress arrives after the false return, and decode reports false with a single
		// onCompleted(false).
		assertEquals(1000, recorder.frames);
		assertEquals(List.of(false), recorder.completed);
	}

	@Test
	public void failsOnNonMp3AndMissingFile() throws Exception {
		File text = folder.newFile("notes.mp3");
		try (FileOutputStream out = new FileOutputStream(text)) {
			// 200 lines of ASCII text, 3200 bytes with no MP3 frames.
			for (int i = 0; i < 200; i++) {
				out.write("not an mp3 file\n".getBytes("US-ASCII"));
			}
		}
		Recorder recorder = new Recorder();
		AudioDecoder decoder = new AudioDecoder(44100, 2, 2, recorder);

		assertFalse(decoder.decode(text.getPath(), folder.newFile("a.pcm").getPath()));
		assertFalse(decoder.decode(new File(folder.getRoot(), "missing.mp3").getPath(),
				folder.newFile("b.pcm").getPath()));

		// Neither failure produces progress; each ends with one onCompleted(false).
		assertEquals(0, recorder.frames);
		assertArrayEquals(new Object[] {false, false}, recorder.completed.toArray());
	}
}
