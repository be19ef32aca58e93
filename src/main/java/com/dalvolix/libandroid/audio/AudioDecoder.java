package com.dalvolix.libandroid.audio;

import com.dalvolix.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file into raw 16-bit little-endian interleaved PCM (no header) at the asked
 * rate and channel count. Mono input fills every channel; another input rate is resampled to the
 * nearest input frame.
 */
public class AudioDecoder {
	private final int sampleRate;
	private final int channels;
	private final int bytesPerSample;
	private final AudioDecoderListener listener;

	public AudioDecoder(int sampleRate, int channels, int bytesPerSample,
			AudioDecoderListener listener) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bytesPerSample = bytesPerSample;
		this.listener = listener;
	}

	/**
	 * Runs on the calling thread. False, as onCompleted is told, when the source is missing or
	 * holds no MP3 frame, on any read, decode or write error, or when the listener stops it.
	 */
	public boolean decode(String sourcePath, String targetPath) {
		boolean success = false;
		FileInputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(sourcePath);
			output = new BufferedOutputStream(new FileOutputStream(targetPath));
			if (listener.onStart(sampleRate, bytesPerSample * 8, channels, 0)) {
				success = decodeFrames(input, output);
			}
			output.close();
		} catch (Exception e) {
			success = false;
		} finally {
			// Closing the file also ends the Bitstream reading it.
			IoUtils.closeQuietly(input);
			IoUtils.closeQuietly(output);
		}
		listener.onCompleted(success);
		return success;
	}

	private boolean decodeFrames(FileInputStream input, OutputStream output) throws Exception {
		long length = input.getChannel().size();
		Bitstream bitstream = new Bitstream(input);
		Decoder decoder = new Decoder();
		long inFrames = 0;
		long outFrames = 0;
		Header header;
		while ((header = bitstream.readFrame()) != null) {
			SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
			bitstream.closeFrame();
			int inRate = buffer.getSampleFrequency();
			int inChannels = buffer.getChannelCount();
			int count = buffer.getBufferLength() / inChannels;
			short[] pcm = buffer.getBuffer();
			// Bytes of the file read so far; the Bitstream reads a little ahead of the frame.
			long position = input.getChannel().position();
			for (int i = 0; i < count; i++, inFrames++) {
				int at = i * inChannels;
				// Each input frame fills the output frames whose time falls on it.
				for (; outFrames * inRate < (inFrames + 1) * sampleRate; outFrames++) {
					for (int c = 0; c < channels; c++) {
						short s = pcm[at + Math.min(c, inChannels - 1)];
						output.write(s);
						output.write(s >> 8);
					}
					if (!listener.onProgress(position, length, level(pcm[at]) << 16,
							level(pcm[at + inChannels - 1]) << 16)) {
						return false;
					}
				}
			}
		}
		return inFrames > 0;
	}

	private static int level(short sample) {
		return Math.min(Math.abs((int) sample), 32767);
	}
}
