/*
 * Decodes beats.mp3 to 16-bit left-channel samples through an AudioDecoder listener, runs
 * SpectrumAnalyzer over them in 1024-sample windows, and checks that exactly the eight clicks are
 * marked. Each beat must fall in the expected window or up to two windows later.
 */
package com.dalvolix.util.audio.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvolix.libandroid.audio.AudioDecoder;
import com.dalvolix.libandroid.audio.AudioDecoderListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpectrumAnalyzerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** beats.mp3: silence, then a click every 0.5 s from 0.5 s to 4.0 s over a quiet tone. */
	@Test
	public void marksTheClicksOfBeatsMp3Only() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream data = new DataOutputStream(bytes);
		AudioDecoderListener listener = new AudioDecoderListener() {
			public boolean onStart(int sampleRate, int bits, int channels, int reserved) {
				return true;
			}

			// left >> 16 keeps the high 16 bits as the sample. writeShort stores it big-endian,
			// matching the default big-endian order of the ShortBuffer below.
			public boolean onProgress(long position, long length, int left, int right) {
				try {
					data.writeShort(left >> 16);
				} catch (IOException e) {
					throw new AssertionError(e);
				}
				return true;
			}

			public void onCompleted(boolean success) {
			}
		};
		String mp3 = new File(getClass().getResource("/beats.mp3").toURI()).getPath();
		assertTrue(new AudioDecoder(44100, 2, 2, listener).decode(mp3,
				folder.newFile("out.pcm").getPath()));
		short[] samples = new short[bytes.size() / 2];
		ByteBuffer.wrap(bytes.toByteArray()).asShortBuffer().get(samples);

		// At 44100 Hz, 1024-sample windows give a history of 44100 / 1024 = 43 windows, about one
		// second.
		AnalysisResult result = new SpectrumAnalyzer(44100, 1024).analyze(samples);

		assertEquals(samples.length / 1024, result.getCount());
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < result.getCount(); i++) {
			if (result.getBeats()[i] > 0) {
				found.add(i);
			}
		}
		// Clicks every 0.5 s from 0.5 s to 4.0 s make eight; the tone and the silence must mark
		// none.
		assertEquals("beats at windows " + found, 8, found.size());
		// Click k lands in window floor((0.5 + 0.5k) × 44100 / 1024). For k = 0 that is 21, so
		// windows 21 to 23 pass; for k = 7 it is 172.
		for (int k = 0; k < 8; k++) {
			// The decoded audio lags the source by the codec's delay, under two windows.
			int window = (int) ((0.5 + 0.5 * k) * 44100 / 1024);
			int beat = found.get(k);
			assertTrue("click " + k + " at " + window + ", beat at " + beat,
					beat >= window && beat <= window + 2);
		}
	}
}
